/*
 * Shows a read-only summary of an existing bill payment taken from the intent, and for a pending
 * payment adds delete and edit actions. loadContent reads the payment and adds labelled rows, and
 * onStart builds the two confirmation dialogs that the delete buttons open. A confirm press in
 * either dialog sends a delete request, for the whole payment or for only the next occurrence.
 * onResult handles task id 3: on 200 it marks the profile stale and returns result 1 with the
 * response text, and on 201 it shows the error. Edit buttons open the create screen in resubmit
 * mode and pass its result 1 straight back to this screen's caller.
 */
package com.dortevik.app.fullbillpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import androidx.fragment.app.FragmentManager;

import app.api.request.DeleteBillPaymentRequest2;
import app.alias.ResourceProvider;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.res.Analytics;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import bank.payments.schedule.TerminateCondition;
import billpay.payment.BillPayment;
import text.format.DateFormats;
import rx.functions.Action1;
import app.util.StringUtils;

import java.text.DateFormat;
import java.util.Date;

public class FullBillPayReviewPayment extends TemplateActivity {
    
    /**
     * Set in loadContent from the PAYMENT extra and read later by the dialog callbacks and
     * startEditPayment, so loadContent must run before either.
     */
    public BillPayment billPayment;
    /**
     * One medium-style formatter is shared by every date row on this screen.
     */
    public final DateFormat dateFormat = DateFormats.newMediumFormat();
    /**
     * Both dialogs are created in onStart and stay null until then, so the delete click listeners
     * depend on onStart having run.
     */
    public ResultDialog deletePaymentDialog;
    public ResultDialog deleteNextDialog;
    
    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlereviewbillpayment_txt);
    }
    
    @Override
    public void loadContent() {
        // The caller must put a BillPayment under this key, because every row below dereferences
        // it without a null check.
        billPayment = (BillPayment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");
        
        addRawAmount(ResourceProvider.instance.getText(R.string.alias_payee_billpay_amount_label_txt),
                billPayment.getAmount());
        
        addTextValue(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_to_txt),
                billPayment.getPayeeDisplayName());
        
        addTextValue(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_payee_account_txt),
                        billPayment.getPayeeFormattedAccountId());
        
        addTextValue(ResourceProvider.instance.getText(
                             R.string.alias_fullbillpay_create_payment_label_payment_type_txt),
                billPayment.getType());
        
        addTextValue(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_from_txt),
                        billPayment.getFromAccountFormattedId());

        // Frequency and end-condition rows appear only when the payment has a recurring schedule.
        if (billPayment.getRecurringSchedule() != null) {
            addTextValue(ResourceProvider.instance.getText(
                    R.string.alias_fullbillpay_create_payment_label_frequency_txt),
                    billPayment.getRecurringSchedule().frequency.itemName);

            // Don't display the recurrence terminate condition for a one-time frequency
            if (billPayment.getRecurringSchedule().terminateCondition != null &&
                    !billPayment.getRecurringSchedule().frequency.oneTime) {
                final TerminateCondition condition = billPayment.getRecurringSchedule().terminateCondition;
                String value = null;
                String label = null;
                addTextValue(ResourceProvider.instance.getText(
                        R.string.alias_fullbillpay_create_payment_label_recurrence_txt), condition.condition
                        .label);
                // The branch is chosen by the condition's ordinal. Ordinal 1 shows the value as a
                // payment count, and ordinal 2 casts the value to Date and shows it as an end
                // date. Any other ordinal leaves label null, so no extra row is added. For
                // example, an ordinal-2 condition holding a Date gives one end date row in medium
                // format.
                switch (condition.condition.ordinal()) {
                    case 1:
                        label = ResourceProvider.instance.getText(
                        R.string.alias_fullbillpay_create_payment_label_payments_left_txt);
                        value = String.valueOf(condition.value);
                        break;
                    case 2:
                        label = ResourceProvider.instance.getText(
                        R.string.alias_fullbillpay_create_payment_label_end_date_txt);
                        value = dateFormat.format((Date) condition.value);
                        break;
                }

                // Skips the extra row for ordinals without a matching case.
                if (label != null) {
                    addTextValue(label, value);
                }
            }
        }

        // Send and delivery dates are optional, and a null date adds no row instead of being
        // formatted.
        if (billPayment.getSendDate() != null) {
            addTextValue(ResourceProvider.instance.getText(
                    R.string.alias_fullbillpay_create_payment_label_start_date_txt),
                    dateFormat.format(billPayment.getSendDate()));
        }
        
        if (billPayment.getEstimatedDeliveryDate() != null) {
            addTextValue(ResourceProvider.instance.getText(
                    R.string.alias_fullbillpay_create_payment_label_delivery_date_txt),
                    dateFormat.format(billPayment.getEstimatedDeliveryDate()));
        }
        
        // An empty memo is skipped as well as a null one.
        if (billPayment.getMemo() != null && !billPayment.getMemo().isEmpty()) {
            addTextValue(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_memo_txt),
                    billPayment.getMemo());
        }

        // Only pending payments get action buttons from this method; other payments stay
        // read-only.
        if (billPayment.isPending()) {
            updateItemText(ResourceProvider.instance.getText(R.string.alias_global_payments_cancelbutton_txt), 1);

            final ActionButton.Builder deleteButton = new ActionButton.Builder();
            deleteButton.setType(ActionButton.ActionType.DELETE);
            deleteButton.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deletePaymentDialog.showIfNotAdded(getSupportFragmentManager());
                }
            };
            
            // When the next occurrence alone can be deleted, that button is added first and the
            // main delete button is relabelled so the two can be told apart. Otherwise the main
            // button keeps its default DELETE text.
            if (billPayment.isRecurring() && billPayment.canDeleteNextPayment()) {
                final ActionButton.Builder deleteNextButton = new ActionButton.Builder();
                deleteNextButton.setType(ActionButton.ActionType.DELETE);
                deleteNextButton.setText(R.string.alias_fullbillpay_dialog_delete_next_payment_only_txt);
                deleteNextButton.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.getReporter().logLevel(1883);
                        deleteNextDialog.showIfNotAdded(getSupportFragmentManager());
                    }
                };
                addActionButton(deleteNextButton.build());
                deleteButton.setText(R.string.alias_fullbillpay_dialog_delete_payment_txt);
            }
            addActionButton(deleteButton.build());

            final ActionButton.Builder editButton = new ActionButton.Builder();
            editButton.setType(ActionButton.ActionType.EDIT);
            editButton.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.getReporter().logLevel(1882);
                    // false means the edit applies to every payment, not just the next.
                    startEditPayment(false);
                }
            };
            
            // When the next occurrence can be edited, an extra button edits it alone. The main edit
            // button is relabelled and keeps editing all payments.
            if (billPayment.isRecurring() && billPayment.canModifyNextPayment()) {
                final ActionButton.Builder editNextButton = new ActionButton.Builder();
                editNextButton.setType(ActionButton.ActionType.EDIT);
                editNextButton.setText(R.string.alias_fullbillpay_dialog_next_label_txt);

                editButton.setText(R.string.alias_fullbillpay_dialog_all_label_txt);
                editNextButton.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Analytics.getReporter().logLevel(1882);
                        startEditPayment(true);
                    }
                };
                addActionButton(editNextButton.build());
            }

            // The edit button is added after the delete buttons and after any edit-next button.
            addActionButton(editButton.build());

        }
    }

    @Override
    public void onStart() {
        // The dialogs and their subscriptions are rebuilt on every start, so they are in place
        // before any delete button can be pressed.
        super.onStart();

        final FragmentManager manager = getSupportFragmentManager();
        DialogConfig config = new DialogConfig();
        config.cancelable = true;
        config.style = 1;
        StringUtils.setDialogTexts(config, R.string.alias_fullbillpay_dialog_delete_payment_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);
        // The tag identifies this dialog in the fragment manager and differs from the next-only
        // dialog's tag.
        deletePaymentDialog = ResultDialog.create(manager, "dialog_delete_payment", config);

        DialogConfig nextConfig = new DialogConfig();
        nextConfig.cancelable = true;
        nextConfig.style = 1;
        StringUtils.setDialogTexts(nextConfig, R.string.alias_fullbillpay_dialog_delete_next_payment_only_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt);
        deleteNextDialog = ResultDialog.create(manager, "dialog_delete_next", nextConfig);

        // Only a button with ordinal 0 sends the delete; every other button does nothing. The
        // request uses the billPayment field as it is at the moment of the press.
        deletePaymentDialog.observeButtons(this).subscribe(new Action1() {
            @Override
            public void call(Object object) {
                if (((ResultDialog.ButtonType) object).ordinal() == 0) {
                    deletePayment(billPayment);
                }
            }
        });

        // Same handling as above, but a confirm press deletes only the next occurrence.
        deleteNextDialog.observeButtons(this).subscribe(new Action1() {
            @Override
            public void call(Object object) {
                if (((ResultDialog.ButtonType) object).ordinal() == 0) {
                    deleteNextPayment(billPayment);
                }
            }
        });

    }
    
    @Override
    public void onResult(int taskId, int result, Bundle data) {
        super.onResult(taskId, result, data);
        // Progress dialogs are dismissed for every result, whatever its task id.
        this.dismissAllProgressDialogs();

        // Only task id 3 is handled; results for other ids do nothing beyond the dismissal above.
        switch (taskId) {
            case 3:
                switch (result) {
                    case 200:
                        // Marks the shared profile stale after a successful result so that other
                        // screens can see its data is out of date.
                        App.instance.getListener().profile.stale = true;
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("com.dortevik.extra.RESULT_TEXT", data.getString(android.content.Intent.EXTRA_TEXT));
                        // Result code 1 is also what onActivityResult forwards after a successful
                        // edit, so the caller receives the same code from both paths.
                        setResult(1, returnIntent);
                        finish();
                        break;
                    case 201:
                        // Result 201 shows the returned text and keeps the screen open; other
                        // result codes are ignored.
                        showErrorMessage(data.getString(android.content.Intent.EXTRA_TEXT));
                        break;
                }
                break;
            default:
                break;
        }
    }

    public void deleteNextPayment(BillPayment billPayment) {
        // Differs from deletePayment only in the true flag passed to the request.
        getCallManager().loadRequest(false, new DeleteBillPaymentRequest2(billPayment
                .getId(), true), false);
    }

    public void deletePayment(BillPayment payment) {
        // Passes false, where deleteNextPayment passes true, for the same payment id.
        getCallManager().loadRequest(false, new DeleteBillPaymentRequest2(payment
                .getId(), false), false);
    }
    
    /**
     * Reopens the create screen with the current payment, RESUBMIT set to true and the next-only
     * choice, under request code 1.
     */
    public final void startEditPayment(boolean isNextOnly) {
        Intent intent = new Intent(this, FullBillPayCreatePayment.class);
        intent.putExtra("com.dortevik.extra.PAYMENT", billPayment);
        intent.putExtra("com.dortevik.extra.RESUBMIT", true);
        intent.putExtra("com.dortevik.extra.NEXT_ONLY", isNextOnly);
        startActivityForResult(intent, 1);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 comes only from startEditPayment. A result of 1 is forwarded with its
        // data and this screen finishes; any other result code keeps it open.
        switch (requestCode) {
            case 1:
                if (resultCode == 1) {
                    setResult(1, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
    
}
