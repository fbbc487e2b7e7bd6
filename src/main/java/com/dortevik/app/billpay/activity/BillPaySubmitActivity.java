/*
 * Shows a summary of a one-time bill payment taken from the launching intent and, on confirm,
 * sends it to the server as a OneTimeBillPaymentRequest through the call manager. loadContent must
 * run first because it fills the fields that submitPayment reads. The server's answer comes back
 * through onResult for method id 2: success marks the shared profile stale, returns the server
 * text to the caller and closes the screen, while an error keeps the screen open with a persistent
 * message.
 */
package com.dortevik.app.billpay.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import billpay.payment.Account;
import billpay.payment.Payee;
import bank.payments.network.BucketEntry;
import app.alias.ResourceProvider;
import app.api.request.OneTimeBillPaymentRequest;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;
import text.format.DateFormats;

import java.math.BigDecimal;
import java.util.Date;

public class BillPaySubmitActivity extends TemplateActivity {

    /**
     * Filled from intent extras in loadContent and read again by submitPayment, so they stay null
     * until loadContent has run.
     */
    public Date           date;
    public BigDecimal     amount;
    public Account        account;
    public Payee          payee;
    public BucketEntry deliveryOption;

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlesubmitbillpayment_txt);
    }

    @Override
    public void loadContent() {
        // Each extra is cast directly; a missing extra gives null, and a value of another type
        // throws ClassCastException here.
        date = (Date) getIntent().getSerializableExtra("com.dortevik.extra.DATE");
        amount = (BigDecimal) getIntent().getSerializableExtra("com.dortevik.extra.AMOUNT");
        account = (Account) getIntent().getSerializableExtra("com.dortevik.extra.ACCOUNT");
        payee = (Payee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
        deliveryOption = (BucketEntry) getIntent().getSerializableExtra("com.dortevik.extra.DELIVERY_OPTION");

        this.addRawAmount(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_amountdisplay_txt), amount);
        this.addAccount(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_fromaccountdisplay_txt), account);
        this.addAccount(ResourceProvider.instance.getText(R.string.alias_billpay_selectpayeedisplay_txt), payee);
        this.addTextValue(ResourceProvider.instance.getText(R.string.alias_billpay_senddate_label_txt), DateFormats.formatMedium(date));
        // deliveryOption is used without a null check, so the DELIVERY_OPTION extra must be
        // present; e.g. label "Standard" with formatTotal "$0.00" shows "Standard ($0.00)".
        this.addTextValue(ResourceProvider.instance.getText(R.string.alias_billpay_delivery_method_label_txt),deliveryOption.label + " (" + deliveryOption.formatTotal() + ")");

        // Stays null when the delivery option has no date, which also skips the delivery date row
        // below.
        String deliveryDateString = null;
        if (deliveryOption.date != null) {
            deliveryDateString = DateFormats.formatMedium(deliveryOption.date);
        }

        // Only show the delivery date when it differs from the send date
        if(deliveryDateString != null && (date == null || !DateFormats.isSameDay(deliveryOption.date, date))){
            // Also reached when the send date is null, since there is then nothing to compare
            // against.
            addTextValue(ResourceProvider.instance.getText(R.string.alias_billpay_delivery_date_label_txt),deliveryDateString);
        }

        // Only one button is added; a click logs an analytics event before sending the payment.
        ActionButton.Builder confirmBuilder = new ActionButton.Builder();
        confirmBuilder.setType(ActionButton.ActionType.CONFIRM);
        confirmBuilder.clickListener = v -> {
            Analytics.getReporter().logLevel(1052);
            submitPayment();
        };
        this.addActionButton(confirmBuilder.build());

    }

    @Override
    public void onRequestDataReceived(Bundle data) {
        // Sends the same request again, built from the fields already read in loadContent.
        submitPayment();
    }

    public final void submitPayment() {
        // Uses the fields set in loadContent, so it must not run before that. The amount goes as
        // the BigDecimal's string form.
        getCallManager().loadRequest(false,
            new OneTimeBillPaymentRequest(
                    account,
                    payee,
                    String.valueOf(amount),
                    deliveryOption,
                    date),
                false);
    }

    @Override
    public void onResult(int methodId , int resultCode , Bundle data) {
        // Base handling runs first for every method id; this screen only reacts to method id 2.
        super.onResult(methodId, resultCode, data);

        if (methodId == 2) {
            // 200 reports success, 201 carries an error message
            switch (resultCode) {
                case 200:
                    // Flags the shared profile as stale once the payment has succeeded.
                    App.instance.getListener().profile.stale = true;

                    Intent result = new Intent();
                    result.putExtra("com.dortevik.extra.RESULT_TEXT",data.getString(Intent.EXTRA_TEXT));
                    // Hands the server text back under RESULT_TEXT with result code 1, then closes
                    // this screen.
                    setResult(1,result);
                    finish();
                    break;

                case 201:
                    // The screen stays open; result codes other than 200 and 201 cause no action
                    // here.
                    showPersistentError(data.getString(Intent.EXTRA_TEXT));
                    break;
            }
        }
    }


}
