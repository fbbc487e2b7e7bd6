/*
 * Shows one invoice passed in the launching intent: amount, source account, pay-to description,
 * frequency for overdue editable recurring payments, send and delivery dates, delivery method,
 * biller code and status. Edit and cancel buttons appear only for editable payments. The cancel
 * buttons open confirm dialogs created in onContentReady, and confirming sends a payment delete or
 * a rule (series) delete request. onResult handles both under request types 4 and 10. Edit screens
 * open with request codes 1 and 2, and onActivityResult passes any result carrying snackbar text
 * up as 500.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.BillPayRuleDeleteRequest;
import app.api.request.BillPayPaymentDeleteRequest;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.res.Analytics;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import bank.payments.model.Invoice;
import bank.payments.network.BucketEntry;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import text.format.DateFormats;
import rx.functions.Action1;

import java.util.Date;
import app.util.StringUtils;

/**
 * View payment details
 */
public class MibeRaReviewPaymentActivity extends TemplateActivity {

    /**
     * Read from the intent in loadContent and used by the edit and cancel methods afterwards.
     */
    public Invoice             payment;
    /**
     * Confirms cancelling just this payment.
     */
    public ResultDialog        deleteDialog;
    /**
     * Confirms cancelling the whole recurring series.
     */
    public ResultDialog        deleteSeriesDialog;

    @Override
    public String getToolbarTitle () {
        return ResourceProvider.instance.getText( R.string.alias_payee_billpay_review_payment_title_txt );
    }

    @Override
    public void loadContent () {
        payment = (Invoice) getIntent().getSerializableExtra( "com.dortevik.extra.PAYMENT" );

        addRawAmount( ResourceProvider.instance.getText( R.string.alias_payee_billpay_amount_label_txt ), payment.amountDue );
        // The account row reads "name number", or "N/A" when the payment has no account.
        String            account     = payment.account != null ? ( payment.account.accountName + " " + payment.account.accountNumber ) : "N/A";

        addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_pay_from_label_txt ), account );

        String memo = payment.memo;
        String description = null;

        // Memo present, not the literal "null" in any case, different from the category, and a
        // transfer present: e.g. category "Utilities", note "Acct 12", memo "June" gives
        // "Utilities Acct 12\nJune".
        if (memo != null && !memo.isEmpty() && !payment.memo.equalsIgnoreCase( "null" ) && !payment.memo.equalsIgnoreCase( payment.category ) &&
                payment.transfer != null) {
            description = payment.category + " " + payment.transfer.note + "\n" + payment.memo;
        }
        else if (memo != null && !memo.isEmpty() && !payment.memo.equalsIgnoreCase( "null" ) && payment.memo.equalsIgnoreCase( payment.category ) &&
                payment.transfer != null)
            {
            description = payment.category + " " + payment.transfer.note;
        }
        else {
            // Any other case, such as a missing transfer or an empty memo, shows the category
            // alone.
            description = payment.category;
        }

        addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_pay_to_label_txt ),
                description
        );


        // Frequency is shown only for an overdue, editable payment whose transfer's first schedule
        // is recurring.
        if (payment.overdue && payment.editable && payment.transfer != null && payment.transfer.hasSchedules() && payment.transfer.schedules.get(0).isRecurring()) {
            NamedItem   frequency            = payment.transfer != null ? payment.transfer.getScheduledPayment().frequency : null;
            TerminateCondition   terminateCondition   = payment.transfer != null ? payment.transfer.getScheduledPayment().terminateCondition : null;

            // An end date with a value gives "frequency\nlabel: date"; a null condition gives the
            // frequency alone; any other condition adds just its label.
            if(terminateCondition != null && terminateCondition.condition == TerminateCondition.TerminateOption.END_DATE && terminateCondition.value != null ) {
                addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_frequency_label_txt ),
                        frequency.itemName + "\n" + terminateCondition.condition.label + ": " + DateFormats.formatMedium( (Date) terminateCondition.value )
                );
            }
            else if (terminateCondition == null) {
                addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_frequency_label_txt ), frequency.itemName );
            }
            else {
                addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_frequency_label_txt ), frequency.itemName + "\n" + terminateCondition.condition.label );
            }
        }

        String        sendDate        = null;
        String        deliveryDate    = null;

        // The send date comes from dueDate and the delivery date from paidDate; each is prefixed
        // with its label and ": ".
        if (payment.dueDate != null) {
            StringBuilder dateLabel = new StringBuilder();
            dateLabel.append( ResourceProvider.instance.getText( R.string.alias_payee_billpay_send_date_label_txt ) ).append( ": " );
            dateLabel.append( DateFormats.formatMedium( payment.dueDate ) );
            sendDate = dateLabel.toString();
        }
        if (payment.paidDate != null) {
            StringBuilder dateLabel = new StringBuilder();
            dateLabel.append( ResourceProvider.instance.getText( R.string.alias_payee_billpay_delivery_date_label_txt ) ).append( ": " );
            dateLabel.append( DateFormats.formatMedium( payment.paidDate ) );
            deliveryDate = dateLabel.toString();
        }

        String dates;

        // Both dates are joined by "\n", and a single date is used as is; with neither, the
        // sendDate-null branch sets dates to null.
        if (sendDate != null && deliveryDate != null) {
            dates = sendDate + "\n" + deliveryDate;
        }
        else if (sendDate == null) {
            dates = deliveryDate;
        }
        else {
            dates = sendDate;
        }

        addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_date_label_txt ), dates );

        BucketEntry   deliveryMethod    = payment.networkInfo;

        // The delivery method row appears only when networkInfo is set; vendor is appended as the
        // check number when non-empty.
        if (deliveryMethod != null) {
            String   checkNumber    = payment.vendor;

            if (checkNumber != null && !checkNumber.isEmpty()) {
                addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_delivery_method_label_txt ), deliveryMethod.label + " " + checkNumber );
            }
            else {
                addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_delivery_method_label_txt ), deliveryMethod.label );
            }
        }

        String   customerRef    = payment.billerCode;

        // billerCode is shown under the memo label, and only when non-empty.
        if (customerRef != null && !customerRef.isEmpty()) {
           addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_memo_label_txt ), payment.billerCode );
        }

        addStatus( payment.description );

        // If the transaction is allowed to be edited
        if (payment.editable) {
            ActionButton.Builder buttonBuilder= new ActionButton.Builder();

            buttonBuilder.setType( ActionButton.ActionType.EDIT );
            buttonBuilder.clickListener = ( view ) -> {
                // With no session accounts, a snackbar appears instead of the editor.
                if (App.instance.getListener().session.value.accounts.isEmpty()) {
                    showMessageSnackbar( ResourceProvider.instance.getText( R.string.alias_payee_billpay_erroraccounteligibility_txt ) );
                } else {
                    openEditPayment( this );
                }
            };

            // For an overdue recurring payment, the first edit button is relabelled "cancel once"
            // and still edits this payment; a second EDIT button labelled "edit series" then opens
            // the rule editor.
            if (payment.overdue && payment.transfer != null && !payment.transfer.schedules.isEmpty() && payment.transfer.schedules.get(0).isRecurring()) {
                buttonBuilder.setText( R.string.alias_io_form_dialog_cancel_once_button_txt );
                addActionButton( buttonBuilder.build() );

                buttonBuilder = new ActionButton.Builder();
                buttonBuilder.setType( ActionButton.ActionType.EDIT);
                buttonBuilder.setText(R.string.alias_io_form_dialog_edit_series_button_txt);
                buttonBuilder.clickListener = ( view ) -> {
                    if (App.instance.getListener().session.value.accounts.isEmpty()) {
                        showMessageSnackbar( ResourceProvider.instance.getText( R.string.alias_payee_billpay_erroraccounteligibility_txt ) );
                    } else {
                        openEditRecurrence( this );
                    }
                };
            }

            // Adds whichever builder is current: the single edit button, or the edit-series one.
            addActionButton( buttonBuilder.build() );
            updateItemText( ResourceProvider.instance.getText( R.string.alias_global_payments_cancelbutton_txt), 1);

            ActionButton.Builder deleteRMA = new ActionButton.Builder();
            deleteRMA.setType( ActionButton.ActionType.DELETE);
            deleteRMA.clickListener = view -> deleteDialog.showIfNotAdded( getSupportFragmentManager() );

            // Overdue payments get two delete buttons, "cancel once" with deleteDialog and "cancel
            // series" with deleteSeriesDialog; otherwise one delete button keeps its default text.
            if (payment.overdue) {
                deleteRMA.setText( R.string.alias_io_form_dialog_cancel_once_button_txt );
                addActionButton( deleteRMA.build() );

                deleteRMA = new ActionButton.Builder();
                deleteRMA.setType( ActionButton.ActionType.DELETE);
                deleteRMA.setText(R.string.alias_io_form_dialog_cancel_series_button_txt);
                deleteRMA.clickListener = view -> deleteSeriesDialog.showIfNotAdded( getSupportFragmentManager() );
            }

            addActionButton( deleteRMA.build() );
        }
    }

    /**
     * These static wrappers forward to the instance methods; the dialog callbacks call the cancel
     * methods through them.
     */
    public static void confirmCancelPayment (MibeRaReviewPaymentActivity activity){
        activity.cancelPayment();
    }

    public static void confirmCancelSeries (MibeRaReviewPaymentActivity activity){
        activity.cancelSeries();
    }

    public static void openEditPayment (MibeRaReviewPaymentActivity activity){
        activity.editPayment();
    }

    public static void openEditRecurrence (MibeRaReviewPaymentActivity activity){
        activity.editRecurrence();
    }

    public final void cancelPayment () {
        // Both cancel paths log the same analytics event before sending their request.
        Analytics.getReporter().logLevel( 2158 );
        getCallManager().loadRequest(false, new BillPayPaymentDeleteRequest(payment), false);
    }

    public final void  cancelSeries () {
        Analytics.getReporter().logLevel( 2158 );
        // The series delete targets the rule held in payment.transfer, not the single payment.
        getCallManager().loadRequest(false, new BillPayRuleDeleteRequest(payment.transfer), false);
    }

    public final void editPayment () {
        Intent         intent    = new Intent(this, MibeRaCreatePaymentActivity.class);
        intent.putExtra( "extra.PAYMENT", payment );
        // Request code 1 brings the editor's result back to onActivityResult.
        startActivityForResult( intent, 1 );
    }

    public final void editRecurrence () {
        Intent         intent    = new Intent(this, MibeRaCreateRuleActivity.class);
        // The transfer is passed under the rule editor's keys, always as EDIT_RECURRENCE, with
        // request code 2.
        intent.putExtra( "extra.PAYEE", payment.transfer );
        intent.putExtra( "extra.RULE_TYPE", MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE );
        startActivityForResult( intent, 2 );
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Either code finishes with 500 only when the child returned snackbar text; code 1 returns
        // without calling super, while code 2 and other codes reach it.
        switch (requestCode) {
            case 1:
                if (data != null && data.getSerializableExtra( "com.dortevik.extra.SNACKBAR_TEXT" ) != null) {
                    setResult( 500, data );
                    finish();
                }
                return;

            case 2:
                if (data != null && data.getSerializableExtra( "com.dortevik.extra.SNACKBAR_TEXT" ) != null) {
                    setResult( 500, data );
                    finish();
                }
                break;

            default:
                break;
        }

        super.onActivityResult( requestCode, resultCode, data );
    }

    @Override
    public void onResult (int requestType, int resultStatus, Bundle resultData) {
        super.onResult( requestType, resultStatus, resultData );
        // Progress dialogs are closed for every result before the type is checked.
        dismissAllProgressDialogs();
        switch (requestType) {
            // Payment and series deletions share this handling; status 200 marks the session stale
            // and finishes with result 1 and the snackbar text.
            case 4:
            case 10:
                switch (resultStatus) {

                    case 200:
                        App.instance.getListener().session.stale = true;

                        Intent         resultIntent = new Intent();
                        resultIntent.putExtra( "com.dortevik.extra.SNACKBAR_TEXT", resultData.getString( "com.dortevik.extra.SNACKBAR_TEXT" ) );
                        setResult( 1, resultIntent );
                        finish();
                        break;

                    case 201:
                        String errorMsg = resultData.getString( Intent.EXTRA_TEXT );
                        // Status 201 shows a persistent error with the message from EXTRA_TEXT;
                        // any other status is ignored.
                        showPersistentError( errorMsg );
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onContentReady (Bundle savedInstanceState) {

        // The single-payment dialog takes its config from Analytics.cancelPaymentDialogConfig,
        // while the series dialog builds a cancelable config with the cancel-payment message.
        deleteDialog = ResultDialog.create( getSupportFragmentManager(), "confirm_delete_payment",
                Analytics.cancelPaymentDialogConfig()
        );

        DialogConfig config = new DialogConfig();
        config.cancelable = true;
        StringUtils.setDialogTexts( config, R.string.alias_io_form_cancel_payment_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt );
        deleteSeriesDialog = ResultDialog.create( getSupportFragmentManager(), "confirm_delete_recurring", config );

        Action1< ResultDialog.ButtonType >  confirmDelete = new Action1<ResultDialog.ButtonType>() {
            @Override
            public void call (ResultDialog.ButtonType buttonType) {
                // first button is the confirm button
                if (buttonType.ordinal() == 0) {
                    confirmCancelPayment( MibeRaReviewPaymentActivity.this );
                }
            }
        };

        Action1< ResultDialog.ButtonType>  deleteSeries = new Action1<ResultDialog.ButtonType>() {
            @Override
            public void call (ResultDialog.ButtonType buttonType) {
                // As with the single cancel, only the first (confirm) button triggers the series
                // cancel.
                if (buttonType.ordinal() == 0) {
                    confirmCancelSeries( MibeRaReviewPaymentActivity.this );
                }
            }
        };

        // Each dialog has its own subscriber, so confirming one never cancels through the other.
        deleteDialog.observeButtons( this ).subscribe( confirmDelete );
        deleteSeriesDialog.observeButtons( this ).subscribe( deleteSeries );
    }
}
