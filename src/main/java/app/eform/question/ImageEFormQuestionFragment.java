/*
 * Shows a question with a display-only indicator checkbox and an image decoded from the question's
 * first choice. The answer is a string kept in the fragment arguments under "eform_value", not in
 * any view, so setValue, getAnswer and getValue work whether or not the view exists. onCreateView
 * sets up the label and the indicator. It shows the image only when the question has choices and
 * some installed app can open PDFs.
 */
package app.eform.question;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.res.SessionConfig;
import app.ui.image.DrawableLoader;
import form.screen.FormQuestion;

import com.bumptech.glide.Glide;

import java.util.Arrays;
import java.util.List;

public class ImageEFormQuestionFragment extends EFormQuestionFragment<String, View>
{
	public final DrawableLoader helper = new DrawableLoader();

	public ImageView image;

	@Override
	public void setValue( final String value )
	{
		getArguments ().putString ( "eform_value" , value );
	}

	@Override
	public String getAnswer ( )
	{
		final Bundle options = getArguments();
		return options.getString ( "eform_value" );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		final View view = inflater.inflate ( R.layout.eform_question_image_v2 , container , false );

		final FormQuestion question = getQuestion();
		// If the question bundle was bad, abort
		if( question == null ) return null;

		final TextView questionView = (TextView) view.findViewById( R.id.question );

		questionView.setTextColor( ResourceProvider.instance.getColor( R.string.alias_global_v2eformlabeltextcolor_txt ) );
		questionView.setText( question.getText() );

		image = (ImageView) view.findViewById( R.id.actionimage );

		final CheckBox indicator = (CheckBox) view.findViewById( R.id.indicator );
		indicator.setSaveEnabled( false );
		// Disabling the indicator stops the user from toggling it, so it only displays state.
		indicator.setEnabled( false );

		// Uses the on/off drawables. If none loads, the indicator's parent is hidden and the
		// question text stays visible with a medium left margin.
		helper.loadStateDrawable ( indicator, ( drawable, checkBox ) -> {
			checkBox.setButtonDrawable( drawable );
			if ( drawable == null )
			{
				final ViewGroup parent = (ViewGroup) checkBox.getParent();

				parent.setVisibility( View.GONE );

				final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) questionView
						.getLayoutParams();
				params.leftMargin = this.getResources().getDimensionPixelSize( R.dimen.margin_medium );
				questionView.setLayoutParams( params );

				questionView.setVisibility( View.VISIBLE );
			}
		} ,
		new int[][] {
			new int[] { android.R.attr.state_checked },
			StateSet.WILD_CARD
		},
		Arrays.asList( question.getOnImageKey(), question.getOffImageKey() ) );

		final List< ? >choices = question.getChoices();
		// A null choices list, like a device with no PDF viewer, makes the image INVISIBLE, which
		// keeps its space in the layout. A non-null list must hold a Base64 string as its first
		// element.
		if ( choices != null )
		{
			final Context context = SessionConfig.getInstance().getContext();
			final PackageManager packageManager = context.getPackageManager();
			// This PDF-typed ACTION_VIEW intent is never started. It is only used to ask the
			// package manager which activities would handle it.
			final Intent testIntent = new Intent( Intent.ACTION_VIEW );

			testIntent.setType( "application/pdf" );

			// The image is only shown when a PDF viewer is available
			final int pdfViewerSize = packageManager.queryIntentActivities( testIntent, PackageManager.MATCH_DEFAULT_ONLY ).size();
			if ( pdfViewerSize > 0 )
			{
				// The Base64 text is decoded to bytes and then to a Bitmap.
				// Analytics.compressToJpeg turns that Bitmap into what Glide loads into the image
				// view.
				final byte[] decodedString = Base64.decode ( ( (String) choices.get ( 0 ) ).getBytes() , Base64.DEFAULT );
				Bitmap decodedByte = BitmapFactory.decodeByteArray ( decodedString , 0 , decodedString.length );

				// Wrap-content sizing with FIT_CENTER scaling keeps the image's aspect ratio
				// within the space the layout gives it.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams ( ViewGroup.LayoutParams.WRAP_CONTENT , ViewGroup.LayoutParams.WRAP_CONTENT );
				image.setLayoutParams ( params );
				image.setScaleType ( ImageView.ScaleType.FIT_CENTER );

				Glide.with ( getActivity() )
						.asDrawable ()
						.load ( Analytics.compressToJpeg ( decodedByte ) )
						.into ( image );
			}
			else
				image.setVisibility ( View.INVISIBLE );
		}
		else image.setVisibility ( View.INVISIBLE );

		// Colors the inflated root view directly.
		view.setBackgroundColor ( ResourceProvider.instance.getColor ( R.string.alias_global_eformbackgroundcolor_txt ) );

		return view;
	}

	@Override
	public String getValue()
	{
		final Bundle args = getArguments();
		return args.getString( "eform_value" );
	}
}
