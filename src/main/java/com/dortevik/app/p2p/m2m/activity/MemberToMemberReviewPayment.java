/*
 * Shows a read-only summary of one P2pPayment passed in the PAYMENT extra: amount, from account,
 * payee name, an optional date and the note.
 */
package com.dortevik.app.p2p.m2m.activity;

import com.dortevik.pioneer.R;

import bank.payments.p2p.P2pPayment;
import app.alias.ResourceProvider;
import app.template.TemplateActivity;
import text.format.DateFormats;

public class MemberToMemberReviewPayment extends TemplateActivity {
    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_c2c_payment_details_title_txt);
    }

    @Override
    public void loadContent() {
        // The extra is required, because every row below reads from payment without a null check.
        P2pPayment payment = (P2pPayment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");

        addRawAmount(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_amountdisplay_txt), payment.getAmount());
        addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_fromaccountdisplay_txt), payment.getFromAccount());
        addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_labelpayee_txt), payment.getPayeeName());
        // The date row is the only one left out when its value is missing; a null description
        // still gets its row.
        if (payment.getDate() != null) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_labeldate_txt), DateFormats.formatMedium(payment.getDate()));
        }
        addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_optionalnotedisplay_txt), payment.getDescription());
    }
}
