/*
 * Shows one payee's details and the payments made to that payee, and offers pay, edit and delete
 * buttons. Pay opens BillPayIpayCreatePayment for a result, edit sends an UpdatePayeeRequest at
 * once, and delete first asks through a confirmation dialog built in onStart before sending a
 * DeletePayeeTask. Server answers come back through onResult, where method ids 6 and 7 close the
 * screen with result codes 4 and 2 on success. A successful payment from the child screen closes
 * this one with result code 3.
 */
package com.dortevik.app.billpayipay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.bank.core.model.billpay.BankAccount;
import app.bank.core.model.billpay.Payment;
import app.alias.ResourceProvider;
import app.api.request.DeletePayeeTask;
import app.api.request.UpdatePayeeRequest;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import text.format.DateFormats;
import app.util.StringUtils;
import text.format.MoneyFormats;

public class BillPayIpayReviewPayee extends TemplateActivity {

    /**
     * Read from the PAYEE extra in loadContent, then used by both requests and passed on to the
     * payment screen.
     */
    public BankAccount payee;
    /**
     * Built in onStart; the delete button's listener reads this field at click time, so it shows
     * whichever dialog onStart built last.
     */
    public ResultDialog deleteDialog;

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_billpayipay_screentitlereviewpayee_txt);
    }

    @Override
    public void loadContent() {
        payee = (BankAccount) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");

        // The payee extra must be present, since getName is called on it without a check.
        addTitle(payee.getName());

        addTextValue(ResourceProvider.instance.getText(R.string.alias_payee_billpay_account_number_label_txt), payee.accountNumber);

        addTextValue(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_payment_type_txt), payee.routingNumber);

        // List the payments made to this payee
        for (Payment payment : App.instance.getListener().preferences.value.items) {
            // Rows keep the list's order and are added only for payments whose payeeId equals this
            // payee's accountId, so a payee with no payments shows no history rows.
            if(payment.payeeId.equals(payee.accountId)) {
                addHistory(DateFormats.formatMedium(payment.sendDate),payment.memo,MoneyFormats.formatAmount(payment.amount));
            }
        }

        // Buttons are added in the order pay, edit, delete.
        ActionButton.Builder payBuilder = new ActionButton.Builder();
        payBuilder.setType(ActionButton.ActionType.PAY);
        payBuilder.clickListener = v -> openCreatePayment();
        this.addActionButton(payBuilder.build());

        ActionButton.Builder editBuilder = new ActionButton.Builder();
        editBuilder.setType(ActionButton.ActionType.EDIT);
        editBuilder.clickListener = v -> editPayee();
        this.addActionButton(editBuilder.build());

        ActionButton.Builder deleteBuilder = new ActionButton.Builder();
        deleteBuilder.setType(ActionButton.ActionType.DELETE);
        deleteBuilder.clickListener = v -> deleteDialog.showIfNotAdded(getSupportFragmentManager());
        this.addActionButton(deleteBuilder.build());

    }

    /**
     * Called only after the delete dialog is confirmed.
     */
    public void deletePayee() {
        getCallManager().loadRequest(false, new DeletePayeeTask(payee), false);
    }

    /**
     * Unlike delete, this sends the update request straight away, with no confirmation step.
     */
    public void editPayee() {
        getCallManager().loadRequest(false, new UpdatePayeeRequest(payee), false);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The dialog is rebuilt on each onStart under the same tag, with message, confirm and
        // cancel texts set in that order.
        DialogConfig config = new DialogConfig();
        config.cancelable = true;
        config.style = 1;
        StringUtils.setDialogTexts(config,
                R.string.alias_billpayipay_dialog_delete_payee_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);
        deleteDialog =  ResultDialog.create(
                getSupportFragmentManager(),
                "dialog_delete_payee",
                config);
        // The subscription is tied to this activity; only the ButtonType constant with ordinal 0
        // triggers deletion, and every other button does nothing here.
        deleteDialog.observeButtons(this).subscribe(result -> {
                if (result.ordinal() == 0) {
                    deletePayee();
                }
        });
    }

    /**
     * Passes the payee on and waits for the outcome in onActivityResult under REQUEST_NEXT_FRAG.
     */
    public void openCreatePayment() {
        Intent intent = new Intent(this, BillPayIpayCreatePayment.class);
        intent.putExtra("com.dortevik.extra.PAYEE",payee);
        startActivityForResult(intent, REQUEST_NEXT_FRAG);
    }

    @Override
    public void onResult(int methodId , int resultCode , Bundle data) {
        super.onResult(methodId, resultCode, data);

        // 200 reports success, 201 carries an error message
        if(methodId == 6) {
            switch (resultCode) {
                case 200:
                    // Copies every server value into the result so the caller receives the same
                    // data, returned with result code 4.
                    Intent result = new Intent();
                    result.putExtras(data);

                    Activity activity = this;
                    activity.setResult(4, result);
                    activity.finish();
                    break;

                case 201:
                    showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                    break;
            }
        }else if(methodId == 7) {
            switch (resultCode) {
                case 200:

                    // Same as the method 6 success path, but returned with result code 2.
                    Intent result = new Intent();
                    result.putExtras(data);

                    Activity activity = this;
                    activity.setResult(2, result);
                    activity.finish();

                    break;

                case 201:
                    showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                    break;
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode , int resultCode , Intent data) {
        // Only result code 1 from the payment screen is acted on: that intent is forwarded with
        // result code 3 and this screen closes. Other codes keep it open, and other request codes
        // go to the base class.
        switch (requestCode) {
            case REQUEST_NEXT_FRAG:
                switch (resultCode) {
                    case 1:
                        setResult(3, data);
                        finish();
                        break;
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * The same request code is used to start the payment screen and to match its result.
     */
    private static final int REQUEST_NEXT_FRAG = 1;

}
