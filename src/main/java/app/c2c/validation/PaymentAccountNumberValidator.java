/*
 * Form rule for the create-payment screen that fails when the entered text differs from the payee
 * number field or is blank. Its error is the shared account-numbers-must-match text, set on the
 * row's TextInputLayout.
 */
package app.c2c.validation;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayment;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import calronex.row.FormRow;

public class PaymentAccountNumberValidator implements FormRow.ValidationRule
{
    public final CustomerToCustomerCreatePayment payment;

    public PaymentAccountNumberValidator(final CustomerToCustomerCreatePayment payment)
    {
        this.payment = payment;
    }

    @Override public boolean isInvalid(final Object entryValue)
    {
        final String entry = (String) entryValue;

        // String.equals is exact, and an entry of only spaces fails even when the payee number
        // holds the same spaces, because the blank test still applies.
        return !(entry.equals(
                payment.payeeNumberField.getValue())) || entry.trim().isEmpty();
    }

    /**
     * The container is cast to TextInputLayout, so the rule has to sit on such a row.
     */
    @Override public void showError(final View container)
    {
        ((TextInputLayout)container)
                .setError(ResourceProvider.instance
                                          .getText(R.string
                                                           .alias_c2c_error_account_numbers_must_match_txt));
    }

    @Override public boolean blocksSubmit()
    {
        return false;
    }
}
