/*
 * Builds a form for creating or resubmitting a payment against an ACH batch, then hands the filled
 * ScheduledPayment to FenbeRiaSubmitBatchPayment. buildRows lays out the rows and their
 * validators. On a fresh start onCreate requests calendar bounds, and onResult stores them in
 * calendarInfo, which the date picker needs before it will open. onRowsReady fills the spinners;
 * for a resubmit it prefills rows from the payment taken from the intent, and for a new payment it
 * wires the batch row to FenbeRiaSelectBatch. Batch picks and edits come back through
 * onActivityResult, and savePaymentState copies row values into payment both before submitting and
 * when instance state is saved.
 */
package com.dortevik.app.fenberia.batch.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.util.StringUtils;
import app.alias.ResourceProvider;
import app.api.request.RetailCalendarInfoRequest;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import bank.payments.network.DateBounds;
import bank.payments.network.DateRangeConfig;
import app.users.Batch;
import app.users.OriginatingId;
import app.users.PaymentStore;
import app.users.ScheduledPayment;
import app.fenberia.spinner.holder.OriginatingIdChoiceFactory;
import app.calendar.ui.CalendarDialogFragment;
import app.core.widgets.dropdown.ComponentConfig;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.TextEntryWidget;
import ui.form.widget.ReadOnlyWidget;
import app.ui.recurrence.RecurrenceFragment;
import io.form.validation.BaseValidator;
import io.form.validation.RecurringCountValidator;
import app.res.Analytics;
import text.format.MoneyFormats;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Activity to create a payment for an ACH batch
 */
public class FenbeRiaCreateBatchPayment extends CalroNexActivity {

    /**
     * Either read from the intent on resubmit or created empty; savePaymentState writes the row
     * values into this object, and this object is what gets passed to the submit screen and saved
     * with instance state.
     */
    public ScheduledPayment payment;
    /**
     * Taken from the intent extra; it switches the screen title, how the batch row behaves, which
     * recurrence options are offered and which result code is returned after a submit.
     */
    public boolean isResubmit;
    /**
     * Bounds for the date picker; saved and restored with instance state so a recreated screen
     * does not need to request them again.
     */
    public DateBounds calendarInfo;

    /**
     * Used for the credit and debit totals shown in the amount row.
     */
    public final NumberFormat amountFormat = MoneyFormats.newAmountFormat();
    public ReadOnlyWidget<Batch> batchField;
    public SpinnerComponent<OriginatingId> originatingIdSpinner;
    public RecurrenceFragment recurrence;
    public ReadOnlyWidget paymentMethodField;
    public TextEntryWidget memoField;
    /**
     * Read once when the activity object is built; settings, the default payment option and the
     * originating-ID groups all come from it.
     */
    public PaymentStore session = App.instance.getListener().fenbeRia.value;
    /**
     * Fixed when the object is built; when it is false the recurrence row is never added, so every
     * use of recurrence below is guarded by this flag.
     */
    public boolean isRecurringEnabled = session.getSettings().recurringAchEnabled;
    /**
     * Kept in step with the account spinner by the subscription in buildRows; savePaymentState
     * copies the account number and nickname only when this is non-null.
     */
    public Transaction selectedAccount;
    public SpinnerComponent<Transaction> accountSpinner;
    /**
     * Holds only the transactions marked isDraft; it is filled in buildRows and handed to the
     * spinner in onRowsReady.
     */
    public List<Transaction> accounts;
    public DateComponent paymentDateField;
    public ReadOnlyWidget amountField;

    @Override
    public void buildRows() {
        // The flag is read first because both the screen title and the source of payment depend on
        // it.
        isResubmit = getIntent().getBooleanExtra("com.dortevik.extra.IS_RESUBMIT", false);
        payment = isResubmit ? (ScheduledPayment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT") : new ScheduledPayment();

        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        Analytics.setupActionBar(this, isResubmit ? ResourceProvider.instance.getText(R.string.alias_dashboard_screentitleretailplus_editpayment_txt) :
            ResourceProvider.instance.getText(R.string.alias_dashboard_screentitleretailplus_createpayment_txt), false);

        setContentView(R.layout.retail_plus_create_batch_payment);

        // Registers the container that the add*Row helpers below place their rows in.
        setRowContainer((ViewGroup) findViewById(R.id.root));

        batchField = addEntryRow(ResourceProvider.instance.getText(R.string
                .alias_retail_plus_create_payment_batch_group_display_txt), "batch_non_edit", RowType.BLANK);

        // Fails only when the batch payload is null; it records state 1 so that showError puts the
        // required-field text on the batch row.
        batchField.validators.add(new BaseValidator() {

            // 1: no batch selected, 2: invalid amount
            private int state;

            @Override
            public boolean isInvalid(Object value) {

                Batch f = (Batch) value;

                boolean error = false;
                if (f == null) {
                    state = 1;
                    error = true;

                }
                return error;
            }

            @Override
            public void showError(View inputLayout) {

                TextView tv = (TextView) inputLayout;
                if (state == 1) {
                    batchField.setErrorText(ResourceProvider.instance.getText(R.string.alias_io_form_required_field_error_message_txt));
                } else if (state == 2) {
                    showMessageSnackbar(ResourceProvider.instance.getText(R.string.alias_io_form_amount_error_message_txt));
                }
            }
        });

        // Only transactions flagged isDraft can be the source account; if none are flagged, the
        // spinner gets an empty list.
        accounts = new ArrayList<>();
        List<Transaction> fullAccounts = App.instance.getListener()
                .getItemsByType(TransactionType.ALL);

        for (Transaction t : fullAccounts) {
            if (t.isDraft) {
                accounts.add(t);
            }
        }

        accountSpinner = addFromAccountSpinner(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_from_account_display_txt), "offset_account", ComponentConfig.ItemListener.PRIMARY, ResourceProvider.instance.getText(R.string.alias_scheduletransfer_fromaccountaccessory_txt));
        // Lets savePaymentState read the chosen account without asking the spinner.
        accountSpinner.getSelectionObservable().subscribe(selection -> selectedAccount = selection);

        paymentMethodField = addEntryRow(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_method_display_txt), "payment_method_non_edit", RowType.BLANK);
        // Shows the name of the session's default payment option; this row is display-only.
        paymentMethodField.setText(this.session.getDefaultPaymentOption().name);

        paymentDateField = addDateRow(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_date_display_txt), "payment_date");

        paymentDateField.addClickListener(v -> {

            // calendarInfo is set only by a 200 reply to request 16 in onResult, or by restored
            // state. This listener does nothing while it is null.
            if (calendarInfo == null)
                return;
            Date minDate = calendarInfo.getStartDate();
            Date maxDate = calendarInfo.getEndDate();
            Date startDate = calendarInfo.getModifiedDate();
            Date endDate = calendarInfo.minDate;
            // Both same-day flags are read from the session on each tap rather than once when the
            // rows are built.
            boolean allowPast = App.instance.getListener().fenbeRia.value.getSettings().isSameDayAchDebitEnabled();
            boolean allowFuture = App.instance.getListener().fenbeRia.value.getSettings().isSameDayAchCreditEnabled();
            // The enabled and visible flags and the keys from the bounds are passed through to the
            // dialog config unchanged.
            DateRangeConfig rangeConfig = new DateRangeConfig();
            rangeConfig.endSet = calendarInfo.enabled;
            rangeConfig.startSet = calendarInfo.visible;
            rangeConfig.tags = calendarInfo.keys;


            // maxDate becomes the later of getEndDate() and minDate. If both are equal, it takes
            // minDate.
            if (!maxDate.after(endDate))
                maxDate = endDate;

            // Without past or future dates allowed, the earliest selectable date is the default one
            if (!allowPast && !allowFuture) {
                // Example: with both flags off, getStartDate() is dropped and the dialog cannot
                // show anything earlier than the default date chosen just above.
                minDate = maxDate;
            }

            Date lastDay = calendarInfo.firstDate;
            // startDate becomes the earlier of getModifiedDate() and firstDate. It is then passed
            // as the dialog's max date, not its start date.
            if (!startDate.before(lastDay))
                startDate = lastDay;

            // The dialog opens on the date already picked, or on maxDate when no date has been
            // picked yet.
            rangeConfig.setStartDate(paymentDateField.getPayload() != null ? paymentDateField.getPayload() : maxDate);
            rangeConfig.setMinDate(minDate);
            rangeConfig.setMaxDate(startDate);

            CalendarDialogFragment cal = new CalendarDialogFragment();

            cal.setArguments(rangeConfig.toBundle());
            // When a date is picked, the date row is updated and, with recurrence enabled, the
            // recurrence end date cannot fall before the new payment date.
            cal.dateSelectedListener = date -> {
                Calendar calendar = Calendar.getInstance();

                if (paymentDateField.getPayload() != null)
                    calendar.setTime(paymentDateField.getPayload());

                calendar.setTime(date);
                paymentDateField.setDate(calendar.getTime());

                if (isRecurringEnabled) {
                    recurrence.setMinEndDate(date);
                }
            };

            cal.show(getSupportFragmentManager(), CalendarDialogFragment.TAG);
        });

        // Added only when recurring payments are enabled, so recurrence stays null otherwise.
        if (isRecurringEnabled) {
            recurrence = addRecurrenceRow("recurrence");
        }

        // The selection of this spinner is tied to payment.originatingId in onRowsReady.
        originatingIdSpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_originating_id_display_txt), "originating_id", new OriginatingIdChoiceFactory(), RowType.SPINNER_GENERIC);

        // The row is created with the method text and then relabelled as the amount row; its text
        // is replaced with the batch totals once a batch is set.
        amountField = addEntryRow(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_method_display_txt), "payment_amount", RowType.BLANK);
        amountField.setLabel(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_amount_display_txt));
        amountField.setText(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_date_accesory_txt));


        memoField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_retail_plus_create_payment_note_display_txt), "memo", RowType.NOTE);
        // The counter limit of 80 matches the length check in the validator below, so the visible
        // counter and the check agree.
        memoField.setCounterEnabled(true);
        memoField.setCounterMaxLength(80);

        // Flags a memo longer than 80 characters; a null memo passes.
        memoField.validators.add(new BaseValidator() {

            @Override
            public boolean isInvalid(Object value) {

                String f = (String) value;

                boolean error = false;
                if (f != null && f.length() > 80) {
                    error = true;
                }
                return error;
            }

            @Override
            public void showError(View inputLayout) {

                ((TextInputLayout) inputLayout).setError("");
            }
        });

    }

    /**
     * Requests the calendar info that bounds the payment date
     */
    public void openPaymentDetails() {
        // The reply is handled in onResult, which stores the calendar bounds.
        RetailCalendarInfoRequest paymentRequest = new RetailCalendarInfoRequest();
        getCallManager().loadRequest(false, paymentRequest, false);
    }

    /**
     * Copies the row values into payment. Batch and memo are always overwritten, while the
     * account, date and recurrence fields keep their earlier values when their row is empty or
     * disabled. Called before the submit screen opens and from onSaveInstanceState.
     */
    public final void savePaymentState() {
        payment.batch = batchField.getPayload();
        if (selectedAccount != null) {
            payment.accountNumber = selectedAccount.accountNumber;
            // The account nickname is stored in payment.id.
            payment.id = selectedAccount.nickname;
        }
        if (paymentDateField.getPayload() != null)
            payment.effectiveDate = paymentDateField.getPayload();

        if (isRecurringEnabled)
            payment.setSchedule(recurrence.getValue());

        payment.memo = memoField.getValue();
    }

    @Override
    public void bindDoneButton(MaterialButton btn) {

        Analytics.stylePositiveButton(btn, ResourceProvider.instance.getText(R.string
                .alias_global_nextbutton_txt));

        btn.setOnClickListener((View v) -> {

            Analytics.getReporter().logLevel(1911);

            // The submit step goes ahead only when this returns true; the rows are copied into
            // payment first, then the submit screen opens as request 3.
            if (scrollToFirstInvalid()) {
                savePaymentState();

                Intent intent = new Intent(FenbeRiaCreateBatchPayment.this, FenbeRiaSubmitBatchPayment.class);

                intent.putExtra("com.dortevik.extra.PAYMENT", payment);
                // The flag is passed on so the submit screen gets the same resubmit context.
                intent.putExtra("com.dortevik.extra.IS_RESUBMIT", isResubmit);
                startActivityForResult(intent, 3);
            }
        });
    }

    @Override
    public void onActivityResult(int req, int result, final Intent intent) {
        // RESULT_OK is the only result treated as success for requests 1 and 2.
        boolean success = (result == Activity.RESULT_OK);
        // Request codes: 1 is the batch picked via FenbeRiaSelectBatch, 2 is the batch edited in
        // FenbeRiaConfirmBatch, 3 is FenbeRiaSubmitBatchPayment finishing.
        switch (req) {
            case 1:
                if (success) {
                    // Request 1 returns the chosen batch and its prenote flag. The batch becomes
                    // the row payload through the row's arguments bundle before validate runs, so
                    // the required-field check sees it.
                    Batch batch = (Batch) intent
                            .getSerializableExtra("com.dortevik.extra.BATCH");
                    payment.prenote = intent.getBooleanExtra("com.dortevik.extra.PRENOTE", false);

                    batchField.setText(batch.name);

                    batchField.getArguments().putSerializable("payload", batch);
                    batchField.validate();
                    batchField.setText(batch.name);
                    // Example: the totals show as two lines, the credit label with the formatted
                    // creditAmount, then the debit label with the formatted debitAmount.
                    String amount = String.format("%s: %s\n%s: %s", ResourceProvider.instance
                                    .getText(R.string
                                            .alias_retail_plus_confirm_batch_total_credit_amount_label_txt),
                            amountFormat.format(batch.creditAmount), ResourceProvider.instance
                                    .getText(R.string
                                            .alias_retail_plus_confirm_batch_total_debit_amount_label_txt),
                            amountFormat.format(batch.debitAmount));

                    amountField.setText(amount);

                    // Once a batch exists, tapping the amount row reopens it in
                    // FenbeRiaConfirmBatch in edit mode. The answer comes back as request 2.
                    amountField.root.setOnClickListener(v -> {

                        Intent activityIntent = new Intent(FenbeRiaCreateBatchPayment.this, FenbeRiaConfirmBatch.class);
                        activityIntent.putExtra("com.dortevik.extra.BATCH", batchField.getPayload());
                        activityIntent.putExtra("com.dortevik.extra.EDIT_MODE", true);
                        activityIntent.putExtra("com.dortevik.extra.PRENOTE", payment.prenote);
                        startActivityForResult(activityIntent, 2);
                    });

                    // The amount row gets the primary cell background once it can be tapped.
                    StringUtils.applyBackgroundColor(ResourceProvider.instance,
                            R.string.alias_global_primarycellbackgroundcolor_txt, amountField);
                }

                break;
            case 2:
                if (success) {
                    // Request 2 returns the edited batch and prenote flag; the payload and totals
                    // are refreshed, and the click listener set after request 1 stays in place.
                    Batch batch = (Batch) intent
                            .getSerializableExtra("com.dortevik.extra.BATCH");
                    payment.prenote = intent.getBooleanExtra("com.dortevik.extra.PRENOTE", false);

                    batchField.validate();
                    batchField.setText(batch.name);

                    batchField.getArguments().putSerializable("payload", batch);
                    batchField.setText(batch.name);
                    String amount = String.format("%s: %s\n%s: %s", ResourceProvider.instance
                                    .getText(R.string
                                            .alias_retail_plus_confirm_batch_total_credit_amount_label_txt),
                            amountFormat.format(batch.creditAmount), ResourceProvider.instance
                                    .getText(R.string
                                            .alias_retail_plus_confirm_batch_total_debit_amount_label_txt),
                            amountFormat.format(batch.debitAmount));

                    amountField.setText(amount);
                }
                break;
            case 3:
                // Only a successful submit closes this screen; any other result leaves the form as
                // it was.
                if (result == Activity.RESULT_OK) {

                    // New payments return code 500 with the result text under SNACKBAR_TEXT;
                    // resubmits return code 2 with it under RESULT_TEXT.
                    if (!isResubmit) {
                        Intent i = new Intent();
                        i.putExtra("com.dortevik.extra.SNACKBAR_TEXT", intent.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                        setResult(500, i);
                    } else {
                        Intent i = new Intent();
                        i.putExtra("com.dortevik.extra.RESULT_TEXT", intent.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                        setResult(2, i);
                    }
                    finish();
                }
                break;
            default:
                super.onActivityResult(req, result, intent);
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The saved payment replaces the one from the intent, so edits made before the screen was
        // recreated are kept.
        calendarInfo = (DateBounds) savedInstanceState.getSerializable("com.dortevik.extra.CALENDAR_INFO");
        payment = (ScheduledPayment) savedInstanceState.getSerializable("com.dortevik.extra.PAYMENT");

        // When the batch row already holds a payload, the tap-to-edit listener, background and
        // totals are set again, because click listeners are not part of saved view state.
        if (batchField.getPayload() != null) {
            amountField.root.setOnClickListener(v -> {

                Intent activityIntent = new Intent(FenbeRiaCreateBatchPayment.this, FenbeRiaConfirmBatch.class);
                activityIntent.putExtra("com.dortevik.extra.BATCH", batchField.getPayload());
                activityIntent.putExtra("com.dortevik.extra.EDIT_MODE", true);
                activityIntent.putExtra("com.dortevik.extra.PRENOTE", payment.prenote);
                activityIntent.putExtra("com.dortevik.extra.IS_RESUBMIT", isResubmit);
                startActivityForResult(activityIntent, 2);
            });

            StringUtils.applyBackgroundColor(ResourceProvider.instance,
                    R.string.alias_global_primarycellbackgroundcolor_txt, amountField);

            if (batchField.getPayload() != null) {
                String totalsText = String.format("%s: %s\n%s: %s", ResourceProvider.instance
                                .getText(R.string
                                        .alias_retail_plus_confirm_batch_total_credit_amount_label_txt),
                        amountFormat.format(batchField.getPayload().creditAmount), ResourceProvider.instance
                                .getText(R.string
                                        .alias_retail_plus_confirm_batch_total_debit_amount_label_txt),
                        amountFormat.format(batchField.getPayload().debitAmount));

                amountField.setText(totalsText);
            }
        }
    }

    @Override
    public void onRowsReady(boolean restoreState) {
        // The draft accounts gathered in buildRows are set here, once the rows exist.
        accountSpinner.setItems(accounts);

        if (isRecurringEnabled) {
            // Resubmits get the frequencies from optionsFor(payment) and a RecurringCountValidator
            // built with 1; new payments get the full frequency list and a validator built with 2.
            if (isResubmit) {
                this.recurrence.frequencyComponent.setItems(this.session.getSettings().optionsFor(payment));
                this.recurrence.terminationTypeComponent.setItems(this.session.getSettings().terminateOptions);

                recurrence.validators.add(new RecurringCountValidator(1));
            } else {
                this.recurrence.frequencyComponent.setItems(this.session.getSettings().frequencies);
                this.recurrence.terminationTypeComponent.setItems(this.session.getSettings().terminateOptions);

                recurrence.validators.add(new RecurringCountValidator(2));
            }
        }

        if (isResubmit) {
            // With restoreState set, the memo, account, date and recurrence are filled from
            // payment. The recurrence end date is held no earlier than the effective date, as the
            // date picker does when a date is picked.
            if (restoreState) {
                memoField.setText(payment.memo);
                accountSpinner.setValue(App.instance.getListener().findItem(payment.accountNumber));
                paymentDateField.setDate(payment.effectiveDate);

                if (isRecurringEnabled) {
                    recurrence.setValue(payment.recurrence);
                    recurrence.setMinEndDate(payment.effectiveDate);
                }
            }
        }

        // Originating IDs are the group payees of type ACH_BATCH. An empty first item allows no
        // choice, and each selection is written straight into payment.
        List<OriginatingId> original = this.session.getGroups().payeesForType("ACH_BATCH");
        originatingIdSpinner.setItems(original);
        originatingIdSpinner.setIncludeEmptyItem(true);
        originatingIdSpinner.getSelectionObservable().subscribe(selection -> payment.originatingId = selection);
        if (isResubmit) {

            // On resubmit the batch row shows payment.batch in the non-editable colour, and that
            // batch is set as the payload only when none was restored.
            batchField.setText(payment.batch.name);
            StringUtils.applyBackgroundColor(ResourceProvider.instance,
                    R.string.alias_io_form_non_editable_color_col, batchField);

            if (batchField.getPayload() == null)
                batchField.setPayload(payment.batch);
            // Example: with exactly one originating ID, it is chosen and its row is hidden; with
            // zero or several IDs, the row stays visible with the saved choice.
            if (original.size() == 1) {
                payment.originatingId = original.get(0);
                originatingIdSpinner.setValue(payment.originatingId);
                originatingIdSpinner.setRowVisibility(View.GONE);
            } else {
                originatingIdSpinner.setRowVisibility(View.VISIBLE);
                originatingIdSpinner.setValue(payment.originatingId);
            }

            StringUtils.applyBackgroundColor(ResourceProvider.instance,
                    R.string.alias_global_primarycellbackgroundcolor_txt, amountField);

            String amount = String.format("%s: %s\n%s: %s", ResourceProvider.instance
                            .getText(R.string
                                    .alias_retail_plus_confirm_batch_total_credit_amount_label_txt),
                    amountFormat.format(batchField.getPayload().creditAmount), ResourceProvider.instance
                            .getText(R.string
                                    .alias_retail_plus_confirm_batch_total_debit_amount_label_txt),
                    amountFormat.format(batchField.getPayload().debitAmount));

            amountField.setText(amount);

            // On resubmit the amount row opens the batch for editing straight away, as request 2,
            // without going through FenbeRiaSelectBatch.
            amountField.root.setOnClickListener(v -> {

                Intent intent = new Intent(FenbeRiaCreateBatchPayment.this, FenbeRiaConfirmBatch.class);
                intent.putExtra("com.dortevik.extra.BATCH", batchField.getPayload());
                intent.putExtra("com.dortevik.extra.EDIT_MODE", true);
                intent.putExtra("com.dortevik.extra.PRENOTE", payment.prenote);
                intent.putExtra("com.dortevik.extra.IS_RESUBMIT", isResubmit);
                startActivityForResult(intent, 2);
            });

        } else {
            // For a new payment the batch row shows its accessory text when restoreState is set.
            if (restoreState)
                batchField.setText(ResourceProvider.instance.getText(R.string
                        .alias_retail_plus_create_payment_batch_group_accesory_txt));

            // New payments pick a batch through FenbeRiaSelectBatch as request 1. Any
            // required-field error is cleared before it opens.
            batchField.getView().setOnClickListener(v -> {
                Intent intent = new Intent(FenbeRiaCreateBatchPayment.this, FenbeRiaSelectBatch.class);
                batchField.setErrorText(null);
                startActivityForResult(intent, 1);
            });
        }
    }

    @Override
    public ScrollView getScrollView() {
        return findViewById(R.id.create_payment_scrollview);
    }

    @Override
    public MaterialButton getDoneButton() {

        return findViewById(R.id.grp_next_button);
    }

    @Override
    public void onResult(int resultID, int statusCode, Bundle extras) {
        super.onResult(resultID, statusCode, extras);

        // Progress dialogs are dismissed for every result, before the switch on resultID.
        dismissAllProgressDialogs();
        switch (resultID) {
            case 16:
                switch (statusCode) {
                    case 200:
                        // Status 200 stores the bounds, which enables the date picker; status 201
                        // shows the extras' text as a persistent error; any other status does
                        // nothing here.
                        calendarInfo = (DateBounds) extras.getSerializable("com.dortevik.intent.extra.SMALL_BUSINESS_PAYMENT_CALENDAR_INFO");
                        break;
                    case 201:
                        showPersistentError(extras.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bounds are requested only on a fresh start; after recreation they come back from
        // saved state instead.
        if (savedInstanceState == null) {
            openPaymentDetails();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // payment is refreshed from the rows before it is written, so the saved copy includes
        // edits that have not been submitted.
        savePaymentState();
        outState.putSerializable("com.dortevik.extra.PAYMENT", payment);
        outState.putSerializable("com.dortevik.extra.CALENDAR_INFO", calendarInfo);
    }

}
