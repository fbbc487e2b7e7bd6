/*
 * Shows a yes/no question as a checkbox drawn with the question's on and off images, enabled only
 * when the question is editable. setValue, getAnswer and getValue all go through the checkBox
 * field, so they need onCreateView to have run first.
 */
package app.eform.question;

import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import form.screen.FormQuestion;

import java.util.Arrays;

public class CheckboxQuestionFragment extends EFormQuestionFragment<Boolean, CheckBox>
{
	public CheckBox checkBox;

	@Override
	public void setValue( final Boolean value )
	{
		checkBox.setChecked( value );
	}

	@Override
	public Boolean getAnswer ( )
	{
		return checkBox.isChecked ();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		final View view = inflater.inflate ( R.layout.eform_question_checkbox_v2 , container , false );

		final FormQuestion question = getQuestion();
		// If the question bundle was bad, abort
		if( question == null ) return null;

		final TextView questionView = (TextView) view.findViewById( R.id.question );

		questionView.setTextColor( ResourceProvider.instance.getColor( R.string.alias_global_v2eformlabeltextcolor_txt ) );
		questionView.setText( question.getText() );

		checkBox = (CheckBox) view.findViewById( R.id.answer );
		// Saving the view's own state is turned off so that the base class restores the answer it
		// saved, not the framework.
		checkBox.setSaveEnabled( false );

		final DrawableLoader helper = new DrawableLoader();
		// The wildcard state set comes second, after the checked set, so the off image covers
		// every state that isn't checked.
		helper.loadStateDrawable ( checkBox ,  ( drawable, box ) -> box.setButtonDrawable( drawable ) ,
		   new int[][] {
			      new int[] { android.R.attr.state_checked },
			      StateSet.WILD_CARD
		   },
		   Arrays.asList( question.getOnImageKey(), question.getOffImageKey() ) );

		// An empty choices list starts unchecked. Otherwise the first choice must be a Boolean, so
		// a list holding true starts checked.
		final boolean startChecked = !( question.getChoices().isEmpty() ) ? ( Boolean ) question.getChoices().get( 0 ) : false;
		checkBox.setChecked ( startChecked );

		checkBox.setEnabled( question.isEditable() );

		setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_global_eformbackgroundcolor_txt ) );

		return view;
	}

	@Override
	public Boolean getValue()
	{
		return checkBox.isChecked();
	}
}
