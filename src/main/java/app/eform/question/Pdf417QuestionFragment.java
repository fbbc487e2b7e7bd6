/*
 * Captures a PDF417 barcode as a question's answer. On devices with a camera, tapping the action
 * image starts a capture activity built by Analytics, using request code 2. onActivityResult takes
 * the barcode string from the result, and setValue stores it under "eform_value" in the arguments
 * and checks the indicator. getAnswer and getValue read that argument, so the answer lasts without
 * the view.
 */
package app.eform.question;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.image.DrawableLoader;
import form.screen.FormQuestion;

import java.util.Arrays;

public class Pdf417QuestionFragment extends EFormQuestionFragment<String, View>
{
	public final DrawableLoader helper = new DrawableLoader();

	public ImageView actionImage;
	public CheckBox indicator;

	@Override
	public String getAnswer()
	{
		final Bundle options = getArguments();
		return options.getString ( "eform_value" );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		final View view = inflater.inflate ( R.layout.eform_question_image_v2, container, false );

		final FormQuestion question = getQuestion();
		// If the question bundle was bad, abort
		if ( question == null ) return null;

		final TextView questionView = (TextView) view.findViewById( R.id.question );

		questionView.setTextColor( ResourceProvider.instance.getColor( R.string.alias_global_v2eformlabeltextcolor_txt ) );
		questionView.setText( question.getText() );

		indicator = (CheckBox) view.findViewById( R.id.indicator );
		// The indicator is display-only: setValue checks it, the user cannot.
		indicator.setSaveEnabled( false );
		indicator.setEnabled( false );

		helper.loadStateDrawable( indicator, ( drawable, checkBox ) -> {
				checkBox.setButtonDrawable( drawable );
					// If no indicator image loads, its parent is hidden and the question text gets
					// a medium left margin instead.
					if ( drawable == null )
					{
						final ViewGroup parent = (ViewGroup) checkBox.getParent();

						parent.setVisibility( View.GONE );

						final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) questionView.getLayoutParams();
						params.leftMargin = getResources().getDimensionPixelSize( R.dimen.margin_medium );
						questionView.setLayoutParams( params );
					}
			},
			new int[][]
					{
							new int[]{ android.R.attr.state_checked },
							StateSet.WILD_CARD
					},
			Arrays.asList( question.getOnImageKey(), question.getOffImageKey() ) );

		actionImage = (ImageView) view.findViewById( R.id.actionimage );
		// The action image is loaded only when the question names a key. Otherwise it stays as
		// inflated.
		if ( question.getActionImageKey() != null )
			helper.loadImage( actionImage, question.getActionImageKey() );

		final PackageManager pm = getActivity().getPackageManager();
		// Without a camera the image gets no click listener, so no capture can be started.
		if ( pm.hasSystemFeature( PackageManager.FEATURE_CAMERA ) )
		{
			actionImage.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick( View v )
				{
					final Intent intent = Analytics.createMiSnapIntent( getActivity(), "PDF417" );
					// Request code 2 must match the case handled in onActivityResult.
					startActivityForResult( intent, 2 );
				}
			} );
		}

		setBackgroundColor( ResourceProvider.instance.getColor( R.string.alias_global_eformbackgroundcolor_txt ) );

		return view;
	}

	@Override
	public void setValue( final String value )
	{
		getArguments().putString( "eform_value", value );
		// Uses the indicator created in onCreateView, so it must not be called before the view
		// exists. The base class's restore step calls it after the view is created.
		indicator.setChecked( true );
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		switch ( requestCode )
		{
			case 2:
				// A cancelled or failed capture leaves the stored value and the indicator
				// unchanged.
				if ( resultCode != Activity.RESULT_OK )
					break;

				String finishBarcode = data.getStringExtra( "com.miteksystems.misnap.PDF417" );
				setValue( finishBarcode );
				break;

			default:
				super.onActivityResult( requestCode, resultCode, data );
		}
	}

	@Override
	public String getValue()
	{
		final Bundle args = getArguments();
		return args.getString( "eform_value" );
	}
}
