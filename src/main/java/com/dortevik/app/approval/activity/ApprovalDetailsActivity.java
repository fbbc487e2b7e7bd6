/*
 * Shows one Transaction passed in through the intent, with up to two decision buttons and a
 * WebView for its HTML details. onContentReady reads the item, labels and wires the buttons from
 * the item's attributes, and sets up the WebView. On a fresh start it also sends a details request
 * for the item's payee through the call manager. Results come back through onResult, keyed by
 * request and result code: code 3 fills the WebView or shows a persistent error, and code 2 shows
 * an error or dialog 500, whose acknowledge or cancel finishes the activity.
 */
package com.dortevik.app.approval.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import billpay.model.Transaction;
import app.api.request.ApprovableDetailsRequest;
import app.api.request.UpdateApprovable;
import app.alias.ResourceProvider;
import app.ui.base.BaseActivity;
import app.res.Analytics;

public class ApprovalDetailsActivity extends BaseActivity {

    /**
     * Both buttons route through here, approve with true and decline with false. The request is
     * built from item, so it depends on onContentReady having set the field first.
     */
    public final void submitApproval(boolean accepted) {
        getCallManager().loadRequest(false, new UpdateApprovable(this.item, accepted), false);
    }

    public WebView webView;
    public Transaction item;

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        setContentView(R.layout.activity_approval_details);
        // The extra must hold a Transaction with a non-null attributes list, because the code
        // below dereferences both without checks.
        this.item = (Transaction) getIntent().getSerializableExtra("com.dortevik.extra.ITEM");

        ViewGroup approvalButtonGroup = (ViewGroup) findViewById(R.id.grp_buttons);

        // Button 1 (Approve), labelled with the first attribute of the item
        final MaterialButton approveButton = approvalButtonGroup.findViewById(R.id.btn_one);
        // The approve button needs at least two attributes, so that its label differs from the
        // decline label. With attributes [A, B, C], approve reads A and decline reads C. With only
        // [A], approve is hidden and decline alone shows A. With none, both are hidden.
        if (this.item.attributes.size() >= 2) {
            String approveButtonText = this.item.attributes.get(0).value;
            int approveButtonColor = ResourceProvider.instance.getColor(R.string.alias_approvals_cellbuttononebackgroundcolor_txt);
            int approveButtonTextColor = ResourceProvider.instance.getColor(R.string.alias_approvals_cellbuttononecolor_txt);
            Analytics.styleButton(approveButton, approveButtonText, approveButtonColor, approveButtonTextColor);

            approveButton.setOnClickListener(view -> {
                Analytics.getReporter().logLevel(1750);
                submitApproval(true);
            });
        } else {
            approveButton.setVisibility(View.GONE);
        }

        // Button 2 (Decline), labelled with the last attribute of the item
        final MaterialButton declineButton = approvalButtonGroup.findViewById(R.id.btn_two);
        if (this.item.attributes.size() >= 1) {
            String declineButtonText = this.item.attributes.get(this.item.attributes.size() - 1).value;
            int declineButtonColor = ResourceProvider.instance.getColor(R.string.alias_approvals_cellbuttontwobackgroundcolor_txt);
            int declineButtonTextColor = ResourceProvider.instance.getColor(R.string.alias_approvals_cellbuttontwocolor_txt);
            Analytics.styleButton(declineButton, declineButtonText, declineButtonColor, declineButtonTextColor);

            declineButton.setOnClickListener(view -> {
                Analytics.getReporter().logLevel(1751);
                submitApproval(false);
            });
        } else {
            declineButton.setVisibility(View.GONE);
        }

        webView = findViewById(R.id.webview);
        webView.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_approvals_detailsareabackgroundcolor_txt));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);

        // The views above are rebuilt on every creation, but the details request is only sent on a
        // fresh start, not when the activity is recreated from saved state.
        if (savedInstanceState != null)
            return;

        getCallManager().loadRequest(false, new ApprovableDetailsRequest(this.item.getPayee()), false);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        // With the managed-dialog API, onCreateDialog builds dialog 500 once, and onPrepareDialog
        // refreshes its message and button text on each later showDialog call.
        switch (id) {
        case 500:

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            String tmpMessage = args.getString(Intent.EXTRA_TEXT);
            builder.setMessage(tmpMessage);
            // Acknowledging and cancelling (back press or touching outside) both finish the
            // activity, so dismissing the dialog always leaves this screen.
            DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
                // Finish the activity
                finish();
            };
            builder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), positiveListener);
            DialogInterface.OnCancelListener cancelListener = dialog -> {
                // Finish the activity
                finish();
            };
            builder.setOnCancelListener(cancelListener);
            return builder.create();

        default:
            return super.onCreateDialog(id, args);
        }
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        switch (id) {
        case 500:
            // The cast holds because case 500 of onCreateDialog builds an AlertDialog. The
            // positive button is looked up here, after the dialog has been created.
            AlertDialog d = (AlertDialog) dialog;
            String tmpMessage = args.getString(Intent.EXTRA_TEXT);
            d.setMessage(tmpMessage);
            d.getButton(DialogInterface.BUTTON_POSITIVE).setText(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt));
            break;
        }

        super.onPrepareDialog(id, dialog, args);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle args) {
        super.onResult(requestCode, resultCode, args);

        switch (requestCode) {
        // For request code 2, a 201 shows EXTRA_TEXT as an error message. A 200 passes the whole
        // args bundle to dialog 500, which reads its message from the same EXTRA_TEXT key. Other
        // result codes are ignored.
        case 2:

            switch (resultCode) {

            case 201:
                String tmpErrMessage = args.getString(Intent.EXTRA_TEXT);
                showErrorMessage(tmpErrMessage);
                break;

            case 200:
                // Display success dialog
                showDialog(500, args);
                break;
            }
            break;

        // For request code 3, a 201 shows a persistent error, and a 200 treats EXTRA_TEXT as an
        // HTML document for the details area.
        case 3:

            switch (resultCode) {

            case 201:
                String tmpErrMessage = args.getString(Intent.EXTRA_TEXT);
                showPersistentError(tmpErrMessage);
                break;

            case 200:
                String htmlDescription = args.getString(Intent.EXTRA_TEXT);
                // The HTML string is loaded directly as data with a null base URL and no history
                // URL, decoded as UTF-8.
                webView.loadDataWithBaseURL(null, htmlDescription, "text/html", "UTF-8", null);
                break;
            }
            break;

        }
    }
}
