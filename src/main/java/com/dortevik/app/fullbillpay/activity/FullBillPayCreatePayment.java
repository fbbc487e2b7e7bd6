/*
 * Runs a bill-payment entry form on top of CalroNexActivity. buildRows creates the rows and wires
 * their listeners. onRowsReady fills the spinners and, for a resubmit, copies the existing payment
 * into the rows. The done button packs every value into an intent for FullBillPaySubmitPayment.
 * The date step takes one of two paths, picked by the profile's useDeliverByDateModel flag: a
 * local calendar bounded by the payee's earliest deliver-by date, or a CalendarInfoTask whose
 * result is cached in calendarSelection and shown by showCalendar. Request results reach onResult
 * keyed by request code, and calendarSelection and calendarLoading are kept across recreation
 * through the saved-instance bundle.
 */
package com.dortevik.app.fullbillpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import e.g.billpay.datepick.PaymentDateListener;
import e.g.billpay.datepick.PaymentStatusList;
import app.account.model.Account;
import billpay.payment.BillPayment;
import billpay.payment.Payee;
import bank.payments.network.BucketEntry;
import bank.payments.network.ConfigState;
import bank.payments.network.DateRangeConfig;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import app.alias.ResourceProvider;
import app.api.request.BillPaymentsRequest2;
import app.api.request.CalendarInfoTask;
import app.calendar.ui.CalendarDialogFragment;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.ui.recurrence.RecurrenceFragment;
import ui.form.widget.ReadOnlyWidget;
import io.form.validation.RecurrenceEndValidator;
import app.core.widgets.dropdown.ComponentConfig;
import app.res.Analytics;
import app.value.Equator;
import text.format.DateFormats;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The fields are public because anonymous listeners and the PaymentDateListener handed this
 * activity read and write them; most row fields are assigned in buildRows and are null before it
 * runs.
 */
public class FullBillPayCreatePayment extends CalroNexActivity {
    /**
     * Set just before the CalendarInfoTask is issued and cleared when a 1006 result arrives; while
     * it is set, a successful request-code-1 result also opens progress dialog 104.
     */
    public boolean                     calendarLoading;
    /**
     * Cached calendar data for the current payee. While it is null, the start-date click fetches
     * it before a calendar can open. It is reset whenever a different payee is picked.
     */
    public ConfigState                 calendarSelection;
    public ReadOnlyWidget               deliveryDate;
    public DateComponent               startDate;
    public final DateFormat            dateFormat = DateFormats.newMediumFormat();
    public ReadOnlyWidget<BucketEntry>  deliveryOption;
    public RecurrenceFragment          recurrence;
    /**
     * Read from the launching intent in buildRows; it decides the screen title, the resubmit
     * prefill and whether PAYMENT_ID is sent on submit.
     */
    public boolean                     isResubmit;
    /**
     * Assigned only when isResubmit is true, so every read of it sits behind that flag.
     */
    public BillPayment                 existingPayment;
    public ReadOnlyWidget               paymentType;
    public SpinnerComponent<Account>   payeeSpinner;
    public SpinnerComponent<Account>   accountSpinner;
    public TextEntryWidget             memo;
    public CurrencyEntry               amount;
    /**
     * Taken from the launching intent and forwarded unchanged to the submit screen.
     */
    public boolean                     nextOnly;
    /**
     * Set at the end of buildRows and consumed by the next onRowsReady pass.
     */
    public boolean                     needsInit;

    @Override
    public void bindDoneButton(MaterialButton materialButton) {
        // Values are read and sent only when scrollToFirstInvalid returns true; otherwise nothing
        // is launched.
        materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getReporter().logLevel(1884);
                if (FullBillPayCreatePayment.this.scrollToFirstInvalid()) {
                    Intent intent = new Intent(FullBillPayCreatePayment.this, FullBillPaySubmitPayment.class);
                    if (FullBillPayCreatePayment.this.isResubmit) {
                        // PAYMENT_ID is added only for a resubmit, because existingPayment is null
                        // otherwise.
                        intent.putExtra("com.dortevik.extra.PAYMENT_ID", FullBillPayCreatePayment.this.existingPayment.getId());
                    }
                    FrequencyOption frequency = FullBillPayCreatePayment.this.recurrence.getValue().frequency;
                    TerminateCondition terminateCondition = FullBillPayCreatePayment.this.recurrence.getValue().terminateCondition;
                    intent.putExtra("com.dortevik.extra.NEXT_ONLY", FullBillPayCreatePayment.this.nextOnly);
                    intent.putExtra("com.dortevik.extra.RESUBMIT", FullBillPayCreatePayment.this.isResubmit);
                    intent.putExtra("com.dortevik.extra.ACCOUNT", FullBillPayCreatePayment.this.accountSpinner.getValue());
                    intent.putExtra("com.dortevik.extra.PAYEE", FullBillPayCreatePayment.this.payeeSpinner.getValue());
                    intent.putExtra("com.dortevik.extra.AMOUNT", FullBillPayCreatePayment.this.amount.getAmount());
                    intent.putExtra("com.dortevik.extra.FREQUENCY", frequency);
                    // A one-time frequency sends a null RECURRENCE, so a terminate condition left
                    // from an earlier choice is not forwarded.
                    intent.putExtra("com.dortevik.extra.RECURRENCE", frequency.oneTime ? null : terminateCondition);
                    Number number = null;
                    // NUMBER_OF_PAYMENTS is filled only for a NUMBER condition with a value,
                    // otherwise it is sent as null. For example, an END_DATE condition gives a
                    // null count, and its date goes into END_DATE below.
                    if (!(terminateCondition == null || terminateCondition.condition != TerminateCondition.TerminateOption.NUMBER || terminateCondition.value == null)) {
                        number = (Number) terminateCondition.value;
                    }
                    intent.putExtra("com.dortevik.extra.NUMBER_OF_PAYMENTS", number);
                    intent.putExtra("com.dortevik.extra.DATE", (Serializable) FullBillPayCreatePayment.this.startDate.getValue());
                    // The END_DATE extra mirrors the count logic: it is null unless the condition
                    // is END_DATE with a non-null value.
                    intent.putExtra("com.dortevik.extra.END_DATE", (terminateCondition == null || terminateCondition.condition != TerminateCondition.TerminateOption.END_DATE || terminateCondition.value == null) ? null : (Date) terminateCondition.value);
                    intent.putExtra("com.dortevik.extra.DELIVERY_OPTION", FullBillPayCreatePayment.this.deliveryOption.getPayload());
                    intent.putExtra("com.dortevik.extra.MEMO", FullBillPayCreatePayment.this.memo.getValue());
                    // Request code 1 is the one onActivityResult checks to pass the submit outcome
                    // back.
                    FullBillPayCreatePayment.this.startActivityForResult(intent, 1);
                }
            }
        });
    }

    @Override
    public void buildRows() {
        String alias_dashboard_screentitlecreatebillpayment_txt;
        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        // The resubmit flag only picks the edit title over the create title here; the form rows
        // are the same in both cases.
        this.isResubmit = getIntent().getBooleanExtra("com.dortevik.extra.RESUBMIT", false);
        if (this.isResubmit) {
            alias_dashboard_screentitlecreatebillpayment_txt = ResourceProvider.instance.getText(R.string.alias_dashboard_screentitleeditbillpayment_txt);
        } else {
            alias_dashboard_screentitlecreatebillpayment_txt = ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlecreatebillpayment_txt);
        }
        Analytics.setupActionBar(this, alias_dashboard_screentitlecreatebillpayment_txt, false);
        this.accountSpinner = addToAccountSpinner(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_from_txt), "from_account", (ComponentConfig.ItemListener) null);
        this.accountSpinner.getSelectionObservable().subscribe(new rx.functions.Action1<Account>() {
            @Override
            public void call(Account account) {
                Analytics.getReporter().logLevel(1305);
            }
        });
        this.payeeSpinner = addSpinnerOfType(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_to_txt), "to_account", ComponentConfig.ItemListener.NONE, RowType.PAYEE);
        // Payees are matched by payee id rather than identity, so a selection still matches after
        // the payee list is reloaded. A null on either side never matches, and both values are
        // cast to Payee.
        this.payeeSpinner.setValueMatcher(new Equator<Account>() {
            @Override
            public boolean equate(Account account, Account otherAccount) {
                return account != null && otherAccount != null && ((Payee) account).getPayeeId().equals(((Payee) otherAccount).getPayeeId());
            }
        });
        this.payeeSpinner.getSelectionObservable().subscribe(new rx.functions.Action1<Account>() {
            // Null until the first selection, so the first pick (including a resubmit prefill)
            // never clears the date fields.
            public Payee previousPayee;

            @Override
            public void call(Account account) {
                Analytics.getReporter().logLevel(1306);
                Payee payee = (Payee) account;
                // Every selection swaps in that payee's frequency and terminate options, even when
                // the same payee is picked again.
                FullBillPayCreatePayment.updateFrequenciesFor(FullBillPayCreatePayment.this, payee);
                FullBillPayCreatePayment.this.updateRecurrenceEnds(payee);
                // A different payee invalidates the chosen date and delivery option
                if (this.previousPayee != null && !payee.getPayeeId().equals(this.previousPayee.getPayeeId())) {
                    FullBillPayCreatePayment.this.startDate.setDate((Date) null);
                    FullBillPayCreatePayment.this.deliveryOption.setPayload((BucketEntry) null);
                    FullBillPayCreatePayment.this.deliveryOption.setRowVisibility(View.GONE);
                    FullBillPayCreatePayment.this.deliveryDate.setRowVisibility(View.GONE);
                    FullBillPayCreatePayment.this.calendarSelection = null;
                }
                this.previousPayee = payee;
            }
        });
        this.paymentType = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_payment_type_txt), "payment_type");
        this.paymentType.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col).intValue());
        this.amount = addCurrencyRow(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_amountdisplay_txt), "amount");
        // The start-date label follows the same model flag as the click handling below.
        this.startDate = addDateRow(App.instance.getListener().profile.value.getOptions().useDeliverByDateModel ? ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_delivered_by_date_txt) : ResourceProvider.instance.getText(R.string.alias_fullbillpay_delivery_date_label_txt), "start_date");
        this.startDate.addClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.getReporter().logLevel(1302);
                // Deliver-by model: the calendar is built locally from the payee's dates, with no
                // network request.
                if (App.instance.getListener().profile.value.getOptions().useDeliverByDateModel) {
                    FullBillPayCreatePayment fullBillPayCreatePayment = FullBillPayCreatePayment.this;
                    Payee payee = (Payee) fullBillPayCreatePayment.payeeSpinner.getValue();
                    // An empty date is first filled with the payee's earliest deliver-by date,
                    // using the expedited variant when the payee is eligible. For example, a
                    // non-eligible payee with earliest date D gets start date D, and the calendar
                    // opens at D with minimum D.
                    if (fullBillPayCreatePayment.startDate.getValue() == null && payee != null) {
                        if (payee.isExpediteEligible()) {
                            fullBillPayCreatePayment.startDate.setDate(payee.getEarliestDeliverByDateExpedited());
                        } else {
                            fullBillPayCreatePayment.startDate.setDate(payee.getEarliestDeliverByDate());
                        }
                    }
                    if (fullBillPayCreatePayment.startDate.getValue() != null) {
                        Date date = fullBillPayCreatePayment.startDate.getValue();
                        DateRangeConfig dateRangeConfig = new DateRangeConfig();
                        if (payee == null || !payee.isExpediteEligible()) {
                            // With no payee, the minimum is the current date value itself, so
                            // earlier days cannot be picked.
                            if (payee == null) {
                                dateRangeConfig.setMinDate(date);
                            } else {
                                dateRangeConfig.setMinDate(payee.getEarliestDeliverByDate());
                            }
                        } else {
                            dateRangeConfig.setMinDate(payee.getEarliestDeliverByDateExpedited());
                        }
                        dateRangeConfig.setStartDate(date);
                        CalendarDialogFragment calendarDialogFragment = new CalendarDialogFragment();
                        calendarDialogFragment.setArguments(dateRangeConfig.toBundle());
                        // PaymentDateListener is given this activity, so the chosen date is
                        // handled outside this file.
                        calendarDialogFragment.dateSelectedListener = new PaymentDateListener(fullBillPayCreatePayment);
                        calendarDialogFragment.show(fullBillPayCreatePayment.getSupportFragmentManager(), CalendarDialogFragment.TAG);
                    } else {
                        // With neither a date nor a payee, the date row is validated instead,
                        // which surfaces its error state.
                        fullBillPayCreatePayment.startDate.validate();
                    }
                } else if (FullBillPayCreatePayment.this.calendarSelection == null) {
                    // The calendar request needs a payee id, so without a payee the row is
                    // validated and nothing is loaded.
                    if (FullBillPayCreatePayment.this.payeeSpinner.getValue() == null) {
                        FullBillPayCreatePayment.this.startDate.validate();
                        return;
                    }
                    // The flag is raised before the request goes out; onResult clears it when the
                    // 1006 result arrives.
                    FullBillPayCreatePayment.this.calendarLoading = true;
                    FullBillPayCreatePayment.this.getCallManager().loadRequest(false, new CalendarInfoTask("BILLPAY", ((Payee) FullBillPayCreatePayment.this.payeeSpinner.getValue()).getPayeeId()), false);
                } else {
                    // Cached calendar data is reused, so later clicks open the dialog without
                    // another request.
                    FullBillPayCreatePayment.this.showCalendar();
                }
            }
        });
        this.deliveryDate = addBlankEntryRow(App.instance.getListener().profile.value.getOptions().useDeliverByDateModel ? ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_estimated_send_date_txt) : ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_delivery_date_txt), "delivery_date");
        this.deliveryDate.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col).intValue());
        // This row has no label text. Its arguments hold the chosen BucketEntry under "payload",
        // which the done button forwards as DELIVERY_OPTION.
        this.deliveryOption = addBlankEntryRow("", "delivery_a");
        this.deliveryOption.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col).intValue());
        this.recurrence = addRecurrenceRow("recurrence");
        // The end-date validator is given the start-date row, so the recurrence end is checked
        // against it.
        this.recurrence.validators.add(new RecurrenceEndValidator(this.startDate));
        this.memo = addNoteRow(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_memo_txt), "Memo", RowType.NOTE);
        // Validation is switched off for the memo row.
        this.memo.setValidationEnabled(false);
        this.nextOnly = getIntent().getBooleanExtra("com.dortevik.extra.NEXT_ONLY", false);
        if (this.isResubmit) {
            this.existingPayment = (BillPayment) getIntent().getSerializableExtra("com.dortevik.extra.PAYMENT");
        }
        // When the payments are stale, they are requested at layout time as well as on the
        // rows-ready pass where firstLaunch is true.
        if (App.instance.getListener().profile.stale) {
            getCallManager().loadRequest(false, new BillPaymentsRequest2(), false);
        }
        // Marks the placeholder recurrence lists for installation on the next onRowsReady pass.
        this.needsInit = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only request code 1, the submit screen, is handled here. For it, result code 1 copies
        // RESULT_TEXT into this activity's result and finishes, closing the form as well; any
        // other code on 1 leaves the form open.
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, intent);
        } else if (resultCode == 1) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("com.dortevik.extra.RESULT_TEXT", intent.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
            setResult(1, resultIntent);
            finish();
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        // The base class sees every result first. Any handled request code with result 201 falls
        // through to the persistent error shown from EXTRA_TEXT at the end; unlisted codes are
        // ignored.
        super.onResult(requestCode, resultCode, bundle);
        if (requestCode == 1) {
            if (resultCode == 200) {
                // A successful request-code-1 result reloads the payee list; the id-based matcher
                // keeps the current selection tied to its payee.
                this.payeeSpinner.setItems(App.instance.getListener().profile.value.getPayees());
                if (this.calendarLoading) {
                    showProgressDialog(104);
                }
                return;
            } else if (resultCode != 201) {
                return;
            }
        } else if (requestCode != 104) {
            if (requestCode == 1006) {
                // A 1006 result always ends the loading state. On 200 the ConfigState is cached
                // and the calendar opens right away.
                this.calendarLoading = false;
                if (resultCode == 200) {
                    this.calendarSelection = (ConfigState) bundle.getSerializable("EXTRA_CALENDAR_BUNDLE");
                    showCalendar();
                    return;
                } else if (resultCode != 201) {
                    return;
                }
            } else {
                return;
            }
        } else if (resultCode == 200) {
            // A 104 success stores the returned BucketEntry as the delivery-option payload and
            // shows its date. A null entry changes nothing.
            BucketEntry bucketEntry = (BucketEntry) bundle.getSerializable("com.dortevik.intent.extra.DATE");
            if (bucketEntry != null) {
                this.deliveryOption.getArguments().putSerializable("payload", bucketEntry);
                this.deliveryDate.setText(this.dateFormat.format(bucketEntry.date));
                this.deliveryDate.setRowVisibility(View.VISIBLE);
                return;
            }
            return;
        } else if (resultCode != 201) {
            return;
        }
        showPersistentError(bundle.getString(Intent.EXTRA_TEXT));
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // The cached calendar is restored so showCalendar can reopen without a new request.
        if (bundle.containsKey("EXTRA_CALENDAR_BUNDLE")) {
            this.calendarSelection = (ConfigState) bundle.getSerializable("EXTRA_CALENDAR_BUNDLE");
        }
        this.calendarLoading = bundle.getBoolean("com.dortevik.extra.CALENDAR_LOADING", false);
    }

    /**
     * Both overloads restore calendarLoading, which is saved together with calendarSelection in
     * onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Bundle bundle, PersistableBundle persistableBundle) {
        super.onRestoreInstanceState(bundle, persistableBundle);
        if (bundle != null) {
            this.calendarLoading = bundle.getBoolean("com.dortevik.extra.CALENDAR_LOADING", false);
        }
    }

    @Override
    public void onRowsReady(boolean firstLaunch) {
        // Both spinners get fresh items on every pass, not only the first one.
        this.accountSpinner.setItems(App.instance.getListener().profile.value.filterAccounts(App.instance.getListener().getAllItems().value));
        this.payeeSpinner.setItems(App.instance.getListener().profile.value.getPayees());
        // needsInit is set at the end of buildRows and cleared here, so the placeholder
        // frequencies and the termination matcher are installed on the first rows-ready pass only.
        if (this.needsInit) {
            // Ten identical one-time "Select One" options fill the frequency row until a payee
            // selection replaces them through updateFrequencies.
            ArrayList placeholderFrequencies = new ArrayList();
            NamedItem.NamedItemBuilder builder = new NamedItem.NamedItemBuilder();
            builder.itemName = "Select One";
            FrequencyOption.FrequencyOptionBuilder frequencyOptionBuilder = new FrequencyOption.FrequencyOptionBuilder(builder);
            frequencyOptionBuilder.oneTime = true;
            FrequencyOption frequencyOption = new FrequencyOption(frequencyOptionBuilder);
            for (int i = 0; i < 10; i++) {
                placeholderFrequencies.add(frequencyOption);
            }
            this.recurrence.frequencyComponent.setItems(placeholderFrequencies);
            PaymentStatusList paymentStatusList = new PaymentStatusList(this);
            this.recurrence.terminationTypeComponent.setItems(paymentStatusList);
            this.needsInit = false;
        }
        // When firstLaunch is true, the payments request is repeated and the delivery and payment-type rows
        // start hidden until a date or a resubmit fills them.
        if (firstLaunch) {
            getCallManager().loadRequest(false, new BillPaymentsRequest2(), false);
            this.deliveryDate.setRowVisibility(View.GONE);
            this.paymentType.setRowVisibility(View.GONE);
            this.deliveryOption.setRowVisibility(View.GONE);
        }
        // The resubmit prefill runs only on the first launch, but the payment-type row is made
        // visible on every pass.
        if (this.isResubmit) {
            if (firstLaunch) {
                SpinnerComponent<Account> spinnerRow = this.accountSpinner;
                String fromAccountNumber = this.existingPayment.getFromAccountNumber();
                // Finds the filtered account whose number equals the payment's from-account
                // number. Null numbers are skipped, and the first match wins.
                Iterator<billpay.payment.Account> it = App.instance.getListener().profile.value.filterAccounts(App.instance.getListener().getAllItems().value).iterator();
                billpay.payment.Account fromAccount = null;
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    billpay.payment.Account next = it.next();
                    if (next.getAccountNumber() != null && next.getAccountNumber().equals(fromAccountNumber)) {
                        fromAccount = next;
                        break;
                    }
                }
                if (fromAccount == null) {
                    // With no match, the first filtered account is used, which requires that list
                    // to be non-empty.
                    fromAccount = App.instance.getListener().profile.value.filterAccounts(App.instance.getListener().getAllItems().value).get(0);
                }
                spinnerRow.setValue(fromAccount);
                SpinnerComponent<Account> payeeRow = this.payeeSpinner;
                String payeeId = this.existingPayment.getPayeeId();
                Iterator<Payee> payeeIterator = App.instance.getListener().profile.value.getPayees().iterator();
                Payee payee = null;
                while (true) {
                    if (!payeeIterator.hasNext()) {
                        break;
                    }
                    Payee nextPayee = payeeIterator.next();
                    // Payees are matched by id in the same way, with the same first-element
                    // fallback, so the payee list must be non-empty too.
                    if (nextPayee.getPayeeId() != null && nextPayee.getPayeeId().equals(payeeId)) {
                        payee = nextPayee;
                        break;
                    }
                }
                if (payee == null) {
                    payee = App.instance.getListener().profile.value.getPayees().get(0);
                }
                payeeRow.setValue(payee);
                // On a resubmit the payee can never be changed, whatever the modification fields
                // allow.
                this.payeeSpinner.setEditable(false);
                this.paymentType.setText(this.existingPayment.getType());
                this.amount.setAmount(this.existingPayment.getAmount());
                // The payee's frequency and terminate lists are installed before the stored
                // schedule, if any, is applied to the recurrence row.
                this.recurrence.frequencyComponent.setItems(payee.getFrequencyOptions());
                this.recurrence.terminationTypeComponent.setItems(payee.getTerminateOptions());
                if (this.existingPayment.getRecurringSchedule() != null) {
                    this.recurrence.setValue(this.existingPayment.getRecurringSchedule());
                }
                boolean useDeliverByDate = App.instance.getListener().profile.value.getOptions().useDeliverByDateModel;
                try {
                    // The start date is the estimated delivery date under the deliver-by model,
                    // and the send date otherwise. Any exception leaves the date unset.
                    this.startDate.setDate(useDeliverByDate ? this.existingPayment.getEstimatedDeliveryDate() : this.existingPayment.getSendDate());
                } catch (Exception unused) {
                }
                // The payload date is the counterpart of the start date: the send date under the
                // deliver-by model, or a "Standard" entry with the estimated delivery date
                // otherwise. The delivery-date row shows that same date when it is present.
                BucketEntry bucketEntry = new BucketEntry();
                if (App.instance.getListener().profile.value.getOptions().useDeliverByDateModel) {
                    try {
                        bucketEntry.date = this.existingPayment.getSendDate();
                    } catch (Exception unused2) {
                    }
                    if (this.existingPayment.getSendDate() != null) {
                        this.deliveryDate.setRowVisibility(View.VISIBLE);
                        this.deliveryDate.setText(this.dateFormat.format(this.existingPayment.getSendDate()));
                    }
                } else {
                    try {
                        bucketEntry = new BucketEntry();
                        bucketEntry.key = "Standard";
                        bucketEntry.date = this.existingPayment.getEstimatedDeliveryDate();
                    } catch (Exception unused3) {
                    }
                    if (this.existingPayment.getEstimatedDeliveryDate() != null) {
                        this.deliveryDate.setRowVisibility(View.VISIBLE);
                        this.deliveryDate.setText(this.dateFormat.format(this.existingPayment.getEstimatedDeliveryDate()));
                    }
                }
                this.deliveryOption.getArguments().putSerializable("payload", bucketEntry);
                this.memo.setText(this.existingPayment.getMemo());
                // A non-empty modification list locks all five inputs and then unlocks only the
                // listed ones. For example, ["billpaymentAmount"] leaves only the amount editable.
                // An empty list leaves the inputs as they were, apart from the payee locked above.
                if (App.instance.getListener().profile.value.getOptions().paymentModificationFields.size() > 0) {
                    this.accountSpinner.setEditable(false);
                    this.payeeSpinner.setEditable(false);
                    this.amount.setWidgetEnabled(false);
                    this.startDate.setWidgetEnabled(false);
                    this.memo.setWidgetEnabled(false);
                    if (App.instance.getListener().profile.value.getOptions().paymentModificationFields.contains("billpaymentAmount")) {
                        this.amount.setWidgetEnabled(true);
                    }
                    if (App.instance.getListener().profile.value.getOptions().paymentModificationFields.contains("billpaymentDate")) {
                        this.startDate.setWidgetEnabled(true);
                    }
                }
            }
            this.paymentType.setRowVisibility(View.VISIBLE);
        }
        // This runs after the resubmit prefill, so a payee passed in the launching intent replaces
        // the payee matched from the existing payment. It happens only on the same pass where firstLaunch is
        // true.
        if (getIntent().hasExtra("com.dortevik.extra.PAYEE") && firstLaunch) {
            this.payeeSpinner.setValue((Payee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE"));
        }
    }

    /**
     * A null payee leaves the current terminate options in place; updateFrequencies below treats a
     * null payee the same way for frequencies.
     */
    public final void updateRecurrenceEnds(Payee payee) {
        if (payee != null) {
            this.recurrence.terminationTypeComponent.setItems(payee.getTerminateOptions());
        }
    }

    /**
     * Static entry point that delegates to updateFrequencies; the payee selection listener calls
     * it.
     */
    public static void updateFrequenciesFor(FullBillPayCreatePayment fullBillPayCreatePayment, Payee payee) {
        fullBillPayCreatePayment.updateFrequencies(payee);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Besides the restore marker, the cached calendar (possibly null) and the loading flag are
        // saved so both onRestoreInstanceState overloads can read them back.
        bundle.putBoolean("com.dortevik.extra.RESTORE_INSTANCE", true);
        bundle.putSerializable("EXTRA_CALENDAR_BUNDLE", this.calendarSelection);
        bundle.putBoolean("com.dortevik.extra.CALENDAR_LOADING", this.calendarLoading);
    }

    public final void updateFrequencies(Payee payee) {
        if (payee != null) {
            this.recurrence.frequencyComponent.setItems(payee.getFrequencyOptions());
        }
    }

    /**
     * Requires a non-null calendarSelection. The dialog starts at the chosen date, or at the
     * cache's lastUpdated date when none is chosen, and preselects the current delivery-option
     * payload.
     */
    public final void showCalendar() {
        DateRangeConfig dateRangeConfig = new DateRangeConfig();
        dateRangeConfig.setStartDate(this.startDate.getValue() != null ? this.startDate.getValue() : this.calendarSelection.lastUpdated);
        dateRangeConfig.categories = this.calendarSelection.keys;
        dateRangeConfig.selected = this.deliveryOption.getPayload();
        dateRangeConfig.buckets = this.calendarSelection.monthlyBuckets;
        CalendarDialogFragment calendarDialogFragment = new CalendarDialogFragment();
        calendarDialogFragment.setArguments(dateRangeConfig.toBundle());
        calendarDialogFragment.deliveryOptionListener = new CalendarDialogFragment.DeliveryOptionListener() {
            @Override
            public void onDeliveryOptionChosen(Date date, BucketEntry bucketEntry) {
                Analytics.getReporter().logLevel(1307);
                // The chosen date becomes the start date. The delivery-date row is filled only
                // when the entry has its own date.
                FullBillPayCreatePayment.this.startDate.setDate(date);
                if (bucketEntry.date != null) {
                    FullBillPayCreatePayment.this.deliveryDate.setText(FullBillPayCreatePayment.this.dateFormat.format(bucketEntry.date));
                    FullBillPayCreatePayment.this.deliveryDate.setRowVisibility(View.VISIBLE);
                }
                // A new start date clears a previously chosen end date
                if (FullBillPayCreatePayment.this.recurrence.getValue().terminateCondition != null && FullBillPayCreatePayment.this.recurrence.getValue().terminateCondition.condition == TerminateCondition.TerminateOption.END_DATE) {
                    FullBillPayCreatePayment.this.recurrence.setValue(new FrequencySchedule(FullBillPayCreatePayment.this.recurrence.getValue().frequency, new TerminateCondition(TerminateCondition.TerminateOption.END_DATE, null)));
                }
                FullBillPayCreatePayment.this.deliveryOption.setText(bucketEntry.label);
                // formatTotal is trimmed of its first and last characters before the comparison,
                // so a total whose inner text is "0.00" gets a blank second value instead of the
                // amount.
                if (!bucketEntry.formatTotal().substring(1, bucketEntry.formatTotal().length() - 1).equalsIgnoreCase("0.00")) {
                    FullBillPayCreatePayment.this.deliveryOption.setValueTextTwo(bucketEntry.formatTotal());
                } else {
                    FullBillPayCreatePayment.this.deliveryOption.setValueTextTwo("");
                }
                // The entry is stored as the payload even when the row stays hidden, so the done
                // button still sends it.
                FullBillPayCreatePayment.this.deliveryOption.getArguments().putSerializable("payload", bucketEntry);
                // The delivery-option row appears only when the profile enables
                // displayStandardDeliveryOption.
                if (App.instance.getListener().profile.value.getOptions().displayStandardDeliveryOption) {
                    FullBillPayCreatePayment.this.deliveryOption.setRowVisibility(View.VISIBLE);
                }
            }
        };
        calendarDialogFragment.show(getSupportFragmentManager(), CalendarDialogFragment.TAG);
    }
}
