/*
 * Shows the payment details entered on the previous screen, read from intent extras, and on
 * confirm sends them as an update or a create request. loadContent copies every extra into fields,
 * adds summary rows and wires the confirm button to sendPayment. sendPayment sends an update when
 * the intent marks a resubmit and otherwise calls submitPayment to create. onResult handles codes
 * 100 and 101: on 200 it returns result 1 with the response text, and on 201 it shows a persistent
 * error. Profile options decide how the two dates are labelled and whether delivery option rows
 * appear.
 */
package com.dortevik.app.fullbillpay.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.CreateBillPaymentTask;
import app.api.request.UpdateBillPaymentTask;
import app.res.Analytics;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import bank.payments.network.BucketEntry;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.TerminateCondition;
import billpay.payment.Account;
import billpay.payment.Payee;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DateFormat;
import java.util.Date;

public class FullBillPaySubmitPayment extends TemplateActivity {
    
    public BigDecimal amount;
    public Date date;
    public String memo;
    public final DateFormat dateFormat = DateFormats.newMediumFormat();
    public Account account;
    public Payee payee;
    public FrequencyOption frequency;
    public TerminateCondition recurrence;
    public BigInteger recurringCount;
    public Date endDate;
    public boolean resubmit;
    public BucketEntry deliveryOption;
    /**
     * Sent only with the update request; the create request does not take it.
     */
    public boolean nextOnly;
    
    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlesubmitbillpayment_txt);
    }
    
    @Override
    public void loadContent() {
        // Both flags default to false when the extra is absent, which selects the create path.
        resubmit = getIntent().getBooleanExtra("com.dortevik.extra.RESUBMIT", false);
        nextOnly = getIntent().getBooleanExtra("com.dortevik.extra.NEXT_ONLY", false);
        date = (Date) getIntent().getSerializableExtra("com.dortevik.extra.DATE");
        amount = (BigDecimal) getIntent().getSerializableExtra("com.dortevik.extra.AMOUNT");
        frequency = (FrequencyOption) getIntent().getSerializableExtra("com.dortevik.extra.FREQUENCY");
        recurrence = (TerminateCondition) getIntent().getSerializableExtra("com.dortevik.extra.RECURRENCE");
        // The count may arrive as any Number and is widened through longValue, so a fractional
        // part is dropped. For example, Integer 12 becomes BigInteger 12, and a missing extra
        // stays null.
        Number num_payments = (Number) getIntent().getSerializableExtra("com.dortevik.extra.NUMBER_OF_PAYMENTS");
        recurringCount = num_payments == null ? null : BigInteger.valueOf(num_payments.longValue());
        endDate = (Date) getIntent().getSerializableExtra("com.dortevik.extra.END_DATE");
        memo = getIntent().getStringExtra("com.dortevik.extra.MEMO");
        account = (Account) getIntent().getSerializableExtra("com.dortevik.extra.ACCOUNT");
        payee = (Payee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
        deliveryOption = (BucketEntry) getIntent().getSerializableExtra("com.dortevik.extra.DELIVERY_OPTION");
        
        addRawAmount(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_amountdisplay_txt), amount);
        addAccount(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_from_txt), account);
        addAccount(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_to_txt), payee);
        // frequency and deliveryOption are dereferenced without null checks, so the caller must
        // supply both extras.
        addTextValue(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_frequency_txt), frequency.itemName);
        if (recurrence != null) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_recurrence_txt), recurrence.condition.label);
        }
        if (recurringCount != null) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_number_of_payments_txt), recurringCount.toString());
        }

        // The deliver-by model swaps meanings. The chosen date is shown as delivered-by and the option date
        // as estimated send date. Otherwise the chosen date is the start and the option date is
        // delivery.
        if (App.instance.getListener().profile.value.getOptions().useDeliverByDateModel) {
            addTextValue(ResourceProvider.instance.getText(
                    R.string.alias_fullbillpay_create_payment_label_delivered_by_date_txt), dateFormat.format(date));
        } else {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_start_date_txt), dateFormat.format(date));
        }


        // The option's date may be null, in which case no second date row is shown.
        if (deliveryOption.date != null) {
            if (App.instance.getListener().profile.value.getOptions().useDeliverByDateModel) {
                addTextValue(ResourceProvider.instance.getText(
                        R.string.alias_fullbillpay_create_payment_label_estimated_send_date_txt),
                        dateFormat.format(deliveryOption.date));
            } else {
                addTextValue(ResourceProvider.instance.getText(
                        R.string.alias_fullbillpay_create_payment_label_delivery_date_txt),
                        dateFormat.format(deliveryOption.date));
            }
        }
        
        if (endDate != null) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_end_date_txt), dateFormat.format(endDate));
        }

        // Only null is checked here, so an empty memo still adds a row.
        if (memo != null) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_memo_txt), memo);
        }

        // When the profile option is set, the delivery option label and its formatted total are
        // shown as two rows with empty labels.
        if (App.instance.getListener().profile.value.getOptions().displayStandardDeliveryOption) {
            addTextValue("", deliveryOption.label);
        }

        if (App.instance.getListener().profile.value.getOptions().displayStandardDeliveryOption) {
            addTextValue("", deliveryOption.formatTotal());
        }

        final ActionButton.Builder confirmButton = new ActionButton.Builder();
        confirmButton.setType(ActionButton.ActionType.CONFIRM);
        // Logs the confirm press and then sends through sendPayment, so a resubmit becomes an
        // update.
        confirmButton.clickListener = v -> {
            Analytics.getReporter().logLevel(1885);
            sendPayment();
        };
        
        addActionButton(confirmButton.build());
    }

    /**
     * Resubmitting updates the existing payment, otherwise a new one is created.
     */
    public final void sendPayment() {
        if (resubmit) {
            // The payment id is read from the intent when sending, not kept in a field. The count
            // goes as decimal text, or null when no count was given, and nextOnly decides whether
            // only the next occurrence is changed.
            getCallManager().loadRequest(false,
                    new UpdateBillPaymentTask(
                            getIntent().getStringExtra("com.dortevik.extra.PAYMENT_ID"),
                            account,
                            MoneyFormats.formatCurrency(amount),
                            deliveryOption,
                            date,
                            frequency,
                            recurringCount != null && !recurringCount.toString().equals("") ? recurringCount.toString() : null,
                            endDate,
                            memo,
                            nextOnly
                    ), false);
        } else {
            submitPayment();
        }
    }

    public final void submitPayment() {
        // Unlike the update, the create request carries the payee and has no payment id or
        // next-only flag.
        getCallManager().loadRequest(false,
                new CreateBillPaymentTask(
                        account,
                        payee,
                        MoneyFormats.formatCurrency(amount),
                        deliveryOption,
                        date,
                        frequency,
                        recurringCount != null && !recurringCount.toString().equals("") ? recurringCount.toString() : null,
                        endDate,
                        memo
                ), false);
    }

    @Override
    public void onResult(int resultCode, int result, Bundle data) {
        super.onResult(resultCode, result, data);
        
        // Codes 100 and 101 share one handling path, and other codes are ignored.
        switch (resultCode) {
            case 100:
            case 101:
                switch (result) {
                    case 200:
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("com.dortevik.extra.RESULT_TEXT", data.getString(android.content.Intent.EXTRA_TEXT));
                        // Result 1 matches the code that FullBillPayReviewPayment forwards after
                        // an edit.
                        setResult(1, returnIntent);
                        finish();
                        break;
                    case 201:
                        // Shows the error persistently and keeps the screen open, so the user can
                        // confirm again.
                        showPersistentError(data.getString(android.content.Intent.EXTRA_TEXT));
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any data callback re-sends the update (resubmit) or create request from the current fields.
     * The bundle itself is not read.
     */
    @Override
    public void onRequestDataReceived(Bundle data) {
        sendPayment();
    }

}
