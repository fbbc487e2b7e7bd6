/*
 * Shows a C2C payment for confirmation and submits it. createIntent puts the payment under the
 * extra key that loadContent reads. loadContent keeps the payment in a field and shows the amount,
 * source account with a masked number, payee and note. The confirm button logs an event and calls
 * submitPayment, which sends a CreateC2cPaymentTask. onResult handles request code 3: result 200
 * returns the response extras with result 1 and closes, and result 201 shows a persistent error.
 */
package com.dortevik.app.c2c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.cards2.Account;
import app.cards2.Transaction;
import app.alias.ResourceProvider;
import app.payments.parser.PaymentJsonParser;
import app.api.request.CreateC2cPaymentTask;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;

import com.dortevik.App;
import com.dortevik.pioneer.R;

/**
 * This class is used to display the following information:
 * Payment details, including payment amount, source account, payee and note
 */
public class CustomerToCustomerSubmitPayment extends TemplateActivity {
    
    /**
     * Kept in a field so submitPayment sends the same payment that loadContent read and
     * displayed.
     */
    public Transaction payment;

    /**
     * This extra key must match the one read in loadContent. It differs from the key the review
     * screen reads.
     */
    public static Intent createIntent(Transaction payment) {
        // The application context is used, so the intent can be built without an activity.
        return new Intent(App.instance.getApplicationContext(), 
                CustomerToCustomerSubmitPayment.class)
                .putExtra("com.dortevik.intent.extra.PAYMENT", payment);
    }

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_c2c_screen_title_submit_txt);
    }

    @Override
    public void loadContent() {
        ResourceProvider rp = ResourceProvider.instance;
        // A launch that skips createIntent leaves payment null, and the cast fields below then
        // throw.
        payment = getIntent().getParcelableExtra("com.dortevik.intent.extra.PAYMENT");
        // The payee is required here: its display name is read unconditionally below.
        Account payee = ((Transaction.TransactionImpl) payment).account;

        // Show screen details
        addRawAmount(rp.getText(R.string.alias_scheduletransfer_amountdisplay_txt), ((Transaction.TransactionImpl) payment).amount);
        // Source row is the category name plus its account number masked by PaymentJsonParser.
        addTextValue(rp.getText(R.string.alias_c2c_from_account_display_txt), 
                ((Transaction.TransactionImpl) payment).category.getName() + " " + PaymentJsonParser.maskAccountNumber(((Transaction.TransactionImpl) payment).category.getAccountNumber()));
        
        // The payee row is skipped when the display name is null.
        if (payee.getDisplayName() != null) {
            addTextValue(rp.getText(R.string.alias_c2c_label_payee_txt), payee.getDisplayName() + " " + payee.getAccountNumber());
        }
        
        // The note row is always added, even for an empty description, unlike the review screen.
        addTextValue(rp.getText(R.string.alias_c2c_optional_note_display_txt), ((Transaction.TransactionImpl) payment).description);

        // Confirm action button
        ActionButton.Builder confirmBuilder = new ActionButton.Builder();
        confirmBuilder.setType(ActionButton.ActionType.CONFIRM);
        confirmBuilder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One tap logs 1854 here and then 1855 inside submitPayment.
                Analytics.getReporter().logLevel(1854);
                submitPayment();
            }
        };
        ActionButton acceptButton = confirmBuilder.build();

        addActionButton(acceptButton);
    }
    
    public void submitPayment() {
        Analytics.getReporter().logLevel(1855);
        // Sends the field set in loadContent, so loadContent must have run first.
        getCallManager().loadRequest(false, new CreateC2cPaymentTask(payment), false);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        super.onResult(requestCode, resultCode, data);

        // Only request code 3 is handled; other codes and result codes are ignored.
        switch (requestCode) {

            // Create payment task
            case 3:

                // Handle the success/failure result
                final int successCode = 200;
                final int failureCode = 201;

                switch (resultCode) {

                    // All response extras are returned with result code 1 before the screen
                    // closes.
                    case successCode:
                        Intent response = new Intent();
                        setResult(1, response.putExtras(data));
                        finish();
                        break;

                    // On failure the screen stays open so the user can retry the confirm.
                    case failureCode:
                        showPersistentError(data.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
        }
    }

}
