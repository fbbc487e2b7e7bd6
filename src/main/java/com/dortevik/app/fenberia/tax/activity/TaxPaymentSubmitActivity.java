/*
 * Shows a new tax payment for confirmation and adds a confirm button that sends an
 * InitiateTaxPaymentTask through the call manager. A 200 on task 1 returns RESULT_OK with the
 * response extras and finishes, and TaxPaymentCreateActivity forwards that result to its own
 * caller. Other codes show the server text as a persistent error.
 */
package com.dortevik.app.fenberia.tax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.payments.model.payment2.Payment;
import app.payment.taxreview.TaxPaymentReview;
import app.api.request.InitiateTaxPaymentTask;
import app.alias.ResourceProvider;
import app.template.model.ActionButton;

public final class TaxPaymentSubmitActivity extends TaxPaymentReview<Payment> {

    public static Intent createIntent(Payment payment) {
        return new Intent(App.instance.getApplicationContext(), TaxPaymentSubmitActivity.class)
                .putExtra("com.dortevik.intent.extra.payment", payment);
    }

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_retail_plus_screen_title_submit_tax_payment_txt);
    }

    @Override
    public void submitPayment(final Payment payment) {
        // Rather than sending at once, this override adds a confirm button whose click sends the
        // request; each click sends a new one.
        final ActionButton.Builder confirmEform = new ActionButton.Builder();
        confirmEform.setType(ActionButton.ActionType.CONFIRM);
        confirmEform.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment(TaxPaymentSubmitActivity.this, payment);
            }
        };
        addActionButton(confirmEform.build());
    }

    @Override
    public void onResult(int taskId, int resultCode, Bundle data) {
        super.onResult(taskId, resultCode, data);
        switch (taskId) {
            case 1:
                // Only 200 closes the screen; any other code keeps it open so the user can read
                // the error and confirm again.
                if (resultCode == 200) {
                    setResult(RESULT_OK, new Intent().putExtras(data));
                    finish();
                } else {
                    showPersistentError(data.getString(Intent.EXTRA_TEXT));
                }
                break;
        }
    }

    /**
     * Submits the payment.
     *
     * @param activity the activity to perform this behavior
     * @param payment the payment to be sent
     */
    public static void submitPayment(TaxPaymentSubmitActivity activity, Payment payment) {
        // Queues the initiate request on the given activity's call manager; its outcome comes back
        // through onResult.
        activity.getCallManager().loadRequest(false, new InitiateTaxPaymentTask(payment), false);
    }
}
