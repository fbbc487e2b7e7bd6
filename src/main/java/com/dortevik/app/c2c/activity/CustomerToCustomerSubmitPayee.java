/*
 * Shows a new payee for confirmation before it is created: name, account number and, when one is
 * linked, the account type. The confirm button logs an analytics event and sends an
 * AddC2cPayeeRequest through the call manager. onResult handles request code 1: result 200 returns
 * all response extras with result 1 and closes, and result 201 sets result 2 and shows the error
 * while staying open.
 */
package com.dortevik.app.c2c.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.cards2.Account;
import app.cards2.NamedEntity;
import app.alias.ResourceProvider;
import app.api.request.AddC2cPayeeRequest;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;

import com.dortevik.pioneer.R;

/**
 * The purpose of this class is to generate the user interface for printing 
 * the payee to be confirmed for creation.
 */
public class CustomerToCustomerSubmitPayee extends TemplateActivity {

    // Bundle Extra
    public static final String EXTRA_PAYEE = "com.dortevik.extra.PAYEE";

    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(R.string.alias_c2c_payee_confirm_title_txt);
    }

    @Override
    public void loadContent() {
        ResourceProvider rp = ResourceProvider.instance;
        // Get the payee passed into this screen
        final Account payee = getIntent().getParcelableExtra(EXTRA_PAYEE);

        // Show data
        addTitle(payee.getDisplayName().toString(), "");
        // The account number is shown as given, unmasked.
        addTextValue(rp.getText(R.string.alias_c2c_create_payee_account_number_txt), payee.getAccountNumber());

        // The account type row appears only when a linked entity exists. That entity must be a
        // NamedEntity.NamedEntityImpl.
        if (payee.getLinkedEntity() != null){
            addTextValue(rp.getText(R.string.alias_c2c_create_payee_account_type_txt),
                    ((NamedEntity.NamedEntityImpl) payee.getLinkedEntity()).name.toString());
        }

        ActionButton.Builder confirmBuilder = new ActionButton.Builder();
        // CONFIRM sets the button's kind; its action comes only from the listener set below.
        confirmBuilder.setType(ActionButton.ActionType.CONFIRM);
        confirmBuilder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the same analytics level, 1854, as the payment confirm button.
                Analytics.getReporter().logLevel(1854);
                // Sends the payee object read from the intent, unchanged by this screen.
                addDetailNoTitle(payee);
            }
        };
        ActionButton acceptButton = confirmBuilder.build();

        addActionButton(acceptButton);
    }
    
    public void addDetailNoTitle(Account payee) {
        // The response is delivered to onResult, which expects request code 1 for this add.
        getCallManager().loadRequest(false, new AddC2cPayeeRequest(payee), false);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        super.onResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Add payee task
            case 1:
                final int successCode = 200;
                final int failureCode = 201;

                switch (resultCode) {
                    case successCode: {
                        Intent response = new Intent();
                        // All extras from the response Bundle are copied into the returned intent.
                        setResult(1, response.putExtras(data));
                        finish();
                        break;
                    }
                    case failureCode:
                        // The result is set to 2 before the error shows, so leaving now reports
                        // failure unless a later success replaces it with 1.
                        setResult(2);
                        showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                        break;

                }
                break;
        }
    }

}
