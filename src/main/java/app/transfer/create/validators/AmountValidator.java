package app.transfer.create.validators;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.transfer.standard.activity.TransferCreateActivity;
import com.dortevik.pioneer.R;

import app.account.model.Transaction;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.entry.CurrencyEntry;
import io.form.validation.BaseValidator;

import java.math.BigDecimal;
import java.util.Calendar;

public class AmountValidator extends BaseValidator {
    public final TransferCreateActivity activity;
    public final CurrencyEntry          amount;
    public int                          errorState;

    public AmountValidator(TransferCreateActivity activity, CurrencyEntry amount) {
        this.activity = activity;
        this.amount = amount;
    }

    @Override
    public boolean isInvalid(Object value) {
        BigDecimal valueBD = (BigDecimal) value;
        // 1 means the generic amount message and 2 means insufficient funds. The code is raised to
        // 2 only after the cheap checks have passed.
        errorState = 1;

        // A zero or negative amount is invalid
        if (this.amount.getValue().compareTo(BigDecimal.ZERO) <= 0) {
            return true;
        }
        // Nothing more to check until the start date is set
        if (this.activity.startDate.getValue() == null) {
            // Until a start date is chosen, only positivity is enforced.
            return false;
        }
        errorState = 2;

        // Check the amount against the balance available for transfers
        Transaction fromAccount = (Transaction) TransferCreateActivity.getFromAccountRow(activity).getValue();
        // With no source account there is no balance to compare against, so the amount passes.
        if (fromAccount == null) {
            return false;
        }

        ResourceProvider resProv = ResourceProvider.instance;
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(this.activity.startDate.getValue());

        // The balance check runs only when the account flag resolves true and the start date is not
        // after now. Otherwise any positive amount passes.
        if (fromAccount.resolveFlag(resProv.getBooleanByKey(R.string.alias_check_balance_for_transfer)) &&
                !Analytics.isAfterNow(startDate) ) {
            if (fromAccount.getTransfersBalance() != null) {
                // This is a strict comparison. With a transfers balance of 100.00, an amount of
                // 100.00 passes and 100.01 fails. A null transfers balance skips the check.
                return this.amount.getValue().compareTo(fromAccount.getTransfersBalance().balance) > 0;
            }
        }

        return false;
    }

    @Override
    public void showError(View view) {
        TextInputLayout textInputLayout = (TextInputLayout) view;
        if (errorState != 2) {
            textInputLayout.setError(ResourceProvider.instance.getText(R.string.alias_io_form_amount_error_message_txt));
        }
        else{
            textInputLayout.setError(ResourceProvider.instance
                                                .getText(R.string.alias_scheduletransfer_errorinsufficientfunds_txt));
        }
    }
}
