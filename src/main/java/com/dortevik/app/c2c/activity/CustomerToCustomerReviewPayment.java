/*
 * Shows the details of one payment read from the "com.dortevik.extra.PAYMENT" extra: amount,
 * source account, payee, date and an optional note. The payee row is shown only when the payees
 * feature flag is on, and in that case the payment must carry an account.
 */
package com.dortevik.app.c2c.activity;

import android.text.TextUtils;

import app.cards2.Account;
import app.cards2.Transaction;
import app.payments.parser.PaymentJsonParser;
import app.alias.ResourceProvider;
import app.template.TemplateActivity;
import text.format.DateFormats;

import com.dortevik.pioneer.R;

/**
 * This class displays the details of a customer-to-customer payment.
 */
public class CustomerToCustomerReviewPayment extends TemplateActivity {

    public Account payee;

    // ************* LIFECYCLE METHODS ************* //

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_c2c_payment_details_title_txt);
    }

    @Override
    public void loadContent() {

        ResourceProvider rp = ResourceProvider.instance;
        // The feature flag decides whether a payee is required and shown at all.
        boolean payeesEnabled = rp.getBoolean(R.string.alias_is_c2c_payees_enabled);
        Transaction payment = getIntent().getParcelableExtra("com.dortevik.extra.PAYMENT");

        if (payeesEnabled) {
            // Set payee field
            if (((Transaction.TransactionImpl) payment).account == null) {
                // With payees enabled, a payment without an account stops the screen instead of
                // showing it without a payee.
                throw new RuntimeException("Payee ID missing");
            }

            payee = ((Transaction.TransactionImpl) payment).account;
        }

        Transaction.TransactionImpl details = (Transaction.TransactionImpl) payment;
        addRawAmount(rp.getText(R.string.alias_scheduletransfer_amountdisplay_txt), details.amount);
        addTextValue(rp.getText(R.string.alias_c2c_from_account_display_txt), 
                PaymentJsonParser.describeAccount(details.category));
        
        // payee stays null when the flag is off, which is what leaves out this row.
        if (payee != null) {
            // Name and account number are joined by one space, e.g. "Alex 12345678".
            addTextValue(rp.getText(R.string.alias_c2c_label_payee_txt), payee.getDisplayName() + " " + payee.getAccountNumber());
        }
        
        addTextValue(rp.getText(R.string.alias_c2c_label_payment_date_txt), DateFormats.formatMedium(details.date));
        CharSequence optionalNote = details.description;
        
        // TextUtils.isEmpty treats both null and "" as absent, so the note row appears only for a
        // real note.
        if (!TextUtils.isEmpty(optionalNote)) {
            addTextValue(rp.getText(R.string.alias_c2c_optional_note_display_txt), optionalNote.toString());
        }
    }
}
