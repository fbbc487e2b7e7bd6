/*
 * Shows one payee passed in the launching intent as a review screen: a title, the pay-to note, a
 * summary of the first schedule, a payment history built from the session's invoices, and action
 * buttons. The edit, recurrence and reminder buttons open child screens with request codes 1 and
 * 2. onActivityResult passes any child result that carries snackbar text up as result 500 and
 * closes this screen. The delete button shows the dialog that onContentReady creates. Confirming
 * it sends a payee delete request, and onResult reports the outcome under request type 7: status
 * 200 finishes with result 1, and 201 shows an error.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.BillPayPayeeDeleteRequest;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.res.Analytics;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import bank.payments.model.Beneficiary;
import bank.payments.model.Transfer;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import bank.payments.model.Invoice;
import text.format.DateFormats;
import text.format.MoneyFormats;
import rx.functions.Action1;

import java.util.Date;
import app.util.StringUtils;

/**
 * Review payee
 */
public class MibeRaReviewPayeeActivity extends TemplateActivity {
    /**
     * Set in loadContent and read later by the click listeners, the rule editor and the delete
     * request, so it must stay set while the screen is open.
     */
    public Transfer            payee;
    /**
     * Created in onContentReady; the delete button's listener calls showIfNotAdded on it, so it
     * has to exist before that button can be clicked.
     */
    public ResultDialog        deleteDialog;

    @Override
    public String getToolbarTitle () {
        return ResourceProvider.instance.getText( R.string.alias_payee_billpay_review_payee_title_txt );
    }

    @Override
    public void loadContent () {
        // The payee must arrive as a serializable extra under this key, because loadContent
        // dereferences it at once.
        payee = (Transfer) getIntent ().getSerializableExtra( "com.dortevik.extra.PAYEE" );
        // The toAccount value serves as the optional second title line.
        String payeeName = payee.toAccount;

        // Shows a single title when toAccount is null, empty or equal to fromAccount, so the same
        // text never appears twice; for example, fromAccount "Gas" with toAccount "Gas" gives just
        // "Gas".
        if (payeeName == null || payeeName.isEmpty() || payeeName.equals( payee.fromAccount )) {
            addTitle( payee.fromAccount );
        }
        else {
            addTitle( payee.fromAccount, payee.toAccount );
        }

        addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_pay_to_label_txt ), payee.note );

        // && binds tighter than ||, so each side checks hasSchedules before calling get(0); the
        // block runs only when the first schedule is recurring or manual.
        if (payee.hasSchedules() && payee.schedules.get( 0 ).isRecurring() || payee.hasSchedules() && payee.schedules.get( 0 ).isManual()) {

            String formattedAmt = MoneyFormats.formatAmount( payee.schedules.get( 0 ).amount );
            // beneficiary and frequency are dereferenced in every branch below, so they must be
            // non-null whenever this block runs.
            Beneficiary beneficiary = payee.schedules.get( 0 ).termination;

            NamedItem frequency = payee.getScheduledPayment().frequency;
            TerminateCondition terminateCondition = payee.getScheduledPayment().terminateCondition;

            // This condition is the negation of "END_DATE with a value", so the else branch
            // handles end dates and casts the value to Date.
            if (terminateCondition == null || terminateCondition.condition != TerminateCondition.TerminateOption.END_DATE || terminateCondition.value == null) {
                // A NUMBER condition with a positive count gets a fourth line "label: value", e.g.
                // a count of 5 shows as "<label>: 5"; the value must be a Number for this cast.
                if (terminateCondition != null && terminateCondition.condition == TerminateCondition.TerminateOption.NUMBER && terminateCondition.value != null && ((Number) terminateCondition.value).intValue() > 0) {
                    if (payee.hasSchedules()) {
                        payee.schedules.get( 0 ).isRecurring();
                    }

                    addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_frequency_label_txt ),
                            "*" + beneficiary.name + "\n" + formattedAmt + "\n" + frequency.itemName + "\n" +
                                    terminateCondition.condition.label + ": " + terminateCondition.value
                    );
                }
                else if (terminateCondition != null && payee.hasSchedules() && payee.schedules.get( 0 ).isRecurring()) {
                    addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_frequency_label_txt ),
                            "*" + beneficiary.name + "\n" + formattedAmt + "\n" + frequency.itemName + "\n" +
                                    terminateCondition.condition.label );
                }
                else {
                    // Reached when the condition is null, or when the first schedule is not
                    // recurring and the NUMBER test failed; only name, amount and frequency are
                    // shown.
                    addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_frequency_label_txt ),
                            "*" + beneficiary.name + "\n" + formattedAmt + "\n" + frequency.itemName );
                }
            }
            else {
                if (payee.hasSchedules()) {
                    payee.schedules.get( 0 ).isRecurring();
                }

                // Each line of the summary is joined with "\n": "*" plus the beneficiary name, the
                // formatted amount, the frequency name, then the end-date label and the date.
                addTextValue( ResourceProvider.instance.getText( R.string.alias_payee_billpay_frequency_label_txt ),
                        "*" + beneficiary.name + "\n" + formattedAmt + "\n" + frequency.itemName + "\n" +
                                terminateCondition.condition.label + ": " + DateFormats.formatMedium( (Date) terminateCondition.value )
                );
            }

        }

        addSpace();

        // no payment history for this payee
        if (payee.tags.isEmpty() && payee.errors.isEmpty()) {
            // With no tags and no errors, one row with no label shows the empty-history text
            // instead of any entries.
            addTextValue( null, ResourceProvider.instance.getText( R.string.alias_history_empty_view_description_txt ) );
        }
        else {
            // Each tag is an invoice id looked up in the session; ids with no match are skipped
            // silently.
            for (String guid : payee.tags) {
                Invoice payment = App.instance.getListener().session.value.findInvoice( guid );

                if (payment != null) {
                    String   amt;
                    Date     transactionDate;

                    // The permission flag picks paidDate over dueDate; the description and
                    // amountDue are used in both cases.
                    if (App.instance.getListener().session.value.permissions.allowed) {
                        amt = payment.description;
                        transactionDate = payment.paidDate;
                    }
                    else {
                        amt = payment.description;
                        transactionDate = payment.dueDate;
                    }

                    addHistory( amt, DateFormats.formatMedium( transactionDate ), MoneyFormats.formatAmount( payment.amountDue ) );
                }
            }

            // Error ids use the same lookup, but each case falls back to the other date when the
            // preferred one is null, e.g. allowed with no paidDate shows dueDate.
            for (String guid : payee.errors) {
                Invoice payment = App.instance.getListener().session.value.findInvoice( guid );

                if (payment != null) {
                    if (App.instance.getListener().session.value.permissions.allowed) {
                        if (payment.paidDate != null) {
                            addHistory( payment.description, DateFormats.formatMedium( payment.paidDate ), MoneyFormats.formatAmount( payment.amountDue ) );
                        }
                        else {
                            addHistory( payment.description, DateFormats.formatMedium( payment.dueDate ), MoneyFormats.formatAmount( payment.amountDue ) );
                        }
                    }
                    else {
                        if (payment.dueDate != null) {
                            addHistory( payment.description, DateFormats.formatMedium( payment.dueDate ), MoneyFormats.formatAmount( payment.amountDue ) );
                        }
                        else {
                            addHistory( payment.description, DateFormats.formatMedium( payment.paidDate ), MoneyFormats.formatAmount( payment.amountDue ) );
                        }
                    }
                }
            }
        }

        // The extra space appears only when both lists are non-empty.
        if (!payee.tags.isEmpty() && !payee.errors.isEmpty()) {
            addSpace();
        }

        // The recurrence and reminder builders are prepared here, but whether either becomes a
        // button is decided further down.
        ActionButton.Builder recurrenceBuilder = new ActionButton.Builder();
        recurrenceBuilder.setType( ActionButton.ActionType.RECURRENCE );
        recurrenceBuilder.clickListener = (view -> {
            // With no accounts in the session, a snackbar appears and no editor opens.
            if (App.instance.getListener().session.value.accounts.isEmpty()) {
                showMessageSnackbar( ResourceProvider.instance.getText( R.string.alias_payee_billpay_erroraccounteligibility_txt ) );
            } else {
                // CREATE_RECURRENCE when there are no schedules or the first is not recurring,
                // otherwise EDIT_RECURRENCE.
                MibeRaCreateRuleActivity.RuleType ruleType     = payee.schedules.isEmpty() || !payee.schedules.get(0).isRecurring() ?
                        MibeRaCreateRuleActivity.RuleType.CREATE_RECURRENCE: MibeRaCreateRuleActivity.RuleType.EDIT_RECURRENCE;

                openRuleEditor(ruleType);
            }
        });

        ActionButton.Builder reminderBuilder = new ActionButton.Builder();
        reminderBuilder.setType( ActionButton.ActionType.REMINDER );
        reminderBuilder.clickListener = (view -> {
            if (App.instance.getListener().session.value.accounts.isEmpty()) {
                showMessageSnackbar( ResourceProvider.instance.getText( R.string.alias_payee_billpay_erroraccounteligibility_txt ) );
            } else {
                // The same create/edit choice as for recurrence, made on isManual.
                MibeRaCreateRuleActivity.RuleType ruleType     = payee.schedules.isEmpty() || !payee.schedules.get( 0 ).isManual()
                        ? MibeRaCreateRuleActivity.RuleType.CREATE_REMINDER
                        : MibeRaCreateRuleActivity.RuleType.EDIT_REMINDER;

                openRuleEditor(ruleType);
            }
        });

        ActionButton.Builder buttonBuilder = new ActionButton.Builder();
        buttonBuilder.setType( ActionButton.ActionType.EDIT );
        buttonBuilder.clickListener = (view -> {
            // Request code 1 routes this screen's result through onActivityResult.
            Intent     intent    = new Intent( this, MibeRaCreatePayeeActivity.class );
            intent.putExtra( "com.dortevik.extra.PAYEE", payee );
            startActivityForResult( intent, 1 );
        });

        buttonBuilder.setText( R.string.alias_payee_billpay_edit_payee_title_txt );
        addActionButton( buttonBuilder.build() );

        // without a recurrence, both an "add recurrence" and a reminder button are shown
        ActionButton ruleButton;
        // A recurring first schedule gives only "edit recurrence"; a manual one gives only "edit
        // reminder"; otherwise "add recurrence" is added, then "add reminder". The edit button
        // always comes first and delete always last.
        if (!payee.schedules.isEmpty() && payee.schedules.get( 0 ).isRecurring()) {
            recurrenceBuilder.setText( R.string.alias_history_item_action_edit_recurrence_txt );
            ruleButton = recurrenceBuilder.build();
        }
        else {
            int reminderText;
            if (!payee.schedules.isEmpty() && payee.schedules.get( 0 ).isManual()) {
                reminderText = R.string.alias_history_item_action_edit_reminder_txt;
            }
            else {
                recurrenceBuilder.setText( R.string.alias_history_item_action_add_recurrence_txt );
                addActionButton( recurrenceBuilder.build() );
                reminderText = R.string.alias_history_item_action_add_reminder_txt;
            }
            reminderBuilder.setText( reminderText );
            ruleButton = reminderBuilder.build();
        }

        addActionButton( ruleButton );

        ActionButton.Builder deleteRMA = new ActionButton.Builder();
        deleteRMA.setType( ActionButton.ActionType.DELETE );
        deleteRMA.clickListener = (view -> deleteDialog.showIfNotAdded( getSupportFragmentManager() ) );

        addActionButton( deleteRMA.build() );
    }

    @Override
    public void onContentReady (Bundle savedInstanceState) {
        DialogConfig config = new DialogConfig();
        // Cancelable confirm dialog with the delete-payee message and confirm/cancel button texts.
        config.cancelable = true;
        StringUtils.setDialogTexts( config, R.string.alias_io_form_delete_payee_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt, R.string.alias_global_usermsgbuttoncancel_txt );
        deleteDialog = ResultDialog.create( getSupportFragmentManager(), "confirm_delete_payee", config );

        Action1<ResultDialog.ButtonType>  confirmDelete = buttonType -> {
            // first button is the confirm button
            if (buttonType.ordinal() == 0) {
                // The analytics event is logged before the request is sent.
                Analytics.getReporter().logLevel( 2159 );

                // The outcome comes back through onResult under request type 7.
                getCallManager().loadRequest(false, new BillPayPayeeDeleteRequest(payee), false );
            }
        };

        // The subscription is tied to this activity through observeButtons(this).
        deleteDialog.observeButtons( this ).subscribe( confirmDelete );
    }

    @Override
    public void onResult (int requestType, int resultStatus, Bundle resultData) {
        super.onResult( requestType, resultStatus, resultData );

        switch (requestType) {
            case 7:
                switch (resultStatus) {
                    case 200:
                        // Marks the cached session stale, copies the snackbar text into the
                        // result, and finishes with result 1.
                        App.instance.getListener().session.stale = true;

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra( "com.dortevik.extra.SNACKBAR_TEXT", resultData.getString( "com.dortevik.extra.SNACKBAR_TEXT" ) );

                        setResult( 1, resultIntent );
                        finish();

                        break;

                    case 201:
                        // Status 201 shows the message from EXTRA_TEXT; any other status is
                        // ignored.
                        String errorMsg = resultData.getString( Intent.EXTRA_TEXT );
                        showErrorMessage( errorMsg );
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses the "extra.PAYEE" and "extra.RULE_TYPE" keys, not the "com.dortevik.extra." prefix used
     * for the payee editor; request code 2.
     */
    public final void openRuleEditor (MibeRaCreateRuleActivity.RuleType ruleType) {
        Intent   intent    = new Intent( this, MibeRaCreateRuleActivity.class );
        intent.putExtra( "extra.PAYEE", payee );
        intent.putExtra( "extra.RULE_TYPE", ruleType );
        startActivityForResult( intent, 2 );
    }

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Code 1 returns without calling super, while code 2 and other codes reach
        // super.onActivityResult; both codes finish with 500 only when the child returned snackbar
        // text.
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
}
