/*
 * Shows a P2P payment read from the intent: amount, payee rows when a payee exists, source
 * account, date, a schedule unless it is one-time, and an optional memo and reference. Recurring
 * payments get a cancel button. After a confirmation dialog, it queues CancelP2pPaymentRequest.
 * Unless the payment's account is a SimpleAccount, they also get an edit button that opens
 * NorvoZoCreatePayment under request code 4. onResult finishes with result 13 for request 24, or 7
 * for request 25, when the response is 200. onActivityResult forwards results 7 and 33 from the
 * edit screen.
 */
package com.dortevik.app.norvozo.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.CancelP2pPaymentRequest;
import app.res.Analytics;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.account.model.SimpleAccount;
import bank.payments.schedule.FrequencySchedule;
import account.api.Payee;
import account.api.Transaction;
import text.format.DateFormats;

import java.util.Objects;

public class NorvoZoReviewPayment extends TemplateActivity {

    @Override
    public
    @Nullable
    String getToolbarTitle () {
        return ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_payment_details_title_txt);
    }

    /**
     * Shows the Transaction from "com.dortevik.extra.PAYMENT", which must be a
     * Transaction.TransactionData. If the extra is missing, the payee read throws NullPointerException.
     */
    @Override
    public void loadContent () {
        final ResourceProvider resourceProvider = ResourceProvider.instance;
        final Transaction payment = this.getIntent().getParcelableExtra("com.dortevik.extra.PAYMENT");
        // The payment must be a Transaction.TransactionData, or this cast throws
        // ClassCastException. A missing extra casts fine as null and then fails on the .payee
        // read.
        final Payee payee = ((Transaction.TransactionData) payment).payee;
        final Transaction.TransactionData details = (Transaction.TransactionData) payment;

        // Amount of payment
        this.addRawAmount("", details.amount);

        // A null payee skips every payee row, while the rest of the screen still renders.
        if (payee != null) {

            // Payee
            this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_label_payee_txt)), (CharSequence) payee.getAddress());

            // The account type row sits inside this check, so it appears only when the account
            // number is non-empty.
            if ( !TextUtils.isEmpty(payee.getAccountNumber())) {

                // Bank Account Number
                this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_label_payee_account_number_txt)), (CharSequence) payee.getAccountNumber());

                if ( payee.getAccount() != null ) {
                    // Bank Account Type - optional
                    this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_label_payee_account_type_txt)), (CharSequence) payee.getAccount().getName());
                }
            }
        }

        // From account
        final String fromAccount = (details.account.getNickname() != null)? details.account.getNickname() :
                ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_label_account_na_txt);
        // If the nickname is null, the not-available label is shown instead. A null account throws
        // NullPointerException at the nickname read above.
        this.addTextValue( Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_from_account_display_txt)), (CharSequence) fromAccount );

        // Scheduled Date
        this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_label_payment_date_txt)), (CharSequence) DateFormats.formatMedium(details.startDate));

        // FrequencySchedule
        final FrequencySchedule schedule = details.schedule;
        // The inner if is this statement's whole body. A null schedule or a one-time frequency
        // both leave out the schedule row.
        if (schedule != null)
            if (!schedule.frequency.oneTime) {
                this.addSchedule(schedule);
            }

        // Optional Note
        final CharSequence activityNote = details.memo;
        // TextUtils.isEmpty treats null and "" alike, so toString is never called on a null memo.
        // The reference check below works the same way.
        if (!TextUtils.isEmpty(activityNote)) {
            this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_optional_note_display_txt)), (CharSequence) activityNote.toString());
        }

        // Reference Number
        final CharSequence refNumber = details.reference;
        if (!TextUtils.isEmpty(refNumber)) {
            this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_reference_number_display_txt)), (CharSequence) refNumber.toString());
        }

        // Non-recurring payments show no action buttons at all.
        if ( details.recurring ) {

            // Description of action button
            final String description = details.frequencyOption.oneTime
                    ? Objects.requireNonNull(resourceProvider.getText(R.string.alias_template_cancel_payment_accessibility_txt))
                    : Objects.requireNonNull(resourceProvider.getText(R.string.alias_template_cancel_series_accessibility_txt));

            final ActionButton.Builder deleteButton = new ActionButton.Builder();
            deleteButton.setType( ActionButton.ActionType.DELETE);
            // The text follows frequencyOption.oneTime: true gives the cancel-payment wording, and
            // false gives the cancel-series wording.
            deleteButton.text = description;
            deleteButton.clickListener = (View view) -> {
                final Bundle dialog = new Bundle();
                dialog.putString(Intent.EXTRA_TITLE, ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_usermsgtitledeletepayee_txt));
                dialog.putParcelable("com.dortevik.extra.PAYMENT_TO_DELETE", payment);
                // The message is picked with the same oneTime test as the button text, using the
                // payment read back from the Bundle.
                final String dialogMessage = ((Transaction.TransactionData) dialog.getParcelable("com.dortevik.extra.PAYMENT_TO_DELETE")).frequencyOption.oneTime ?
                        ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_cancel_payment_message_txt)
                        : ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_cancel_series_message_txt);
                // The dialog cannot be dismissed by back or an outside touch. The negative button
                // only closes it.
                new AlertDialog.Builder(this)
                        .setMessage(dialogMessage)
                        .setPositiveButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonconfirm_txt), (dialogInterface, i) -> {
                            final Transaction toDeletePayment = dialog.getParcelable("com.dortevik.extra.PAYMENT_TO_DELETE");
                            Analytics.getReporter().logLevel( 2371 );
                            // The outcome is not awaited here. onResult's switch decides whether
                            // the screen finishes.
                            this.getCallManager().loadRequest( false, new CancelP2pPaymentRequest(toDeletePayment), false);
                        }).setNegativeButton(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttoncancel_txt), (dialogInterface, i) -> {
                }).setCancelable(false).create().show();
            };

            this.addActionButton( deleteButton.build() );

            // account is non-null by this point, because the nickname read earlier would already
            // have thrown. So only the SimpleAccount type decides whether editing is offered.
            if ( !(details.account instanceof SimpleAccount) ) {
                final ActionButton.Builder editButton = new ActionButton.Builder();
                editButton.setType( ActionButton.ActionType.EDIT);
                editButton.clickListener = (View view) -> {
                    final Intent editIntent = new Intent(NorvoZoReviewPayment.this, NorvoZoCreatePayment.class );
                    final Bundle editB = new Bundle();
                    // The edit screen receives the payment under PAYMENT_FOR_EDIT with the edit
                    // flag set. onActivityResult matches request code 4.
                    editB.putBoolean( "com.dortevik.extra.IS_THIS_AN_EDIT", true );
                    editB.putParcelable( "com.dortevik.extra.PAYMENT_FOR_EDIT", payment );
                    editIntent.putExtras( editB );
                    this.startActivityForResult( editIntent, 4 );
                };
                this.addActionButton( editButton.build() );
            }

        }
    }

    @Override
    public void onResult (final int p_requestCode, final int p_responseCode, @NonNull final Bundle p_data) {
        // The superclass handles the result first. Progress dialogs are then dismissed for every
        // request code.
        super.onResult(p_requestCode, p_responseCode, p_data);
        dismissAllProgressDialogs();
        // One intent serves both request codes, and it is filled only on a 200 response.
        final Intent toAccountActivity = new Intent();
        switch ( p_requestCode ) {
            case 24:
                switch ( p_responseCode ) {
                    // Success
                    case 200:
                        toAccountActivity.putExtra(Intent.EXTRA_TEXT, p_data.getString(Intent.EXTRA_TEXT));
                        // Example: request 24 with response 200 returns result 13 plus the message
                        // text, then finishes.
                        this.setResult(13, toAccountActivity);
                        this.finish();
                        break;
                    // Error
                    case 201:
                        showPersistentError( p_data.getString( Intent.EXTRA_TEXT ) );
                        break;
                    // Response codes other than 200 and 201 reach this empty default and leave the
                    // screen open. The same holds for request 25.
                    default:
                }
                break;
            case 25:
                switch ( p_responseCode ) {
                    // Success
                    case 200:
                        toAccountActivity.putExtra(Intent.EXTRA_TEXT, p_data.getString(Intent.EXTRA_TEXT));
                        // Request 25 with response 200 returns result 7 instead.
                        this.setResult(7, toAccountActivity);
                        this.finish();
                        break;
                    // Error
                    case 201:
                        showPersistentError( p_data.getString( Intent.EXTRA_TEXT ) );
                        break;
                    default:
                }
                break;
        }
    }

    @Override
    public void onActivityResult (final int p_requestCode, final int p_responseCode, @Nullable final Intent p_data) {
        switch (p_requestCode) {
            // Edit payment
            case 4:
                // Results 7 and 33 from the edit screen are both passed on unchanged, with their
                // data, and this screen finishes. Any other result keeps it open.
                if ( p_responseCode == 7 ) {
                    this.setResult( p_responseCode, p_data );
                    this.finish();
                } else if ( p_responseCode == 33 ) {
                    this.setResult( p_responseCode, p_data );
                    this.finish();
                }
                break;
            default:
                // Request codes other than 4 go to the template's handling.
                super.onActivityResult(p_requestCode, p_responseCode, p_data);
        }
    }
}
