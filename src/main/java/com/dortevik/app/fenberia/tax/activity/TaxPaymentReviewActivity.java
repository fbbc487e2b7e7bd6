package com.dortevik.app.fenberia.tax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import e.g.f.l.ids.Identifier;
import app.banking.data.model.tax.ScheduledTaxPayment;
import app.payment.taxreview.TaxPaymentReview;
import app.api.request.DeleteTaxPaymentRequest;
import app.alias.ResourceProvider;
import app.template.model.ActionButton;
import app.dialog.ResultDialog;
import app.res.Analytics;

public class TaxPaymentReviewActivity extends TaxPaymentReview<ScheduledTaxPayment> {

    public ResultDialog confirmDialog;

    public static Intent createIntent(ScheduledTaxPayment payment) {
        return new Intent(App.instance.getApplicationContext(), TaxPaymentReviewActivity.class)
                .putExtra("com.dortevik.intent.extra.payment", payment);
    }

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_retail_plus_screen_title_review_tax_payment_txt);
    }

    @Override
    public void onEformDialog(final ScheduledTaxPayment payment) {
        // The delete button is offered only when the payment's actions include DELETE.
        if (((ScheduledTaxPayment.Impl) payment).actions.contains(ScheduledTaxPayment.Action.DELETE)) {
            final ActionButton.Builder deleteEformButton = new ActionButton.Builder();
            deleteEformButton.setType(ActionButton.ActionType.DELETE);
            deleteEformButton.onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The account number rides on the dialog as its payload, and the confirm
                    // handler reads it back to build the delete request.
                    confirmDialog.setPayload((Parcelable) ((ScheduledTaxPayment.Impl) payment).accountNumber);
                    confirmDialog.showIfNotAdded(getSupportFragmentManager());
                }
            };
            onLocationDetails(deleteEformButton.build());
        }
    }

    @Override
    public void onResult(int taskId, int resultCode, Bundle data) {
        super.onResult(taskId, resultCode, data);
        switch (taskId) {
            case 2: {
                // On 200 the server data is copied into the RESULT_OK intent. Any other code shows
                // the error and keeps the screen open.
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
        // Created here so the dialog exists before onEformDialog can show it.
        confirmDialog = ResultDialog.create(getSupportFragmentManager(), "confirm_delete_dialog", Analytics.getDialogHost());

        // Delete the payment once the user confirms.
        confirmDialog.observeButtons(this)
                .c(new h.o.b_2() {
                    @Override
                    public void a(Object payload) {
                        // Only the button with ordinal 0 starts the delete. Any other button does
                        // nothing.
                        if (((ResultDialog.ButtonType) payload).ordinal() == 0) {
                            Identifier accountNumber = (Identifier) confirmDialog.getPayload();
                            getCallManager().startCall(false, new DeleteTaxPaymentRequest(accountNumber), false);
                        }
                    }
                });
    }

}
