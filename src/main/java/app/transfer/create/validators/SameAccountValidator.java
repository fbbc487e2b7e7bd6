/*
 * Validates the destination account of a transfer against the source account read from the
 * activity, and records in errorState which rule failed so that showError can pick the message.
 * errorState is 1 for a missing destination, 2 when both accounts have the same account number,
 * and 3 when the account types differ and cross-customer transfers are not allowed. showError
 * reads the state left by the latest isInvalid call, so isInvalid has to run first.
 */
package app.transfer.create.validators;

import android.view.View;
import android.widget.Spinner;

import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.pioneer.R;

import app.account.model.Account;
import app.account.model.ReadableAccount;
import app.account.model.Transaction;
import app.alias.ImageTarget;
import app.alias.ResourceProvider;
import app.res.Analytics;
import io.form.validation.BaseValidator;

public class SameAccountValidator extends BaseValidator {
    public final    TransferCreateActivity activity;
    public final    ImageTarget            stringResolver;
    public          int                    errorState;

    public SameAccountValidator(TransferCreateActivity activity, ImageTarget stringResolver) {
        this.activity = activity;
        this.stringResolver = stringResolver;
    }

    @Override
    public boolean isInvalid(Object value) {
        errorState = 1;
        Account fromAccount = (Account) TransferCreateActivity.getFromAccountRow(activity).getValue();
        Account toAccount = (ReadableAccount) value;
        // With no source chosen yet, any non-null destination passes; a null destination fails
        // with state 1, whether or not a source is set.
        if ( (fromAccount == null) && (toAccount != null) ) {
            return false;
        }
        else if (toAccount == null) {
            return true;
        }
        else if ( fromAccount.getAccountNumber().equals(toAccount.getAccountNumber())) {
            errorState = 2;
            return true;
        }
        else {
            // A missing flag resource counts as false, which means by default both accounts must
            // have an equal type; both values are cast to Transaction to read it.
            boolean allowInterTinTransfers = ((ResourceProvider) stringResolver).getBoolean(R.string.alias_are_transfersacrosscustomers_allowed, false);
            if ( !allowInterTinTransfers) {
                errorState = 3;
                return !((Transaction) fromAccount).type.equals(((Transaction) toAccount).type);
            }
        }

        // Reached only when cross-customer transfers are allowed and the account numbers differ.
        return false;

    }

    @Override
    public void showError(View view) {
        Spinner spinner = (Spinner) view;
        if (errorState == 2) {
            Analytics.setSpinnerError(spinner, null);
            activity.showMessageSnackbar(((ResourceProvider) this.stringResolver).getText(R.string.alias_scheduletransfer_errorsameaccounts_txt));
        }
        else {
            Analytics.setSpinnerError(spinner, null);
            if (errorState == 3) {
                activity.showMessageSnackbar(((ResourceProvider) this.stringResolver).getText(R.string.alias_scheduletransfer_errormultitin_txt));
            }
            else{
                // State 1, the missing destination, falls through to the required-field message.
                activity.showMessageSnackbar(((ResourceProvider) this.stringResolver).getText(R.string.alias_io_form_required_field_error_message_txt));
            }

        }
    }
}
