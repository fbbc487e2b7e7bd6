/*
 * Shows one payee's details, read from the intent, as a header and rows for the phone-labelled
 * nickname, account number, optional account type and the last processed payment. It also adds
 * delete and edit buttons. Delete asks for confirmation in a dialog and then queues
 * DeleteInternalP2pPayeeTask through the call manager. onResult handles request code 18: on 200 it
 * returns result 11 with the message text and finishes. Edit opens NorvoZoCreatePayee under
 * request code 12, and onActivityResult passes a result of 30 back to this screen's caller and
 * finishes.
 */
package com.dortevik.app.norvozo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.DeleteInternalP2pPayeeTask;
import app.res.Analytics;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import account.api.Payee;
import account.api.Transaction;
import e.g.f.l.ids.Identifier;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Alias version of the payee details screen for the internal P2P feature.
 */
public class NorvoZoReviewPayee extends TemplateActivity {

    @Override
    public
    @Nullable
    String getToolbarTitle () {
        return ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_payee_details_title_txt);
    }

    /**
     * Builds the payee rows and the delete and edit buttons from the payee in
     * "com.dortevik.extra.PAYEE". If that extra is missing, the first read of payee throws.
     */
    @Override
    public void loadContent () {
        // Get parcel of payee
        final Payee payee = this.getIntent().getParcelableExtra("com.dortevik.extra.PAYEE");

        // Header
        this.addTitle(payee.getFirstName() + " " + payee.getEmail());

        // Nickname
        if (!TextUtils.isEmpty(payee.getPhone())) {
            // Objects.requireNonNull makes a missing label text fail here with
            // NullPointerException instead of handing null to addTextValue; every other row label
            // below does the same.
            String nicknameKey = Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_create_payee_nickname_txt));
            this.addTextValue(nicknameKey, (CharSequence) payee.getPhone());
        }

        // Account Number
        this.addTextValue(Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_create_payee_account_number_txt)), (CharSequence) payee.getAccountNumber());

        // Account type optional
        if (payee.getAccount() != null) {
            // getAccount() is read twice, so the row depends on it returning the same non-null
            // account both times.
            this.addTextValue(Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_label_payee_account_type_txt)), (CharSequence) payee.getAccount().getName());
        }

        // Last transaction info
        if ( !this.getProcessedPayments(payee.getId()).isEmpty() ) {
            // This scans the whole shared history a second time. Index 0 is the first match in
            // that list's own order, so which payment counts as the last one depends on how the
            // history is ordered.
            final Transaction transaction = this.getProcessedPayments(payee.getId()).get( 0 );
            // Every Transaction from getProcessedPayments is cast to Transaction.TransactionData, so any
            // other subtype throws ClassCastException.
            this.addTextValue(Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_payee_last_transaction_amount_txt)), (CharSequence) MoneyFormats.formatAmount( ((Transaction.TransactionData) transaction).amount ));
            this.addTextValue(Objects.requireNonNull(ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_payee_last_transaction_date_txt)), (CharSequence) DateFormats.formatMedium( ((Transaction.TransactionData) transaction).startDate ));
        }

        final ActionButton.Builder deleteButton = new ActionButton.Builder();
        deleteButton.setType( ActionButton.ActionType.DELETE);
        deleteButton.clickListener = (View view) -> {
            // The payee id travels in this Bundle, which both lambdas capture, and the confirm
            // handler reads it back from there.
            final Bundle dialog = new Bundle();
            dialog.putString(Intent.EXTRA_TITLE, ResourceProvider.instance.getText(R.string.alias_p2p_usermsgtitledeletepayee_txt));
            dialog.putParcelable("com.dortevik.extra.PAYEE_TO_DELETE", payee.getId());
            // With setCancelable(false), back or an outside touch does not close the dialog. Only
            // a button closes it, and the empty negative handler just dismisses it.
            new AlertDialog.Builder(this)
                    .setMessage(ResourceProvider.instance.getText(R.string.alias_io_form_delete_payee_dialog_message_txt))
                    .setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonconfirm_txt), (dialogInterface, i) -> {
                        Identifier toDeletePayee = dialog.getParcelable("com.dortevik.extra.PAYEE_TO_DELETE");
                        Analytics.getReporter().logLevel( 2375 );
                        // The request's outcome is not awaited here. The screen stays open until a
                        // result finishes it.
                        getCallManager().loadRequest( false, new DeleteInternalP2pPayeeTask(toDeletePayee), false);
                    }).setNegativeButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttoncancel_txt), (dialogInterface, i) -> {
            }).setCancelable(false).create().show();
        };
        addActionButton( deleteButton.build() );

        final ActionButton.Builder editButton = new ActionButton.Builder();
        editButton.setType( ActionButton.ActionType.EDIT);
        editButton.clickListener = (View view) -> {
            final Bundle dialogB = new Bundle();
            dialogB.putString( Intent.EXTRA_TITLE, ResourceProvider.instance.getText(R.string.alias_p2p_usermsgtitledeletepayee_txt));
            // Request code 12 is the value onActivityResult matches for this launch. The
            // EDIT_PAYEE flag goes along with the same payee object.
            final Intent editIntent = new Intent(NorvoZoReviewPayee.this, NorvoZoCreatePayee.class );
            // The cast selects the Parcelable overload of putExtra.
            editIntent.putExtra("com.dortevik.extra.PAYEE", (Parcelable) payee);
            editIntent.putExtra("com.dortevik.extra.EDIT_PAYEE", true);
            this.startActivityForResult( editIntent, 12 );
        };
        addActionButton( editButton.build() );
    }

    /**
     * Returns a new list of this payee's payments whose status is exactly "Processed"
     * (case-sensitive), or an empty list when none match. The shared list is only read. It throws
     * if p_payeeId, an entry's payee or an entry's status is null, or if an entry is not a
     * Transaction.TransactionData.
     */
    public final List<Transaction> getProcessedPayments (final Identifier p_payeeId) {
        // The shared history list is iterated in place, not copied. A null list throws
        // NullPointerException at the loop.
        final List<Transaction> processedPayments = App.instance.getListener().navigator.history.value;
        final List<Transaction> paymentsByPayee = new ArrayList<>();

        for (final Transaction ba : processedPayments) {
            final Transaction.TransactionData details = (Transaction.TransactionData) ba;
            // Example: for entries (payee A, "Processed"), (payee A, "Pending") and (payee B,
            // "Processed"), asking for A returns only the first entry. A null payee id on an entry
            // makes equals return false rather than throw.
            if ( p_payeeId.equals( details.payee.getId() ) && details.description.equals("Processed")) {

                paymentsByPayee.add( ba );
            }
        }
        return paymentsByPayee;
    }

    @Override
    public void onResult (final int p_requestCode, final int p_responseCode, @NonNull final Bundle p_data) {
        // The superclass runs first. Progress dialogs are then dismissed for every request code,
        // including codes the switch ignores.
        super.onResult(p_requestCode, p_responseCode, p_data);
        dismissAllProgressDialogs();

        switch ( p_requestCode ) {
            // Delete payee request
            case 18:
                switch (p_responseCode) {
                    // Success
                    case 200:
                        final Intent toActivity = new Intent();
                        // getString yields null when the text is absent, and that null is passed
                        // on as-is.
                        toActivity.putExtra( Intent.EXTRA_TEXT, p_data.getString( Intent.EXTRA_TEXT ) );
                        // Result 11 reaches the caller's onActivityResult together with the
                        // message text.
                        setResult( 11, toActivity );
                        finish();
                        break;
                    // Error
                    case 201:
                        // The screen stays open on this response, and any other response code also
                        // leaves it open.
                        showPersistentError( p_data.getString( Intent.EXTRA_TEXT ) );
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    @Override
    public void onActivityResult (final int p_requestCode, final int p_responseCode, @Nullable final Intent p_data) {
        switch (p_requestCode) {
            // Edit payee
            case 12:
                // Only 30 closes this screen. Any other result from the edit screen leaves the
                // details showing.
                if ( p_responseCode == 30 ) {
                    setResult( 30, p_data );
                    finish();
                }
                break;
            case 33:
                // Request 33 is forwarded with result 33 and the same data whatever its response
                // code was. Neither this case nor case 12 calls the superclass.
                setResult( 33, p_data );
                finish();
                break;
            default:
                // Every request code other than 12 and 33 goes to the template's handling.
                super.onActivityResult(p_requestCode, p_responseCode, p_data);
        }
    }
}
