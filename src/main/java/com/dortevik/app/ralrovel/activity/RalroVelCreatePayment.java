/*
 * Collects a bill payment's invoice, method, amount, date, recurrence and memo in form rows, then
 * passes a payment builder to a method-specific next screen, or passes a built payment straight to
 * the submit screen when an existing payment is supplied for update. buildRows creates the rows
 * and subscribes to the method spinner, whose listener enables, fixes or clears the date and shows
 * or hides recurrence for each method. onRowsReady then loads frequency options and fills the
 * form, either from the payment being updated or from the builder that onDestroy saved in shared
 * app state. Tapping the date either opens a calendar configured by populateFromAccount from
 * cached account date bounds, or first issues a calendar info request, after which onResult
 * reopens it. A result for request code 1 from the next screen is passed back to this screen's
 * caller, and this screen finishes when that result is RESULT_OK.
 */
package com.dortevik.app.ralrovel.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.app.ralrovel.RalroVelMerchantFragment;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.util.StringUtils;
import app.ralrovel.ui.RalroVelPaymentsFragment;
import app.ui.base.PermissionType;
import bank.payments.network.DateBounds;
import bank.payments.network.DateRangeConfig;
import e.g.f.l.ids.Identifier;
import app.payments.model.payment.AccountRef;
import app.payments.model.payment.Bill;
import app.payments.model.payment.Payer;
import app.payments.model.payment.Payment;
import app.payments.model.payment.PaymentMethod;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.NamedItem;
import app.ui.image.DrawableLoader;
import app.api.request.RalrovelCalendarInfoRequest;
import app.alias.ResourceProvider;
import app.ui.PermissionManager;
import app.calendar.ui.CalendarDialogFragment;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import ui.form.widget.ReadOnlyWidget;
import app.ui.recurrence.RecurrenceFragment;
import app.ui.spinner.items.NamedSpinnerItem;
import io.form.validation.RecurrenceEndValidator;
import app.res.Analytics;
import text.format.DateFormats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RalroVelCreatePayment extends CalroNexActivity {
    /**
     * Key for the unbuilt Payment.PaymentBuilder that goToNextScreen passes to the credit card,
     * ACH or RDC screen for a new payment.
     */
    public static final String EXTRA_INCOMPLETE_PAYMENT = RalroVelCreatePayment.class.getCanonicalName() + ".EXTRA_INCOMPLETE_PAYMENT";
    /**
     * The key is built from RalroVelPaymentsFragment's name; whether this extra is present
     * switches onRowsReady, buildPayment and goToNextScreen into update mode.
     */
    public static final String EXTRA_PAYMENT_TO_UPDATE  = RalroVelPaymentsFragment.class.getCanonicalName() + ".EXTRA_PAYMENT_TO_UPDATE";

    /**
     * Lists only the methods that appear both in the bill's list and in PaymentMethod.SUPPORTED,
     * plus an empty entry, so its value can be null.
     */
    public SpinnerComponent<PaymentMethod> typeSpinner;
    public TextEntryWidget invoiceField;
    public CurrencyEntry amountField;
    public DateComponent dateField;
    public RecurrenceFragment recurrenceField;
    /**
     * Shown in place of the spinner in update mode; recurring types are displayed as their base CC
     * or ACH method.
     */
    public ReadOnlyWidget<PaymentMethod> typeReadOnlyField;
    public TextEntryWidget memoField;

    /**
     * Set in buildRows from the bill's full method list, before the SUPPORTED filter; decides
     * whether the recurrence row appears when CC or ACH is selected.
     */
    public boolean hasRecurringCc;
    public boolean hasRecurringAch;

    /* ---------------------------------
     * INHERITED METHODS
     * --------------------------------- */

    @Override
    public void buildRows() {
        // The layout must be in place before findViewById and setRowContainer, because every
        // add*Row call below puts its row into entry_rows.
        setContentView(R.layout.ralrovel_v2_default_form);
        setRowContainer((ViewGroup) findViewById(R.id.entry_rows));

        Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_ralrovel_create_payment_header_txt), false);

        // Every header line below dereferences this bill, so the screen cannot be built without
        // the merchant extra.
        final Bill tempBill = (Bill) getIntent().getSerializableExtra(RalroVelMerchantFragment.merchantExtraKey);

        // Merchant info (ImageView, TextViews) at top of Create Payment screens
        final ViewGroup merchantContainer = findViewById(R.id.header);
        merchantContainer.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt));
        ((TextView) findViewById(R.id.merchant_name)).setText(tempBill.id);
        ((TextView) findViewById(R.id.merchant_description)).setText(tempBill.name);
        Analytics.loadProfileImage(findViewById(R.id.merchant_image), tempBill.nickname);
        ImageView favoriteIcon = findViewById(R.id.favorite_icon);
        (new DrawableLoader()).loadImageById(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img);
        // The favorite icon is shown only when the bill's enabled flag is true.
        favoriteIcon.setVisibility(tempBill.enabled ? View.VISIBLE : View.GONE);

        // Invoice field
        invoiceField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_makepaymentinvoicelabel_txt), "invoice", RowType.NUMBER_GENERIC);
        invoiceField.setValidationEnabled(false);

        // Type spinner
        typeSpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_makepaymenttypelabel_txt), "type", new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
        // The empty entry lets the selection become null, which the listener below treats as no
        // method chosen and uses to disable the date.
        typeSpinner.setIncludeEmptyItem(true);
        // Both the spinner and this read-only row are always added; onRowsReady hides one of them
        // depending on whether a payment is being updated.
        typeReadOnlyField = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_makepaymenttypelabel_txt), "type_non_edit");
        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, typeReadOnlyField);

        // Amount
        amountField = addCurrencyRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_amount_label_txt), "amount");

        // Date
        dateField = addDateRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_makepaymentdatelabel_txt), "date");

        // Recurrence
        recurrenceField = addRecurrenceRow("recurrence");
        // The global recurring flag hides recurrence from the start, but the spinner listener can
        // show it again when the bill supports recurring ACH or CC.
        if (!App.instance.getListener().tip.value.recurringEnabled) {
            recurrenceField.setRowVisibility(View.GONE);
        }
        // Recurrence end dates are validated against the value of the date row.
        recurrenceField.validators.add(new RecurrenceEndValidator(dateField));

        // Note field
        memoField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_ralrovel_createpayment_note_label_txt), "memo", RowType.NOTE);

        // Listen for user to select payment type
        typeSpinner.getSelectionObservable()
                .subscribe(v -> {
                    // The date is re-enabled first on every selection, so a lock set for RDC or
                    // same-day CC does not carry over to the next method.
                    dateField.setWidgetEnabled(true);

                    // A null selection with the spinner visible disables the date. When the
                    // spinner is hidden, as in update mode, the handler returns with the date left
                    // enabled.
                    if (null == v && typeSpinner.isRowShown()) {
                        dateField.setWidgetEnabled(false);
                    }

                    if (null == v || !typeSpinner.isRowShown()) {
                        return;
                    }

                    dateField.setWidgetEnabled(true);
                    switch (v) {
                        case RDC:
                            // RDC pins the date to today, locks it and never offers recurrence.
                            dateField.setDate(Calendar.getInstance().getTime());
                            dateField.setWidgetEnabled(false);
                            recurrenceField.setRowVisibility(View.GONE);
                            break;
                        case ACH:
                            if (hasRecurringAch) {
                                recurrenceField.setRowVisibility(View.VISIBLE);
                                // The feeOptions list is copied so that addOneTimeOption inserts
                                // into the copy and leaves the shared list in app state unchanged.
                                ArrayList<FrequencyOption> items = new ArrayList<>(App.instance.getListener().tip.value.feeOptions);
                                addOneTimeOption(items);
                                recurrenceField.frequencyComponent.setItems(items);
                            } else {
                                recurrenceField.setRowVisibility(View.GONE);
                            }

                            // The cached account defaults may be absent until the calendar info
                            // request has completed.
                            final AccountRef acctRef = App.instance.getListener().tip.value.defaults;

                            // Keep the chosen date only if it is one of the account's allowed dates
                            if (dateField.getValue() != null) {
                                // A date is kept only if its ISO string is in the account's names
                                // set. For example, a date picked while CC was selected is cleared
                                // on switching to ACH when that day is not in the set, and it is
                                // always cleared when defaults or names are null.
                                if ((null == acctRef) ||
                                        (null == acctRef.account.names) ||
                                        !acctRef.account.names.contains((DateFormats.formatIso(dateField.getValue())))
                                ) {
                                    dateField.setDate((Date) null);
                                }
                            }
                            break;
                        case CC:
                            if (hasRecurringCc) {
                                recurrenceField.setRowVisibility(View.VISIBLE);
                                // Recurring CC draws its frequencies from deliveryOptions, while
                                // ACH uses feeOptions.
                                ArrayList<FrequencyOption> items = new ArrayList<>(App.instance.getListener().tip.value.deliveryOptions);
                                addOneTimeOption(items);
                                recurrenceField.frequencyComponent.setItems(items);
                            } else {
                                recurrenceField.setRowVisibility(View.GONE);

                                // Without recurring CC support, the date is fixed to today and
                                // locked when recurring is disabled globally or when same-day-only
                                // CC is set.
                                if (!App.instance.getListener().tip.value.recurringEnabled || App.instance.getListener().tip.value.ccSameDayOnly) {
                                    dateField.setDate(Calendar.getInstance().getTime());
                                    dateField.setWidgetEnabled(false);
                                }
                            }
                            break;
                        default:
                            // Any other selected method hides recurrence and leaves the date
                            // enabled.
                            recurrenceField.setRowVisibility(View.GONE);
                            break;
                    }
                });

        // When no account defaults are cached, a calendar info request is sent for the bill;
        // onResult calls populateFromAccount when request code 9 returns 200. When defaults are
        // already cached, the calendar opens at once.
        dateField.addClickListener(rowView -> {
            if (null == App.instance.getListener().tip.value.defaults) {
                getCallManager().loadRequest(false, new RalrovelCalendarInfoRequest((Bill) getIntent().getSerializableExtra(RalroVelMerchantFragment.merchantExtraKey)), false);
            } else {
                populateFromAccount(App.instance.getListener().tip.value.defaults);
            }
        });

        memoField.setValidationEnabled(false);

        // Set up payment spinner
        List<PaymentMethod> supported = new ArrayList<>(tempBill.paymentMethods);
        hasRecurringAch = supported.contains(PaymentMethod.RECURRING_ACH);
        hasRecurringCc = supported.contains(PaymentMethod.RECURRING_CC);
        supported.retainAll(PaymentMethod.SUPPORTED);

        typeSpinner.setItems(supported);
    } // buildRows()

    /**
     * Build a payment builder from the state of the form
     *
     * @return builder holding the values entered in the form
     */
    public final Payment.PaymentBuilder  buildPayment() {
        // The payer comes from the user-info extra when present, otherwise from app state.
        final Payer payer;
        if (getIntent().hasExtra(RalroVelCreateUserInfo.EXTRA_USER_INFO)) {
            payer =(Payer) getIntent().getSerializableExtra(RalroVelCreateUserInfo.EXTRA_USER_INFO);
        } else {
            payer = App.instance.getListener().tip.value.state;
        }

        // In update mode the existing payment's builder is reused, so payer, payee, payee name and
        // type keep their stored values; only amount, memo, date and recurrence are taken from the
        // form.
        if (getIntent().hasExtra(EXTRA_PAYMENT_TO_UPDATE)) {
            Payment paymentToUpdate = (Payment) getIntent().getSerializableExtra(EXTRA_PAYMENT_TO_UPDATE);
            Payment.PaymentBuilder paymentBuilder = paymentToUpdate.toBuilder();

            paymentBuilder.amount = amountField.getAmount();
            paymentBuilder.memo = memoField.getValue();
            paymentBuilder.paymentDate = dateField.getValue();
            // When the recurrence row is hidden, the payment gets a one-time schedule with id
            // "OneTime" and a null second argument instead of the row's value.
            if (recurrenceField.isRowShown()) {
                paymentBuilder.recurrence = recurrenceField.getValue();
            } else {
                NamedItem.NamedItemBuilder nameBuilder = new NamedItem.NamedItemBuilder();
                nameBuilder.itemId = new Identifier("OneTime");
                nameBuilder.itemName = "One Time";
                FrequencyOption.FrequencyOptionBuilder optionBuilder = new FrequencyOption.FrequencyOptionBuilder(nameBuilder);
                optionBuilder.oneTime = true;
                paymentBuilder.recurrence = new FrequencySchedule(new FrequencyOption(optionBuilder), null);
            }

            return paymentBuilder;
        }

        // New payments start from an empty builder filled from the form, the caller's payer and
        // the merchant extra; the invoice text is stored as payeeName.
        Payment.PaymentBuilder paymentBuilder = (Payment.PaymentBuilder) Payment.builder();
        paymentBuilder.payer = payer;
        paymentBuilder.payee = (Bill) getIntent().getSerializableExtra(RalroVelMerchantFragment.merchantExtraKey);
        paymentBuilder.payeeName = invoiceField.getValue();

        paymentBuilder.amount = amountField.getAmount();
        paymentBuilder.memo = memoField.getValue();
        paymentBuilder.paymentDate = dateField.getValue();
        if (recurrenceField.isRowShown()) {
            paymentBuilder.recurrence = recurrenceField.getValue();
        } else {
            NamedItem.NamedItemBuilder nameBuilder = new NamedItem.NamedItemBuilder();
            nameBuilder.itemId = new Identifier("OneTime");
            nameBuilder.itemName = "One Time";
            FrequencyOption.FrequencyOptionBuilder optionBuilder = new FrequencyOption.FrequencyOptionBuilder(nameBuilder);
            optionBuilder.oneTime = true;
            paymentBuilder.recurrence = new FrequencySchedule(new FrequencyOption(optionBuilder), null);
        }

        PaymentMethod type = typeSpinner.getValue();
        // With no method selected, the builder is returned with its type left unset.
        if (null == type) {
            return paymentBuilder;
        }

        // RDC, CC and both recurring types are copied as they are; ACH and any other value are
        // stored as ACH.
        switch (type) {

            case RDC:
            case CC:
                paymentBuilder.type = type;
                break;

            case RECURRING_CC:
                paymentBuilder.type = PaymentMethod.RECURRING_CC;
                break;

            case RECURRING_ACH:
                paymentBuilder.type = PaymentMethod.RECURRING_ACH;
                break;

            case ACH:
            default:
                paymentBuilder.type = PaymentMethod.ACH;
                break;
        }

        return paymentBuilder;
    }

    /**
     * Go to the next screen.
     */
    public void goToNextScreen() {
        final Payer payer;
        if (getIntent().hasExtra(RalroVelCreateUserInfo.EXTRA_USER_INFO)) {
            payer = (Payer) getIntent().getSerializableExtra(RalroVelCreateUserInfo.EXTRA_USER_INFO);
        } else {
            payer = App.instance.getListener().tip.value.state;
        }
        Intent newIntent;

        // Update mode goes straight to submit with a built Payment and the update flag. New
        // payments pass the unbuilt builder to a screen chosen by method: CC or RECURRING_CC to
        // credit card, RDC to RDC, and ACH, RECURRING_ACH or any other value to ACH.
        if (getIntent().hasExtra(EXTRA_PAYMENT_TO_UPDATE)) {
            newIntent = new Intent(this, RalroVelSubmitPayment.class);
            newIntent.putExtra("com.dortevik.intent.extra.EXTRA_PAYMENT", buildPayment().build());
            newIntent.putExtra(RalroVelSubmitPayment.EXTRA_IS_UPDATE, true);
        } else {
            switch (typeSpinner.getValue()) {

                case CC:
                    newIntent = new Intent(this, RalroVelCreateCreditCard.class);
                    break;

                case RECURRING_CC:
                    newIntent = new Intent(this, RalroVelCreateCreditCard.class);
                    break;

                case ACH:
                    newIntent = new Intent(this, RalroVelCreateAch.class);
                    break;

                case RECURRING_ACH:
                    newIntent = new Intent(this, RalroVelCreateAch.class);
                    break;

                case RDC:
                    // If the camera and storage check does not pass, navigation stops here;
                    // onRequestPermissionsResult calls this method again once both grants arrive.
                    if (!checkAccess(PermissionType.CAMERA_AND_STORAGE, R.id.btn_ralrovel_new_payment)) {
                        return;
                    }

                    newIntent = new Intent(this, RalroVelCreateRdc.class);
                    break;

                default:
                    newIntent = new Intent(this, RalroVelCreateAch.class);
                    break;
            }
            // A new payment is passed on still as a builder, for the next screen to complete.
            newIntent.putExtra(EXTRA_INCOMPLETE_PAYMENT, buildPayment());
        }

        // The merchant extra is passed on in both modes, so the next screen receives the same
        // bill.
        newIntent.putExtra(RalroVelMerchantFragment.merchantExtraKey, getIntent().getSerializableExtra(RalroVelMerchantFragment.merchantExtraKey));

        // Request code 1 is the one onActivityResult handles to pass back the next screen's
        // outcome.
        startActivityForResult(newIntent, 1);
    } // goToNextScreen()

    /**
     * Changes the list in place, so callers pass a copy. It returns unchanged if any option
     * already has oneTime set; otherwise it inserts a localized one-time option first, so [Weekly,
     * Monthly] becomes [one-time, Weekly, Monthly].
     */
    public final void addOneTimeOption(List<FrequencyOption> items) {
        for (FrequencyOption schedule : items) {
            if (schedule.oneTime) {
                return;
            }
        }
        NamedItem.NamedItemBuilder nameBuilder = new NamedItem.NamedItemBuilder();
        nameBuilder.itemId = new Identifier("OneTime");
        nameBuilder.itemName = ResourceProvider.instance.getText(R.string.alias_io_form_one_time_frequency_label_txt);
        FrequencyOption.FrequencyOptionBuilder optionBuilder = new FrequencyOption.FrequencyOptionBuilder(nameBuilder);
        optionBuilder.oneTime = true;
        items.add(0, new FrequencyOption(optionBuilder));
    }

    @Override
    public void bindDoneButton(MaterialButton button) {
        Analytics.stylePositiveButton(button, ResourceProvider.instance.getText(R.string.alias_global_nextbutton_txt));
        // Navigation runs only when scrollToFirstInvalid returns true; otherwise the user stays on
        // the form.
        button.setOnClickListener(v -> {
            if (scrollToFirstInvalid()) {
                goToNextScreen();
            }
        });
    }


    @Override
    public void onDestroy() {
        // Stores the current form as a builder in app state under startDate. onRowsReady reads it
        // back for a new payment, so reopening the screen restores the entries. It also runs in
        // update mode.
        App.instance.getListener().tip.value.startDate = buildPayment();

        super.onDestroy();
    }

    /**
     * On result from any permissions check screen
     *
     * @param requestCode Result request code
     * @param result      Java array containing permissions we requested
     * @param perms       Java array of grant results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] result, int[] perms) {
        // The shared permission handler runs first. The next screen is opened only when exactly
        // two grants were returned, both are granted and the form check passes.
        PermissionManager.onRequestPermissionsResult(this, requestCode, result, perms);
        // Only the permission type with ordinal 6 continues to the next screen
        if (PermissionType.values()[requestCode].ordinal() == 6
                && perms.length == 2
                && perms[0] == PackageManager.PERMISSION_GRANTED
                && perms[1] == PackageManager.PERMISSION_GRANTED
                && scrollToFirstInvalid()) {
            goToNextScreen();
        }
    }

    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle res) {
        // The superclass handles the result first; only request code 9 gets extra handling here.
        super.onResult(requestCode, resultCode, res);

        // 200 opens the calendar with the loaded info, 201 carries an error message
        if (requestCode == 9) {
            if (resultCode == 200) {
                // Defaults are read again from app state rather than from the bundle.
                populateFromAccount(App.instance.getListener().tip.value.defaults);
            } else if (resultCode == 201) {
                showErrorMessage(res.getString(Intent.EXTRA_TEXT));
            }
        }
    }


    @Override
    public void onRowsReady(boolean ready) {
        // Recurrence starts with deliveryOptions plus a one-time option whatever the value of
        // ready; the spinner listener later swaps in the list for the selected method.
        ArrayList<FrequencyOption> items = new ArrayList<>(App.instance.getListener().tip.value.deliveryOptions);
        addOneTimeOption(items);
        recurrenceField.frequencyComponent.setItems(items);

        recurrenceField.terminationTypeComponent.setItems(App.instance.getListener().tip.value.optionTypes);
        if (ready) {
            Payment.PaymentBuilder tPayment = App.instance.getListener().tip.value.startDate;

            // Update mode hides the spinner, fills the form through populateForm, then sets the
            // same fields again directly and locks the invoice, so the type cannot be changed.
            if (getIntent().hasExtra(EXTRA_PAYMENT_TO_UPDATE)) {
                Payment payment = (Payment) getIntent().getSerializableExtra(EXTRA_PAYMENT_TO_UPDATE);

                typeSpinner.setRowVisibility(View.GONE);
                populateForm(payment.toBuilder(), true);

                invoiceField.setText(payment.payeeName);
                invoiceField.setWidgetEnabled(false);

                // Recurring types are shown under their base method name; any other type shows the
                // payment's own methodName.
                if (payment.type == PaymentMethod.RECURRING_CC) {
                    typeReadOnlyField.setValue(PaymentMethod.CC);
                    typeReadOnlyField.setText(PaymentMethod.CC.getName());

                } else {
                    if (payment.type == PaymentMethod.RECURRING_ACH) {
                        typeReadOnlyField.setValue(PaymentMethod.ACH);
                        typeReadOnlyField.setText(PaymentMethod.ACH.getName());
                    } else {
                        typeReadOnlyField.setValue(payment.type);
                        typeReadOnlyField.setText(payment.methodName);
                    }
                }
                typeSpinner.setRowVisibility(View.GONE);
                amountField.setAmount(payment.amount);
                dateField.setValue(payment.paymentDate);
                dateField.setWidgetEnabled(true);
                recurrenceField.setValue(payment.recurrence);
                if (payment.memo != null) {
                    memoField.setText(payment.memo);
                }
                // Recurrence is visible only for recurring ACH or CC payments being updated.
                if (payment.type == PaymentMethod.RECURRING_ACH || payment.type == PaymentMethod.RECURRING_CC) {
                    recurrenceField.setRowVisibility(View.VISIBLE);
                } else {
                    recurrenceField.setRowVisibility(View.GONE);
                }

            } // EXTRA_PAYMENT_TO_UPDATE

            else {
                // A new payment shows the spinner, hides the read-only type and recurrence, and
                // restores the builder saved by an earlier onDestroy, if there is one.
                typeReadOnlyField.setRowVisibility(View.GONE);
                recurrenceField.setRowVisibility(View.GONE);

                if (null != tPayment) {
                    populateForm(tPayment, false);
                }

            }
        }
    }

    /**
     * Reads account.account without a null check, so callers must pass a non-null AccountRef. Only
     * ACH applies the account's date bounds; every other method limits the calendar to today
     * onward.
     */
    public final void populateFromAccount(final AccountRef account) {
        DateRangeConfig dateConfig = new DateRangeConfig();

        final DateBounds bounds = account.account;
        if (typeSpinner.getValue() == PaymentMethod.ACH) {
            Date acctDateFrom = bounds.minDate;
            Date acctDateTo = bounds.firstDate;

            dateConfig.endSet = bounds.enabled;
            dateConfig.startSet = bounds.visible;
            dateConfig.tags = bounds.keys;

            // The start date is the current field value; otherwise the account's minDate truncated
            // to the day; otherwise tomorrow. For example, with no field value and minDate null at
            // 15:30, the start is the next day truncated to the day.
            if (dateField.getValue() != null) {
                dateConfig.setStartDate(dateField.getValue());
            } else {
                dateConfig.startDate = acctDateFrom != null
                        ? dateConfig.truncateToDay(acctDateFrom)
                        : dateConfig.truncateToDay(new Date(Calendar.getInstance().getTime().getTime() + TimeUnit.DAYS.toMillis(1)));
            }

            // The latest date comes from firstDate and the earliest from minDate, and each is set
            // only when present.
            if ((acctDateTo != null)) {
                dateConfig.maxDate = dateConfig.truncateToDay(acctDateTo);
            }

            if (acctDateFrom != null) {
                dateConfig.minDate = dateConfig.truncateToDay(acctDateFrom);
            }

            // The allowed-day names are copied into a new set; the ACH selection check compares
            // ISO dates against this same names collection.
            dateConfig.categories = new HashSet<>(bounds.names);
        } else {
            dateConfig.setStartDate(Calendar.getInstance().getTime());
            dateConfig.setMinDate(Calendar.getInstance().getTime());
        }

        final CalendarDialogFragment dialogFragment = new CalendarDialogFragment();
        dialogFragment.setArguments(dateConfig.toBundle());
        // A chosen date fills the date row and becomes the earliest end date for recurrence.
        dialogFragment.dateSelectedListener = b -> {
            dateField.setDate(b);
            if (recurrenceField != null) {
                recurrenceField.setMinEndDate(b);
            }
        };

        dialogFragment.show(getSupportFragmentManager(), CalendarDialogFragment.TAG);
    } // populateFromAccount()


    /**
     * When updating, the invoice is locked and the type goes into the read-only row, with
     * recurring types shown as their base method. Otherwise the spinner is set only when a type is
     * present, leaving the empty entry selected for a null type.
     */
    public final void populateForm(final Payment.PaymentBuilder payment, boolean updating) {
        invoiceField.setText(payment.payeeName);

        if (updating) {
            dateField.setWidgetEnabled(true);
            invoiceField.setWidgetEnabled(false);
            if (payment.type == PaymentMethod.RECURRING_CC) {
                typeReadOnlyField.setValue(PaymentMethod.CC);
                typeReadOnlyField.setText(PaymentMethod.CC.getName());

            } else {
                if (payment.type == PaymentMethod.RECURRING_ACH) {
                    typeReadOnlyField.setValue(PaymentMethod.ACH);
                    typeReadOnlyField.setText(PaymentMethod.ACH.getName());
                } else {
                    typeReadOnlyField.setValue(payment.type);
                    typeReadOnlyField.setText(payment.methodName);
                }
            }
        } else if (null != payment.type) {
            typeSpinner.setValue(payment.type);
        }

        amountField.setAmount(payment.amount);
        dateField.setValue(payment.paymentDate);
        recurrenceField.setValue(payment.recurrence);
        // A null memo leaves the memo row as it is.
        if (payment.memo != null) {
            memoField.setText(payment.memo);
        }
        // Recurrence visibility follows the stored type: visible only for RECURRING_ACH or
        // RECURRING_CC.
        if (payment.type == PaymentMethod.RECURRING_ACH || payment.type == PaymentMethod.RECURRING_CC) {
            recurrenceField.setRowVisibility(View.VISIBLE);
        } else {
            recurrenceField.setRowVisibility(View.GONE);
        }
    }

    @Override
    public ScrollView getScrollView() {
        return findViewById(R.id.scroll_view);
    }

    @Override
    public MaterialButton getDoneButton() {
        return findViewById(R.id.btn_next);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Request code 1 comes from goToNextScreen; its result is passed back to this screen's
        // caller, and this screen closes only on RESULT_OK, so a cancel returns the user to the
        // form.
        switch (requestCode) {
            case 1:
                setResult(resultCode, intent);
                if (RESULT_OK == resultCode) {
                    finish();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }
}
