/*
 * Shows a read-only summary of a BillPayment passed in the intent, and offers a cancel action
 * behind a confirmation dialog when the payment is pending. loadContent adds the amount, source
 * account, payee, optional delivery date and reference number, status, and the cancel button.
 * onStart creates confirmDialog and subscribes to its buttons. The cancel button stores the
 * payment as the dialog's payload, and the dialog's first button sends the delete request. The
 * result for request code 3 is passed back to this activity's caller with the same code and
 * extras, and then the activity finishes.
 */
package com.dortevik.app.billpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import billpay.payment.Account;
import billpay.payment.BillPayment;
import billpay.payment.Payee;
import app.payments.parser.PaymentJsonParser;
import app.api.request.DeleteBillPaymentRequest2;
import app.alias.ResourceProvider;
import app.res.Analytics;
import text.format.DateFormats;
import app.dialog.ResultDialog;
import app.template.TemplateActivity;
import app.template.model.ActionButton;

import java.util.List;

public class BillPayReviewActivity extends TemplateActivity {

    public ResultDialog confirmDialog;

    @Override
    public String getToolbarTitle() {

        return ResourceProvider.instance.getText(R.string.alias_billpay_review_payment_title_txt);
    }

    
    @Override
    public void loadContent() {

       final BillPayment payment = (BillPayment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");

        // Add amount
        this.addRawAmount(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_amountdisplay_txt), payment.getAmount());

        // Add from account
        Account fromAcct = null;
        // The source account is matched by account number among the profile's filtered accounts,
        // and the first match wins. If the number is null, empty or unmatched, the row falls back
        // to the payment's formatted account id.
        final String accountNumber = payment.getFromAccountNumber();
        if (accountNumber != null && !accountNumber.isEmpty()) {
            for (final Account account : App.instance.getListener().profile.value.filterAccounts(App.instance.getListener().getAllItems().value)) {
                if (account.getAccountNumber().equals(accountNumber)) {
                    fromAcct = account;
                    break;
                }
            }
        }

        final String fromAccountDescription = (fromAcct == null ? payment.getFromAccountFormattedId() : PaymentJsonParser.describeAccount(fromAcct).toString());
        this.addTextValue(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_fromaccountdisplay_txt), fromAccountDescription);

        // Add payee
        Payee payee = App.instance.getListener().profile.value.findPayee(payment.getPayeeId());
        if (payee != null) {
            this.addAccount(ResourceProvider.instance.getText(R.string.alias_billpay_selectpayeedisplay_txt), payee);
        } else {
            this.addTextValue(ResourceProvider.instance.getText(R.string.alias_billpay_selectpayeedisplay_txt), payment.getPayeeFormattedAccountId() != null ? payment.getPayeeDisplayName() + " " + payment.getPayeeFormattedAccountId() : payment.getPayeeDisplayName());
        }

        if (payment.getEstimatedDeliveryDate() != null) {
            this.addTextValue(ResourceProvider.instance.getText(R.string.alias_billpay_delivery_date_label_txt), DateFormats.formatMedium(payment.getEstimatedDeliveryDate()));
        }

        // Add reference number if available
        if (payment.getId() != null) {
            this.addTextValue(ResourceProvider.instance.getText(R.string.alias_billpay_reference_number_label_txt), payment.getId());
        }

        // Add status
        this.addStatus(payment.getStatus());

        // Cancel button
        if (payment.isPending()) {

            this.updateItemText(ResourceProvider.instance.getText(R.string.alias_global_payments_cancelbutton_txt), 1);

            final ActionButton.Builder builder = new ActionButton.Builder();
            builder.setType(ActionButton.ActionType.DELETE);
            // The click only shows the confirmation. cancelPayment runs later from the dialog
            // subscription set up in onStart, using this payment as the payload.
            final View.OnClickListener deleteButtonClickListener = view -> {
                BillPayReviewActivity.this.confirmDialog.setPayload(payment);
                BillPayReviewActivity.this.confirmDialog.showIfNotAdded(BillPayReviewActivity.this.getSupportFragmentManager());
            };
            builder.clickListener = deleteButtonClickListener;
            final ActionButton button = builder.build();

            this.addActionButton(button);
        }
    }

    public void cancelPayment(BillPayment payment) {

        this.getCallManager().loadRequest(false, new DeleteBillPaymentRequest2(payment.getId(), false), false);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle args) {

        super.onResult(requestCode, resultCode, args);

        switch (requestCode) {
        // Whatever result code the delete request returns, its args become the result extras and
        // the activity finishes.
        case 3:

            // Return the result to the BillPayWizard activity caller
            final Intent resultIntent = new Intent();
            resultIntent.putExtras(args);
            this.setResult(resultCode, resultIntent);
            this.finish();
            break;
        }
    }

    @Override
    public void onStart() {

        super.onStart();

        // Initialize dialogs once the activity is started.

        this.confirmDialog = ResultDialog.create(getSupportFragmentManager(), "dialog_confirm_delete", Analytics.cancelPaymentDialogConfig());
        confirmDialog.observeButtons(this).subscribe(button -> {

            final BillPayment payment = (BillPayment) confirmDialog.getPayload();

            // Only the first button (ordinal 0) cancels the payment; any other button does
            // nothing.
            if (button.ordinal() == 0) {
                cancelPayment(payment);
            }

        });
    }
}
