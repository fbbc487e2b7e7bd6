package ui.filter;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import io.form.validation.BaseValidator;
import e.g.f.l.filter.AmountRange;

/**
 * A validator used by this screen.
 */
public class AmountValidator extends BaseValidator
{
	/**
	 * The fragment is not kept; errors go straight onto the TextInputLayout passed to showError.
	 */
	public AmountValidator( TransferFilterFragment fragment )
	{
	}

	/**
	 * Checks the given amount range.
	 *
	 * @param value
	 *        The object to be validated
	 */
	@Override
	public boolean isInvalid( Object value )
	{
		
		AmountRange range = ( (AmountRange) value );
		
		// A null range fails. minimum holds the high entry and maximum the low one, so a high entry
		// below the low one fails, for example 10 to 5, while 10 to 10 passes.
		return range == null || (range.minimum.compareTo( range.maximum ) < 0 );
	}
	
	/**
	 * Displays the error text for this validator.
	 */
	@Override
	public void showError( View view )
	{
		( (TextInputLayout) view ).setError( ResourceProvider.instance
				.getText( R.string.alias_global_filter_change_amount_txt ) );
	}
}
