package ui.filter;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import io.form.validation.BaseValidator;
import e.g.f.l.filter.DateInfo;
import app.util.StringUtils;
import app.ui.base.BaseActivity;

/**
 * A validator used by this screen.
 */
public class DateValidator extends BaseValidator
{
	/**
	 * The parent screen that will display the error message.
	 */
	public final TransferFilterFragment fragment;
	
	public DateValidator( TransferFilterFragment fragment )
	{
		this.fragment = fragment;
	}
	
	/**
	 * Checks the given date range.
	 *
	 * @param value
	 *        The object to be validated
	 */
	@Override
	public boolean isInvalid( Object value )
	{
		
		DateInfo range = ( (DateInfo) value );
		
		// A null range fails, and so does a range whose endDate is before its updatedDate.
		return range == null || (range.endDate != null && range.updatedDate != null && range.endDate.before( range.updatedDate ) );
	}
	
	/**
	 * Displays the error text for this validator.
	 */
	@Override
	public void showError( View view )
	{
		// Get a handle to the screen's parent Fragment to display the error messages.
		Fragment parent = fragment;
		
		// Reference the error message.
		StringBuilder errorMessage = new StringBuilder();
		// The message reads as the title, then ": ", then the date hint.
		StringUtils.appendText( ResourceProvider.instance,
				R.string.alias_global_filter_invalid_input_title_txt, errorMessage,
				": " );
		// The snackbar is shown only while the fragment has a view, and the host activity must be
		// a BaseActivity for the cast to hold.
		errorMessage.append( ResourceProvider.instance.getText( R.string.alias_global_filter_change_date_txt ) );
		
		// Show the error snackbar with the error resource.
		if ( parent.getView() != null )
		{
			( (BaseActivity) parent.getActivity() ).showSnackbar( parent.getView(),
					errorMessage.toString() );
		}
	}
}
