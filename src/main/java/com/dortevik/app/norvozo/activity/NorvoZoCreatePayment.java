/*
 * Builds and runs a form that sends money to a payee, either as a new payment or as an edit of an
 * existing one; onContentReady reads the edit flag and the edited transaction from intent extras,
 * and setupForm depends on both being set first. buildRows calls setupForm to add rows, and
 * onRowsReady then fills them: edit mode shows read-only payee, account and reference rows from
 * the edited transaction, while create mode uses payee and from-account spinners. Picking a
 * from-account passes its frequency and termination options into the recurrence row through
 * populateAccountDetails. On submit, buildPayment assembles a TransactionData and
 * NorvoZoSubmitPayment receives it; onActivityResult passes that screen's result code back up and
 * finishes.
 */
package com.dortevik.app.norvozo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.api.request.AccountsRequest;
import app.api.request.PayeesRequest;
import app.alias.ResourceProvider;
import app.account.model.Account;
import app.account.model.ReadableAccount;
import app.account.model.TransactionType;
import bank.payments.network.DateRangeConfig;
import e.g.f.l.ids.Identifier;
import account.api.Identifiable;
import account.api.Inbox;
import account.api.Payee;
import account.api.Transaction;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.TerminateCondition;
import app.core.widgets.dropdown.ComponentConfig;
import app.calendar.ui.CalendarDialogFragment;
import calronex.row.FormRow;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.ui.spinner.items.NamedSpinnerItem;
import ui.form.widget.ReadOnlyWidget;
import app.ui.recurrence.RecurrenceFragment;
import io.form.validation.BaseValidator;
import io.form.validation.RecurrenceEndValidator;
import app.res.Analytics;
import app.value.ProxyEquator;
import app.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class NorvoZoCreatePayment extends CalroNexActivity {
    public CurrencyEntry amountField;
    public RecurrenceFragment recurrenceField;
    public TextEntryWidget memoField;
    /**
     * Payee passed in by createIntent. When it is non-null in create mode, the payee is shown in a
     * read-only row instead of the spinner, and buildPayment uses it in place of the spinner
     * value.
     */
    public Payee initialPayee;
    public DateComponent dateField;
    public ResourceProvider stringResources;
    public ReadOnlyWidget<Account> fromAccountField;
    public SpinnerComponent<Payee> payeeSpinner;
    public SpinnerComponent<Account> fromAccountSpinner;
    /**
     * Every read casts it to Transaction.TransactionData, so edit mode requires a non-null
     * TransactionData here before setupForm runs.
     */
    public Transaction editedPayment;
    public ReadOnlyWidget<Serializable> toAccountField;
    public boolean isEditMode = false;
    /**
     * Set once a payee comes back from the create-payee screen. It switches the submit request
     * code from 8 to 32, and onActivityResult handles 32 by passing only result 16 back up,
     * reported as 32.
     */
    public boolean payeeAdded = false;
    public ReadOnlyWidget<Serializable> frequencyField;
    /**
     * Starts true so that the first selection event from the payee spinner is ignored, then is
     * cleared on every event.
     */
    public boolean skipPayeeSelection = true;

    /**
     * setupForm reads this extra back from the launching intent to set initialPayee.
     */
    public static Intent createIntent(Payee data) {
        Intent intent = new Intent(App.instance.getApplicationContext(), NorvoZoCreatePayment.class);
        intent.putExtra("com.dortevik.intent.extra.INITIAL_SELECTED_PAYEE", (Parcelable) data);
        return intent;
    }

    /**
     * Shared navigator object that supplies both the cached payee list (scheduleState) and the
     * selected accounts.
     */
    public static Inbox getTransferConfig() {
        return App.instance.getListener().navigator;
    }

    /**
     * The from-account spinner exists only in create mode, so loadFromAccounts runs only on that
     * branch, after setupForm has added the row.
     */
    @Override
    public void buildRows() {
        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        setupForm();
        if (this.isEditMode) {
            Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_dashboard_screentitleedit_internal_person_to_person_txt), false);
        } else {
            Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_send_money_txt), false);
            loadFromAccounts();
        }
    }

    /**
     * Hides the account type group only when the navigator has no selected accounts; otherwise the
     * group keeps its current visibility.
     */
    public void hideAccountTypeGroup() {
        if (getTransferConfig().getSelectedAccounts().isEmpty()) {
            findViewById(R.id.grp_account_type).setVisibility(View.GONE);
            return;
        }
        getTransferConfig().getSelectedAccounts();
    }

    /**
     * In edit mode only the amount, start date, schedule and memo come from the form; the account,
     * payee, id and reference are copied from the edited transaction, so none of them can be
     * changed. onSaveInstanceState also calls this to capture the form.
     */
    public final Transaction buildPayment() {
        Transaction.TransactionData paymentBuilder = new Transaction.TransactionData();
        if (this.isEditMode) {
            paymentBuilder.account = ((Transaction.TransactionData) this.editedPayment).account;
            paymentBuilder.amount = this.amountField.getValue();
            paymentBuilder.startDate = this.dateField.getValue();
            paymentBuilder.schedule = this.recurrenceField.getValue();
            paymentBuilder.memo = this.memoField.getValue();
            paymentBuilder.transactionId = ((Transaction.TransactionData) this.editedPayment).transactionId;
            paymentBuilder.payee = ((Transaction.TransactionData) this.editedPayment).payee;
            paymentBuilder.reference = ((Transaction.TransactionData) this.editedPayment).reference;
        } else {
            paymentBuilder.account = this.fromAccountSpinner.getValue();
            // A fixed initial payee takes priority over whatever the spinner holds.
            paymentBuilder.payee = this.initialPayee == null ? this.payeeSpinner.getValue() : this.initialPayee;
            paymentBuilder.amount = this.amountField.getValue();
            paymentBuilder.startDate = this.dateField.getValue();
            paymentBuilder.schedule = this.recurrenceField.getValue();
            paymentBuilder.memo = this.memoField.getValue();
        }
        return paymentBuilder;
    }

    public void setupForm() {
        this.stringResources = ResourceProvider.instance;
        // Null when the activity was not started through createIntent.
        this.initialPayee = (Payee) getIntent().getParcelableExtra("com.dortevik.intent.extra.INITIAL_SELECTED_PAYEE");
        if (this.isEditMode) {
            // Edit mode never creates the spinners, so the code paths that use payeeSpinner or
            // fromAccountSpinner are guarded by !isEditMode.
            this.toAccountField = addBlankEntryRow(Objects.requireNonNull(this.stringResources.getText(R.string.alias_internal_person_to_person_label_payee_txt)), "to_acct");
            StringUtils.applyBackgroundColor(this.stringResources, R.string.alias_io_form_non_editable_color_col, this.toAccountField);
            this.fromAccountField = addBlankEntryRow(Objects.requireNonNull(this.stringResources.getText(R.string.alias_internal_person_to_person_from_account_display_txt)), "from_acct");
            StringUtils.applyBackgroundColor(this.stringResources, R.string.alias_io_form_non_editable_color_col, this.fromAccountField);
        } else {
            // The create-payee entry sits at index 0 of this spinner, ahead of the real payees
            // (see populatePayeeSpinner).
            this.payeeSpinner = addSpinnerRow((CharSequence) Objects.requireNonNull(this.stringResources.getText(R.string.alias_internal_person_to_person_label_select_payee_txt)), "to_account_entry", new NamedSpinnerItem(), RowType.TO_ACCOUNT);
            populatePayeeSpinner(App.instance.getListener().navigator);
            if (this.initialPayee != null) {
                // The spinner row is still added here; showFixedPayee hides it later and fills
                // this row.
                this.toAccountField = addBlankEntryRow(Objects.requireNonNull(this.stringResources.getText(R.string.alias_internal_person_to_person_label_payee_txt)), "to_acct");
                StringUtils.applyBackgroundColor(this.stringResources, R.string.alias_io_form_non_editable_color_col, this.toAccountField);
            } else {
                // A selection counts as the create-payee entry when its name equals the
                // create-payee text. The handler then opens NorvoZoCreatePayee with request 9 and
                // moves the spinner back to its first item, so the entry does not stay selected.
                this.payeeSpinner.getSelectionObservable().subscribe(data -> {
                    // The first selection comes from filling the spinner, not from the user
                    if (!this.skipPayeeSelection && data != null && data.getName().equals(ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_createpayee_txt))) {
                        Intent intent = new Intent(this, NorvoZoCreatePayee.class);
                        intent.putExtra("com.dortevik.extra.CREATE_PAYMENT_ACTION_ADD_NEW_PAYEE", true);
                        startActivityForResult(intent, 9);
                        this.payeeSpinner.setValue(this.payeeSpinner.getItemAt(0));
                    }
                    this.skipPayeeSelection = false;
                });
                // Matches payees by id instead of by object identity, so a re-fetched or restored
                // payee instance still selects the right row. CreatePayeeItem has a null id.
                this.payeeSpinner.setValueMatcher(new ProxyEquator() {
                    @Override
                    public Object proxy(Object obj) {
                        Payee payee = (Payee) obj;
                        return payee == null ? null : payee.getId();
                    }
                });
            }
            this.fromAccountSpinner = addToAccountSpinner(Objects.requireNonNull(this.stringResources.getText(R.string.alias_internal_person_to_person_from_account_display_txt)), "from_account_entry", (ComponentConfig.ItemListener) null);
        }
        this.amountField = addCurrencyRow(Objects.requireNonNull(this.stringResources.getText(R.string.alias_internal_person_to_person_amount_label_txt)), "amount_display");
        // Validates the amount row, and errorType records which message showError should show.
        this.amountField.validators.add(new BaseValidator() {
            // 1 = invalid amount, 2 = insufficient funds
            public int errorType;

            @Override
            public boolean isInvalid(Object obj) {
                // The check reads the amount field directly instead of this argument.
                BigDecimal amount = (BigDecimal) obj;
                this.errorType = 1;
                // An amount of zero or less skips the whole block and is invalid with errorType 1.
                if (getAmountField(NorvoZoCreatePayment.this).getValue().compareTo(BigDecimal.ZERO) > 0) {
                    Date date = getDateField(NorvoZoCreatePayment.this).getValue();
                    // With no date or no account the balance check cannot run, so the amount
                    // passes.
                    if (date == null) {
                        return false;
                    }
                    this.errorType = 2;
                    NorvoZoCreatePayment payment = NorvoZoCreatePayment.this;
                    // Edit mode checks the balance of the edited transaction's account; create
                    // mode uses the currently selected from-account.
                    app.account.model.Transaction account = (app.account.model.Transaction) (payment.isEditMode ? ((Transaction.TransactionData) payment.editedPayment).account : payment.fromAccountSpinner.getValue());
                    if (account == null) {
                        return false;
                    }
                    ResourceProvider resources = ResourceProvider.instance;
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(getDateField(NorvoZoCreatePayment.this).getValue());
                    // The amount passes if resolveFlag returns false for the configured
                    // check-balance setting, the date is after now, the account has no transfers
                    // balance, or the amount does not exceed that balance. Example: amount 150
                    // against a balance of 100, dated today, with the check on, is invalid with
                    // errorType 2.
                    if (!account.resolveFlag(resources.getBooleanByKey(R.string.alias_check_balance_for_transfer).booleanValue()) || Analytics.isAfterNow(cal) || account.getTransfersBalance() == null || getAmountField(NorvoZoCreatePayment.this).getValue().compareTo(account.getTransfersBalance().balance) <= 0) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public void showError(View view) {
                TextInputLayout input = (TextInputLayout) view;
                input.setError(this.errorType != 2 ? ResourceProvider.instance.getText(R.string.alias_io_form_amount_error_message_txt) : ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_insufficent_funds_txt));
            }
        });
        this.dateField = addDateRow(Objects.requireNonNull(this.stringResources.getText(R.string.alias_internal_person_to_person_date_label_txt)), "start_date");
        this.dateField.addClickListener(updatedButton -> {
            showDatePicker();
        });
        // Defaults to today for a new payment; edit mode keeps the original start date.
        this.dateField.setDate(this.isEditMode ? ((Transaction.TransactionData) this.editedPayment).startDate : new Date());
        // A missing date shows a snackbar, but blocksSubmit returns false, so this rule does not
        // stop submission.
        this.dateField.addValidator(new FormRow.ValidationRule() {
            @Override
            public void showError(View view) {
                TextInputLayout input = (TextInputLayout) view;
                NorvoZoCreatePayment.this.showMessageSnackbar(ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_error_select_end_date_txt));
            }

            @Override
            public boolean blocksSubmit() {
                return false;
            }

            @Override
            public boolean isInvalid(Object obj) {
                return (Date) obj == null;
            }
        });
        this.recurrenceField = addRecurrenceRow("recurrence");
        // Read-only frequency row. populateAccountDetails hides it except in edit mode for a
        // one-time payment.
        this.frequencyField = addEntryRow(Objects.requireNonNull(this.stringResources.getText(R.string.alias_internal_person_to_person_label_payment_frequency_txt)), "onetime payment", RowType.RECURRENCE);
        // The end date cannot precede the start date. showDatePicker and populateAccountDetails
        // move this bound whenever the start date changes.
        this.recurrenceField.setMinEndDate(this.isEditMode ? ((Transaction.TransactionData) this.editedPayment).startDate : new Date());
        this.recurrenceField.autoHideSingleOption = false;
        // Checks the recurrence end against the value of the date field.
        this.recurrenceField.validators.add(new RecurrenceEndValidator(this.dateField));
        this.memoField = addNoteRow(Objects.requireNonNull(this.stringResources.getText(R.string.alias_internal_person_to_person_optional_note_display_txt)), "memo_entry", RowType.NOTE);
        this.memoField.setValidationEnabled(false);
        this.memoField.setCounterEnabled(true);
        // The visible counter and the hard input limit both use 30 characters, so they stay in
        // step.
        this.memoField.setCounterMaxLength(30);
        this.memoField.setMaxLength(30);
        if (this.isEditMode) {
            // The reference number exists only for an existing payment, so this row appears only
            // in edit mode.
            ReadOnlyWidget confirmationField = addBlankEntryRow(Objects.requireNonNull(this.stringResources.getText(R.string.alias_internal_person_to_person_reference_number_display_txt)), "confirmation_number");
            StringUtils.applyBackgroundColor(this.stringResources, R.string.alias_io_form_non_editable_color_col, confirmationField);
            confirmationField.setText(((Transaction.TransactionData) this.editedPayment).reference);
        }
    }

    /**
     * Fills the from-account spinner with the accounts of type INTERNAL_PERSON_TO_PERSON. Called
     * from buildRows and again from onResult after request 7601 succeeds.
     */
    public void loadFromAccounts() {
        List<app.account.model.Transaction> items = App.instance.getListener().getItemsByType(TransactionType.INTERNAL_PERSON_TO_PERSON);
        this.fromAccountSpinner.setItems(items);
        this.fromAccountSpinner.setIncludeEmptyItem(true);
    }

    public void showDatePicker() {
        Analytics.getReporter().logLevel(1170);
        DateRangeConfig dateOptions = new DateRangeConfig();
        // When the calendar settings do not use defaults, the picker range comes from the
        // configured range; otherwise setToday sets it.
        if (!App.instance.getListener().calendarSettings.useDefaults) {
            dateOptions.minDate = App.instance.getListener().calendarSettings.range.start;
            dateOptions.maxDate = App.instance.getListener().calendarSettings.range.end;
        } else {
            dateOptions.setToday();
        }
        Date date = null;
        // The picker opens on the current field value, or else on the configured default date when
        // not using defaults; otherwise no start date is set.
        if (this.dateField.getValue() != null) {
            date = this.dateField.getValue();
            dateOptions.setStartDate(date);
        } else if (!App.instance.getListener().calendarSettings.useDefaults) {
            date = App.instance.getListener().calendarSettings.range.defaultDate;
            dateOptions.setStartDate(date);
        }
        // A newly picked date also becomes the minimum recurrence end date, so the end cannot fall
        // before the new start.
        CalendarDialogFragment.DateSelectedListener dateSelectedListener = result -> {
            this.dateField.setDate(result);
            RecurrenceFragment recurrence = this.recurrenceField;
            if (recurrence != null) {
                recurrence.setMinEndDate(result);
            }
        };
        this.dateField.showDatePicker(dateOptions, dateSelectedListener);
    }

    /**
     * Expects the account to be an app.account.model.Transaction, whose attachments hold the
     * frequency options and whose extras hold the termination options.
     */
    public void populateAccountDetails(ReadableAccount response) {
        if (this.isEditMode) {
            Transaction.TransactionData payment = (Transaction.TransactionData) this.editedPayment;
            // An edited one-time payment cannot become recurring: the frequency is shown as fixed
            // text and the recurrence row is hidden.
            if (payment.schedule.frequency.oneTime) {
                StringUtils.applyBackgroundColor(this.stringResources, R.string.alias_io_form_non_editable_color_col, this.frequencyField);
                this.frequencyField.setText(((Transaction.TransactionData) this.editedPayment).schedule.frequency.itemName);
                this.recurrenceField.setRowVisibility(View.GONE);
            } else {
                this.recurrenceField.setMinEndDate(payment.startDate);
                RecurrenceFragment recurrenceFragment = this.recurrenceField;
                List recurringOptions = new ArrayList<>();
                // An edited recurring payment is offered only the recurring frequencies, so it
                // cannot be switched to one-time. For example, if the options are one-time, weekly
                // and monthly, only weekly and monthly remain.
                for (FrequencyOption option : ((app.account.model.Transaction) response).attachments) {
                    if (!option.oneTime) {
                        recurringOptions.add(option);
                    }
                }
                recurrenceFragment.frequencyComponent.setItems(recurringOptions);
                List<TerminateCondition.TerminateOption> terminateConditions = ((app.account.model.Transaction) response).extras;
                this.recurrenceField.terminationTypeComponent.setItems(terminateConditions);
                // Runs after both option lists are filled, so the saved schedule is applied
                // against this account's options.
                this.recurrenceField.setValue(((Transaction.TransactionData) this.editedPayment).schedule);
                this.frequencyField.setRowVisibility(View.GONE);
            }
        } else {
            // A new payment gets every frequency option, including one-time, and the separate
            // frequency row is hidden.
            this.frequencyField.setRowVisibility(View.GONE);
            this.recurrenceField.setMinEndDate(this.dateField.getValue());
            List<FrequencyOption> frequencyOptions = ((app.account.model.Transaction) response).attachments;
            this.recurrenceField.frequencyComponent.setItems(frequencyOptions);
            List<TerminateCondition.TerminateOption> terminateConditions = ((app.account.model.Transaction) response).extras;
            this.recurrenceField.terminationTypeComponent.setItems(terminateConditions);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 8 is a submit without a newly added payee, 32 is a submit after adding one, and
        // 9 is the create-payee screen; any other code goes to the superclass.
        if (requestCode != 8) {
            if (requestCode != 9) {
                if (requestCode != 32) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                } else if (resultCode == 16) {
                    setResult(32, data);
                } else {
                    return;
                }
            } else {
                if (resultCode != 14) {
                    if (resultCode != 27) {
                        // A new payee replaces the whole spinner list, so it becomes the only
                        // choice, with no empty item. An inactive payee also gets an info note.
                        if (resultCode == 28) {
                            ArrayList<Payee> listItems = new ArrayList<>();
                            Payee payee = (Payee) data.getParcelableExtra("EXTRACTED_PAYEE_DATA");
                            this.payeeAdded = true;
                            listItems.add(0, payee);
                            this.payeeSpinner.selectFirst();
                            this.payeeSpinner.setItems(listItems);
                            this.payeeSpinner.setValue(this.payeeSpinner.getItemAt(0));
                            this.payeeSpinner.setIncludeEmptyItem(false);
                            if (!payee.isActive()) {
                                this.payeeSpinner.setInfoText(this.stringResources.getText(R.string.alias_internal_person_to_person_payee_will_not_be_saved_txt));
                            }
                        }
                    }
                } else {
                    // Result 14 carries an error text; the payee list is rebuilt from the
                    // navigator so the create entry and the known payees come back.
                    String errorMessage = data.getStringExtra(Intent.EXTRA_TEXT);
                    showMessageSnackbar(errorMessage);
                    populatePayeeSpinner(getTransferConfig());
                }
                // Every request 9 result, including 27 and unhandled codes, also reaches the
                // superclass.
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        } else if (resultCode == 16) {
            setResult(16, data);
        } else if (resultCode == 7 || resultCode == 33) {
            setResult(resultCode, data);
        } else {
            return;
        }
        finish();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the payment stored by onSaveInstanceState and throws if it is missing.
        Transaction.TransactionData pendingPayment = (Transaction.TransactionData) Objects.requireNonNull(savedInstanceState.getParcelable("com.dortevik.intent.extra.PAYMENT"));
        if (!this.isEditMode) {
            // The account is restored only in create mode; in edit mode it comes from the edited
            // transaction.
            this.fromAccountSpinner.setValue(pendingPayment.account);
        }
        // Has an effect only in create mode with an initial payee.
        showFixedPayee(pendingPayment.payee);
        this.amountField.setAmount(pendingPayment.amount);
        this.memoField.setText(pendingPayment.memo);
    }

    @Override
    public void onContentReady(Bundle savedState) {
        // Without extras the screen stays in create mode with no edited payment.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.isEditMode = extras.getBoolean("com.dortevik.extra.IS_THIS_AN_EDIT");
            this.editedPayment = (Transaction) extras.getParcelable("com.dortevik.extra.PAYMENT_FOR_EDIT");
        }
        // Accounts and payees are requested again only when their cached copies are marked stale;
        // the results come back through onResult.
        if (App.instance.getListener().getAllItems().stale) {
            getCallManager().loadRequest(false, new AccountsRequest(), false);
        }
        if (getTransferConfig().scheduleState.stale) {
            getCallManager().loadRequest(false, new PayeesRequest(), false);
        }
    }

    @Override
    public void onRequestDataReceived(Bundle data) {
        if (data.getInt("com.dortevik.extra.LOGIN_ACTION_ID") == 10) {
            // Action 10 submits the same way the done button does, without the
            // scrollToFirstInvalid check.
            startActivityForResult(NorvoZoSubmitPayment.createIntent(buildPayment(), this.isEditMode), this.payeeAdded ? 32 : 8);
        }
    }

    public final void populatePayeeSpinner(Inbox transferConfig) {
        // Copies the shared list before adding the create-payee entry at index 0, so the
        // navigator's cached payees are left as they are.
        List<Payee> listItems = new ArrayList<>(transferConfig.scheduleState.value);
        listItems.add(0, new CreatePayeeItem());
        this.payeeSpinner.setItems(listItems);
        this.payeeSpinner.setIncludeEmptyItem(true);
    }

    @Override
    public void onRowsReady(boolean isReRun) {
        // Edit mode fills the read-only rows from the edited transaction and loads recurrence
        // options for its account straight away.
        if (this.isEditMode) {
            Account selectedAccount = ((Transaction.TransactionData) this.editedPayment).account;
            this.toAccountField.setEntryType(RowType.TO_ACCOUNT);
            this.toAccountField.setText(((Transaction.TransactionData) this.editedPayment).payee.getEmail());
            this.fromAccountField.setEntryType(RowType.FROM_ACCOUNT);
            this.fromAccountField.setText(((Transaction.TransactionData) this.editedPayment).account.getName());
            this.amountField.setAmount(((Transaction.TransactionData) this.editedPayment).amount);
            // An empty or null memo becomes an empty string.
            this.memoField.setText(TextUtils.isEmpty(((Transaction.TransactionData) this.editedPayment).memo) ? "" : Objects.requireNonNull(((Transaction.TransactionData) this.editedPayment).memo).toString());
            if (this.recurrenceField.getView() != null && selectedAccount != null) {
                ReadableAccount account = (ReadableAccount) selectedAccount;
                this.recurrenceField.setRowVisibility(View.VISIBLE);
                populateAccountDetails(account);
            }
        } else {
            // On a re-run, the fixed payee is shown again and its spinner hidden.
            if (isReRun && this.initialPayee != null) {
                showFixedPayee(this.initialPayee);
            }
            List items = App.instance.getListener().getItemsByType(TransactionType.INTERNAL_PERSON_TO_PERSON);
            this.fromAccountSpinner.setItems(items);
            ((SpinnerComponent) this.fromAccountSpinner).setValue(items.get(0));
            // Accounts match by account number, so a restored or re-fetched account selects the
            // right row.
            this.fromAccountSpinner.setValueMatcher((left, right) -> left != null && right != null && left.getAccountNumber().equals(right.getAccountNumber()));
            // Each from-account selection reloads the frequency and termination options for that
            // account.
            this.fromAccountSpinner.getSelectionObservable().subscribe(obj -> {
                Analytics.getReporter().logLevel(1173);
                if (this.recurrenceField.getView() != null && obj != null) {
                    ReadableAccount account = (ReadableAccount) obj;
                    this.recurrenceField.setRowVisibility(View.VISIBLE);
                    populateAccountDetails(account);
                }
            });
        }
    }

    /**
     * Static accessors that the amount validator uses to reach this activity's fields.
     */
    public static CurrencyEntry getAmountField(NorvoZoCreatePayment payment) {
        return payment.amountField;
    }

    public static DateComponent getDateField(NorvoZoCreatePayment payment) {
        return payment.dateField;
    }

    @Override
    public void onResult(int requestCode, int resultType, Bundle data) {
        // The superclass sees every result first. Request 22 refreshes the payees, 25 ends the
        // screen with result 7, and 7601 reloads from-accounts in create mode.
        super.onResult(requestCode, resultType, data);
        if (requestCode != 22) {
            if (requestCode != 25) {
                if (requestCode == 7601) {
                    if (resultType == 200) {
                        if (!this.isEditMode) {
                            loadFromAccounts();
                            return;
                        }
                        return;
                    } else if (resultType != 201) {
                        return;
                    }
                } else {
                    return;
                }
            } else {
                if (resultType == 200) {
                    setResult(7, new Intent().putExtras(data));
                    finish();
                    return;
                } else if (resultType != 201) {
                    return;
                }
            }
        } else if (resultType == 200) {
            populatePayeeSpinner(getTransferConfig());
            hideAccountTypeGroup();
            return;
        } else if (resultType != 201) {
            return;
        }
        String errorMessage = data.getString(Intent.EXTRA_TEXT);
        showPersistentError(errorMessage);
    }

    /**
     * Shows the email of the given payee, not of initialPayee, and acts only in create mode with
     * an initial payee.
     */
    public final void showFixedPayee(Payee payee) {
        if (!this.isEditMode && this.initialPayee != null) {
            this.toAccountField.setText(payee.getEmail());
            this.payeeSpinner.setRowVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldShowDelete(MaterialButton deleteButton) {
        // Deleting reports result 33 to the caller and closes the screen; it returns true in every
        // case.
        deleteButton.setOnClickListener(view -> {
            setResult(33);
            finish();
        });
        return true;
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        // Submits only when scrollToFirstInvalid returns true. The request code tells
        // onActivityResult whether a payee was added here.
        doneButton.setOnClickListener(view -> {
            if (scrollToFirstInvalid()) {
                startActivityForResult(NorvoZoSubmitPayment.createIntent(buildPayment(), this.isEditMode), this.payeeAdded ? 32 : 8);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onRestoreInstanceState reads.
        outState.putParcelable("com.dortevik.intent.extra.PAYMENT", buildPayment());
    }

    /** Spinner entry that opens the create-payee screen. */
    @SuppressLint("ParcelCreator")
    public class CreatePayeeItem implements Payee {
        public CreatePayeeItem() {
        }

        /**
         * This text is exactly what the payee selection handler compares against to detect this
         * entry.
         */
        @Override
        public String getName() {
            return ResourceProvider.instance.getText(R.string.alias_internal_person_to_person_createpayee_txt);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String getAccountNumber() {
            return null;
        }

        @Override
        public String getFirstName() {
            return null;
        }

        /**
         * A null id makes the payee value matcher map this entry to null.
         */
        @Override
        public Identifier getId() {
            return null;
        }

        @Override
        public Identifiable getAccount() {
            return null;
        }

        @Override
        public String getAddress() {
            return null;
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public String getEmail() {
            return null;
        }

        @Override
        public String getPhone() {
            return null;
        }

        /**
         * Writes no data to the parcel.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }
}
