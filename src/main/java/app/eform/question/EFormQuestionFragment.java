/*
 * Keeps each question's data in the fragment arguments and carries the answer across recreation
 * for its question subclasses. Subclasses read the question and the version from the arguments.
 * onSaveInstanceState stores getAnswer under "eform_value", and onViewStateRestored passes it back
 * through setValue once the view exists.
 */
package app.eform.question;

import android.os.Bundle;
import android.view.View;

import calronex.row.FormRow;
import calronex.row.FormRowFragment;
import form.screen.FormQuestion;

import java.io.Serializable;

public abstract class EFormQuestionFragment<T extends Serializable, DataView extends View>
		extends FormRowFragment<T, DataView>
{
	public EFormQuestionFragment ()
	{
		// Makes sure there is always an arguments bundle, which the getters and the subclasses
		// that store values in it depend on.
		if ( getArguments() == null )
		{
			setArguments ( new Bundle() );
		}
	}

	public int getEformVersion()
	{
		final Bundle args = getArguments();
		return args.getInt ( "eform_version" );
	}

	public FormQuestion getQuestion()
	{
		final Bundle args = getArguments();
		return (FormQuestion) args.getSerializable ( "eform_question" );
	}

	@Override
	public FormRow.ValidationRule<T, DataView> getValidator()
	{
		// This rule never marks input invalid and never blocks submission.
		return new FormRow.ValidationRule<T, DataView>()
		{
			@Override
			public boolean isInvalid( final T potentialInput )
			{
				return false;
			}

			@Override
			public void showError( final DataView errorView )
			{
			}

			@Override
			public boolean blocksSubmit()
			{
				return false;
			}
		};
	}

	@Override
	public String getDefaultLabel ()
	{
		return "";
	}

	@Override
	public DataView getErrorView ( )
	{
		return null;
	}

	@Override
	public void onSaveInstanceState ( final Bundle outState )
	{
		outState.putSerializable ( "eform_value" , getAnswer() );
		super.onSaveInstanceState ( outState );
	}

	@Override
	public void onViewStateRestored ( final Bundle savedInstanceState )
	{
		super.onViewStateRestored ( savedInstanceState );

		final T answer = savedInstanceState == null ? null : (T) savedInstanceState.getSerializable ( "eform_value" );
		// A null or missing saved answer leaves the view as onCreateView set it up.
		if ( answer != null )
		{
			setValue ( answer );
		}
	}
}
