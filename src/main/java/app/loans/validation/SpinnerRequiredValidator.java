/*
 * Validates a spinner whose value is a payee, where only a null selection fails. On error the
 * spinner is given null error text and the required-field message is shown as a snackbar through
 * the activity.
 */
package app.loans.validation;

import android.view.View;
import android.widget.Spinner;

import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.pioneer.R;

import account.data.PaymentPayee;
import app.alias.ResourceProvider;
import app.res.Analytics;
import io.form.validation.BaseValidator;

public class SpinnerRequiredValidator
    extends BaseValidator
{

    public final LoansCreateActivity activity;
    public final ResourceProvider       stringProvider;
    public int                       errorState;

    public SpinnerRequiredValidator( LoansCreateActivity activity, ResourceProvider stringProvider ) {
        this.activity = activity;
        this.stringProvider = stringProvider;
    }

    @Override
    public boolean isInvalid( Object _payee ) {
        PaymentPayee payee = (PaymentPayee) _payee;
        // errorState is set to 1 on every call and not read in this class.
        this.errorState = 1;
        return payee == null;
    }

    @Override
    public void showError( View view ) {
        Spinner spinner = (Spinner) view;
        String errorMessage = this.stringProvider.getText( R.string.alias_io_form_required_field_error_message_txt );
        // Passes null error text to the spinner, so the message reaches the user only through the
        // snackbar.
        Analytics.setSpinnerError( spinner, (CharSequence) null );
        this.activity.showMessageSnackbar( errorMessage );
    }
}
