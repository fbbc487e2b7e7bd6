/*
 * Checks a payment amount against the source account chosen in the create-payment screen. A
 * missing, zero or negative amount is invalid and shows the form's generic message. A positive
 * amount is invalid, with the insufficient funds message, only when a chosen source account has a
 * known available balance that the amount exceeds.
 */
package app.c2c.validation;

import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.entry.CurrencyEntry;

import java.math.BigDecimal;

public class InsufficientFundsValidator extends CurrencyEntry.DefaultValidator
{
    public final CustomerToCustomerCreatePayment payment;

    public InsufficientFundsValidator(final CustomerToCustomerCreatePayment payment)
    {
        this.payment = payment;
    }

    @Override public boolean isInvalid(final BigDecimal paymentAmount)
    {
        boolean isInvalid = true;
        // the form's own message, unless the balance check below replaces it
        setErrorMessage(ResourceProvider.instance.getText(R.string.alias_io_form_amount_error_message_txt));

        if((paymentAmount != null) &&
                (paymentAmount.compareTo(BigDecimal.ZERO) > 0))
        {
            setErrorMessage(ResourceProvider.instance
                                            .getText(
                                                    R.string.alias_p2p_insufficient_funds_txt));

            // Example: 150.00 against a balance of 100.00 gives compareTo 1, so it is invalid,
            // while 100.00 against 100.00 passes. With no account selected or no balance known, a
            // positive amount is accepted, though the insufficient funds message stays set.
            isInvalid = (payment.fromAccountSpinner.getValue() != null) &&
                    (payment.fromAccountSpinner.getValue().getAvailableBalance() != null) &&
                    (paymentAmount
                            .compareTo(payment.fromAccountSpinner.getValue()
                                      .getAvailableBalance())
                     > 0);
        }

        return isInvalid;
    }
}
