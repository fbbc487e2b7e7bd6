/*
 * Shows a scheduled payment, read from the launching intent, as label/value rows whose set depends
 * on whether it is a file, a batch or a single payment. It then adds one action button for each
 * known token in the payment's comma-separated action list. Approve sends its request at once,
 * deny and delete first open a reason dialog, and the edit buttons open a create screen. The
 * dialog's open flag, type and typed reason are kept in saved instance state, so the dialog can be
 * rebuilt after a pause or recreation. A success result from a request or from the edit screen
 * finishes this screen with result 500 and a snackbar text extra.
 */
package com.dortevik.app.fenberia.standard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dortevik.App;
import com.dortevik.app.fenberia.batch.activity.FenbeRiaCreateBatchPayment;
import com.dortevik.pioneer.R;

import androidx.appcompat.app.AlertDialog;

import app.util.StringUtils;
import app.alias.ResourceProvider;
import app.api.request.ApprovePaymentRequest;
import app.api.request.DeletePaymentRequest;
import app.api.request.DenyPaymentRequest;
import app.api.request.RetailBatchPaymentDetailsRequest;
import app.users.HistoryEntry;
import app.users.PayeeRecord;
import app.users.PaymentItem;
import app.users.ScheduledPayment;
import app.template.TemplateActivity;
import app.template.model.ActionButton;
import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;

/**
 * The standard edition version of the {@link FenbeRiaReviewPayment} screen
 */
public class FenbeRiaReviewPayment extends TemplateActivity {

    //region data members
    /** The row data format. */
    public final DateFormat dateFormat = DateFormats.newMediumFormat();
    /** The amount format. */
    public final NumberFormat numberFormat = MoneyFormats.newAmountFormat();
    /** True, after payees have been loaded. */
    public boolean payeesLoaded;
    /** The {@link ScheduledPayment} */
    public ScheduledPayment payment;
    /** The request reason dialog */
    public AlertDialog dialog;
    /** The reason given by the user to delete or reject a payment. */
    public String reason;
    /** Is this dialog showing.*/
    public boolean dialogShowing;
    /** The type of dialog (Deny or Delete) */
    public int dialogId;
    //endregion

    @Override
    public String getToolbarTitle() {
        // The title comes from a string resource and does not depend on the payment.
        return ResourceProvider.instance.getString(R.string.alias_dashboard_screentitleretailplus_reviewpayment_txt);
    }

    /**
     * Adds rows in a fixed order: amount, name, reference or count, account details, type, offset
     * account, originating ID, currency, date, schedule, memo, bank details, history, and then the
     * action buttons.
     */
    @Override
    public void loadContent() {

        // A missing or wrongly typed extra fails here or on the next line, because payment is read
        // straight away with no null check.
        payment = (ScheduledPayment) getIntent()
                .getSerializableExtra("com.dortevik.extra.PAYMENT");

        // payee is the same object as payment.payee, so the fields copied below change the payment
        // itself. The routing number row, the wire bank rows and the payment passed to the edit
        // screen all read them.
        final PayeeRecord payee = payment.payee;

        // Set the missing query data
        for ( final PayeeRecord payeeRecord : App.instance.getListener().fenbeRia.value.getPayees() ) {
            // Records are matched on account number with equals, and the break stops at the first
            // match. If no record matches, the payee keeps the fields it arrived with.
            if ( !payeeRecord.accountNumber.equals(payee.accountNumber) ) { continue; }
            payee.address = payeeRecord.address;
            payee.city = payeeRecord.city;
            payee.state = payeeRecord.state;
            payee.intermediateBank = payeeRecord.intermediateBank;
            payee.receivingBank = payeeRecord.receivingBank;
            payee.routingNumber = payeeRecord.routingNumber;
            break; // Escape early iteration
        }

        // These two flags decide which rows appear. A file payment shows its file name and batch
        // count and skips the originating ID and currency. A batch shows its group name. Only a
        // payment that is neither shows routing, account and method rows.
        final boolean isBatch = payment.hasBatch();
        final boolean isFile = payment.fileInfo;

        // Add total amount
        if( isBatch || isFile) {
            // Each label gets ": " appended so the amount can follow directly on the same line.
            final String totalCreditRowText = ResourceProvider.instance.getString(R.string.alias_retail_plus_confirm_batch_total_credit_amount_label_txt) + ": ";
            final String totalDebitRowText = ResourceProvider.instance.getString(R.string.alias_retail_plus_confirm_batch_total_debit_amount_label_txt) + ": ";
            final StringBuilder strBuf = StringUtils.newBuilder(totalCreditRowText);
            if (isFile) {
                strBuf.append(numberFormat.format(payment.totalCredits));
            } else {
                strBuf.append(numberFormat.format(payment.batch.creditAmount));
            }
            // A file reads totalCredits and totalDebits, while a batch reads
            // batch.creditAmount and batch.debitAmount. Both land in one value, as "<credit label>:
            // <credit>" then a newline and "<debit label>: <debit>".
            strBuf.append("\n").append(totalDebitRowText).append(numberFormat.format(isFile ? payment.totalDebits : payment.batch.debitAmount));
            addTextValue(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_amount_label_txt), strBuf.toString());
        }
        else {
            // Add the amount row
            final BigDecimal amount = new BigDecimal(String.valueOf(payment.amount));
            // Building the BigDecimal from String.valueOf uses the value's decimal text. If amount
            // is a double holding 0.1, this gives exactly 0.1, whereas new BigDecimal(0.1) would
            // keep the long binary expansion.
            addRawAmount(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_amount_label_txt), amount);
        }

        // A file takes precedence over a batch. A file shows its file name, a batch shows
        // batch.name, and any other payment shows payee.name under the payee label.
        addTextValue(isFile ? ResourceProvider.instance.getString(R.string.alias_retail_plus_create_payment_file_name_display_txt) : isBatch ? ResourceProvider.instance.getString(R.string.alias_retail_plus_create_payment_batch_group_display_txt) : ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_payee_label_txt), isFile ? payment.fileName : isBatch ? payment.batch.name : payment.payee.name);

        // Only files show a batch count; both batch and single payments show the payee's reference
        // ID here.
        addTextValue(isFile ? ResourceProvider.instance.getString(R.string.alias_retail_plus_create_payment_batch_count_display_txt) : ResourceProvider.instance.getString(R.string.alias_retail_plus_review_payment_reference_id_txt), isFile ? String.valueOf(payment.batchCount) : payment.payee.referenceId);

        // Add the payee account and payment method rows
        if (!isBatch && !isFile) {
            // Add the routing number row
            addTextValue(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_routing_number_txt), payee.routingNumber);

            // Add the account number row
            addTextValue(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_account_number_label_txt), payee.accountNumber);

            // Add the account type row
            addTextValue(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_account_type_txt), payee.accountType);

            // Add the payment method
            addTextValue(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_method_label_txt), payment.paymentOption.name);
        }
        // Add the line type row for ACH type
        if (payment.paymentOption.getOptionKey().equalsIgnoreCase("ACH") && !isFile) {
            // The option key is compared case-insensitively, so "ach" also matches. Any non-file
            // ACH payment, batch or single, gets the credit/debit type row from payment.credit.
            // The batch-type branch below is therefore reached only for batches whose option is
            // not ACH.
            addTextValue(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_type_label_txt),
                    payment.credit ? ResourceProvider.instance.getString(R.string.alias_retail_plus_create_payment_type_credit_txt) :
                            ResourceProvider.instance.getString(R.string.alias_retail_plus_create_payment_type_debit_txt));
        }
        // Add the line type row for Batch type
        else if (isBatch && !isFile) {
            // A non-ACH batch shows its batch.batchType text as the type.
            addTextValue(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_type_label_txt), payment.batch.batchType);
        }

        // Both label branches resolve to the same offset account string, so only the value varies.
        // It shows the unbalanced-from-account text when the achUnbalancedEnabled setting and
        // payment.unbalanced are both true, and payment.id otherwise.
        addTextValue(App.instance.getListener().fenbeRia.value.getSettings().achUnbalancedEnabled && payment.unbalanced ? ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_offset_account_label_txt) : ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_offset_account_label_txt), App.instance.getListener().fenbeRia.value.getSettings().achUnbalancedEnabled && payment.unbalanced ? ResourceProvider.instance.getString(R.string.alias_retail_plus_create_payment_unbalanced_from_account_txt) : payment.id);

        // Files have no originating ID row. For other payments the value comes from
        // originatingId.getId().value.
        if(!isFile)
            addTextValue(ResourceProvider.instance.getString(R.string.alias_retail_plus_create_payment_originating_id_display_txt), payment.originatingId.getId().value);

        // Add the currency row
        if (payment.currency != null && !isFile)
            addTextValue(ResourceProvider.instance.getString(R.string.alias_retail_plus_create_payment_currency_display_txt), payment.currency.getCurrencyCode() + " (" + payment.currency.getSymbol() + ")");
        // Add the effective date row
        addTextValue(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_effective_date_label_txt), dateFormat.format(
                payment.effectiveDate));

        // Add the line description row
        if(payment.recurring || payment.recurrence != null)
            addSchedule(payment.recurrence);

        // Add the memo row
        if(isFile)
            addTextValue(null, ResourceProvider.instance.getString(R.string.alias_retail_plus_create_payment_more_details_browser_display_txt));
        else
            addTextValue(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_memo_label_txt), payment.memo == null || payment.memo.equals("null") ? "" : payment.memo);

        // Get the bank details if the payment type is Wire
        if (payment.paymentOption.getOptionKey().equals("Wire") || payment.paymentOption.getOptionKey().equals("I_Wire")) {
            // Create a new row for the bank information
            addContentHeader(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_receiving_bank_label_txt), null);
            // Add the bank name and the routing number to the row
            final StringBuilder bankTitle = new StringBuilder();
            // The title lists the bank-name label and then the routing-number label. The value
            // below puts the name and then the routing number on separate lines, so each label
            // lines up with its value.
            StringUtils.appendText(ResourceProvider.instance, R.string.alias_fenberia_edit_payment_bank_name_txt, bankTitle, "\n");
            // receivingBank comes from the payee fields, which may have been refreshed from the
            // stored payee list by the copy loop at the top.
            addContentHistory(bankTitle.append(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_routing_number_txt)).toString(), null, payment.payee.receivingBank.name
                    + "\n" + payment.payee.receivingBank.routingNumber);

            // Check if the intermediate bank is present
            final String intermediateBank = payment.payee.intermediateBank.name;
            // The intermediate section is added only when its name is non-null and non-empty. The
            // intermediateBank object itself is dereferenced for any wire payment.
            if (intermediateBank != null && !intermediateBank.isEmpty()) {
                // Create a new row for the intermediate bank information
                addContentHeader(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_intermediate_bank_label_txt), null);
                // Add the bank name and the routing number to the row
                final StringBuilder intermediateTitle = new StringBuilder();
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_fenberia_edit_payment_bank_name_txt, intermediateTitle, "\n");
                addContentHistory(intermediateTitle.append(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_routing_number_txt)).toString(), null, payment.payee.intermediateBank.name + "\n" + payment.payee.intermediateBank.routingNumber);
            }
        }

        // An empty history adds neither the activity header nor any rows.
        if (!payment.history.isEmpty()) {
            addContentHeader(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_activity_label_txt), null);
            for (final HistoryEntry history : payment.history) {
                // Single or repeat details
                final String date = DateFormats.formatMedium(history.date);
                final String title, details;
                // Entries without a reason get three label/value lines: name, status and updated
                // date. With a reason, a fourth pair is added. For example, name "J", status
                // "Denied", date "Jan 2, 2020" and reason "Dup" give the value "J\nDenied\nJan 2,
                // 2020\nDup".
                if(history.reason == null) {
                    final StringBuilder titleBuilder = new StringBuilder();
                    StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_audit_name_label_txt, titleBuilder, "\n");
                    StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_audit_status_label_txt, titleBuilder, "\n");
                    title = titleBuilder.append(ResourceProvider.instance.getString(R.string.alias_retail_plus_audit_updateddate_label_txt)).toString();
                    details = new StringBuilder().append(history.name).append("\n").append(history.status).append("\n").append(date).toString();
                }
                else {
                    final StringBuilder titleBuilder = new StringBuilder();
                    StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_audit_name_label_txt, titleBuilder, "\n");
                    StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_audit_status_label_txt, titleBuilder, "\n");
                    StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_audit_updateddate_label_txt, titleBuilder, "\n");
                    title = titleBuilder.append(ResourceProvider.instance.getString(R.string.alias_retail_plus_audit_reason_label_txt)).toString();
                    final StringBuilder detailsBuilder = new StringBuilder();
                    detailsBuilder.append(history.name);
                    detailsBuilder.append("\n");
                    // This appends the status, a newline, the date and a newline, so the reason
                    // that follows lands on the fourth line, under the reason label.
                    StringUtils.appendAll(detailsBuilder, history.status, "\n", date, "\n");
                    detailsBuilder.append(history.reason);
                    details = detailsBuilder.toString();
                }
                // Collect the details
                addContentHistory(title, null, details);
                // Each entry is followed by a separator, including the last one.
                addSeparator();
            }
        }

        // Add action buttons
        final String[] actions = payment.actions.split("\\s*,\\s*");
        // The split regex also strips whitespace around commas, so "APPROVE , DENY" gives
        // "APPROVE" and "DENY". Matching in the switch is exact and case-sensitive. An empty
        // actions string yields one empty token, which falls to default, so no buttons are added.
        for(final String action : actions) {
            final ActionButton.Builder buttonBuilder;
            switch(action) {
                case "APPROVE":
                    buttonBuilder = new ActionButton.Builder();
                    buttonBuilder.setType(ActionButton.ActionType.CONFIRM);
                    buttonBuilder.setText(R.string.alias_global_approve_button_label_txt);
                    buttonBuilder.setBackgroundColor(R.string.alias_global_approve_button_background_color_txt);
                    buttonBuilder.setTextColor(R.string.alias_global_approve_button_label_color_txt);
                    buttonBuilder.clickListener = v -> {
                        // Approve logs an analytics event and sends its request immediately, with
                        // no confirmation or reason dialog.
                        Analytics.getReporter().logLevel(1870);
                        getCallManager().loadRequest(false, new ApprovePaymentRequest(payment), false);
                    };
                    break;
                case "DENY":
                    buttonBuilder = new ActionButton.Builder();
                    buttonBuilder.setType(ActionButton.ActionType.DELETE);
                    buttonBuilder.setText(R.string.alias_global_deny_button_label_txt);
                    buttonBuilder.setBackgroundColor(R.string.alias_global_deny_button_background_color_txt);
                    buttonBuilder.setTextColor(R.string.alias_global_deny_button_label_color_txt);
                    buttonBuilder.clickListener = v -> {
                        // dialogId is stored on the field as well as passed along, so
                        // onSaveInstanceState and onResume can rebuild the same kind of dialog
                        // later.
                        this.dialogId = 1;
                        showReasonDialog(1);
                    };
                    break;
                case "DELETE":
                // Both delete tokens produce the same delete button and open the reason dialog
                // with type 2.
                case "delete_schedule":
                    buttonBuilder = new ActionButton.Builder();
                    buttonBuilder.setType(ActionButton.ActionType.DELETE);
                    buttonBuilder.setText(R.string.alias_global_delete_button_label_txt);
                    buttonBuilder.setBackgroundColor(R.string.alias_global_delete_button_background_color_txt);
                    buttonBuilder.setTextColor(R.string.alias_global_delete_button_label_color_txt);
                    buttonBuilder.clickListener = v -> {
                        this.dialogId = 2;
                        showReasonDialog(2);
                    };
                    break;

                // RESUBMIT and update_schedule open the same edit screen, and only update_schedule
                // logs an analytics event first.
                case "RESUBMIT":
                    buttonBuilder = new ActionButton.Builder();
                    buttonBuilder.setType(ActionButton.ActionType.EDIT);
                    buttonBuilder.setText(R.string.alias_global_edit_button_label_txt);
                    buttonBuilder.setBackgroundColor(R.string.alias_global_edit_button_background_color_txt);
                    buttonBuilder.setTextColor(R.string.alias_global_edit_button_label_color_txt);
                    buttonBuilder.clickListener = v -> startEditPayment();
                    break;
                case "update_schedule":
                    buttonBuilder = new ActionButton.Builder();
                    buttonBuilder.setType(ActionButton.ActionType.EDIT);
                    buttonBuilder.setText(R.string.alias_global_edit_button_label_txt);
                    buttonBuilder.setBackgroundColor(R.string.alias_global_edit_button_background_color_txt);
                    buttonBuilder.setTextColor(R.string.alias_global_edit_button_label_color_txt);
                    buttonBuilder.clickListener = v -> {
                        Analytics.getReporter().logLevel(1873);
                        startEditPayment();
                    };
                    break;
                default:
                    // Unknown tokens skip addActionButton, because no builder was created for
                    // them.
                    continue;
            }
            // Buttons are added in token order, and a repeated token adds a repeated button.
            addActionButton(buttonBuilder.build());
        }
    }

    /**
     * Shows the payees set for the scheduled batch payment.
     */
    public final void showPayees() {

        // Add the batch group details
        addContentHeader(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_payees_label_txt), null);

        // Collect the details
        final StringBuilder builder = new StringBuilder();
        // The title stacks six labels: payee name, amount, payment type, reference ID, routing
        // number and account number.
        StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_review_payment_payee_name_txt, builder, "\n");
        StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_create_payment_amount_display_txt, builder, "\n");
        StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_review_payment_payment_type_txt, builder, "\n");
        StringUtils.appendText(ResourceProvider.instance, R.string.alias_retail_plus_review_payment_reference_id_txt, builder, "\n");
        StringUtils.appendText(ResourceProvider.instance, R.string.alias_fenberia_edit_payment_routing_number_txt, builder, "\n");
        final String title = builder.append(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_account_number_label_txt)).toString();
        // Payees are listed only for batch payments. batch.payees must be non-null by now, which
        // onResume ensures by requesting the batch details when they are missing.
        if(payment.hasBatch()) {
            for (final PaymentItem item : payment.batch.payees) {
                // Value lines follow the title's order: name, formatted amount, account type,
                // reference ID, routing number and account number.
                addContentHistory(title, null, item.name + "\n" + numberFormat.format(item.amount) + "\n" + item.accountType + "\n" + item.referenceId + "\n" + item.routingNumber + "\n" + item.accountNumber);
                addSeparator();
            }
        }
        // Every call adds another header and set of rows. This flag lets onResume skip a second
        // call and avoid duplicating them. It is set even when no batch rows were added.
        payeesLoaded = true;
    }

    /**
     * Show reason Dialog
     * @param dialogId (1 = deny, 2 = delete)
     */
    public final void showReasonDialog(final int dialogId) {
        // The flag is set before the dialog exists. onPause dismisses the dialog without clearing
        // the flag, so onResume and a restored state both rebuild it.
        dialogShowing = true;

        // Create the dialog
        final AlertDialog.Builder builder =
                new AlertDialog.Builder(this);

        // Add the title
        builder.setMessage(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_reason_dialog_txt));

        // Add the buttons and their listeners
        builder.setPositiveButton(
                ResourceProvider.instance.getString(R.string.alias_global_usermsgbuttonacknowledge_txt),
                null);
        // The cancel-labelled button clears the reason so a reopened dialog starts empty. A dialog
        // the user closed is not shown again when the screen comes back.
        builder.setNegativeButton(
                ResourceProvider.instance.getString(R.string.alias_global_usermsgbuttoncancel_txt),
                (d, w) -> { reason = ""; dialogShowing = false; });

        // Reason text to empty string
        builder.setOnCancelListener(d -> { reason = ""; dialogShowing = false; });

        // Get the dialog and inflate the layout with the view
        final AlertDialog dialog = builder.create();
        // The layout is inflated through the dialog's inflater and must contain the reason_input
        // field looked up below.
        final View view = dialog.getLayoutInflater().inflate(R.layout.request_reason_dialog, null);
        dialog.setView(view);

        // Grab the input
        final EditText input = view.findViewById(R.id.reason_input);
        input.setHint(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_reason_hint_txt));
        // After recreation this refills the field with the restored reason. A null reason shows as
        // empty text, because EditText treats null as "".
        input.setText(reason); // Hydrate on state change

        // Keep track of to the data entered
        input.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable s) {
                // Clears the "reason required" error as soon as the user edits the text again.
                input.setError(null);
            }

            public void beforeTextChanged(final CharSequence s,
                                          final int start,
                                          final int count,
                                          final int after) { /* Do Nothing*/ }

            public void onTextChanged(final CharSequence s,
                                      final int start,
                                      final int before,
                                      final int count) {
                // Every keystroke is mirrored into reason, so onSaveInstanceState can keep partly
                // typed text across recreation.
                reason = s.toString();
            }
        });

        // Show the dialog
        this.dialog = dialog;
        // getButton returns the positive button only after show(), so its listener is attached
        // afterward. A listener set there replaces the default close-on-click, which lets an empty
        // deny reason keep the dialog open.
        dialog.show();

        // Handle the button click
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener( v -> {

            // Check for valid input
            reason = input.getText().toString();

            // Handle the dialog types
            switch(dialogId) {
                // Deny needs a non-empty reason. There is no trim, so a reason of only spaces
                // passes this check.
                case 1: { // DENY
                    if(reason == null || reason.equals("")) {
                        input.setError(ResourceProvider.instance.getString(R.string.alias_fenberia_edit_payment_reason_error_txt));
                        return;
                    }
                    hideSoftKeyboard(dialog);
                    Analytics.getReporter().logLevel(1871);
                    getCallManager().loadRequest(false, new DenyPaymentRequest(payment, reason), false);
                    break;
                }
                // Delete accepts an empty reason. The recurring and one-time branches send the
                // same request and differ only in the analytics event logged.
                case 2: { // DELETE
                    hideSoftKeyboard(dialog);
                    if(payment.recurring) {
                        Analytics.getReporter().logLevel(2138);
                        getCallManager().loadRequest(false, new DeletePaymentRequest(payment, reason), false);
                    }else {
                        Analytics.getReporter().logLevel(1872);
                        getCallManager().loadRequest(false, new DeletePaymentRequest(payment, reason), false);
                    }
                    break;
                }
                // An unknown dialog type returns without dismissing, leaving the dialog and
                // dialogShowing as they are.
                default: // Unknown dialog type
                    return;
            }

            // Close the dialog since input is valid
            dialogShowing = false;
            // The dialog is dismissed only after a deny or delete request has been sent.
            dialog.dismiss();
        });
    }

    /**
     * payment must already be set here, either by loadContent or by onRestoreInstanceState.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Load the batch group
        if (payment.hasBatch()) {
            // If a batch has no payee list yet, the details are requested, and the batch-details
            // branch of onResult shows them. If the list is present but not yet shown, it is shown
            // directly.
            if (payment.batch != null && payment.batch.payees == null)
                getCallManager().loadRequest(false, new RetailBatchPaymentDetailsRequest(payment), false);
            else if (!payeesLoaded)
                showPayees();
        }

        // Show the reason dialog
        if ( dialogShowing ) { showReasonDialog(dialogId); }
    }

    /**
     * The super call runs first, and then request code 26 and request codes 11 to 13 are handled
     * here. Other codes are left to the super call.
     */
    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle data) {
        super.onResult(requestCode, resultCode, data);
        switch(requestCode) {
        case 26: {// Batch details
            if (resultCode == 200) {
                // This local payment shadows the field. Only its batch.payees are copied onto the
                // current payment, and the current payment's other fields are left unchanged.
                final ScheduledPayment payment = (ScheduledPayment) data.getSerializable("com.dortevik.intent.extra.PAYMENT");
                this.payment.batch.payees = payment.batch.payees;
                showPayees();
            }
            else if(resultCode == 201) {
                // Result code 201 only shows the returned message and leaves the screen open.
                showSnackbarMessage(data.getString(Intent.EXTRA_TEXT)).show();
            }
            break;
        }
        case 11:
        case 12:
        case 13: {
            switch(resultCode) {
                // On success the stored fenbeRia data is marked stale, and the screen finishes
                // with result 500. The returned text is passed on as the snackbar extra.
                case 200:
                    // Update payment activity and snackbar message
                    App.instance.getListener().fenbeRia.stale = true;
                    final Intent intent = new Intent();
                    intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getString(Intent.EXTRA_TEXT));
                    setResult(500, intent);
                    finish();
                    break;
                // Result 201 keeps the screen open and only shows the returned text.
                case 201:
                    showSnackbarMessage(data.getString(Intent.EXTRA_TEXT)).show();
                    break;

                default: // Unknown result code
                    break;
            }
            break;
        }
        default: // Unhandled TemplateActivity calls
            break;

        }
    }

    /**
     * Start the edit activity passing in the scheduled payment.
     */
    public final void startEditPayment() {
        // A batch payment opens the batch create screen, and any other payment opens the single
        // payment create screen.
        Intent intent;
        if (payment.hasBatch())
            intent = new Intent(this, FenbeRiaCreateBatchPayment.class);
        else
            intent = new Intent(this, FenbeRiaCreatePayment.class);
        // The resubmit flag and the payment, including its refreshed payee fields, go to the edit
        // screen. Request code 1 is what onActivityResult checks for when it returns.
        intent.putExtra("com.dortevik.extra.IS_RESUBMIT", true);
        intent.putExtra("com.dortevik.extra.PAYMENT", payment);
        startActivityForResult(intent, 1);
    }

    /**
     * Hides the soft keyboard for the passed in alert dialog.
     *
     * @param dialog the passed in {@link AlertDialog}.
     */
    public void hideSoftKeyboard(
            final AlertDialog dialog) {
        // If the dialog has no focused view, nothing is hidden.
        final View view = dialog.getCurrentFocus();
        if (view != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case 1: // Return from FenbeRiaCreatePayment or FenbeRiaCreateBatchPayment
                // Only result code 2 closes this screen. It passes the edit screen's RESULT_TEXT
                // on as the snackbar text with result 500, the same hand-off as a successful
                // request. data must be non-null in that case.
                if (resultCode == 2) {
                    final Intent intent = new Intent();
                    intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                    setResult(500, intent);
                    finish();
                }
                break;
            default: {
                // Request codes other than 1 go to the superclass unchanged.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is dismissed but the reference and dialogShowing are kept, so onResume builds
        // a fresh dialog for the same type.
        if( dialog != null ) { dialog.dismiss(); }
    }

    @Override
    public void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);
        // The keys read here match those written in onSaveInstanceState. A reason saved as null is
        // restored as null.
        payment = (ScheduledPayment) state.getSerializable("com.dortevik.extra.PAYMENT");
        dialogShowing = state.getBoolean("com.dortevik.extra.DIALOG_SHOWING");
        dialogId = state.getInt("com.dortevik.extra.DIALOG_ID");
        reason = state.getString("com.dortevik.extra.DIALOG_REASON");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved payment includes any fetched batch payees and copied payee fields, so a
        // restored screen shows the same data without refetching it.
        outState.putSerializable("com.dortevik.extra.PAYMENT", payment);
        outState.putBoolean("com.dortevik.extra.DIALOG_SHOWING", dialogShowing);
        outState.putInt("com.dortevik.extra.DIALOG_ID", dialogId);
        outState.putString("com.dortevik.extra.DIALOG_REASON", reason);
    }
}
