/*
 * Shows a read-only summary of a deposit received as an intent extra (account, amount, and front
 * and back check images) and submits it when the user confirms. onContentReady reads the
 * Transaction into the deposit field, and submitDeposit later sends that field as a
 * RemoteDepositRequest through the call manager. onResult handles call ID 2. Code 200 marks the
 * cached deposits list stale, returns the response bundle to the launching activity with result
 * code 1, and finishes. Code 201 shows the error text.
 */
package com.dortevik.app.deposits.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import com.bumptech.glide.Glide;
import app.ui.base.BaseActivity;
import app.payments.model.transaction.Transaction;
import app.payments.parser.PaymentJsonParser;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.api.request.RemoteDepositRequest;
import app.res.Analytics;
import text.format.MoneyFormats;

import java.text.NumberFormat;

public class ConfirmDepositActivity extends BaseActivity {

    /**
     * Amount format
     */
    public final NumberFormat amountFormat = MoneyFormats.newAmountFormat();

    /**
     * The submitted transaction
     */
    public Transaction deposit;

    /**
     * Helper to fill the image widget with placeholder drawables
     */
    public final DrawableLoader placeholderHelper = new DrawableLoader();

    /**
     * Dispatches to remote API.
     */
    public static void submitDeposit(ConfirmDepositActivity activity) {
        // The request captures activity.deposit as it is when called. Its response comes back
        // through onResult, where call ID 2 is handled as this submission.
        activity.getCallManager().loadRequest(false, new RemoteDepositRequest(activity.deposit), false);
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        setContentView(R.layout.confirmdeposit);

        final ResourceProvider p = ResourceProvider.instance;

        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        Analytics.setupActionBar(this,
                    p.getText(R.string.alias_dashboard_screentitleconfirmdeposit_txt), false);

        // The extra key must match the one CreateDepositActivity uses when it starts this screen.
        // The rows below read deposit's fields directly, so the extra is required.
        deposit = (Transaction) getIntent().getSerializableExtra("com.dortevik.extra.DEPOSIT");

        // Review header components

        // Account
        Analytics.addReadOnlyWidget((ViewGroup) findViewById(R.id.account),
                    p.getText(R.string.alias_dashboard_screentitledepositto_txt), "deposit_account_non_edit")
                 .setText(PaymentJsonParser.describeAccount(deposit.account));

        // Amount
        Analytics.addReadOnlyWidget((ViewGroup) findViewById(R.id.amount),
                    p.getText(R.string.alias_deposit_makedepositlabelamount_txt), "amount_non_edit")
                 .setText(amountFormat.format(deposit.amount));

        // Label for the front image
        final TextView frontLabel = (TextView) findViewById(R.id.frontlabel);
        frontLabel.setText(p.getText(R.string.alias_deposit_makedepositlabelfront_txt));
        // Both labels take the same primary label color resource, so the two image captions look
        // alike.
        frontLabel.setTextColor(p.getColor(R.string.alias_global_primarylabeltextcolor_txt).intValue());

        // Label for the back image
        final TextView backLabel = (TextView) findViewById(R.id.backlabel);
        backLabel.setText(p.getText(R.string.alias_deposit_makedepositlabelback_txt));
        backLabel.setTextColor(p.getColor(R.string.alias_global_primarylabeltextcolor_txt).intValue());

        // front image content
        final ImageButton frontButton = (ImageButton) findViewById(R.id.btn_check_front);
        // deposit.status holds the stored front image path put there by CreateDepositActivity.
        // When it is null a placeholder drawable fills the button. Otherwise the stored bitmap is
        // loaded, passed through compressToJpeg, and handed to Glide, which sets it on the button.
        if (deposit.status == null) {
            placeholderHelper.loadImageById(frontButton,
                    R.string.alias_deposit_capturefrontimagebutton_img);
        } else {
            Glide.with(this).asDrawable()
                .load(Analytics.compressToJpeg(Analytics.loadStoredBitmap(deposit.status))).into(frontButton);
        }

        // back image content
        final ImageButton backButton = (ImageButton) findViewById(R.id.btn_check_back);
        // deposit.reference holds the back image path and follows the same rule: null shows the
        // back placeholder, and anything else loads the stored bitmap.
        if (deposit.reference == null) {
            placeholderHelper.loadImageById(backButton,
                    R.string.alias_deposit_capturebackimagebutton_img);
        } else {
            Glide.with(this).asDrawable()
                .load(Analytics.compressToJpeg(Analytics.loadStoredBitmap(deposit.reference))).into(backButton);
        }

        // Submit button
        final MaterialButton btnSubmit = (MaterialButton) findViewById(R.id.btn_submit);
        Analytics.stylePositiveButton(btnSubmit,
                                  p.getText(R.string.alias_global_usermsgbuttonconfirm_txt));

        // The button logs a reporter event and then runs the same submission that
        // onRequestDataReceived triggers.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
             public void onClick(final View v) {
                // Fire off submit call.
                Analytics.getReporter().logLevel(1156);
                submitDeposit(ConfirmDepositActivity.this);
            }
        });

    }

    @Override
    public void onRequestDataReceived(Bundle savedInstanceState) {
        // Fire off submit call.
        submitDeposit(this);
    }

    @Override
    public void onResult(int callId, int responseCode, Bundle bundle) {
        // The superclass handles the result first; only call ID 2 is treated as the deposit
        // submission here.
        super.onResult(callId, responseCode, bundle);

        // result of the deposit submission
        if (callId == 2) {
            switch (responseCode) {
                // Example: a 200 response sets the deposits list stale and returns result 1 with
                // the response extras. CreateDepositActivity, which started this screen with
                // request code 3, then deletes its image files and finishes too.
                case 200:
                    // Mark the cached data for refresh.
                    App.instance.getListener().deposits.stale = true;
                    // Pass the response back to the caller.
                    setResult(1, new Intent().putExtras(bundle));
                    finish();
                    break;
                case 201:
                    // A 201 response keeps this screen open and shows the message from EXTRA_TEXT.
                    // Any other code is ignored here.
                    showPersistentError(bundle.getString(Intent.EXTRA_TEXT));
                    break;
                default:
                    break;
            }
        }
    }
}
