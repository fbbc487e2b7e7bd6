package com.dortevik.app.loans.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import account.data.PaymentSchedule;
import account.data.ScheduledPayment;
import app.payments.parser.PaymentJsonParser;
import app.alias.ResourceProvider;
import app.api.request.DeleteLoanTransferTask;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;
import text.format.DateFormats;

import java.math.BigDecimal;
import java.text.DateFormat;
import app.util.StringUtils;

/**
 * Activity to perform the necessary actions to review loan transfers.
 */
public class LoansReviewActivity extends TemplateActivity {

    /**
     * Only loadContent formats with this instance, so one per activity is enough; java.text.DateFormat is
     * not thread-safe and should not be shared across threads.
     */
    public final DateFormat dateFormat = DateFormats.newMediumFormat();
    /**
     * Loan being reviewed.
     */
    public ScheduledPayment loan;
    /**
     * These are assigned in onStart, not loadContent. The click listeners built in loadContent read them only
     * when clicked, so they use whichever instance onStart created last.
     */
    public ResultDialog     seriesCancelDialog;
    public ResultDialog     nextInstanceCancelDialog;
    public ResultDialog     oneTimeCancelDialog;

    /**
     * @return Alias toolbar title.
     */
    @Override
    public String getToolbarTitle() {
        return ResourceProvider.instance.getText(
                R.string.alias_dashboard_screentitledetailloantransfer_txt);

    }

    @Override
    public void loadContent() {
        ResourceProvider resources = ResourceProvider.instance;
        // If the extra is missing, loan is null and the field reads below throw
        // NullPointerException. A percentage transfer shows its percentage instead of an amount,
        // and an amount of zero or less adds no amount row.
        loan = (ScheduledPayment) getIntent().getSerializableExtra("com.dortevik.extra.LOAN");

        // check if the transfer is percentage based
        if ((loan.payee != null)
                && loan.payee.type.equals(PaymentSchedule.PaymentType.percent_of_balance)
                && loan.maximumAmount != null) {

            // inform the user the transfer is percentage based via the amount
            addRawAmount(resources.getText(R.string.alias_loans_createtransfer_percentagedisplay_txt),
                    loan.maximumAmount);
        } else if ((loan.minimumAmount != null) && (loan.minimumAmount.compareTo(BigDecimal.ZERO) > 0)) {
            // if the transfer is not percentage based and the amount is >0 include the amount
            addRawAmount(resources.getText(R.string.alias_loans_createtransfer_amountdisplay_txt),
                    loan.minimumAmount);
        }

        // add the account information
        addTextValue(resources.getText(R.string.alias_loans_createtransfer_fromaccountdisplay_txt),
                PaymentJsonParser.describeAccountWithLabel(loan.account, loan.category));
        addTextValue(resources.getText(R.string.alias_loans_createtransfer_toaccountdisplay_txt),
                PaymentJsonParser.describeAccountWithLabel(loan.secondaryAccount, loan.label));

        // add the date information
        addTextValue(resources.getText(R.string.alias_loans_createtransfer_senddatedisplay_txt),
                dateFormat.format(loan.nextDate));

        // if the transfer is recurring include the schedule information
        if ((loan.schedule != null) && (loan.schedule.frequency != null)) {
            // A schedule whose frequency is null adds no row.
            addSchedule(loan.schedule);
        }

        // add the payment type
        if (loan.payee != null) {
            addTextValue(resources.getText(R.string.alias_loans_createtransfer_typedisplay_txt),
                    loan.payee.getName());
        }

        // if available inclued the note
        if (loan.note != null) {
            addTextValue(resources.getText(R.string.alias_loans_createtransfer_notedisplay_txt),
                    loan.note);
        }

        // if the transfer has a status add that information
        if (loan.statusText != null) {
            addTextValue(resources.getText(R.string.alias_loans_createtransfer_statusdisplay_txt),
                    loan.statusText);
        }

        // if the transfer can be edited allow the user to do so
        if (loan.editable) {

            // The edit result returns with request code 2 and is handled in onActivityResult.
            ActionButton.Builder button = new ActionButton.Builder();
            button.setType(ActionButton.ActionType.EDIT);
            button.clickListener =
                    view -> {
                        Analytics.getReporter()
                                .logLevel(2249);
                        // start the loans create screen passing the loan object for editing
                        startActivityForResult(LoansCreateActivity.createIntent(loan),
                                2);
                    };
            addActionButton(button.build());
        }

        // if the transfer can be canceled allow the user to do so
        if (loan.deleted && (loan.repeating == false
                || App.instance.getListener().settings.value.hasNextOccurrence()
                || App.instance.getListener().settings.value.isSeriesFrequency())) {
            // Cancel options appear only for a cancelable transfer that is either one-time or
            // allowed by settings to cancel an occurrence or the whole series.
            updateItemText(
                    resources.getText(R.string.alias_history_item_action_cancel_transfer_txt), 1);
            { // Action Buttons
                // Cancel
                ActionButton.Builder button = new ActionButton.Builder();
                button.setType(ActionButton.ActionType.DELETE);
                // This listener serves both the one-time button and the recurring occurrence
                // button. A recurring transfer opens the next-instance dialog, any other transfer
                // opens the one-time dialog.
                button.clickListener =
                        view -> {
                            if (loan.repeating) {

                                nextInstanceCancelDialog
                                        .showIfNotAdded(getSupportFragmentManager());
                            } else {

                                oneTimeCancelDialog
                                        .showIfNotAdded(getSupportFragmentManager());
                            }
                        };
                // A recurring transfer can get up to two delete buttons, one for each scope the
                // settings allow. If neither is allowed, none is added.
                if (loan.repeating) {
                    if (App.instance.getListener().settings.value.hasNextOccurrence()) {
                        button.setText(R.string
                                .alias_transfersscreen_usermsgtitlecancelrecurringtransfer_specificOccurencetxt);

                        addActionButton(button.build());
                    }
                    if (App.instance.getListener().settings.value.isSeriesFrequency()) {
                        // A fresh builder keeps the series button's text and listener apart from
                        // the occurrence button built above.
                        button = new ActionButton.Builder();
                        button.setType(ActionButton.ActionType.DELETE);
                        button.setText(R.string
                                .alias_transfersscreen_usermsgtitlecancelrecurringtransfer_allfuturetransfer_txt);
                        button.clickListener =
                                view -> {
                                    Analytics.getReporter()
                                            .logLevel(1166);
                                    seriesCancelDialog
                                            .showIfNotAdded(getSupportFragmentManager());
                                };
                        addActionButton(button.build());
                    }
                } else {
                    addActionButton(button.build());
                }
            }
        }

    }

    /**
     * The series dialog and the one-time dialog pass true; the next-instance dialog passes false.
     */
    public void requestCancel(boolean cancelSeries) {
        getCallManager().loadRequest(false, new DeleteLoanTransferTask(loan.id, cancelSeries), false);
    }

    // create the dialog listeners
    @Override
    public void onStart() {
        // The dialogs and their button observers are rebuilt on every start, so they are bound to
        // this activity again after a restart. Each dialog has a fixed tag, and showIfNotAdded
        // relies on it to avoid showing a duplicate.
        super.onStart();

        DialogConfig oneTimeConfig = new DialogConfig();
        oneTimeConfig.cancelable = true;
        // applies the message and button texts to the dialog configuration
        StringUtils.setDialogTexts(oneTimeConfig, R.string.alias_dashboard_usermsgtitlecanceltransfer_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);
        oneTimeCancelDialog = ResultDialog.create(getSupportFragmentManager(),
                "confirm_delete_one_time", oneTimeConfig);
        DialogConfig seriesConfig = new DialogConfig();
        seriesConfig.cancelable = true;
        StringUtils.setDialogTexts(seriesConfig,
                R.string.alias_io_form_cancel_entire_series_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);
        seriesCancelDialog = ResultDialog.create(getSupportFragmentManager(),
                "confirm_delete_series", seriesConfig);
        DialogConfig nextInstanceConfig = new DialogConfig();
        nextInstanceConfig.cancelable = true;
        StringUtils.setDialogTexts(nextInstanceConfig,
                R.string.alias_io_form_cancel_next_instance_dialog_message_txt,
                R.string.alias_global_usermsgbuttonconfirm_txt,
                R.string.alias_global_usermsgbuttoncancel_txt);
        nextInstanceCancelDialog = ResultDialog.create(getSupportFragmentManager(),
                "confirm_delete_next_instance", nextInstanceConfig);
        // Only ordinal 0 sends a request. Any other button just closes the dialog.
        oneTimeCancelDialog.observeButtons(this).subscribe(button -> {
            // first button (confirm)
            if (button.ordinal() == 0) {
                requestCancel(true);
            }
        });

        seriesCancelDialog.observeButtons(this).subscribe(button -> {
            // first button (confirm)
            if (button.ordinal() == 0) {
                requestCancel(true);
            }
        });

        nextInstanceCancelDialog.observeButtons(this).subscribe(button -> {
            // first button (confirm)
            if (button.ordinal() == 0) {
                requestCancel(false);
            }
        });
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        super.onResult(requestCode, resultCode, data);

        // Request code 4 is the only one handled here; other codes get only the super handling.
        switch (requestCode) {
            case 4:
                switch (resultCode) {
                    // request succeeded
                    case 200:
                        // On success the response extras are returned to the caller and this
                        // screen closes. On 201 the screen stays open so the error can be shown.
                        setResult(Activity.RESULT_OK, new Intent().putExtras(data));
                        finish();
                        break;

                    // request failed with a message
                    case 201:
                        String message = data.getString(Intent.EXTRA_TEXT);
                        showErrorMessage(message);
                        break;

                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the edit screen returns RESULT_OK, its data is passed on and this screen closes,
        // because loan still holds the values from before the edit. Any other result leaves this
        // screen open unchanged.
        switch (requestCode) {
            // the edit screen started from loadContent()
            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
