/*
 * Displays a read-only review of an existing deposit received as a Transaction intent extra. It
 * shows the amount, the account or memo, the medium-format date, the status text and the reference
 * id, in that order.
 */
package com.dortevik.app.deposits.activity;

import com.dortevik.pioneer.R;

import app.payments.model.transaction.Transaction;
import app.payments.parser.PaymentJsonParser;
import app.alias.ResourceProvider;
import text.format.DateFormats;
import app.template.TemplateActivity;

/**
 * Review Deposit activity.
 */
public class ReviewDepositActivity extends TemplateActivity {

    @Override
    public void loadContent() {
        final ResourceProvider p = ResourceProvider.instance;
        // The same extra key is used by the other deposit screens, and every row below reads this
        // object directly.
        final Transaction deposit =
            (Transaction) getIntent().getSerializableExtra("com.dortevik.extra.DEPOSIT");

        // Amount
        addRawAmount(
                p.getText(R.string.alias_deposit_review_deposit_amount_label_txt),
                deposit.amount);

        // Account or memo
        if (deposit.account != null) {
            // When account is null, the memo is shown under the same account label, so that row is
            // always present.
            addTextValue(p.getText(R.string.alias_deposit_review_deposit_account_label_txt),
                    PaymentJsonParser.describeAccount(deposit.account));
        }
        else {
            addTextValue(p.getText(R.string.alias_deposit_review_deposit_account_label_txt),
                    deposit.memo);
        }

        // Date
        addTextValue(p.getText(R.string.alias_deposit_review_deposit_date_label_txt),
                DateFormats.formatMedium(deposit.date));

        // Status
        addTextValue(p.getText(R.string.alias_deposit_review_deposit_status_label_txt),
                deposit.description);

        // Reference id
        addTextValue(p.getText(R.string.alias_retail_plus_review_payment_reference_id_txt),
                deposit.id);
    }

    @Override
    public String getToolbarTitle() {
        final ResourceProvider p = ResourceProvider.instance;
        // The toolbar title comes from the review deposit screen title resource.
        return p.getText(R.string.alias_dashboard_screen_title_review_deposit_txt);
    }
}
