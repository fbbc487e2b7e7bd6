/*
 * Validates the loan amount field: the amount is valid only when the entry's current value is
 * above zero, and a valid amount also triggers validation of the send date field. showError sets a
 * fixed amount message on the TextInputLayout.
 */
package app.loans.validation;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.entry.CurrencyEntry;
import io.form.validation.BaseValidator;

import java.math.BigDecimal;

public class AmountPositiveValidator
    extends BaseValidator
{

    public final LoansCreateActivity activity;
    public final CurrencyEntry       amountField;
    public int                       errorState;

    public AmountPositiveValidator( LoansCreateActivity activity, CurrencyEntry amountField ) {
        this.activity = activity;
        this.amountField = amountField;
    }

    @Override
    public boolean isInvalid( Object _amount ) {
        // The passed value is only cast; the decision reads amountField's value instead.
        BigDecimal amount = (BigDecimal) _amount;

        //  Flag for an error
        boolean error = true;
        // errorState is set to 1 on every call and not read in this class.
        this.errorState = 1;

        //  If the form currency is greater than zero
        if( this.amountField.getValue().compareTo( BigDecimal.ZERO ) > 0 ) {
            // Revalidating the send date here refreshes that field's state once the amount becomes
            // valid.
            LoansCreateActivity.getSendDateField( this.activity ).validate();
            error = false;
        }

        return error;
    }

    @Override
    public void showError( View view ) {

        //  Get the correct text layout and message
        TextInputLayout errorView = (TextInputLayout) view;
        final String error = ResourceProvider.instance.getText( R.string.alias_io_form_amount_error_message_txt );

        //  Show the correct message
        errorView.setError( error );
    }
}
