package app.loans.validation;

import android.view.View;
import android.widget.Spinner;

import com.dortevik.app.loans.activity.LoansCreateActivity;
import com.dortevik.pioneer.R;

import account.data.Account;
import app.alias.ResourceProvider;
import app.res.Analytics;
import io.form.validation.BaseValidator;

/**
 * Returns true when the 'to' account choice is rejected; errorState tells showError which message
 * to use.
 */
public class AccountPairValidator
    extends BaseValidator
{

    public final LoansCreateActivity activity;
    public final ResourceProvider       stringProvider;
    public int                       errorState;

    public AccountPairValidator( LoansCreateActivity activity, ResourceProvider stringProvider ) {
        this.activity = activity;
        this.stringProvider = stringProvider;
    }

    @Override
    public boolean isInvalid( Object _account ) {

        Account to = (Account) _account;
        boolean cancel = false;

        // Reset on every call, so showError must run after validate; 1 means a required field, 2
        // means the same account on both sides.
        this.errorState = 1;

        final Account from = (Account) LoansCreateActivity.getFromAccountField( this.activity ).getValue();

        // If the 'to' account is not set, or if both the 'from' and the 'to' accounts are set
        // and matching, show the error.  If the 'to' account is set, but the 'from' account
        // is not set, this validator reports no error
        if( from == null && to != null ) {
            cancel = false;
        }
        else if( to == null ) {
            cancel = true;
        }
        else if( from.accountNumber.equals( to.accountNumber ) ) {
            this.errorState = 2;
            cancel = true;
        }
        // Both accounts set with different account numbers leave cancel false; accounts match by
        // number, not by object.
        return cancel;
    }

    @Override
    public void showError( View view ) {
        Spinner errorView = (Spinner) view;
        Analytics.setSpinnerError( errorView, (CharSequence) null );
        final String error;
        if( this.errorState != 2 ) {
            error = this.stringProvider.getText( R.string.alias_io_form_required_field_error_message_txt );
        }
        else {
            error = this.stringProvider.getText( R.string.alias_loans_createtransfer__errorsameaccounts_txt );
        }
        // The message goes to a snackbar rather than onto the spinner.
        this.activity.showMessageSnackbar( error );
    }
}
