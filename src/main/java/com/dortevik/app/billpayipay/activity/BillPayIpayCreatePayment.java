/*
 * Builds and runs the bill payment entry form, for both new payments and resubmitted ones.
 * buildRows creates the rows. onContentReady reads the resubmit flag and the existing payment from
 * the launching intent, and onRowsReady depends on both when it fills the spinners from the
 * session preferences and, for a resubmit, fills the form and locks fields. Selection observers on
 * the payee, frequency, recurrence and frequency option spinners clear dependent dates and ask for
 * the payment calendar through sendPaymentRequest. onResult stores the returned calendar and may
 * open the delivery option dialog. The chosen delivery option and the calendar data survive
 * recreation through the saved instance state, and the done button hands every value to the submit
 * screen.
 */
package com.dortevik.app.billpayipay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.number.NumberComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.alias.ResourceProvider;
import app.api.request.BillPayOptionsRequest;
import app.api.request.LoadPaymentCalendarTask;
import app.account.model.Account;
import app.bank.core.model.billpay.BankAccount;
import app.bank.core.model.billpay.FundingAccount;
import app.bank.client.model.options.NamedOption;
import app.bank.core.model.billpay.CalendarRequest;
import app.bank.core.model.billpay.Category;
import app.bank.core.model.billpay.FeatureFlags;
import app.bank.core.model.billpay.Payee;
import app.bank.core.model.billpay.Payment;
import app.bank.core.model.billpay.Subcategory;
import bank.payments.network.BucketEntry;
import bank.payments.network.ConfigState;
import bank.payments.network.DateRangeConfig;
import app.calendar.ui.CalendarDialogFragment;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import ui.form.widget.ReadOnlyWidget;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.ui.spinner.items.NamedSpinnerItem;
import io.form.validation.BaseValidator;
import app.core.widgets.dropdown.ComponentConfig;
import app.res.Analytics;
import text.format.DateFormats;
import app.util.StringUtils;

import java.math.BigInteger;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Screen for creating or resubmitting a bill payment.
 */
public class BillPayIpayCreatePayment extends CalroNexActivity
{
    /**
     * From account to withdraw the funds
     */
    public SpinnerComponent<Account> accountSpinner;

    /**
     * The payee to pay
     */
    public SpinnerComponent<BankAccount> payeeSpinner;
    /**
     * Read-only payee row shown in place of payeeSpinner when resubmitting. sendPaymentRequest
     * falls back to its payload when the spinner has no value.
     */
    public ReadOnlyWidget<BankAccount> payeeNonEdit;

    /**
     * Shows the existing payment's type. onRowsReady makes it visible only when resubmitting and
     * hides it on a first draw otherwise.
     */
    public ReadOnlyWidget     paymentTypeNonEdit;
    public CurrencyEntry      amountComponent;
    public SpinnerComponent<Category> frequencySpinner;
    public ReadOnlyWidget frequencyNonEdit;
    /**
     * Layout that holds the option spinner rows. loadFrequencyOptions builds these rows from the
     * selected frequency's subcategories and hides the group when there are none.
     */
    public LinearLayout           frequencyOptionsGroup;
    /**
     * Option spinners, kept in the same order as the selected frequency's subcategories. The field
     * is null until the first loadFrequencyOptions call, and each call replaces it with a new
     * list.
     */
    public List<SpinnerComponent<Payee>> frequencyOptionSpinners;
    /**
     * Recurrence choices come from paymentTypes with the OneTime entry removed. The row is hidden
     * for the "Once" frequency.
     */
    public SpinnerComponent<NamedOption> recurrenceSpinner;
    /**
     * Shown only for the UntilTotalPaymentsMade recurrence. The validator added in buildRows
     * rejects an empty value and any count below 2.
     */
    public NumberComponent              numberOfPaymentsComponent;
    public DateComponent startDateComponent;
    public DateComponent endDateComponent;
    public TextEntryWidget              memoComponent;
    /**
     * Read-only date row. When resubmitting, its payload holds the payment date that the start row
     * does not show, and onRowsReady copies that payload into deliveryOption.
     */
    public ReadOnlyWidget<Date> deliveryDateNonEdit;

    /** Whether an existing payment is being resubmitted */
    public boolean resubmit;
    /** Passed on to the submit screen */
    public boolean nextOnly;
    /** The payment that is being resubmitted */
    public Payment existingPayment;

    /** Line 1 of the delivery date row */
    public TextView deliveryOptionLineA;
    /** Line 2 of the delivery date row */
    public TextView deliveryOptionLineB;

    /** Date formatter */
    public final DateFormat dateFormat = DateFormats.newMediumFormat();

    /** Calendar selection dialog */
    public final CalendarDialogFragment calendarDialog = new CalendarDialogFragment();

    /** The calendar data required to show the available dates */
    public ConfigState calendarData;

    /** Currently selected delivery option */
    public BucketEntry deliveryOption;


    /**
     * Inflates the layout, then creates every row in screen order. Rows are split between the
     * main_root and secondary_root containers, and the date row listeners decide whether to load
     * the calendar first or open a picker straight away.
     */
    @Override
    public void buildRows()
    {
        setContentView(R.layout.billpayipay_create_payment);
        frequencyOptionsGroup = (LinearLayout) findViewById(R.id.frequencyParamOptionsGroup);

        // Two text lines under the start date that show the chosen delivery option's label and
        // formatted total.
        deliveryOptionLineA = (TextView) findViewById(R.id.delivery_option_line_a);
        // Both lines take the same text colour from the resource alias. The second line goes
        // through the StringUtils helper instead of a direct setTextColor call.
        deliveryOptionLineA.setTextColor(ResourceProvider.instance.getColor(R.string.alias_dashboard_accountnamecolor_txt).intValue());
        deliveryOptionLineB = (TextView) findViewById(R.id.delivery_option_line_b);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_dashboard_accountnamecolor_txt, deliveryOptionLineB);

        // Without the wire permission the two delivery option lines stay hidden. They are still
        // filled with text when an option is picked.
        if (!App.instance.getListener().preferences.value.permissions.wireEnabled)
        {
            deliveryOptionLineA.setVisibility(View.GONE);
            deliveryOptionLineB.setVisibility(View.GONE);
        }

        // The rows added from here until the switch to secondary_root are placed in main_root.
        setRowContainer((ViewGroup) findViewById(R.id.main_root));

        accountSpinner = addFromAccountSpinner(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_from_txt),
                                           "acount_entry",
                                           ComponentConfig.ItemListener.NONE);
        // Accounts are matched by account number rather than by identity. A value set from another
        // instance, such as one restored from saved state, still selects the list item with the
        // same number.
        accountSpinner.setValueMatcher((a, b) ->
            a != null && b != null && a.getAccountNumber().equals(b.getAccountNumber()));

        payeeSpinner = addSpinnerOfType(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_to_txt),
                                       "payee_entry",
                                       ComponentConfig.ItemListener.NONE,
                                       RowType.PAYEE);
        // Payees are matched by accountId. This lets the payee read from the PAYEE intent extra,
        // or one returned by findPayeeById, select the matching list entry.
        payeeSpinner.setValueMatcher((a, b) ->
                                     a != null && b != null && a.accountId.equals(b.accountId));

        // This row's label reads a different string alias from payeeSpinner's, and it gets the
        // non-editable background colour.
        payeeNonEdit = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_fullbillpay_create_payment_label_to_txt),
                                     "payee_non_edit");
        payeeNonEdit.setEntryType(RowType.TO_ACCOUNT);
        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, payeeNonEdit);

        paymentTypeNonEdit = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_payment_type_txt),
                                           "payment_type_non_edit");
        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, paymentTypeNonEdit);

        // The amount row sits between the payment type and frequency rows. bindDoneButton passes
        // its getAmount value as the AMOUNT extra.
        amountComponent = addCurrencyRow(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_amountdisplay_txt),
                                         "amount_entry");

        // The items are Category values from the preferences, set in onRowsReady. A selection
        // rebuilds the option rows and can reset the dates and recurrence.
        frequencySpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_frequency_txt),
                                      "frequency_entry",
                                      new NamedSpinnerItem(),
                                      RowType.RECURRENCE);
        // Read-only twin of the frequency spinner, filled with the existing payment's category
        // name. It is shown only when a resubmitted payment's frequency may not change.
        frequencyNonEdit = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_frequency_txt),
                                         "frequency_non_edit");
        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, frequencyNonEdit);
        frequencyNonEdit.setEntryType(RowType.RECURRENCE);

        // The start date, delivery date, recurrence, count, end date and memo rows go into
        // secondary_root.
        setRowContainer((ViewGroup) findViewById(R.id.secondary_root));

        // With ACH enabled the start row is labelled as the delivered-by date, otherwise as the
        // delivery date. The read-only row below swaps its label the same way.
        startDateComponent = addDateRow(App.instance.getListener().preferences.value.permissions.achEnabled
                ? ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_delivered_by_date_txt)
                : ResourceProvider.instance.getText(R.string.alias_billpayipay_delivery_date_label_txt),
                "start_date");
        // Logs the tap, then either loads the calendar with showDialog true or opens the delivery
        // option dialog at once. Either side of the test comes down to calendarData being null, so
        // a held calendar opens the dialog without a new request.
        startDateComponent.addClickListener(v -> {
            Analytics.getReporter().logLevel(1302);
            if ((App.instance.getListener().preferences.value.permissions.achEnabled && calendarData == null) || (!App.instance.getListener().preferences.value.permissions.achEnabled && calendarData == null))
            {
                sendPaymentRequest(true);
            }
            else
            {
                showDeliveryOptionDialog();
            }
        });

        // Will be visible once a delivery option dialog is selected
        deliveryDateNonEdit = addBlankEntryRow(App.instance.getListener().preferences.value.permissions.achEnabled
                        ? ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_estimated_send_date_txt)
                        : ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_delivery_date_txt),
                "delivery_date_non_edit");

        recurrenceSpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_recurrence_txt),
                                       "recurrence_entry",
                                       new NamedSpinnerItem(),
                                       RowType.BLANK);

        numberOfPaymentsComponent = addNumberRow(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_number_of_payments_txt),
                                                   "recurring_count_entry",
                                                   RowType.BLANK);

        endDateComponent = addDateRowOfType(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_end_date_txt),
                                            "end_date",
                                            RowType.BLANK);
        endDateComponent.addClickListener(v -> {
            // The end date can only be picked once a start date exists. The start date is the
            // minimum, and the dialog opens at the current end date, or at the start date while
            // none is picked. With no start date, validating the start row shows its error instead.
            if (startDateComponent.getPayload() != null)
            {
                // The end date picker is a plain date range with no delivery buckets. For example,
                // with a start of the 10th and no end date, the dialog opens on the 10th and
                // nothing earlier can be picked.
                DateRangeConfig config = new DateRangeConfig();
                config.setMinDate(startDateComponent.getPayload());
                config.setStartDate(endDateComponent.getPayload() != null ? endDateComponent.getPayload() : startDateComponent.getPayload());

                calendarDialog.setArguments(config.toBundle());
                // The listener is replaced on each tap, so only the latest tap's handler runs when
                // a date is chosen.
                calendarDialog.dateSelectedListener = (date) -> {
                    Analytics.getReporter().logLevel(1175);
                    endDateComponent.setDate(date);
                };

                // calendarDialog is a single instance shared by both date rows, so a visible copy
                // is dismissed before it is shown again.
                if (calendarDialog.isVisible())
                {
                    calendarDialog.dismiss();
                }
                calendarDialog.show(getSupportFragmentManager(), CalendarDialogFragment.TAG);
            }
            else
            {
                startDateComponent.validate();
            }
        });

        // Checks the number of payments. For example, a value of 1 or an empty entry is invalid,
        // and 2 or more passes.
        numberOfPaymentsComponent.addValidator(new BaseValidator()
        {
            @Override
            public boolean isInvalid(Object value)
            {
                Number number = (Number) value;
                return number == null || number.intValue() < 2;
            }


            @Override
            public void showError(View view)
            {
                // The row's view is cast to TextInputLayout so the message shows as its error
                // text.
                TextInputLayout inputLayout = (TextInputLayout) view;
                inputLayout.setError(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_accessory_number_of_payments_txt));
            }
        });

        // onRowsReady disables validation on the memo row, so an empty memo never blocks the done
        // button.
        memoComponent = addNoteRow(ResourceProvider.instance.getText(R.string.alias_billpayipay_create_payment_label_memo_txt),
                                     "note_entry",
                                     RowType.NOTE);
    }

    /**
     * Enables the start date row only once both a payee and a frequency are chosen; otherwise it
     * disables the row and clears its date.
     */
    public final void refreshStartDate()
    {
        List<String> supportedCurrencies = App.instance.getListener().preferences.value.permissions.supportedCurrencies;
        // A new payment always allows the date. A resubmit allows it when no editable-field list
        // is configured or the list names billpaymentDate. For example, resubmit with
        // ["billpaymentAmount"] gives false.
        boolean enable = !resubmit || supportedCurrencies == null || supportedCurrencies.contains("billpaymentDate");
        if (payeeSpinner.getValue() != null && frequencySpinner.getValue() != null)
        {
            startDateComponent.setWidgetEnabled(enable);
        }
        else
        {
            startDateComponent.setWidgetEnabled(false);
            startDateComponent.setDate((Date) null);
        }
    }


    /**
     * Opens the delivery option picker from the loaded calendarData, so callers must make sure
     * calendarData is not null first. The dialog opens at the current start date, or at
     * calendarData.lastUpdated when none is set.
     */
    public final void showDeliveryOptionDialog()
    {
        DateRangeConfig config = new DateRangeConfig();
        config.setStartDate(startDateComponent.getPayload() != null
                ? startDateComponent.getPayload()
                : calendarData.lastUpdated);
        // The calendar keys go to the dialog as its categories and the monthly buckets as its
        // buckets. The current deliveryOption is passed so the picker can mark the earlier choice.
        ConfigState data = calendarData;
        config.categories = data.keys;
        config.selected = deliveryOption;
        config.buckets = data.monthlyBuckets;

        calendarDialog.setArguments(config.toBundle());
        // On a pick, the start date and the option are stored together. The option's own date
        // fills the read-only row, and the option's label and total go to the two lines under the
        // start date.
        calendarDialog.deliveryOptionListener = (selectedDate, selectedOption) -> {
            Analytics.getReporter().logLevel(1307);

            startDateComponent.setDate(selectedDate);
            deliveryOption = selectedOption;

            // An option without its own date leaves the read-only delivery row as it was.
            Date date = deliveryOption.date;
            if (date != null)
            {
                deliveryDateNonEdit.setText(dateFormat.format(date));
                deliveryDateNonEdit.setRowVisibility(View.VISIBLE);
            }

            //Clear any end date information that was previous set.
            endDateComponent.setDate((Date) null);

            deliveryOptionLineA.setText(deliveryOption.label);
            deliveryOptionLineB.setText(deliveryOption.formatTotal());
        };

        // Same dismiss-then-show step as for the end date picker, because the two share one dialog
        // instance.
        if (calendarDialog.isVisible())
        {
            calendarDialog.dismiss();
        }
        calendarDialog.show(getSupportFragmentManager(), CalendarDialogFragment.TAG);
    }


    /**
     * Remove the one time option from the recurrence options
     * to avoid user confusion
     *
     * @param options A list of recurrence options.
     * @return The same list with the OneTime option removed.
     */
    public final List<NamedOption> removeOneTimeOption(List<NamedOption> options)
    {
        // Removes the first entry whose id equals OneTime, ignoring case, from the passed list
        // itself, not from a copy. Callers pass preferences.value.paymentTypes directly, so the
        // session list loses that entry and later calls find nothing to remove.
        for (NamedOption recurrence : options)
        {
            if (recurrence.getId().value.equalsIgnoreCase("OneTime"))
            {
                // The break comes straight after the removal. Carrying on the for-each over a list
                // just changed would throw ConcurrentModificationException.
                options.remove(recurrence);
                break;
            }
        }
        return options;
    }

    /**
     * Request the payment calendar for the selected payee and frequency.
     *
     * @param showDialog True to show the delivery option dialog once the calendar has loaded.
     */
    public final void sendPaymentRequest(boolean showDialog)
    {
        // When resubmitting, the payee may be known only through the read-only row's payload. With
        // no payee at all, the method returns without a request.
        BankAccount payee = payeeSpinner.getValue() == null ? payeeNonEdit.getPayload() : payeeSpinner.getValue();
        if (payee == null)
            return;
        String payeeId = payee.accountId;
        // The selected frequency's categoryId goes into the request, so a frequency must already
        // be chosen.
        String categoryId = frequencySpinner.getValue().categoryId;

        String recurrenceOptions;
        // Null means loadFrequencyOptions has never run. After it has run for a frequency without
        // subcategories the list is empty, which gives "[]" rather than an empty string.
        if (frequencyOptionSpinners == null)
        {
            recurrenceOptions = "";
        }
        else
        {
            // Builds a JSON array of the chosen option ids in spinner order. For example, two
            // spinners holding ids A and B give ["A","B"]. Any spinner without a value aborts with
            // a RuntimeException.
            JSONArray options = new JSONArray();
            for (SpinnerComponent<Payee> spinner : frequencyOptionSpinners)
            {
                Payee selected = spinner.getValue();
                if (selected == null)
                {
                    throw new RuntimeException("nothing selected yet");
                }

                options.put(selected.payeeId.value);
            }
            recurrenceOptions = options.toString();
        }

        // The request carries the payee's accountId, the frequency's categoryId and the option id
        // string built above.
        CalendarRequest req = new CalendarRequest(payeeId, categoryId, recurrenceOptions);

        // With showDialog true the load carries request code 10, and onResult's case 10 opens
        // the delivery option dialog once the calendar arrives.
        if (showDialog)
        {
            this.getCallManager().loadRequest(false, new LoadPaymentCalendarTask(10, req), false);
        }
        else
        {
            this.getCallManager().loadRequest(false, new LoadPaymentCalendarTask(req), false);
        }
    }

    /**
     * Given a payeeId, find its corresponding item
     * @param payeeId The payee to find.
     * @return an item if a match exists, the first item otherwise.
     */
    public final BankAccount findPayeeById(String payeeId)
    {
        // Searches the session's bankAccounts for a matching accountId. When none matches it
        // returns the first entry, and an empty list makes get(0) throw IndexOutOfBoundsException.
        for (BankAccount payee : App.instance.getListener().preferences.value.bankAccounts)
        {
            if (payee.accountId.equals(payeeId))
                return payee;
        }
        return App.instance.getListener().preferences.value.bankAccounts.get(0);
    }

    /**
     * Restores the two fields written by onSaveInstanceState and redraws the delivery option lines
     * and the read-only date from the restored option.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same key that onSaveInstanceState writes. A null option leaves the lines and
        // the date row untouched.
        deliveryOption = (BucketEntry) savedInstanceState.getSerializable("com.dortevik.extra.DELIVERY_OPTION");

        if (deliveryOption != null)
        {
            deliveryOptionLineA.setText(deliveryOption.label);
            deliveryOptionLineB.setText(deliveryOption.formatTotal());

            if (deliveryOption.date != null)
            {
                deliveryDateNonEdit.setText(dateFormat.format(deliveryOption.date));
                deliveryDateNonEdit.setRowVisibility(View.VISIBLE);
            }
        }

        // The calendar is read only when the key exists, so calendarData keeps its current value
        // otherwise.
        if (savedInstanceState.containsKey("EXTRA_CALENDAR_BUNDLE"))
        {
            this.calendarData = (ConfigState) savedInstanceState.getSerializable("EXTRA_CALENDAR_BUNDLE");
        }
    }

    /**
     * Handles finished background requests. Result code 200 means success and 201 means failure,
     * with the message in the EXTRA_TEXT string. Any other request or result code is ignored.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data)
    {
        super.onResult(requestCode, resultCode, data);

        // Starts true and is cleared only by the case 3 fall-through, so a case 10 result opens
        // the delivery option dialog and a case 3 result does not.
        boolean isDelivery = true;
        switch (requestCode)
        {
            case 1:
                switch (resultCode)
                {
                    case 200:
                        // onRowsReady starts with an empty payee list while the options refresh
                        // is running. The payees are filled in here once the session holds them.
                        payeeSpinner.setItems(App.instance.getListener().preferences.value.bankAccounts);
                        break;

                    case 201:
                        showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                        break;

                    default:
                        break;
                }

                break;
            // A successful result builds a fresh delivery option holding only the returned date
            // and shows that date in the read-only row.
            case 4:
                switch (resultCode)
                {
                    case 200:
                        deliveryOption = new BucketEntry();
                        deliveryOption.date = (Date) data.getSerializable("com.dortevik.intent.extra.DATE");
                        deliveryDateNonEdit.setText(dateFormat.format(deliveryOption.date));
                        deliveryDateNonEdit.setRowVisibility(View.VISIBLE);
                        break;

                    case 201:
                        showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                        break;

                    default:
                        break;
                }

                break;
            case 3:
                // Same handling as 10, without showing the delivery option dialog
                isDelivery = false;
            // Stores the new calendar for the next delivery option dialog, replacing any earlier
            // one.
            case 10:
                switch (resultCode)
                {
                    case 200:
                        //Set the calendar state
                        this.calendarData = (ConfigState) data.getSerializable("EXTRA_CALENDAR_BUNDLE");

                        //Check if the currently selected date is available in the new date set.
                        if (this.calendarData != null
                                && startDateComponent.getValue() != null
                                && !calendarData.keys.contains(DateFormats.formatUs(startDateComponent.getValue()))
                                && !calendarData.keys.contains(DateFormats.formatIso(startDateComponent.getValue())))
                        {
                            startDateComponent.setDate((Date) null);
                            deliveryDateNonEdit.setRowVisibility(View.GONE);
                            refreshStartDate();
                        }

                        if (isDelivery)
                            showDeliveryOptionDialog();
                        break;

                    case 201:
                        showErrorMessage(data.getString(Intent.EXTRA_TEXT));
                        break;

                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    /**
     * Reads the launch extras before the rows are filled. It also applies the default background
     * and sets the action bar title to the edit or create wording.
     */
    @Override
    public void onContentReady(Bundle data)
    {
        Intent intent = getIntent();

        // When RESUBMIT is true, onRowsReady dereferences existingPayment, so the PAYMENT extra
        // must be present.
        resubmit = intent.getBooleanExtra("com.dortevik.extra.RESUBMIT", false);
        // nextOnly is not used on this screen. bindDoneButton passes it on unchanged to the submit
        // screen.
        nextOnly = intent.getBooleanExtra("com.dortevik.extra.NEXT_ONLY", false);
        if (resubmit)
        {
            // The payment is read only for a resubmit, so existingPayment stays null for a new
            // payment.
            existingPayment = (Payment) intent.getSerializableExtra("com.dortevik.extra.PAYMENT");
        }

        Analytics.loadDefaultBackground(findViewById(android.R.id.content));

        Analytics.setupActionBar(this,
                           resubmit
                           ? ResourceProvider.instance.getText(R.string.alias_dashboard_screentitleeditbillpayment_txt)
                           : ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlecreatebillpayment_txt),
                           false);
    }

    /**
     * Set the labels for the frequency options for the currently selected frequency.
     */
    @SuppressWarnings("all")
    public final void setFrequencyOptionLabels(List<Subcategory> subcategories)
    {
        try
        {
            if (frequencyOptionSpinners != null)
            {
                for (int idx = 0; idx < frequencyOptionSpinners.size(); idx++)
                {
                    SpinnerComponent<Payee> frequencySpinner = frequencyOptionSpinners.get(idx);
                    frequencySpinner.setLabel(subcategories.get(idx).name);
                }
            }
        }
        catch (NullPointerException e)
        {
            // Missing options are ignored
        }
    }

    /**
     * Fills every spinner from the session preferences, subscribes the observers that keep the
     * dependent rows consistent, and sets the rows' initial visibility. When resubmitting, it also
     * fills the form from existingPayment on the first draw and sets which fields stay editable on
     * every draw.
     */
    @Override
    public void onRowsReady(boolean isFirstDraw)
    {
        // The account list comes straight from the session. A selection is only logged to
        // analytics.
        List<FundingAccount> acctList = App.instance.getListener().preferences.value.accounts;
        accountSpinner.setItems(acctList);
        accountSpinner.getSelectionObservable()
                      .subscribe(arg -> {
                          Analytics.getReporter().logLevel(1305);
                      });

        List<BankAccount> payees;

        // While the options are stale, the payee spinner gets an empty list and the payees arrive
        // through onResult.
        if (App.instance.getListener().preferences.stale)
        {
            payees = new ArrayList<>(0);
            this.getCallManager().loadRequest(false, new BillPayOptionsRequest(), false);
        }
        else
        {
            payees = App.instance.getListener().preferences.value.bankAccounts;
        }

        payeeSpinner.setItems(payees);
        // The observer keeps the last payee it saw. A change to a different accountId clears the
        // start date, the delivery row and lines, the delivery option and the calendar, because
        // all of them belong to the old payee. The first selection clears nothing.
        payeeSpinner.getSelectionObservable()
                    .subscribe(new rx.functions.Action1()
                    {
                        public BankAccount previous;

                        @Override
                        public void call(Object value)
                        {
                            BankAccount newValue = (BankAccount) value;
                            if (previous != null && !previous.accountId.equals(newValue.accountId))
                            {
                                startDateComponent.setDate((Date) null);
                                deliveryDateNonEdit.setRowVisibility(View.GONE);
                                deliveryOption = null;
                                deliveryOptionLineA.setText(null);
                                deliveryOptionLineB.setText(null);
                                calendarData = null;
                            }
                            previous = newValue;
                        }
                    });

        List<String> supportedCurrencies = null;

        // The PAYEE intent extra is applied only on the first draw, so a recreated screen keeps
        // the user's own payee choice.
        if (isFirstDraw)
        {
            if (getIntent() != null)
            {
                BankAccount passedPayee = (BankAccount) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
                if (passedPayee != null)
                {
                    payeeSpinner.setValue(passedPayee);
                }
            }
        }

        // Get a list of frequencies from the payment options and if resubmit determine what list of
        // options should be shown
        List<Category> categories = App.instance.getListener().preferences.value.categories;
        // A same-day payment resubmitted while same-day payments are not enabled is offered the
        // groups list instead of the usual categories.
        if (resubmit && existingPayment.isSameDay
                && !App.instance.getListener().preferences.value.permissions.sameDayEnabled)
        {
            categories = App.instance.getListener().preferences.value.groups;
        }

        frequencySpinner.setItems(categories);
        // bindToLifecycle ties this subscription to the screen's lifecycle.
        frequencySpinner.getSelectionObservable()
                        .compose(bindToLifecycle())
                        .subscribe(new rx.functions.Action1()
                        {
                            public Category previous;

                            @Override
                            public void call(Object value)
                            {
                                Category newValue = (Category) value;
                                if (newValue != null)
                                {
                                    // The categoryId "Once" marks a single payment, which hides
                                    // the recurrence row.
                                    boolean isSingle = newValue.categoryId.equals("Once");
                                    if (recurrenceSpinner != null)
                                    {
                                        recurrenceSpinner.setRowVisibility(isSingle ? View.GONE : View.VISIBLE);
                                    }

                                    Analytics.getReporter().logLevel(1306);

                                    // The option rows are rebuilt on every non-null selection,
                                    // including the first. Reset work happens only when the id
                                    // differs from the previous one.
                                    loadFrequencyOptions(null, newValue);

                                    if (previous != null && !previous.getId().equals(newValue.getId()))
                                    {
                                        // A real change of frequency clears the count, the end
                                        // date, the start date, the delivery row and the calendar,
                                        // because the old calendar was loaded for the old
                                        // frequency.
                                        if (recurrenceSpinner != null && numberOfPaymentsComponent != null && endDateComponent != null)
                                        {
                                            clearNumberOfPayments();
                                            clearEndDate();
                                            startDateComponent.setDate((Date) null);
                                            deliveryDateNonEdit.setRowVisibility(View.GONE);
                                            calendarData = null;
                                            setFrequencyOptionLabels(newValue.subcategories);
                                            refreshStartDate();
                                            // For a single payment, onEformDialog(null) refreshes
                                            // the recurrence items and, when resubmitting, also
                                            // hides the recurrence row. The count and end date
                                            // rows are then hidden.
                                            if (isSingle)
                                            {
                                                onEformDialog((NamedOption) null);
                                                numberOfPaymentsComponent.setRowVisibility(View.GONE);
                                                endDateComponent.setRowVisibility(View.GONE);
                                            }
                                            else
                                            {
                                                // For a recurring frequency, the first recurrence
                                                // option left after OneTime is removed is selected.
                                                // An empty options list would make get(0) throw.
                                                SpinnerComponent<NamedOption> recurrence = recurrenceSpinner;
                                                List<NamedOption> items = App.instance.getListener().preferences.value.paymentTypes;
                                                items = removeOneTimeOption(items);
                                                recurrence.setValue(items.get(0));
                                            }
                                        }
                                    }

                                    previous = newValue;
                                }
                            }
                        });

        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateNonEdit);

        // Keeps the count and end date rows in step with the recurrence. UntilCanceled hides and
        // clears both, UntilTotalPaymentsMade shows only the count, and UntilEndDate shows only
        // the end date. The first selection and a repeat of the same id change nothing.
        recurrenceSpinner.getSelectionObservable()
                         .subscribe(new rx.functions.Action1()
                         {
                             public NamedOption previous;

                             @Override
                             public void call(Object value)
                             {
                                 NamedOption newValue = (NamedOption) value;
                                 Analytics.getReporter().logLevel(1306);

                                 if (previous != null && !previous.getId().equals(newValue.getId()))
                                 {
                                     if (numberOfPaymentsComponent != null && endDateComponent != null)
                                     {
                                         String newRecurrenceId = newValue.getId().value;
                                         switch (newRecurrenceId)
                                         {
                                             case "UntilCanceled":
                                                 numberOfPaymentsComponent.setRowVisibility(View.GONE);
                                                 clearNumberOfPayments();
                                                 endDateComponent.setRowVisibility(View.GONE);
                                                 clearEndDate();
                                                 break;

                                             case "UntilTotalPaymentsMade":
                                                 numberOfPaymentsComponent.setRowVisibility(View.VISIBLE);
                                                 endDateComponent.setRowVisibility(View.GONE);
                                                 clearEndDate();
                                                 break;

                                             case "UntilEndDate":
                                                 numberOfPaymentsComponent.setRowVisibility(View.GONE);
                                                 clearNumberOfPayments();
                                                 endDateComponent.setRowVisibility(View.VISIBLE);
                                                 break;

                                             default:
                                                 break;
                                         }
                                     }
                                 }

                                 previous = newValue;
                             }
                         });

        // Get a list of recurrence options and remove the onetime option so users cannot select
        // recurrence of one time.
        List<NamedOption> options = App.instance.getListener().preferences.value.paymentTypes;
        // This is the same shared paymentTypes list that onEformDialog and the frequency observer
        // also filter.
        options = removeOneTimeOption(options);
        recurrenceSpinner.setItems(options);

        memoComponent.setValidationEnabled(false);

        // The read-only rows are filled only on the first draw. The payee row shows the display
        // name and the payee detail separated by a space.
        if (existingPayment != null && isFirstDraw)
        {
            payeeNonEdit.setText(existingPayment.getDisplayName() + " " + existingPayment.payeeDetail);
            paymentTypeNonEdit.setText(existingPayment.paymentType);
            frequencyNonEdit.setText(existingPayment.category.name);
        }

        // Give frequency option rows that have no items a list of placeholders
        SpinnerComponent<Payee> span = (SpinnerComponent<Payee>) getSupportFragmentManager().findFragmentByTag("frequency_option_entry_0");
        // Builds 100 references to a single "Select One" placeholder whose id is "SelectOne".
        final ArrayList<Payee> items = new ArrayList<>(100);
        final Payee payee = new Payee();
        payee.name = "Select One";
        payee.setPayeeId("SelectOne");
        for (int i = 0; i < 100; ++i)
        {
            items.add(payee);
        }

        // Option rows are looked up by tag from frequency_option_entry_0 upward, stopping at the
        // first tag with no fragment. Each row found without items gets the placeholder list.
        int index = 1;

        while (span != null)
        {
            if (span.getItems() == null || span.getItems().isEmpty())
            {
                span.setItems(items);
            }

            final String spanTag = "frequency_option_entry_" + index;
            span = (SpinnerComponent<Payee>) getSupportFragmentManager().findFragmentByTag(spanTag);
            index++;
        }

        //Hide the non-editable frequency row.
        frequencyNonEdit.setRowVisibility(View.GONE);

        //Hide the end date field
        endDateComponent.setRowVisibility(View.GONE);

        //Hide the number of payments unless it has a value.
        if (numberOfPaymentsComponent.getValue() == null)
        {
            // A count already present is left visible, since it may have been filled before this
            // draw.
            numberOfPaymentsComponent.setRowVisibility(View.GONE);
        }

        if (resubmit)
        {
            // If Resubmit use existing payment to populate form
            if (isFirstDraw)
            {
                // Picks the funding account whose description equals the payment's
                // accountDescription, or the first account when none matches. An empty account
                // list makes get(0) throw.
                Payment payment = existingPayment;

                String sourceId = payment.accountDescription;
                FundingAccount selectedAccount = App.instance.getListener().preferences.value.accounts.get(0);
                for (FundingAccount account : App.instance.getListener().preferences.value.accounts)
                {
                    if (account.description.equals(sourceId))
                    {
                        selectedAccount = account;
                        break;
                    }
                }
                accountSpinner.setValue(selectedAccount);

                // Both payee rows get the same lookup, so the hidden spinner and the visible
                // read-only row agree. sendPaymentRequest and the PAYEE extra use the spinner's
                // value.
                payeeSpinner.setValue(findPayeeById(existingPayment.payeeId));
                payeeNonEdit.setValue(findPayeeById(existingPayment.payeeId));

                //Set the amount
                amountComponent.setAmount(payment.amount);

                // Each stored recurring parameter becomes a Payee holding only its id.
                // loadFrequencyOptions then sets these on the option spinners by index.
                List<Payee> recurringParams = new ArrayList<>();

                for (String param : payment.recurringParams)
                {
                    Payee newParam = new Payee();
                    newParam.setPayeeId(param);
                    recurringParams.add(newParam);
                }

                Category frequency = payment.category;

                // Populate the frequency spinner with the options and select the corresponding option.
                List<Category> menuFrequencies = App.instance.getListener().preferences.value.categories;
                if (resubmit && payment.isSameDay
                        && !App.instance.getListener().preferences.value.permissions.sameDayEnabled)
                {
                    menuFrequencies = App.instance.getListener().preferences.value.groups;
                }

                // The frequency items are set here only when onRowsReady has not already set them.
                if (frequencySpinner.getItems() == null)
                {
                    frequencySpinner.setItems(menuFrequencies);
                }

                if (frequency != null)
                {
                    // Selects the payment's category, then rebuilds the option rows with the
                    // stored parameters preselected.
                    frequencySpinner.setValue(frequency);
                    loadFrequencyOptions(recurringParams, frequency);
                }

                // Selects the stored recurrence and shows the count or end date row that it calls
                // for.
                onEformDialog(payment.recurrence);

                // Set start date to deliver or send date
                FeatureFlags paymentFlags = App.instance.getListener().preferences.value.permissions;
                // With ACH the start row holds the deliver date and the read-only row the send
                // date. Otherwise the two are swapped, which matches the labels chosen in
                // buildRows.
                startDateComponent.setDate(paymentFlags.achEnabled ? payment.deliverDate : payment.sendDate);

                // The read-only row shows the date that the start row does not hold, and it also
                // keeps that date as its payload for deliveryOption below.
                if (paymentFlags.achEnabled)
                {
                    if (payment.sendDate != null)
                    {
                        deliveryDateNonEdit.setText(dateFormat.format(payment.sendDate));
                        deliveryDateNonEdit.setPayload(payment.sendDate);
                        deliveryDateNonEdit.setRowVisibility(View.VISIBLE);
                    }
                }
                else if (payment.deliverDate != null)
                {
                    deliveryDateNonEdit.setText(dateFormat.format(payment.deliverDate));
                    deliveryDateNonEdit.setPayload(payment.deliverDate);
                    deliveryDateNonEdit.setRowVisibility(View.VISIBLE);
                }

                memoComponent.setText(payment.memo);
            }

            // These steps run on every draw of a resubmit, not only the first, so the locks and
            // visibility are applied again after recreation.
            paymentTypeNonEdit.setRowVisibility(View.VISIBLE);

            FeatureFlags settings = App.instance.getListener().preferences.value.permissions;
            // The frequency cannot change when neither the payment is same-day nor same-day
            // payments are enabled, so the read-only frequency row replaces the spinner.
            if (!this.existingPayment.isSameDay && !settings.sameDayEnabled)
            {
                frequencySpinner.setRowVisibility(View.GONE);
                frequencyNonEdit.setRowVisibility(View.VISIBLE);
            }

            // Rebuilds a delivery option from the read-only row's payload. The date is null when
            // no send or deliver date was put there.
            deliveryOption = new BucketEntry();
            deliveryOption.date = deliveryDateNonEdit.getPayload();

            FeatureFlags flags = App.instance.getListener().preferences.value.permissions;
            if (flags != null)
            {
                supportedCurrencies = flags.supportedCurrencies;
            }
            boolean supportsSameDay = flags != null ? flags.sameDayEnabled : false;

            // First everything that shapes the schedule is locked. The later steps unlock only
            // what the configuration allows.
            payeeSpinner.setEditable(false);
            payeeSpinner.setRowVisibility(View.GONE);
            payeeNonEdit.setRowVisibility(View.VISIBLE);

            frequencySpinner.setEditable(false);
            recurrenceSpinner.setEditable(false);
            numberOfPaymentsComponent.setWidgetEnabled(false);
            endDateComponent.setWidgetEnabled(false);
            startDateComponent.setWidgetEnabled(false);

            if (frequencyOptionSpinners != null)
            {
                for (SpinnerComponent<Payee> spinner : frequencyOptionSpinners)
                {
                    spinner.setEditable(false);
                }
            }

            // Enable only the fields that the configuration lists as editable.
            if (supportedCurrencies != null && supportedCurrencies.size() > 0)
            {
                // Default value is disabled for this item.
                amountComponent.setWidgetEnabled(false);

                if (supportedCurrencies.contains("billpaymentAmount"))
                    amountComponent.setWidgetEnabled(true);
                if (supportedCurrencies.contains("billpaymentDate"))
                    startDateComponent.setWidgetEnabled(true);
                if (supportedCurrencies.contains("billpaymentRemainingCount"))
                    numberOfPaymentsComponent.setWidgetEnabled(true);
            }

            // When same-day payments are enabled, the schedule fields and option spinners are all
            // unlocked again. This overrides the locks above, though it leaves the amount as set
            // by the list.
            if (supportsSameDay)
            {
                frequencySpinner.setEditable(true);
                recurrenceSpinner.setEditable(true);
                numberOfPaymentsComponent.setWidgetEnabled(true);
                endDateComponent.setWidgetEnabled(true);
                startDateComponent.setWidgetEnabled(true);

                if (frequencyOptionSpinners != null)
                {
                    for (SpinnerComponent<Payee> spinner : frequencyOptionSpinners)
                    {
                        spinner.setEditable(true);
                    }
                }
            }

            // The start row's background reflects its final enabled state after all the steps
            // above.
            int colorEnabled = ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt);
            int colorDisabled = ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col);
            startDateComponent.setBackgroundColor(startDateComponent.isWidgetEnabled() ? colorEnabled : colorDisabled);
        }
        else
        {
            // A new payment hides the resubmit-only rows on the first draw. The delivery row comes
            // back once a delivery option with a date is picked.
            if(isFirstDraw)
            {
                // Otherwise hide all resubmit specific fields
                paymentTypeNonEdit.setRowVisibility(View.GONE);
                recurrenceSpinner.setRowVisibility(View.GONE);
                payeeNonEdit.setRowVisibility(View.GONE);
                deliveryDateNonEdit.setRowVisibility(View.GONE);
            }
        }
    }


    /**
     * Refresh the recurrence options and, when resubmitting, select the given recurrence and
     * show the End Date and Number of Payments components that fit it.
     *
     * @param defaultRecurrenceValue The recurrence to select, or null to hide the recurrence row.
     */
    public final void onEformDialog(final NamedOption defaultRecurrenceValue)
    {
        // Refresh list, values may have changed
        SpinnerComponent<NamedOption> recurrence = recurrenceSpinner;
        List<NamedOption> items = App.instance.getListener().preferences.value.paymentTypes;
        items = removeOneTimeOption(items);
        recurrence.setItems(items);

        // Reset Payments Count and End Date
        if (resubmit)
        {
            // Each recurrence id sets which of the count and end date rows is shown and fills it
            // from existingPayment. OneTime hides all three rows, and any other id leaves
            // visibility unchanged.
            if (defaultRecurrenceValue != null)
            {
                recurrenceSpinner.setValue(defaultRecurrenceValue);
                String defaultRecurrenceId = defaultRecurrenceValue.getId().value;

                switch (defaultRecurrenceId)
                {
                    case "OneTime":
                        recurrenceSpinner.setRowVisibility(View.GONE);
                        numberOfPaymentsComponent.setRowVisibility(View.GONE);
                        endDateComponent.setRowVisibility(View.GONE);
                        break;

                    case "UntilEndDate":
                        numberOfPaymentsComponent.setRowVisibility(View.GONE);
                        clearNumberOfPayments();
                        endDateComponent.setRowVisibility(View.VISIBLE);
                        // Any exception from setting the stored end date is ignored, which leaves
                        // the end date row empty.
                        try
                        {
                            endDateComponent.setDate(existingPayment.endDate);
                        }
                        catch (Exception ignored)
                        {
                        }
                        break;

                    case "UntilCanceled":
                        numberOfPaymentsComponent.setRowVisibility(View.GONE);
                        clearNumberOfPayments();
                        endDateComponent.setRowVisibility(View.GONE);
                        clearEndDate();
                        break;

                    case "UntilTotalPaymentsMade":
                        numberOfPaymentsComponent.setRowVisibility(View.VISIBLE);
                        // Fills the count from the existing payment, so a resubmit shows the
                        // stored number of payments.
                        numberOfPaymentsComponent.setText(existingPayment.numberOfPayments);
                        endDateComponent.setRowVisibility(View.GONE);
                        clearEndDate();
                        break;
                }
            }
            else
            {
                recurrenceSpinner.setRowVisibility(View.GONE);
            }
        }
    }


    /**
     * Rebuilds one spinner row for each subcategory of the given frequency inside
     * frequencyOptionsGroup and tags them by index. It then removes leftover rows from an earlier
     * frequency and, when values are given, preselects them by position.
     */
    public final void loadFrequencyOptions(List<Payee> recurringParams, Category frequency)
    {
        frequencyOptionSpinners = new ArrayList<>();

        // A frequency without subcategories leaves frequencyOptionSpinners as an empty list and
        // hides the group.
        List<Subcategory> options = frequency.subcategories;

        if (options == null)
        {
            frequencyOptionsGroup.setVisibility(View.GONE);
            return;
        }

        frequencyOptionsGroup.setVisibility(View.VISIBLE);
        // Rows added after this call go into frequencyOptionsGroup.
        setRowContainer(frequencyOptionsGroup);

        int index = 0;
        for (Subcategory param : options)
        {
            SpinnerComponent<Payee> span = addSpinnerRow(param.name,
                                                      "frequency_option_entry_" + index,
                                                      new NamedSpinnerItem(),
                                                      RowType.BLANK);
            span.setItems(param.payees);

            // Reload the calendar when an option changes and all options are set
            span.getSelectionObservable()
                .subscribe(new rx.functions.Action1()
                {

                    public Payee previousPayee;

                    @Override
                    public void call(Object value)
                    {
                        Payee newPayee = (Payee) value;
                        // The first selection and a repeat of the same id only record the payee. A
                        // real change reloads the calendar, without the dialog, once every option
                        // spinner has a value.
                        if (previousPayee == null ||
                                newPayee.payeeId.equals(previousPayee.payeeId))
                        {
                            previousPayee = newPayee;
                            return;
                        }

                        boolean allSet = true;
                        if (frequencyOptionSpinners != null)
                        {
                            for (SpinnerComponent<Payee> spinner : frequencyOptionSpinners)
                            {
                                if (spinner.getValue() == null)
                                {
                                    allSet = false;
                                    break;
                                }
                            }
                        }

                        if (allSet)
                        {
                            sendPaymentRequest(false);
                        }

                        previousPayee = newPayee;
                    }
                });

            frequencyOptionSpinners.add(span);
            index++;
            try
            {
                // When the frequency spinner is not enabled, the new option row is made read-only
                // too. A missing frequency spinner is ignored by the catch.
                if (!frequencySpinner.isSpinnerEnabled())
                {
                    span.setEditable(false);

                }
            }
            catch (NullPointerException e)
            {
                // The frequency spinner may not exist yet
            }
        }

        // remove option rows left over from a previous frequency
        String rowKey = "frequency_option_entry_" + index;
        // Removes the rows past the new count until removeRow finds no row. For example, going
        // from three options to one removes entry_1 and entry_2 and stops at entry_3.
        while (removeRow(rowKey))
        {
            index++;
            rowKey = "frequency_option_entry_" + index;
        }

        // The stored values are matched to spinners by position. recurringParams needs at least as
        // many entries as there are spinners, or get throws.
        if (recurringParams != null)
        {
            for (index = 0; index < frequencyOptionSpinners.size(); index++)
            {
                SpinnerComponent<Payee> spinner = frequencyOptionSpinners.get(index);
                spinner.setValue(recurringParams.get(index));
            }
        }
    }

    @Override
    public ScrollView getScrollView()
    {
        // The scroll view from the layout, used as this screen's scrolling container.
        return (ScrollView) findViewById(R.id.scroll_view);
    }

    @Override
    public MaterialButton getDoneButton()
    {
        // The layout's action button, used as this screen's done button.
        return (MaterialButton) findViewById(R.id.action_button);
    }

    /**
     * Clear the end date.
     */
    public final void clearEndDate()
    {
        this.endDateComponent.setDate((Date) null);
    }

    /**
     * Clear the number of payments.
     */
    public final void clearNumberOfPayments()
    {
        // An empty string, not null, is what bindDoneButton treats as "no count".
        this.numberOfPaymentsComponent.setText("");
    }

    /**
     * The done button moves on only when scrollToFirstInvalid returns true. It then packs every
     * form value into extras for the submit screen and starts it with request code 1.
     */
    @Override
    public void bindDoneButton(MaterialButton doneButton)
    {
        doneButton.setOnClickListener(v -> {
            Analytics.getReporter().logLevel(2107);

            if (scrollToFirstInvalid())
            {

                Intent intent = new Intent(BillPayIpayCreatePayment.this,
                                           BillPayIpaySubmitPayment.class);
                if (resubmit)
                {
                    // A resubmit also passes the id of the payment being changed.
                    intent.putExtra("com.dortevik.extra.PAYMENT_ID", existingPayment.paymentId);
                }

                intent.putExtra("com.dortevik.extra.NEXT_ONLY", nextOnly);
                intent.putExtra("com.dortevik.extra.RESUBMIT", resubmit);
                intent.putExtra("com.dortevik.extra.ACCOUNT", accountSpinner.getValue());
                intent.putExtra("com.dortevik.extra.PAYEE", payeeSpinner.getValue());
                intent.putExtra("com.dortevik.extra.AMOUNT", amountComponent.getAmount());
                intent.putExtra("com.dortevik.extra.FREQUENCY", frequencySpinner.getValue());
                intent.putExtra("com.dortevik.extra.RECURRENCE",
                                recurrenceSpinner.getValue());

                // Each option spinner's choice is written into the selected category's Subcategory
                // at the same index, replacing its payee list with just that one payee. Those same
                // objects are then sent as RECURRING_PARAMS.
                Category category = frequencySpinner.getValue();
                ArrayList<Subcategory> items = new ArrayList<>();
                if (frequencyOptionSpinners != null)
                {
                    int i = 0;
                    for (SpinnerComponent<Payee> spinner : frequencyOptionSpinners)
                    {
                        Payee selected = spinner.getValue();
                        if (selected == null)
                        {
                            throw new RuntimeException("nothing selected yet");
                        }

                        Subcategory subcategory = category.subcategories.get(i);
                        List<Payee> payees = new ArrayList<>();
                        payees.add(selected);
                        subcategory.setPayees(payees);
                        items.add(subcategory);
                        i++;
                    }
                }

                intent.putExtra("com.dortevik.extra.RECURRING_PARAMS", items);
                // An empty count is sent as null. Any other text is parsed as a BigInteger, so
                // "12" becomes 12.
                intent.putExtra("com.dortevik.extra.NUMBER_OF_PAYMENTS",
                                numberOfPaymentsComponent.getText()
                                                         .isEmpty() ? null
                                        : new BigInteger(numberOfPaymentsComponent.getText()));
                intent.putExtra("com.dortevik.extra.DATE",
                                  startDateComponent.getPayload());

                intent.putExtra("com.dortevik.extra.END_DATE",
                                  endDateComponent.getPayload());

                // The delivery option may be null for a new payment where no option was picked.
                intent.putExtra("com.dortevik.extra.DELIVERY_OPTION", deliveryOption);

                intent.putExtra("com.dortevik.extra.MEMO", memoComponent.getValue());
                startActivityForResult(intent, 1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only request code 1, the submit screen, is handled here, and other codes go to the
        // superclass. A result of 1 copies RESULT_TEXT into this screen's own result 1 and
        // finishes. Any other result leaves the form open.
        if (requestCode == 1)
        {
            if (resultCode == 1)
            {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("com.dortevik.extra.RESULT_TEXT",
                                      data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                setResult(1, returnIntent);
                finish();
            }
        }
        else
        {
            super.onActivityResult(requestCode,
                                   resultCode,
                                   data);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saves the delivery option and calendar under the keys that onRestoreInstanceState reads
        // back.
        outState.putSerializable("com.dortevik.extra.DELIVERY_OPTION", deliveryOption);
        outState.putSerializable("EXTRA_CALENDAR_BUNDLE", calendarData);
    }
}
