/*
 * Shows an image form row: a label, a hint, a left icon, error text and an image button that
 * previews a stored file. Its state lives in the fragment arguments ("payload", "image_file",
 * "widget_label", "hint_text", "entry_type"). Setters called before the view exists are picked up
 * by onCreateView, while setImagePath and setHint also update a view that already exists. The row
 * shows either the preview with its label and active icon, or the hint with the inactive icon.
 * Clicks go to a listener the caller supplies.
 */
package app.ui.imageinput;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.res.SessionConfig;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import calronex.row.FormRow;
import calronex.row.FormRowFragment;
import calronex.row.RowType;

import java.io.File;
import java.io.Serializable;

public class ImageInputFragment<T extends Serializable> extends FormRowFragment<T, ImageButton>
{
	public ImageButton imageButton;
	/**
	 * Read from "entry_type" in onCreateView. Both display states call into it, so that argument
	 * must be set.
	 */
	public RowType entryType;

	public TextView labelView;
	public ImageView leftIcon;
	public TextView hint;
	public TextView errorText;

	public View.OnClickListener clickListener;
	public View clickableView;

	@Override
	public void setValue ( T value )
	{
		// Only stores the value; nothing on screen changes.
		getArguments().putSerializable ( "payload" , value );
	}

	public void setImagePath ( String imageFile )
	{
		getArguments().putString ( "image_file" , imageFile );

		// Before onCreateView the path is only stored, and onCreateView then applies it.
		if ( getView() != null )
		{
			errorText.setVisibility ( View.GONE );

			if ( imageFile != null )
			{
				imageButton.setVisibility ( View.VISIBLE );
				entryType.applyActiveIcon ( leftIcon );
				this.hint.setVisibility ( View.GONE );
				this.labelView.setVisibility ( View.VISIBLE );

				// A path that doesn't name an existing file is looked up by that name in the app's
				// private files directory.
				File maybeFullPath = new File ( imageFile );
				if ( ! maybeFullPath.exists() )
				{
					final Context context = SessionConfig.getInstance ().getContext ();
					maybeFullPath = context.getFileStreamPath ( imageFile );
				}

				// Glide.with(this) ties this load to the fragment's lifecycle.
				final RequestBuilder<Drawable> request = Glide.with ( this ).asDrawable ();
				request.load ( maybeFullPath )
					.into ( imageButton );
			}
			else
			{
				entryType.applyInactiveIcon ( leftIcon );
				this.hint.setVisibility ( View.VISIBLE );
				this.labelView.setVisibility ( View.GONE );
				imageButton.setVisibility ( View.GONE );
			}
		}
	}

	@Override
	public T getValue()
	{
		return getPayload();
	}

	@Override
	public String getDefaultLabel ( )
	{
		return ResourceProvider.instance.getText ( R.string.alias_io_form_required_field_error_message_txt );
	}

	@Override
	public View onCreateView ( LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState )
	{
		final View view = inflater.inflate ( R.layout.io_form_widget_image , container , false );

		clickableView = view.findViewById ( R.id.clickable_view );

		labelView = (TextView) view.findViewById ( R.id.label );
		hint = (TextView) view.findViewById ( R.id.hint );

		imageButton = (ImageButton) view.findViewById ( R.id.image_button );
		imageButton.setContentDescription ( ResourceProvider.instance.getText ( R.string.alias_io_form_image_accessibility_txt ) );

		leftIcon = (ImageView) view.findViewById ( R.id.left_icon );
		errorText = (TextView) view.findViewById ( R.id.error_txt );

		labelView.setText ( getArguments().getString ( "widget_label" ) );
		labelView.setTextColor ( ResourceProvider.instance.getColor ( R.string.alias_io_form_label_text_color_txt ) );

		if ( getArguments().getString ( "hint_text" ) != null )
		{
			// The label and hint are joined by a space, so label "L" with hint "H" shows "L H".
			hint.setText ( getArguments().getString ( "widget_label" ) + " " + getArguments().getString ( "hint_text" ) );
		}
		else
		{
			hint.setText ( getArguments().getString ( "widget_label" ) );
		}

		hint.setTextColor ( ResourceProvider.instance.getColor ( R.string.alias_io_form_value_hint_text_color_txt ) );

		errorText.setVisibility ( View.GONE );
		errorText.setTextColor ( getResources().getColor ( R.color.design_textinput_error_color_light ) );

		entryType = (RowType) getArguments().getSerializable ( "entry_type" );

		final String imagePath = getArguments().getString ( "image_file" );
		if ( imagePath != null )
		{
			imageButton.setVisibility ( View.VISIBLE );
			entryType.applyActiveIcon ( leftIcon );
			this.hint.setVisibility ( View.GONE );
			this.labelView.setVisibility ( View.VISIBLE );

			// When Analytics.findFile returns null, Analytics.restoreFile is asked for the path
			// before the file is resolved.
			if ( Analytics.findFile ( imagePath ) == null )
			{
				Analytics.restoreFile ( imagePath );
			}

			File imageFile = new File ( imagePath );
			if ( ! imageFile.exists() )
			{
				final Context context = SessionConfig.getInstance ().getContext ();
				imageFile = context.getFileStreamPath ( imagePath );
			}
			Glide.with ( getActivity().getApplicationContext () )
			   .load ( imageFile )
			   .into ( imageButton );
		}
		else
		{
			entryType.applyInactiveIcon ( leftIcon );
			this.hint.setVisibility ( View.VISIBLE );
			this.labelView.setVisibility ( View.GONE );

			imageButton.setVisibility ( View.GONE );
		}

		// Attaches a listener that setOnClickListener stored before the view existed.
		if ( clickListener != null )
		{
			clickableView.setOnClickListener ( clickListener );
		}

		final View separator = view.findViewById ( R.id.l_separator );
		// The layout may have no separator, which is why it is checked for null.
		if ( separator != null )
		{
			separator.setBackgroundDrawable ( new ColorDrawable ( ResourceProvider.instance.getColor ( R.string.alias_io_form_separator_color_txt ) ) );
		}

		return view;
	}

	@Override
	public ImageButton getErrorView ( )
	{
		return imageButton;
	}

	@Override
	public FormRow.ValidationRule<T, ImageButton> getValidator()
	{
		return null;
	}

	@Override
	public T getAnswer()
	{
		return getPayload();
	}

	public void setOnClickListener( final View.OnClickListener listener )
	{
		// The listener is stored so onCreateView can attach it if the view doesn't exist yet. If
		// the view already exists, it is attached right away.
		clickListener = listener;

		if ( clickableView != null )
		{
			clickableView.setOnClickListener ( listener );
		}
	}

	public void setHint ( String hint )
	{
		getArguments().putString ( "hint_text" , hint );
		// Appends to the text already shown instead of rebuilding it. On a live view showing "L",
		// calling setHint("A") and then setHint("B") shows "L A B".
		if ( this.hint != null )
		{
			final String oldHint = this.hint.getText ().toString ();
			this.hint.setText ( oldHint.concat ( " " ).concat ( hint ) );
		}
	}

	public void showError ( String error )
	{
		// Needs the views set up in onCreateView. A null or empty error leaves errorText as it
		// was; setImagePath hides it again.
		final Animation shake = AnimationUtils.loadAnimation ( imageButton.getContext () , R.anim.shake );

		// isShown is true only when the button and all its ancestors are visible. With no image
		// the button is GONE, so the hint shakes instead and turns the error color.
		if ( imageButton.isShown () )
		{
			imageButton.requestLayout ();
			imageButton.startAnimation ( shake );
		}
		else
		{
			hint.requestLayout ();
			hint.startAnimation ( shake );
			hint.setTextColor ( getResources ().getColor ( R.color.design_textinput_error_color_light ) );
		}

		// Only show the error message when provided
		if ( error != null && ( ! TextUtils.isEmpty ( error ) ) )
		{
			errorText.setVisibility ( View.VISIBLE );
			errorText.setText ( error );
		}
	}
}
