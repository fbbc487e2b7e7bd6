/*
 * Confirms and sends a person-to-person payment. loadContent reads the extras from
 * PersonToPersonCreatePayment into a PaymentData, shows a row for each value that is present, and
 * adds a confirm button whose listener holds that same PaymentData. The button goes through
 * submitPaymentFor to onEformDialog, which builds a P2pPayment and loads a
 * OneTimeP2pPaymentRequest. onResult then finishes with the response on request id 4 with status
 * 200, or shows the error on status 201.
 */
package com.dortevik.app.p2p.standard.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.pioneer.R;

import app.account.model.Transaction;
import bank.payments.p2p.P2pPayee;
import bank.payments.p2p.P2pPayment;
import app.alias.ResourceProvider;
import app.api.request.OneTimeP2pPaymentRequest;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;

import java.math.BigDecimal;

public final class PersonToPersonSubmitPayment
        extends TemplateActivity {
    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_p2p_screentitlesubmitp2p_txt);
    }

    @Override
    public void loadContent() {
        Analytics.getReporter().logLevel(1410);

        // data is final so the anonymous listener below can capture it.
        final PaymentData data = new PaymentData();

        // Get all of the data passed in from the prev. screen
        data.payer = (Transaction) getIntent().getSerializableExtra("com.dortevik.extra.PAYER");
        data.payeeAccountNumber = getIntent().getStringExtra("com.dortevik.extra.PAYEE_ACCOUNT_NUMBER");
        data.payeeAccountType = getIntent().getStringExtra("com.dortevik.extra.PAYEE_ACCOUNT_TYPE");
        data.payeeLastName = getIntent().getStringExtra("com.dortevik.extra.PAYEE_LAST_NAME");
        data.payee = (P2pPayee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
        data.amount = (BigDecimal) getIntent().getSerializableExtra("com.dortevik.extra.AMOUNT");
        data.nickname = getIntent().getStringExtra("com.dortevik.extra.NICKNAME");
        data.payeeFee = getIntent().getStringExtra("com.dortevik.extra.PAYEE_FEE");

        addRawAmount(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_amountdisplay_txt), data.amount);
        // payer is required, because its nickname is read without a null check.
        addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_fromaccountdisplay_txt), data.payer.nickname);

        // Payee rows appear only when their extra was sent. So mode "1" shows the payee name, and
        // the typed mode shows the last name, account number and type.
        if(data.payeeLastName != null){
            addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeelastname_txt), data.payeeLastName);
        }
        if (data.payee != null) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_labelpayee_txt), data.payee.getName());
        }
        if (data.payeeAccountNumber != null) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeeaccountnumber_txt), data.payeeAccountNumber);
        }
        if (data.payeeAccountType != null) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeeaccounttype_txt), data.payeeAccountType);
        }
        // The note row is always added, even when the memo is null.
        addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_optionalnotedisplay_txt), data.nickname);
        // A fee row appears only when the create screen obtained a fee.
        if (data.payeeFee != null) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeefee_txt), data.payeeFee);
        }
        ActionButton.Builder b = new ActionButton.Builder();

        b.setType(ActionButton.ActionType.CONFIRM);
        b.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getReporter().logLevel(1411);
                PersonToPersonSubmitPayment.submitPaymentFor(PersonToPersonSubmitPayment.this, data);
            }
        };

        addActionButton(b.build());
    }

    /**
     * This reads the PaymentData passed in, so it depends on loadContent having filled it.
     */
    public final void onEformDialog(PaymentData data) {
        P2pPayment payment = new P2pPayment(data.amount, data.nickname, ResourceProvider.instance.samiResources.p2pOptions.code);

        payment.setSource(data.payer);
        // The payee chosen in payee mode "1"; in the other modes it is built from the typed
        // account number, last name and type, with a null fourth argument.
        payment.setPayee(data.payee != null ? data.payee : new P2pPayee(data.payeeAccountNumber, data.payeeLastName, data.payeeAccountType, null));
        getCallManager().loadRequest(false, new OneTimeP2pPaymentRequest(payment), false);
    }

    public static void submitPaymentFor(PersonToPersonSubmitPayment context, PaymentData data) {
        context.onEformDialog(data);
    }

    /**
     * Holder for the extras read in loadContent; a field is null when its extra was absent.
     */
    public static final class PaymentData {
        public BigDecimal amount;
        public String nickname;
        public String payeeFee;
        public P2pPayee payee;
        public Transaction payer;
        public String payeeAccountNumber;
        public String payeeAccountType;
        public String payeeLastName;
    }

    @Override
    public void onResult(int requestId, int resultCode, Bundle data) {
        super.onResult(requestId, resultCode, data);
        // With status 201 the screen stays open and the confirm button is still there to retry;
        // any other status is ignored.
        if (requestId == 4) {
            if (resultCode == 200) {
                setResult(RESULT_OK, new Intent().putExtras(data));
                finish();
            } else if (resultCode == 201) {
                showPersistentError(data.getString(Intent.EXTRA_TEXT));
            }
        }
    }
}
