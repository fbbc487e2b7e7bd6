/*
 * A form screen for creating or editing a bill-pay rule on one Transfer, either a recurring
 * payment or a reminder, chosen by the RuleType extra. buildRows reads the transfer and rule type
 * from the intent and makes sure a first schedule exists. It then builds the rows, validators and
 * delete dialog, and onRowsReady fills the choices and, when fromBack is true, the values. Every
 * later step reads and writes the transfer through payeeRow.getPayload() and branches on ruleType.
 * Tapping the date row on a recurrence may first request calendar data, which onResult stores
 * before opening the calendar dialog. Done copies the form into schedule 0 and opens the confirm
 * screen, and a 500 result from that screen or a successful delete closes this one.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.util.StringUtils;
import app.alias.ResourceProvider;
import app.api.request.AccountTransactionsTask;
import app.api.request.BillPayRuleDeleteRequest;
import app.account.model.Account;
import bank.payments.network.BucketEntry;
import bank.payments.network.ConfigState;
import bank.payments.network.DateRangeConfig;
import bank.payments.model.Beneficiary;
import bank.payments.model.Schedule;
import bank.payments.model.Transfer;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import app.calendar.ui.CalendarDialogFragment;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import calronex.row.CalroNexActivity;
import app.ui.entry.CurrencyEntry;
import app.ui.recurrence.RecurrenceFragment;
import io.form.validation.BaseValidator;
import io.form.validation.RecurrenceEndValidator;
import ui.form.widget.ReadOnlyWidget;
import app.res.Analytics;
import app.value.Equator;
import rx.functions.Action1;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * This activity defines the look of the create & edit screens for the billpay recurrence rule form, it also handles reminders
 */
public class MibeRaCreateRuleActivity extends CalroNexActivity {

    /*
     * Enumeration Declarations
     * ---------------------------------------------------------------------------------------------------------------
     */

    /**
     * <p>
     * This enum to differentiate between reminders and recurrences
     * </p>
     */
    public enum RuleType {

        /**
         * The EDIT values are the only ones for which shouldShowDelete shows the delete button.
         * The RECURRENCE values are the only ones that write a funding account and may load
         * calendar data before the date picker opens.
         */
        CREATE_RECURRENCE,
        EDIT_RECURRENCE,
        CREATE_REMINDER,
        EDIT_REMINDER
    }


    /*
     * Fields
     * ---------------------------------------------------------------------------------------------------------------
     */

    /**
     * <p>
     * The payee entry row
     * </p>
     */
    public ReadOnlyWidget <Transfer> payeeRow;
    /**
     * <p>
     * The from account spinner
     * </p>
     */
    public SpinnerComponent <Account> accountSpinner;
    /**
     * <p>
     * The amount row
     * </p>
     */
    public CurrencyEntry amountEntry;
    /**
     * <p>
     * The date entry
     * </p>
     */
    public DateComponent dateComponent;
    /**
     * <p>
     * The recurrence frequency entry
     * </p>
     */
    public RecurrenceFragment recurrenceComponent;
    /**
     * <p>
     * The message to show before deleting
     * </p>
     */
    public ResultDialog deleteDialog;
    /**
     * The type of rule
     */
    public RuleType ruleType;


    /*
     * Methods
     * ---------------------------------------------------------------------------------------------------------------
     */
    @Override
    public void buildRows() {

        /*
         * Basic Setup
         * -----------------------------------------------------------------------------------------------------------
         */
        //set the layout
        this.setContentView(R.layout.activity_payee_billpay_create_rule);
        //set the container of the form rows
        this.setRowContainer((ViewGroup) this.findViewById(R.id.entry_rows));

        Analytics.loadDefaultBackground(this.findViewById(android.R.id.content));

        /*
         * Retrieve saved data
         * -----------------------------------------------------------------------------------------------------------
         */
        //get the payee from the intent
        Transfer payee = (this.getIntent()
                              .hasExtra("extra.PAYEE")) ?
                         (Transfer) this.getIntent()
                                         .getSerializableExtra("extra.PAYEE") :
                         new Transfer();

        // stub a schedule object for this edit if none exists
        if (!payee.hasSchedules()) {
            // A new Transfer, or one without schedules, gets a blank schedule whose termination is
            // a new Beneficiary. The switch below and applyFormToPayee both write through
            // schedules.get(0) and its termination without checking for null.
            payee.schedules.add(new Schedule());
            payee.schedules.get(0).termination = new Beneficiary();
        }

        // The rule type must be in the intent, because a null value makes the switch below throw a
        // NullPointerException.
        this.ruleType = (RuleType) this.getIntent()
                                        .getSerializableExtra("extra.RULE_TYPE");

        /*
         * Initialize the dialogs
         * -----------------------------------------------------------------------------------------------------------
         */
        //initialize delete dialog
        String message = ((this.ruleType == RuleType.CREATE_REMINDER) || (this.ruleType == RuleType.EDIT_REMINDER)) ?
                         ResourceProvider.instance
                                         .getText(R.string.alias_io_form_cancel_reminder_dialog_message_txt) :
                         ResourceProvider.instance
                                         .getText(R.string.alias_io_form_cancel_entire_series_dialog_message_txt);
        // The dialog is not cancelable, so it closes only through one of its two buttons, which
        // the observer at the end of buildRows handles.
        final DialogConfig cancelDialogConfig = new DialogConfig();
        cancelDialogConfig.cancelable = false;
        cancelDialogConfig.message = message;
        cancelDialogConfig.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        cancelDialogConfig.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        this.deleteDialog = ResultDialog.create(this.getSupportFragmentManager(),
                                                "delete_rule",
                                                cancelDialogConfig);

        /*
         * Set the title and the termination type
         * -----------------------------------------------------------------------------------------------------------
         */
        switch (this.ruleType) {
            // Recurrence screens set the termination id to "Recurring" and reminder screens set it
            // to "Manual". There is no default branch, so only these four values change the id.
            case CREATE_RECURRENCE:
                Analytics.setupActionBar(this,
                            ResourceProvider.instance
                                      .getText(R.string.alias_payee_billpay_create_recurrence_title_txt),
                            false);
                payee.schedules.get(0).termination.id = "Recurring";
                break;

            case EDIT_RECURRENCE:
                Analytics.setupActionBar(this,
                            ResourceProvider.instance
                                      .getText(R.string.alias_payee_billpay_edit_recurrence_title_txt),
                            false);

                payee.schedules.get(0).termination.id = "Recurring";
                break;

            case CREATE_REMINDER:
                Analytics.setupActionBar(this,
                            ResourceProvider.instance
                                      .getText(R.string.alias_payee_billpay_create_reminder_title_txt),
                            false);

                payee.schedules.get(0).termination.id = "Manual";
                break;

            case EDIT_REMINDER:
                Analytics.setupActionBar(this,
                            ResourceProvider.instance
                                      .getText(R.string.alias_payee_billpay_edit_reminder_title_txt),
                            false);

                payee.schedules.get(0).termination.id = "Manual";
                break;
        }
        /*
         * Add form rows
         * -----------------------------------------------------------------------------------------------------------
         */
        //payee row
        payeeRow = this.addBlankEntryRow(ResourceProvider.instance
                                                   .getText(R.string.alias_payee_billpay_pay_to_label_txt),
                                         "payee_non_edit");
        // Later methods read and change the transfer through payeeRow.getPayload(), so this
        // argument holds the model the form edits.
        this.payeeRow.getArguments()
                     .putSerializable("payload",
                                      payee);

        //from account spinner
        accountSpinner = this.addToAccountSpinner(ResourceProvider.instance
                                                             .getText(R.string.alias_payee_billpay_pay_from_label_txt),
                                                  "account",
                                                  null);

        // The matcher replaces instance equality when the spinner compares a value with its items,
        // for example when onRowsReady selects an account found by id.
        accountSpinner.setValueMatcher(new Equator() {


            @Override
            public boolean equate(Object a,
                                      Object b) {
                // Accounts match by accountId rather than by instance, so an account found in the
                // options list selects the equal spinner item. Both values must be non-null
                // bank.payments.model.Account objects, or the cast fails.
                return a != null && b != null && ((bank.payments.model.Account) a).accountId.equals(((bank.payments.model.Account) b).accountId);
            }
        });

        //amount row
        this.amountEntry = this.addCurrencyRow(ResourceProvider.instance
                                                         .getText(R.string.alias_payee_billpay_amount_label_txt),
                                               "amount");

        //delivery date/send date entry row
        String headerText;
        // Recurrences label the date "send date" when the session's permissions.allowed is false
        // and "delivery date" when it is true. Reminders always use the generic date label.
        if ((this.ruleType == RuleType.CREATE_RECURRENCE) || (this.ruleType == RuleType.EDIT_RECURRENCE)) {
            if (!App.instance
                    .getListener().session.value.permissions.allowed) {
                headerText = ResourceProvider.instance
                                       .getText(R.string.alias_payee_billpay_send_date_label_txt);
            } else {
                headerText = ResourceProvider.instance
                                       .getText(R.string.alias_payee_billpay_delivery_date_label_txt);
            }
        } else {
            headerText = ResourceProvider.instance
                                   .getText(R.string.alias_io_form_date_label_txt);
        }
        this.dateComponent = this.addDateRow(headerText,
                                             "date_entry");
        // The listener uses the payee captured from the intent, so the network check below looks
        // at that object.
        this.dateComponent.addClickListener(new View.OnClickListener() {


            @SuppressWarnings({"unused",
                               "cast"})
            @Override
            public void onClick(View v) {
                // load the calendar data first when a recurrence has none yet
                if ((payee.network == null) && ((MibeRaCreateRuleActivity.this.ruleType == RuleType.EDIT_RECURRENCE) ||
                                                (MibeRaCreateRuleActivity.this.ruleType == RuleType.CREATE_RECURRENCE))) {
                    // The form is applied first so that the payload sent with the request carries
                    // the values the user has entered so far.
                    MibeRaCreateRuleActivity.this.applyFormToPayee();
                    // Once payee.network is filled, which onResult does for request code 11 with
                    // result 200, later taps skip this load and open the picker directly.
                    MibeRaCreateRuleActivity.this.getCallManager()
                                                       .loadRequest(false,
                                                            new AccountTransactionsTask(
                                                                    MibeRaCreateRuleActivity.this.payeeRow.getPayload(),
                                                                    MibeRaCreateRuleActivity.this.payeeRow
                                                                            .getPayload().transferId,
                                                        2),
                                     false);
                } else {
                    // Reminders and recurrences that already have calendar data go straight to the
                    // dialog.
                    MibeRaCreateRuleActivity.this.showDatePicker();
                }

            }
        });

        // set up custom date validator
        BaseValidator start_date_validator = new BaseValidator() {

            // The view argument is not used beyond the cast, and the error is shown as a snackbar
            // rather than on the field.
            @Override
            public void showError(View view) {
                TextInputLayout text_input = (TextInputLayout) view;
                MibeRaCreateRuleActivity.this.showMessageSnackbar(ResourceProvider.instance
                                                                                .getText(R.string.alias_io_form_start_date_error_message_txt));
            }


            @SuppressWarnings({"unused",
                               "cast"})
            @Override
            public boolean isInvalid(Object value) {
                // Only a missing date fails this check, so any chosen date, past or future, passes
                // here.
                return ((Date) value) == null;
            }
        };

        // The validator is checked when the done button calls scrollToFirstInvalid.
        this.dateComponent.addValidator(start_date_validator);

        //recurrence frequency entry row
        this.recurrenceComponent = this.addRecurrenceRow("recurrence");

        // add the rule end date validator
        RecurrenceEndValidator endValidator = new RecurrenceEndValidator(this.dateComponent);
        // The end-date validator is built around the date row, so the recurrence is checked
        // together with the chosen start date.
        this.recurrenceComponent.validators.add(endValidator);

        // Reminders show the disclaimer in the label text colour, and recurrences hide the view
        // entirely.
        TextView disclaimer = (TextView) this.findViewById(R.id.disclaimer);

        if ((this.ruleType == RuleType.EDIT_REMINDER) || (this.ruleType == RuleType.CREATE_REMINDER)) {
            StringUtils.applyTextColor(ResourceProvider.instance,
                                                  R.string.alias_io_form_label_text_color_txt,
                                                  disclaimer);
            disclaimer.setText(ResourceProvider.instance
                                       .getText(R.string.alias_payee_billpay_reminder_disclaimer_txt));
        } else {
            disclaimer.setVisibility(View.GONE);
        }

        /*
         * Initialize Callbacks
         * -----------------------------------------------------------------------------------------------------------
         */
        this.deleteDialog.observeButtons(this)
                              .compose(this.bindToLifecycle())
                              .subscribe(new Action1() {


                                  // Only button ordinal 0 acts, and any other button does nothing.
                                  // The two edit types log different reporter levels, and create
                                  // types log nothing but still send the delete. In practice the
                                  // dialog is reached only from the delete button, which appears
                                  // only for edits. The delete request carries the current
                                  // payload, and its result comes back through onResult.
                                  @Override
                                  public void call(Object o) {

                                      // the first button type confirms the delete
                                      if (((ResultDialog.ButtonType) o).ordinal() == 0) {
                                          if (MibeRaCreateRuleActivity.this.ruleType == RuleType.EDIT_REMINDER) {
                                              Analytics.getReporter()
                                                       .logLevel(2160);
                                          } else if (MibeRaCreateRuleActivity.this.ruleType ==
                                                     RuleType.EDIT_RECURRENCE) {
                                              Analytics.getReporter()
                                                       .logLevel(2161);
                                          }

                                          MibeRaCreateRuleActivity.this.getCallManager()
                                                                             .loadRequest(false,
                                                                              new BillPayRuleDeleteRequest(
                                                                                      MibeRaCreateRuleActivity.this.payeeRow
                                                                                              .getPayload()),
                                                                              false);
                                      }

                                  }
                              });
    }


    /**
     * <p>
     * this function shows the calendar dialog for the date entry
     * </p>
     */
    public final void showDatePicker() {

        // The transfer is captured by the listener below, so the chosen delivery option is written
        // back to the same payload object.
        Transfer transfer = this.payeeRow.getPayload();

        /*
         * Configure the delivery options
         * -----------------------------------------------------------------------------------------------------------
         */
        DateRangeConfig config = new DateRangeConfig();

        //pass current date if one exists
        if (this.dateComponent.getValue() != null) {
            // A date already in the row becomes the calendar's start date, so reopening the dialog
            // shows the current choice.
            config.setStartDate(this.dateComponent.getValue());
        }

        //set the delivery option
        if (transfer.networkInfo != null) {
            // A delivery option that was already chosen is passed in as the dialog's preselected
            // entry.
            config.selected = transfer.networkInfo;

        }

        //set the config data or blackout dates or minimum date if applicable
        if (transfer.network != null) {
            // With network data the dialog gets its keys and monthly buckets. Without it, the
            // dialog only gets the current time as its minimum date, so it has no bucket data.
            config.categories = transfer.network.keys;
            config.buckets = transfer.network.monthlyBuckets;
        } else {
            config.setMinDate(Calendar.getInstance()
                                      .getTime());
        }

        /*
         * launch the dialog
         * -----------------------------------------------------------------------------------------------------------
         */
        CalendarDialogFragment dialog = new CalendarDialogFragment();
        // The whole configuration reaches the dialog through its arguments bundle, so fields set
        // after this call would not be seen.
        dialog.setArguments(config.toBundle());
        dialog.deliveryOptionListener = new CalendarDialogFragment.DeliveryOptionListener() {


            @Override
            public void onDeliveryOptionChosen(Date date,
                                               BucketEntry selected) {
                // Choosing an option updates three things together: the date row, the transfer's
                // networkInfo and the recurrence row's minimum end date.
                MibeRaCreateRuleActivity.this.dateComponent.setDate(date);
                transfer.networkInfo = selected;

                // An end date earlier than the chosen start date can no longer be picked.
                MibeRaCreateRuleActivity.this.recurrenceComponent.setMinEndDate(date);
            }
        };
        dialog.show(this.getSupportFragmentManager(),
                    CalendarDialogFragment.TAG);
    }


    /**
     * <p>
     * this function applies all the form data to the model
     * </p>
     */
    public final void applyFormToPayee() {
        // Every write goes to schedules.get(0), so at least one schedule must exist, which
        // buildRows ensures.
        Transfer transfer = this.payeeRow.getPayload();

        if ((this.ruleType == RuleType.CREATE_RECURRENCE) || (this.ruleType == RuleType.EDIT_RECURRENCE)) {
            // Recurrences need a selected account, because the accountId lookup below dereferences
            // the spinner value directly.
            transfer.schedules.get(0).account = (bank.payments.model.Account) this.accountSpinner.getValue();
            transfer.schedules.get(0).fundingAccountId =
                    ((bank.payments.model.Account) this.accountSpinner.getValue()).accountId;
        } else {
            // Reminders clear both account fields, so an account left over from an earlier value
            // is not carried into the confirm screen.
            transfer.schedules.get(0).account = null;
            transfer.schedules.get(0).fundingAccountId = null;
        }

        // Amount, next date and frequency are copied for both rule types.
        transfer.schedules.get(0).amount = this.amountEntry.getAmount();
        transfer.schedules.get(0).nextDate = this.dateComponent.getValue();
        transfer.schedules.get(0).scheduledPayment = this.recurrenceComponent.getValue();
    }


    /*--------------------------------------------------------------------------------------------------
     *  delete dialog utility methods
     *------------------------------------------------------------------------------------------------*/

    /**
     * <p>
     * This is hosting activity specific logic for the delete button visibility
     * </p>
     */
    @Override
    public boolean shouldShowDelete(MaterialButton button) {
        // Create screens get no delete button, so the button is styled and wired only for the two
        // edit types.
        if ((this.ruleType != RuleType.EDIT_RECURRENCE) && (this.ruleType != RuleType.EDIT_REMINDER)) {
            return false;
        }
        final MaterialButton delete_button = button;

        Analytics.styleNegativeButton(delete_button,
                                     ResourceProvider.instance
                                             .getText(R.string.alias_global_delete_button_label_txt));
        delete_button.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Each tap shows the dialog created in buildRows, and its buttons are handled by
                // the observer set up there.
                MibeRaCreateRuleActivity.this.deleteDialog.showIfNotAdded(MibeRaCreateRuleActivity.this
                                                                         .getSupportFragmentManager());
            }
        });
        return true;
    }


    /**
     * <p>
     * this method handles the results of the delete and calendar calls
     * </p>
     */
    @Override
    public void onResult(int requestCode,
                         int result,
                         Bundle data) {

        // The superclass sees every result first, then the codes 10 and 11 are handled here.
        super.onResult(requestCode,
                       result,
                       data);

        switch (requestCode) {

            // Code 10: result 201 shows the returned text as an error. Result 200 marks the
            // session stale, returns 500 with the text as snackbar extra and closes the screen.
            // This is the same 500 code that onActivityResult passes up from the confirm screen.
            // Any other result is ignored.
            case 10:
                switch (result) {

                    case 201:
                        this.showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                        break;

                    case 200:
                        App.instance.getListener().session.stale = true;

                        Intent intent = new Intent();
                        intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT",
                                                 data.getString(Intent.EXTRA_TEXT));
                        this.setResult(500,
                                                 intent);
                        this.finish();
                        break;
                }
                break;

            case 11:
                switch (result) {

                    case 201:
                        this.showPersistentError(data.getString(Intent.EXTRA_TEXT));
                        break;

                    // A 200 result stores the returned ConfigState in payee.network and reopens
                    // the picker. Because network is now non-null, later taps on the date row skip
                    // the load.
                    case 200:
                        this.payeeRow.getPayload().network = (ConfigState) data.getSerializable(
                                "EXTRA_CALENDAR_BUNDLE");
                        this.showDatePicker();

                }
                break;

            default:
                break;
        }
    }


    /**
     * <p>
     * this method fills the choices of the form rows, and their values from the payee when fromBack is true.
     * </p>
     */
    @Override
    public void onRowsReady(boolean fromBack) {
        //non-edit entries
        StringUtils.applyBackgroundColor(ResourceProvider.instance,
                                      R.string.alias_io_form_non_editable_color_col,
                                      this.payeeRow);
        // The choices are set on every call, but the row values are filled only when fromBack is
        // true.
        this.accountSpinner.setItems(App.instance.getListener()
                                                          .session.value.accounts);

        this.recurrenceComponent.frequencyComponent.setItems(App.instance.getListener().session.value.frequencies);
        if ((this.ruleType == RuleType.CREATE_REMINDER) || (this.ruleType == RuleType.EDIT_REMINDER)) {
            // Reminders get a single termination type, the one the session builds from an empty
            // string, while recurrences get the session's full list.
            this.recurrenceComponent.terminationTypeComponent.setItems(Collections.singletonList(App.instance.getListener()
                                                                                       .session.value.toTerminationType("")));
        } else {
            this.recurrenceComponent.terminationTypeComponent.setItems(App.instance.getListener().session.value.terminationTypes);
        }

        // fill the rows from the payee
        if (fromBack) {

            Transfer payee = this.payeeRow.getPayload();

            if ((this.ruleType == RuleType.CREATE_RECURRENCE) || (this.ruleType == RuleType.EDIT_RECURRENCE)) {

                // The saved funding account is used when it is non-null and not empty. Otherwise
                // the session's primary account is used. If the lookup returns null, the spinner
                // keeps its current selection.
                bank.payments.model.Account account = ((payee.hasSchedules()) && (payee.schedules.get(
                        0).fundingAccountId != null) && !payee.schedules.get(0).fundingAccountId.equals("")) ?
                                  App.instance.getListener().session.value.findAccount(
                                          payee.schedules.get(0).fundingAccountId) :
                                  App.instance.getListener().session.value.getPrimaryAccount();
                if (account != null) {
                    this.accountSpinner.setValue(account);
                }
            } else {
                // Reminders carry no funding account, so the account row is hidden.
                this.accountSpinner.setRowVisibility(View.GONE);
            }


            // set the payee name label
            this.payeeRow.setText(payee.fromAccount);
            // A second label is added only when toAccount is non-empty, not the text "null", and
            // not equal to fromAccount ignoring case. For example, fromAccount "Gas" with
            // toAccount "1234" shows " - 1234", while toAccount "gas" shows nothing.
            if ((payee.toAccount != null) && !payee.toAccount.isEmpty() && !payee.toAccount.equalsIgnoreCase("null") &&
                !payee.toAccount.equalsIgnoreCase(payee.fromAccount)) {
                this.payeeRow.setValueTextTwo(StringUtils.newBuilder(" - ")
                                                                     .append(payee.toAccount)
                                                                     .toString());
            }


            //set frequency and termination condition values
            FrequencySchedule scheduledPayment = payee.schedules.get(0).scheduledPayment != null ?
                                                 payee.schedules.get(0).scheduledPayment :
                                                 new FrequencySchedule(
                                                         App.instance.getListener().session.value.frequencies.get(
                                                                 0),
                                                         new TerminateCondition(
                                                                 TerminateCondition.TerminateOption.NONE,
                                                                 null));
            // The date is set before the recurrence value so that the minimum end date below can
            // read it.
            this.dateComponent.setDate(payee.schedules.get(0).nextDate);
            this.recurrenceComponent.setValue(scheduledPayment);
            RecurrenceFragment rp = this.recurrenceComponent;
            // With no saved date, the current time is used as the minimum end date.
            Date date = this.dateComponent.getValue() != null ?
                        this.dateComponent.getValue() : new Date();
            rp.setMinEndDate(date);

            //set the amount
            this.amountEntry.setAmount(payee.schedules.get(0).amount);
        }
    }

    @Override
    public MaterialButton getDeleteButton() {
        // The layout must contain these ids, because the result is returned as-is with no null
        // check.
        return this.findViewById(R.id.delete_button);
    }

    @Override
    public MaterialButton getDoneButton() {
        return this.findViewById(R.id.button_done);
    }

    @Override
    public void bindDoneButton(MaterialButton done_button) {
        // The form is applied before validation and again after it passes. The confirm screen is
        // started only when scrollToFirstInvalid returns true.
        done_button.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                /*
                 * Handle the form validation
                 * -----------------------------------------------------------------------------------------------------------
                 */
                MibeRaCreateRuleActivity.this.applyFormToPayee();
                if (MibeRaCreateRuleActivity.this.scrollToFirstInvalid()) {

                    /*
                     * Pass the data to the next screen
                     * -------------------------------------------------------------------------------------------------------
                     */
                    MibeRaCreateRuleActivity.this.applyFormToPayee();

                    // The confirm screen receives the updated payload and the same rule type under
                    // the same extra keys this screen reads. It is started with request code 1,
                    // which onActivityResult checks.
                    Intent confirmIntent = new Intent(MibeRaCreateRuleActivity.this,
                                                      MibeRaConfirmRuleActivity.class);
                    confirmIntent.putExtra("extra.PAYEE",
                                                    MibeRaCreateRuleActivity.this.payeeRow
                                                            .getPayload());
                    confirmIntent.putExtra("extra.RULE_TYPE",
                                                    MibeRaCreateRuleActivity.this.ruleType);

                    MibeRaCreateRuleActivity.this.startActivityForResult(confirmIntent,
                                                                                        1);
                }
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        // For request code 1, only a 500 result carrying the snackbar extra is passed up
        // unchanged, and the screen then finishes. Any other result leaves this screen open.
        if (requestCode == 1) {
            if ((resultCode == 500) && (data != null) &&
                (data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null)) {
                this.setResult(500,
                               data);
                this.finish();
            }
        } else {
            // Only request codes other than 1 are handed to the superclass.
            super.onActivityResult(requestCode,
                                   resultCode,
                                   data);
        }
    }


}
