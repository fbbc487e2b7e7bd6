/*
 * Builds a review screen for one payment that arrives as a serializable intent extra. loadContent
 * adds the amount, source account, payee, recurrence, dates, delivery method, non-business-day
 * option, memo and status, followed by the buttons that fit the payment. Recurring payments get
 * cancel and edit buttons, and those that are editable get separate cancel-once and cancel-series
 * buttons. onContentReady creates both confirmation dialogs: the cancel-once dialog sends a
 * DeleteBillPaymentRequest for the payment id, and the cancel-series dialog sends a
 * CancelBillPaymentRequest for the payee template id. A 200 result for request codes 6 or 7, or a
 * snackbar text returned by the edit screen, closes this screen with result 500.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.CancelBillPaymentRequest;
import app.api.request.DeleteBillPaymentRequest;
import app.account.model.TransactionType;
import app.payments.NonBusinessDayOption;
import app.payments.Payee;
import app.payments.Payment;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.template.TemplateActivity;
import app.template.model.ActionButton;

import java.io.Serializable;
import java.math.BigDecimal;

public class TorvaVikReviewPaymentActivity extends TemplateActivity {

    /** UI Variables */
    public ResultDialog deletePaymentDialog;
    public ResultDialog deleteRecurringDialog;

    /** Model Variables */
    public Payment payment;

    /**
     * Returns the title to display in the toolbar.
     */
    @Override
    public String getToolbarTitle() {
        return  ResourceProvider.instance.getText(R.string.alias_allied_billpay_screentitle_reviewpayment_txt);
    }

    /**
     * Populates all payment data
     */
    @Override
    public void loadContent() {

        payment = (Payment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");

        // Pay from account
        payment.bankAccount = App.instance.getListener().findItem(payment.description);

        // Payment amount
        addRawAmount(ResourceProvider.instance.getText(R.string.alias_io_form_amount_label_txt), payment.amount);

        // Pay from account
        final String payFromLabel = ResourceProvider.instance.getText(R.string.alias_allied_billpay_pay_from_label_txt);
        if (payment.bankAccount != null) {
            addAccount(payFromLabel, payment.bankAccount);
        } else {
            addTextValue(payFromLabel, payment.referenceId);
        }

        // Payee user name and account number plus payee nickname if it exists
        Payee payee = payment.payee;

        if (payee != null) {
            String nameAccountNumber;

            if ((payee.displayName != null) && !payee.displayName.isEmpty()) {
                // With a display name, the value has two lines, for example "name accountNumber"
                // followed by the display name on the next line.
                nameAccountNumber =  payee.name + " " + payee.accountNumberDisplay + "\n" + payee.displayName;
            } else {
                nameAccountNumber = payee.name + " " + payee.accountNumberDisplay;
            }
            addTextValue(ResourceProvider.instance.getText(R.string.alias_allied_billpay_pay_to_label_txt), nameAccountNumber);
        }

        // Terminate condition
        if ((payment.schedule != null) && payment.recurring && (payment.payee != null)) {

            TerminateCondition terminateCondition = payment.schedule.terminateCondition;

            if (terminateCondition != null) {

                final NamedItem frequency = payment.schedule.frequency;
                final TerminateCondition.TerminateOption terminateConditionValue = terminateCondition.condition;
                Object terminateConditionDate = terminateCondition.value;

                // END_DATE with a null value does not match here or in the NUMBER branch, so it
                // falls to the last branch and shows only the label.
                if ((terminateConditionValue == TerminateCondition.TerminateOption.END_DATE) && (terminateConditionDate != null)) {

                    addTextValue(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_frequency_label_txt),
                            frequency.itemName + "\n" + terminateConditionValue.label + ": " + DateFormats.formatMedium((java.util.Date) terminateConditionDate));

                }
                else if (terminateConditionValue == TerminateCondition.TerminateOption.NUMBER) {

                    // For NUMBER, the value is converted with String.valueOf and appended after
                    // the label.
                    addTextValue(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_frequency_label_txt),
                            frequency.itemName + "\n" + terminateConditionValue.label + ": " + String.valueOf(terminateConditionDate));

                }
                else {

                    addTextValue(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_frequency_label_txt),
                            frequency.itemName + "\n" + terminateConditionValue.label);
                }

            }

        }

        // Payment dates
        String paymentDates;
        // With send-on-date on, the send date comes from startDate and the delivered-by date from
        // lastDate. With it off, the send date is endDate and the delivered-by date is startDate.
        boolean useSendDates = App.instance.getListener().menu.value.isSendOnDate();
        if (useSendDates) {

            paymentDates = ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_send_date_label_txt) + ": " + DateFormats.formatMedium(payment.startDate.getTime()) + "\n";
            paymentDates += ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_delivered_by_date_label_txt) + ": " + DateFormats.formatMedium(payment.lastDate.getTime());

        } else {

            paymentDates = ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_send_date_label_txt) + ": " + DateFormats.formatMedium(payment.endDate.getTime()) + "\n";
            paymentDates += ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_delivered_by_date_label_txt) + ": " + DateFormats.formatMedium(payment.startDate.getTime());
        }

        // Both dates go into one value under the payment date label, separated by a newline.
        addTextValue(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_date_label_txt), paymentDates);

        String deliveryMethod;

        // Payment Method

        // Check to see if the instructions will contain a fee amount
        if(!payment.recurrence.formatTotal().equalsIgnoreCase(MoneyFormats.formatAmount(BigDecimal.ZERO))) {

            deliveryMethod = payment.recurrence.label +
                    " (" +
                    payment.recurrence.formatTotal() +
                    ")";

            addTextValue(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_delivery_method_label_txt), deliveryMethod);

        } else {

            deliveryMethod = payment.recurrence.label;
            addTextValue(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_delivery_method_label_txt), deliveryMethod);
        }

        // Non Business Day
        if ((payment.schedule != null) && (payment.payee != null) && (App.instance.getListener().menu.value.getScheduleOptions().findNonBusinessDayOption(payment.payee.schedule.nonBusinessDayOption) != null)) {

            NonBusinessDayOption nonBusinessDayOption = App.instance.getListener().menu.value.getScheduleOptions().findNonBusinessDayOption(payment.payee.schedule.nonBusinessDayOption);
            addTextValue(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_non_business_label_txt), nonBusinessDayOption.getName());
        }

        // Payment Memo
        if (!payment.memo.isEmpty()) {

            // Reached only when the memo is non-empty.
            addTextValue(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_memo_label_txt), payment.memo);
        }

        // Delivery option
        addStatus(payment.deliveryOption);

        // Action buttons
        if (payment.recurring) {

            // Passes the cancel label and index 1 to updateItemText, and only for recurring
            // payments.
            updateItemText(ResourceProvider.instance.getText(R.string.alias_global_payments_cancelbutton_txt), 1);

            ActionButton.Builder cancelOnceButton = new ActionButton.Builder();
            cancelOnceButton.setType(ActionButton.ActionType.DELETE);
            cancelOnceButton.clickListener =
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    deletePaymentDialog.showIfNotAdded(getSupportFragmentManager());
                                }
                            };

            // Only add the Cancel Series button for editable payments
            if (payment.isEditable()) {

                // For editable payments, this builder gets the cancel-once label and is added
                // here. The variable is then replaced by a cancel-series builder that opens the
                // recurring dialog. As a result, editable payments end up with two delete buttons
                // and others with one.
                cancelOnceButton.setText(R.string.alias_io_form_dialog_cancel_once_button_txt);
                addActionButton(cancelOnceButton.build());

                cancelOnceButton = new ActionButton.Builder();
                cancelOnceButton.setType(ActionButton.ActionType.DELETE);
                cancelOnceButton.setText(R.string.alias_io_form_dialog_cancel_series_button_txt);
                cancelOnceButton.clickListener =
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        deleteRecurringDialog.showIfNotAdded(getSupportFragmentManager());
                                    }
                                };
            }

            // Adds whichever builder is current: the unlabeled cancel-once button for non-editable
            // payments, or the cancel-series button for editable ones.
            addActionButton(cancelOnceButton.build());

            ActionButton.Builder editButton = new ActionButton.Builder();
            editButton.setType(ActionButton.ActionType.EDIT);
            editButton.clickListener =
                            new View.OnClickListener(){
                                @Override
                                public void onClick(View v) {

                                    // Same eligibility test as elsewhere: no PICTURE_PAYMENT items
                                    // means error snackbar 302 instead of opening the edit screen.
                                    boolean elligibleDeliveryOptions = App.instance.getListener().getItemsByType(TransactionType.PICTURE_PAYMENT).isEmpty();

                                    if (elligibleDeliveryOptions) {

                                        showTransferErrorSnackbar(302);

                                    } else {

                                        editPayment(TorvaVikReviewPaymentActivity.this);
                                    }
                                }
                            };

            addActionButton(editButton.build());
        }

        // The image button appears only when payeeName is set. That value is sent as the image
        // screen's ID extra, and the screen is started without expecting a result.
        if (payment.payeeName != null) {

            ActionButton.Builder reviewImageButton = new ActionButton.Builder();
            reviewImageButton.setType(ActionButton.ActionType.REVIEW_IMAGE);
            reviewImageButton.clickListener =
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(TorvaVikReviewPaymentActivity.this, TorvaVikReviewImageActivity.class);
                                    intent.putExtra("com.dortevik.extra.ID", payment.payeeName);
                                    startActivity(intent);
                                }
                            };

            addActionButton(reviewImageButton.build());
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {

        super.onResult(requestCode, resultCode, bundle);

        switch(requestCode) {
            // Codes 6 and 7 share one handler. A 200 result marks the hub menu stale and closes
            // with result 500 and the snackbar text, while a 201 result shows a persistent error.
            case 6:
            case 7:

                if (resultCode == 200) {

                    // Display message on the Bill Pay hub screen
                    App.instance.getListener().menu.stale = true;

                    Intent intent = new Intent();
                    intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", bundle.getString(Intent.EXTRA_TEXT));
                    setResult(500, intent);
                    finish();

                } else if (resultCode == 201) {

                    String msg = bundle.getString(Intent.EXTRA_TEXT);
                    showPersistentError(msg);
                }

                break;
        }
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {

        // The cancel-once dialog takes its configuration from Analytics.cancelPaymentDialogConfig,
        // while the series dialog's configuration is built below.
        deletePaymentDialog =
                ResultDialog.create(getSupportFragmentManager(), "confirm_delete_payment", Analytics.cancelPaymentDialogConfig());

        final FragmentManager fragmentManager = getSupportFragmentManager();
        DialogConfig deleteRecurringDialogConfig = new DialogConfig();
        deleteRecurringDialogConfig.cancelable = true;
        deleteRecurringDialogConfig.setMessage(R.string.alias_io_form_cancel_payment_dialog_message_txt);
        deleteRecurringDialogConfig.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        deleteRecurringDialogConfig.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        deleteRecurringDialog = ResultDialog.create(fragmentManager, "confirm_delete_recurring", deleteRecurringDialogConfig);

        final rx.functions.Action1<ResultDialog.ButtonType> deletePaymentListener = new rx.functions.Action1<ResultDialog.ButtonType>() {
            @Override
            public void call(ResultDialog.ButtonType buttonType) {

                // Only the positive button triggers the delete; cancel and dismiss do nothing.
                if (buttonType == ResultDialog.ButtonType.POSITIVE) {

                    deletePayment(TorvaVikReviewPaymentActivity.this);

                }
            }
        };

        final rx.functions.Action1<ResultDialog.ButtonType> deleteRecurringPaymentListener = new rx.functions.Action1<ResultDialog.ButtonType>() {
            @Override
            public void call(ResultDialog.ButtonType buttonType) {

                if (buttonType == ResultDialog.ButtonType.POSITIVE) {

                    deleteRecurringPayment(TorvaVikReviewPaymentActivity.this);
                }
            }
        };

        // Listen for when the user presses OK or Cancel
        deletePaymentDialog
                .observeButtons(this)
                .subscribe(deletePaymentListener);

        deleteRecurringDialog
                .observeButtons(this)
                .subscribe(deleteRecurringPaymentListener);
    }

    /**
     * Helper to open the edit payment screen
     * @param act activity reference
     */
    public static void editPayment(TorvaVikReviewPaymentActivity act) {
        // The static helper only forwards to the instance method, so listeners can call it with
        // the activity reference.
        act.openEditPayment();
    }

    /**
     * Opens the edit payment screen
     */
    public final void openEditPayment() {
        Intent intent = new Intent(this, TorvaVikCreatePaymentActivity.class);
        intent.putExtra("extra.PAYMENT", payment);
        // Request code 1 matches the case in onActivityResult, where a returned snackbar text
        // closes this screen.
        startActivityForResult(intent, 1);
    }

    /**
     * Helper to perform deleting the payment
     * @param act activity reference
     */
    public static void deletePayment(TorvaVikReviewPaymentActivity act) {
        // Deletes by the payment's own id; the outcome arrives through onResult.
        act.getCallManager()
                .loadRequest(false, new DeleteBillPaymentRequest(act.payment.id), false);
    }

    /**
     * Helper to perform deleting the recurring payment
     * @param act activity reference
     */
    public static void deleteRecurringPayment(TorvaVikReviewPaymentActivity act) {
        // Cancels the series by the payee's template id, so the payment must have a payee when
        // this runs.
        act.getCallManager()
                .loadRequest(false, new CancelBillPaymentRequest(act.payment.payee.payeeTemplateId), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1:

                // Closes only when the edit screen returned a snackbar text, and passes its data
                // back unchanged under result 500.
                if (data != null) {

                    Serializable message = data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT");
                    if (message != null) {

                        setResult(500, data);
                        finish();
                    }
                }

                break;
        }

        // The superclass is called for every request code, including after finish in case 1.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
