/*
 * Form rule that compares a re-entered account number with the account number field of the
 * create-payee screen. On mismatch it shows an error on the row's TextInputLayout.
 */
package app.c2c.validation;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.c2c.activity.CustomerToCustomerCreatePayee;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import calronex.row.FormRow;

public class PayeeAccountNumberValidator implements FormRow.ValidationRule
{
    public final CustomerToCustomerCreatePayee payee;

    public PayeeAccountNumberValidator(final CustomerToCustomerCreatePayee payee)
    {
        this.payee = payee;
    }

    @Override public boolean isInvalid(final Object entryValue)
    {
        final String entry = (String) entryValue;

        // Invalid when the entry differs from the field's value or is blank. The comparison is
        // exact, so "123" against "123" passes, but "123 " against "123" fails.
        return !((entry.equals(payee.accountNumberField.getValue())))
               || entry.trim().isEmpty();
    }

    @Override public void showError(final View container)
    {
        ((TextInputLayout)container)
                .setError(ResourceProvider.instance
                                          .getText(R
                                                           .string
                                                           .alias_c2c_error_account_numbers_must_match_txt));
    }

    /**
     * Reports false, so this rule does not mark itself as blocking submission.
     */
    @Override public boolean blocksSubmit()
    {
        return false;
    }
}
