package com.dortevik.app.norvozo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.CreateP2pPaymentTask;
import app.api.request.EditP2pPaymentRequest;
import app.res.Analytics;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.payments.parser.PaymentJsonParser;
import account.api.Payee;
import account.api.Transaction;
import text.format.DateFormats;

import java.util.Objects;

/**
 * Payment preview of the internal P2P feature.
 */
public class NorvoZoSubmitPayment extends TemplateActivity {

    /** The payment under review. */
    public Transaction payment = null;
    /** Whether this payment is an edit of an existing one. */
    public boolean isEdit = false;

    /**
     * Create the intent to launch this activity and provide the Payment to it.
     *
     * @param   p_payment
     *  The payment to review.
     * @param   p_isEdit
     *  If we are editing this payment, true.
     *
     * @return The intent to start this activity.
     */
    public static Intent createIntent (final Transaction p_payment, final boolean p_isEdit) {
        // The payment key here is "com.dortevik.intent.extra.PAYMENT", which differs from the
        // other screens' keys, and loadContent reads exactly this one. The application context
        // lets the intent be built without an activity.
        final Intent intent = new Intent(App.instance.getApplicationContext(), NorvoZoSubmitPayment.class).putExtra("com.dortevik.intent.extra.PAYMENT", p_payment);
        intent.putExtra("com.dortevik.extra.IS_THIS_AN_EDIT", p_isEdit);
        return intent;
    }

    @Override
    public
    @Nullable
    String getToolbarTitle () {
        return ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_confirm_payment_submission_txt);
    }

    @Override
    public void loadContent () {
        final ResourceProvider resourceProvider = ResourceProvider.instance;

        // Get passed payment and the payee
        this.payment = this.getIntent().getParcelableExtra("com.dortevik.intent.extra.PAYMENT");
        // loadContent sets payment and isEdit. submitPayment depends on both, so it must not run
        // before loadContent.
        this.isEdit = this.getIntent().getBooleanExtra("com.dortevik.extra.IS_THIS_AN_EDIT", false);

        // The payment must be a Transaction.TransactionData with a non-null payee. Unlike the review
        // screen, this one does not skip the payee rows.
        final Transaction.TransactionData details = (Transaction.TransactionData) this.payment;
        final Payee payee = details.payee;

        // Amount of Payment
        this.addRawAmount("", details.amount);

        // payee
        this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_label_payee_txt)), (CharSequence) payee.getAddress());

        if (!TextUtils.isEmpty(payee.getAccountNumber())) {
            // Bank Account Number
            this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_label_payee_account_number_txt)), (CharSequence) payee.getAccountNumber());

            if ( payee.getAccount() != null ) {
                // Bank Account Type - optional
                this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_label_payee_account_type_txt)), (CharSequence) payee.getAccount().getName());
            }
        }

        // From account
        this.addTextValue( Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_from_account_display_txt)),
                PaymentJsonParser.describeAccount(details.account) );

        // Scheduled Date
        this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_label_payment_date_txt)), (CharSequence) DateFormats.formatMedium(details.startDate));

        // FrequencySchedule info
        if (details.schedule != null)
            if (!details.schedule.frequency.oneTime) {
                // The schedule row is shown only for recurring payments.
                this.addSchedule(details.schedule);
            }

        // Optional note
        this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_optional_note_display_txt)), details.memo);
        // The note row is always added, even when empty. The reference number row is shown only
        // for edits.
        if (this.isEdit)
            this.addTextValue(Objects.requireNonNull(resourceProvider.getText(R.string.alias_internal_person_to_person_reference_number_display_txt)), (CharSequence) details.reference);

        final ActionButton.Builder confirmButton = new ActionButton.Builder();
        confirmButton.setType( ActionButton.ActionType.CONFIRM );
        confirmButton.clickListener = (View view) -> this.submitPayment();
        addActionButton( confirmButton.build() );

        final ActionButton.Builder cancelButton = new ActionButton.Builder();
        cancelButton.setType( ActionButton.ActionType.DELETE );
        cancelButton.text = ResourceProvider.instance.getText(R.string.alias_global_cancelbutton_txt);
        cancelButton.clickListener = (View view) -> {
            // Cancel reports result 33 and closes without sending anything.
            this.setResult( 33 );
            this.finish();
        };
        addActionButton( cancelButton.build() );
    }

    /**
     * Logs a distinct analytics event for edit and for create, then sends the matching request.
     * The outcome arrives in onResult.
     */
    public void submitPayment () {
        if (this.isEdit) {
            Analytics.getReporter().logLevel( 2370 );
            this.getCallManager().loadRequest( false, new EditP2pPaymentRequest( this.payment ), false);
        } else {
            Analytics.getReporter().logLevel( 2369 );
            this.getCallManager().loadRequest( false, new CreateP2pPaymentTask( this.payment ), false);
        }
    }

    @Override
    public void onResult (final int p_requestCode, final int p_responseCode, @NonNull final Bundle p_data) {
        super.onResult(p_requestCode, p_responseCode, p_data);

        switch ( p_requestCode ) {
            case 19:
                switch ( p_responseCode ) {
                    // Success
                    case 200:
                        // On success the response bundle is forwarded with result 16.
                        this.setResult( 16, new Intent().putExtras(p_data) );
                        this.finish();
                        break;
                    // Error
                    case 201:
                        // On error the screen stays open so the user can retry or cancel.
                        this.showPersistentError( p_data.getString( Intent.EXTRA_TEXT ) );
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch (p_responseCode){
                    // Success
                    case 200:
                        this.setResult( 7, new Intent().putExtras(p_data) );
                        this.finish();
                        break;
                    // Error
                    case 201:
                        this.showPersistentError( p_data.getString( Intent.EXTRA_TEXT ) );
                }
        }
    }
}
