/*
 * Confirms and sends a member-to-member payment. loadContent copies the extras set by
 * MemberToMemberCreatePayment into fields, shows them as read-only rows and adds a confirm button.
 * That button calls submitPayment, which builds a P2pPayment from the stored fields and loads a
 * OneTimeP2pPaymentRequest through the call manager. onResult handles request id 4: status 200
 * returns the response to the create screen and finishes, and status 201 shows the error text and
 * keeps this screen open.
 */
package com.dortevik.app.p2p.m2m.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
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

public class MemberToMemberSubmitPayment extends TemplateActivity {

    /**
     * Filled in loadContent and read by submitPayment, so submitPayment must not run before
     * loadContent.
     */
    public Transaction payer;
    public String payeeAccountNumber;
    public String payeeAccountType;
    public String payeeLastName;
    /**
     * This value is cast from a Serializable extra, so the create screen must send a BigDecimal.
     */
    public BigDecimal amount;
    public String nickname;

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_p2p_screentitlesubmitp2p_txt);
    }

    @Override
    public void loadContent() {
        Analytics.getReporter().logLevel(1410);
        // Get all of the data passed in from the prev. screen
        payer = (Transaction) this.getIntent().getSerializableExtra("com.dortevik.extra.PAYER");
        payeeAccountNumber = this.getIntent().getStringExtra("com.dortevik.extra.PAYEE_ACCOUNT_NUMBER");
        payeeAccountType = this.getIntent().getStringExtra("com.dortevik.extra.PAYEE_ACCOUNT_TYPE");
        payeeLastName = this.getIntent().getStringExtra("com.dortevik.extra.PAYEE_LAST_NAME");
        amount = (BigDecimal) this.getIntent().getSerializableExtra("com.dortevik.extra.AMOUNT");
        nickname = this.getIntent().getStringExtra("com.dortevik.extra.NICKNAME");

        addRawAmount(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_amountdisplay_txt), amount);
        // payer must be non-null here, because its nickname is read without a check.
        addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_fromaccountdisplay_txt), payer.nickname);
        addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeeaccountnumber_txt), payeeAccountNumber);
        addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeeaccounttype_txt), payeeAccountType);
        addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_labelpayeelastname_txt), payeeLastName);
        addTextValue(ResourceProvider.instance.getText(R.string.alias_p2p_optionalnotedisplay_txt), nickname);

        ActionButton.Builder b = new ActionButton.Builder();
        b.setType(ActionButton.ActionType.CONFIRM);
        b.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getReporter().logLevel(1411);
                MemberToMemberSubmitPayment.submitPaymentFor(MemberToMemberSubmitPayment.this);
            }
        };
        this.addActionButton(b.build());
    }

    public final void submitPayment() {
        // The third argument is the configured p2pOptions code, the same value that picks the
        // payee mode on the standard create screen.
        P2pPayment payment = new P2pPayment(this.amount, this.nickname, ResourceProvider.instance.samiResources.p2pOptions.code);

        payment.setSource(this.payer);
        // The payee is built from the account number, last name and type, in that order, with no
        // fourth value.
        payment.setPayee(new P2pPayee(this.payeeAccountNumber, this.payeeLastName, this.payeeAccountType, null));
        getCallManager().loadRequest(false, new OneTimeP2pPaymentRequest(payment), false);
    }

    @Override
    public void onResult(int requestId, int resultCode, Bundle data) {
        super.onResult(requestId, resultCode, data);
        // On success the listener's cached item list is flagged stale before the result is
        // returned, so it is marked out of date once the payment goes through.
        if (requestId == 4 & resultCode == 200) {
                App.instance.getListener().getAllItems().stale = true;
                setResult(RESULT_OK, new Intent().putExtras(data));
                finish();
        } else if (requestId == 4 && resultCode == 201) {
            showPersistentError(data.getString(Intent.EXTRA_TEXT));
        }
    }

    public static void submitPaymentFor(MemberToMemberSubmitPayment context) {
        context.submitPayment();
    }

    @Override
    public void onRequestDataReceived(Bundle data) {
        this.submitPayment();
    }


}
