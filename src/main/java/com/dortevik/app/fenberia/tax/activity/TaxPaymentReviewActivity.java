/*
 * Reviews an existing scheduled tax payment and, when its allowed actions include DELETE, adds a
 * delete button that asks for confirmation before sending a DeleteTaxPaymentRequest.
 * onContentReady creates the confirm dialog and subscribes to its buttons. The delete button
 * stores the payment's account number in the dialog payload, and the confirm handler reads it back
 * for the request. A 200 on task 2 returns RESULT_OK with the response extras and finishes; other
 * codes show the server text as an error.
 */
package com.dortevik.app.fenberia.tax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import e.g.f.l.ids.Identifier;
import app.payments.model.payment2.ScheduledPayment;
import app.payment.taxreview.TaxPaymentReview;
import app.api.request.DeleteTaxPaymentRequest;
import app.alias.ResourceProvider;
import app.template.model.ActionButton;
import app.dialog.ResultDialog;
import app.res.Analytics;

public class TaxPaymentReviewActivity extends TaxPaymentReview<ScheduledPayment> {

    public ResultDialog confirmDialog;

    public static Intent createIntent(ScheduledPayment payment) {
        return new Intent(App.instance.getApplicationContext(), TaxPaymentReviewActivity.class)
                .putExtra("com.dortevik.intent.extra.payment", payment);
    }

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_retail_plus_screen_title_review_tax_payment_txt);
    }

    @Override
    public void submitPayment(final ScheduledPayment payment) {
        // Payments without DELETE among their actions get no action button from this method.
        if (((ScheduledPayment.ScheduledPaymentImpl) payment).actions.contains(ScheduledPayment.Action.DELETE)) {
            final ActionButton.Builder deleteEformButton = new ActionButton.Builder();
            deleteEformButton.setType(ActionButton.ActionType.DELETE);
            deleteEformButton.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The account number reaches the confirm handler through the dialog payload,
                    // stored as Parcelable and read back as Identifier.
                    confirmDialog.setPayload((Parcelable) ((ScheduledPayment.ScheduledPaymentImpl) payment).accountNumber);
                    confirmDialog.showIfNotAdded(getSupportFragmentManager());
                }
            };
            addActionButton(deleteEformButton.build());
        }
    }

    @Override
    public void onResult(int taskId, int resultCode, Bundle data) {
        super.onResult(taskId, resultCode, data);
        switch (taskId) {
            case 2: {
                if (resultCode == 200) {
                    setResult(RESULT_OK, new Intent().putExtras(data));
                    finish();
                } else {
                    showPersistentError(data.getString(Intent.EXTRA_TEXT));
                }
                break;
            }
        }
    }

    @Override
    public void onContentReady(Bundle savedState) {
        // Created here so the dialog exists before submitPayment can show it.
        confirmDialog = ResultDialog.create(getSupportFragmentManager(), "confirm_delete_dialog", Analytics.cancelPaymentDialogConfig());

        // Delete the payment once the user confirms.
        confirmDialog.observeButtons(this)
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object payload) {
                        // Only the button type with ordinal 0 sends the delete request; any other
                        // button sends nothing.
                        if (((ResultDialog.ButtonType) payload).ordinal() == 0) {
                            Identifier accountNumber = (Identifier) confirmDialog.getPayload();
                            getCallManager().loadRequest(false, new DeleteTaxPaymentRequest(accountNumber), false);
                        }
                    }
                });
    }

}
