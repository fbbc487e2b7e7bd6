package app.p2p.createpayment.ui;

import app.alias.ResourceProvider;
import app.ui.entry.CurrencyEntry;

import com.dortevik.app.fullp2p.activity.FullPersonToPersonCreatePaymentActivity;
import com.dortevik.pioneer.R;

import java.math.BigDecimal;

/**
 * @title InsufficientFundsValidator
 *
 * Responsible for providing validations for enforcing funds availability for P2P transfers.
 */
public class InsufficientFundsValidator extends CurrencyEntry.DefaultValidator {

    public final FullPersonToPersonCreatePaymentActivity activity;

    /**
     * Constructor
     *
     * @param activity  payment screen from which a transfer is being made.
     */
    public InsufficientFundsValidator( final FullPersonToPersonCreatePaymentActivity activity ) {
        this.activity = activity;
    }

    @Override
    public boolean isInvalid(final BigDecimal value) {
        final BigDecimal amountValue = value;
        // The amount stays invalid unless it is positive and, for transaction type 0, no larger
        // than the available balance.
        boolean isInvalid = true;
        // the form's own message, unless the balance check below replaces it
        this.setErrorMessage(ResourceProvider.instance.getText(R.string.alias_io_form_amount_error_message_txt));

        // A missing or non-positive amount is invalid.
        if( amountValue != null && amountValue.compareTo( BigDecimal.ZERO ) > 0 ) {
            // Only transaction type 0 checks the balance. Other types accept any positive amount.
            // The message is set first so it is ready whenever the method returns invalid.
            if (this.activity.transactionType == 0) {
                this.setErrorMessage(ResourceProvider.instance.getString(R.string.alias_p2p_insufficient_funds_txt));
                // An amount equal to the balance passes. For example, 100.00 against a balance of
                // 100 is valid.
                if( amountValue.compareTo( this.activity.payeeSpinner.getValue().getAvailableBalance() ) > 0 ) {
                    // Transaction amount is more than the available balance.
                    return isInvalid;
                }
            }
            isInvalid = false;
        }

        return isInvalid;
    }
}
