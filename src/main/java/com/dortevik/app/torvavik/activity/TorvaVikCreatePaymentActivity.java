/*
 * Drives the form for creating or editing a bill payment, either to a chosen payee or from a
 * photographed bill. onContentReady builds the Payment from intent extras or saved state,
 * buildRows creates the widgets, and onRowsReady fills the lists, picks the first selections, sets
 * which rows show and attaches listeners once. A delivery-date tap either opens a picker straight
 * from the cached payment.status or sends a calendar request first. onResult then stores the
 * returned calendar and opens the dialog named by calendarPromptId. The done button copies the
 * form into payment and starts the confirm screen with request code 2, while the camera and image
 * viewer use request code 1.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.app.check.CameraPreview;
import com.dortevik.app.check.ViewImageActivity;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.spinner.adapter.DropdownItemBinder;
import app.api.request.PayeeCalendarInfoRequest;
import app.api.request.SubmitPicturePaymentRequest;
import app.alias.ResourceProvider;
import app.account.model.Account;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import app.payments.NonBusinessDayOption;
import app.payments.Payee;
import app.payments.Payment;
import app.payments.ScheduleOptions;
import bank.payments.network.ConfigState;
import bank.payments.network.DateRangeConfig;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition.TerminateOption;
import app.calendar.ui.CalendarDialogFragment;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.ui.imageinput.ImageInputFragment;
import ui.form.widget.ReadOnlyWidget;
import app.ui.recurrence.RecurrenceFragment;
import app.ui.spinner.items.NamedSpinnerItem;
import io.form.validation.RecurrenceEndValidator;
import app.core.widgets.dropdown.ComponentConfig;
import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TorvaVikCreatePaymentActivity extends CalroNexActivity {

    public static final  FrequencyOption DEFAULT_PAYMENT_CONFIG;
    /**
     * Set in onContentReady when an existing payment arrives as "extra.PAYMENT". It picks the
     * screen title, shows the read-only payee and status rows instead of the payee spinner, and
     * limits the frequency choices to those with the existing schedule's one-time flag.
     */
    public               boolean    editMode;
    /**
     * Model that the form edits. status holds the calendar data returned by the server, and both
     * delivery dialogs need it to be non-null. recurrence holds the chosen delivery option that
     * the read-only delivery rows display.
     */
    public               Payment    payment;
    /**
     * Read from the "extra.FROM_IMAGE" intent extra. When true, the payee spinner, frequency and
     * non-business rows are hidden, the camera opens on the first ready call, and canSetRecurrence
     * returns true.
     */
    public               boolean    fromImage;
    public               SpinnerComponent<Payee>               payeeSpinner;
    public               ReadOnlyWidget                        payeeText;
    public               ReadOnlyWidget                        statusText;
    public               SpinnerComponent<Account>             fromAccountSpinner;
    public               CurrencyEntry                         amountEntry;
    public DateComponent         deliveryDate;
    public ReadOnlyWidget        deliveryDateText;
    public ReadOnlyWidget        deliveryOptionText;
    public RecurrenceFragment    frequency;
    public SpinnerComponent<NonBusinessDayOption> nonBusinessSpinner;
    public TextEntryWidget memo;
    public ImageInputFragment        imageComponent;
    /**
     * File name returned by the camera or image viewer. It is kept across state saves, sent with
     * SubmitPicturePaymentRequest, passed to the confirm screen, and deleted when that screen
     * returns result 500.
     */
    public String                    imageFileName;
    /**
     * Dialog created in onContentReady with the existing-recurrence message. The frequency
     * listener shows it after reverting a recurring choice for a payee that does not allow one.
     */
    public ResultDialog confirmDeleteDialog;
    public final DateFormat dateFormat = DateFormats.newMediumFormat();
    /**
     * Tells onResult which dialog to open once calendar data arrives: 0 opens the delivery options
     * dialog, 1 opens the date picker, and -1 (set before a picture submission) opens neither. It
     * is saved and restored with the instance state.
     */
    public int                calendarPromptId;
    /**
     * Set once onRowsReady has added the payee and frequency listeners and the recurrence end
     * validator to this instance's rows, so a later start does not add them again.
     */
    public boolean            rowListenersAdded;

    static {
        // Builds the default option from the one-time frequency id with oneTime set, so frequency
        // rows given this option count as a single payment.
        NamedItem.NamedItemBuilder itemBuilder = new NamedItem.NamedItemBuilder();
        itemBuilder.itemId = ScheduleOptions.ONE_TIME_FREQUENCY;
        itemBuilder.itemName = "";
        FrequencyOption.FrequencyOptionBuilder optionBuilder = new FrequencyOption.FrequencyOptionBuilder(itemBuilder);
        optionBuilder.oneTime = true;
        DEFAULT_PAYMENT_CONFIG = new FrequencyOption(optionBuilder);
    }

    /**
     * Creates the form rows and adds them to the view.
     */
    @Override
    public void buildRows() {
        // 0
        imageComponent = addImageRow(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_submitted_image_label_txt), "image", RowType.IMAGE_CAPTURE);

        // 1
        fromAccountSpinner = addFromAccountSpinner(ResourceProvider.instance.getText(R.string.alias_allied_billpay_pay_from_label_txt), "from_account_entry", ComponentConfig.ItemListener.NONE);
        // Two different Account objects count as the same selection when their account numbers are
        // equal. A null on either side never matches.
        fromAccountSpinner.setValueMatcher((o, n) -> o != null && n != null && o.getAccountNumber().equals(n.getAccountNumber()));

        // 2
        payeeText = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_allied_billpay_pay_to_label_txt), "to_account_non_edit");
        // The payee appears twice: as read-only text for edit mode and as a spinner for new
        // payments. onRowsReady hides whichever one does not apply.
        payeeSpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_allied_billpay_pay_to_label_txt), "to_account_entry", new DropdownItemBinder(), RowType.TO_ACCOUNT);
        // Payees match by payeeTemplateId. The selection listener in onRowsReady uses the same key
        // to detect a real change of payee.
        payeeSpinner.setValueMatcher((previous, value) -> previous != null && value != null && previous.payeeTemplateId.equals(value.payeeTemplateId));

        // 3
        statusText = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_status_label_txt), "status_non_edit");

        // 4
        amountEntry = addCurrencyRow(ResourceProvider.instance.getText(R.string.alias_io_form_amount_label_txt), "amount_entry");

        // 5
        deliveryDate = addDateRow(
                App.instance.getListener().menu.value.isSendOnDate()
                        ? ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_send_date_label_txt)
                        : ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_delivered_by_date_label_txt), "delivery_date_entry");
        // Chooses between three paths: open the day picker from cached data, request the payee
        // calendar first, or open the options dialog. For example, on an editable payment with no
        // cached status, calendarPromptId becomes 1 and a request is sent. onResult then stores
        // the reply in payment.status and calls showDeliveryDatePicker.
        deliveryDate.addClickListener(v -> {

            Analytics.getReporter().logLevel(1403);

            // Falls back to the payment's own payee when the spinner has no value, which covers
            // the case where the spinner row is hidden.
            Payee selectedPayee = payeeSpinner.getValue() == null ? payment.payee : payeeSpinner.getValue();

            if (payment.isEditable()) {
                if (payment.status != null) {
                    showDeliveryDatePicker();
                    return;
                }
                if (selectedPayee == null) {
                    return;
                }
                // Marks that the day picker should open when the calendar reply arrives.
                calendarPromptId = 1;
                requestPayeeCalendar(selectedPayee.payeeTemplateId);
            }
            else {
                // Non-editable payments answer with the options dialog, so each later reply in
                // this branch opens showDeliveryOptionsDialog.
                calendarPromptId = 0;
                // An image payment without calendar data: in edit mode the payee calendar is
                // requested. For a new image payment only progress dialog 104 is shown, and the
                // options dialog opens when the picture-submission reply reaches onResult with
                // prompt 0.
                if (fromImage && payment.status == null) {
                    if (editMode) {
                        if (selectedPayee == null || selectedPayee.payeeTemplateId == null) {
                            return;
                        }
                        requestPayeeCalendar(selectedPayee.payeeTemplateId);
                    }
                    else {
                        showProgressDialog(104);
                    }
                }
                else if (fromImage || payment.status != null || selectedPayee == null) {
                    showDeliveryOptionsDialog();
                }
                else {
                    requestPayeeCalendar(selectedPayee.payeeTemplateId);
                }
            }
        });

        // The editable date row and its read-only companion swap labels depending on isSendOnDate.
        // The companion shows lastDate in send-on-date mode and endDate otherwise, formatted with
        // dateFormat.
        if (App.instance.getListener().menu.value.isSendOnDate()) {
            deliveryDateText = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_delivered_by_date_label_txt), "delivery_date_non_edit");
            if (payment.lastDate != null) {
                deliveryDateText.setText(dateFormat.format(payment.lastDate.getTime()));
            }
        }
        else {
            deliveryDateText = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_send_date_label_txt), "delivery_date_non_edit");
            if (payment.endDate != null) {
                deliveryDateText.setText(dateFormat.format(payment.endDate.getTime()));
            }
        }
        deliveryDateText.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));

        // 6
        deliveryOptionText = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_delivery_method_label_txt), "delivery_option_non_edit");
        if (editMode) {
            deliveryOptionText.setText(payment.recurrence.label);

            // Drops the first and last characters of the formatted total and leaves the second
            // value empty when what remains reads 0.00. Otherwise it shows the full formatted
            // total. updateDeliveryFields makes the same zero check by parsing instead.
            deliveryOptionText.setValueTextTwo(payment.recurrence.formatTotal().substring(1, payment.recurrence.formatTotal().length() - 1).equalsIgnoreCase("0.00")
                    ? ""
                    : payment.recurrence.formatTotal());
        }

        deliveryOptionText.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));

        // 7
        frequency = addRecurrenceRow("frequency_entry");

        // 8
        nonBusinessSpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_non_business_label_txt), "non_business_entry", new NamedSpinnerItem(), RowType.SPINNER_GENERIC);

        // 9
        memo = addNoteRow(ResourceProvider.instance.getText(R.string.alias_allied_billpay_payment_memo_label_txt), "memo_entry", RowType.NOTE);
        // Leaves the memo out of form validation, so an empty memo does not hold back the check
        // run by the done button.
        memo.setValidationEnabled(false);
    }

    /**
     * Shows the calendar dialog for choosing a delivery date and delivery option.
     */
    public final void showDeliveryOptionsDialog() {
        // Starts the calendar at the currently chosen date, if any, and preselects the current
        // recurrence. Categories and monthly buckets come from payment.status, so this must run
        // only after calendar data is stored.
        DateRangeConfig config = new DateRangeConfig();
        if (this.deliveryDate.getPayload() != null) {
            config.setStartDate(this.deliveryDate.getPayload());
        }
        if (this.payment.recurrence != null) {
            config.selected = this.payment.recurrence;
        }
        config.categories = this.payment.status.keys;
        config.buckets = this.payment.status.monthlyBuckets;


        CalendarDialogFragment chooseDateDialogFragment = new CalendarDialogFragment();
        chooseDateDialogFragment.setArguments(config.toBundle());
        // On a choice, updates the date row and payment.recurrence. It also raises the recurrence
        // row's minimum end date to the chosen date, then refreshes the read-only delivery rows.
        chooseDateDialogFragment.deliveryOptionListener = (chosenDate, newRecurrence) -> {
            // apply the chosen date and delivery option
            Analytics.getReporter().logLevel(1405);
            this.deliveryDate.setDate(chosenDate);
            this.payment.recurrence = newRecurrence;
            this.frequency.setMinEndDate(chosenDate);
            updateDeliveryFields();

        };

        // Shown under CalendarDialogFragment.TAG through the support fragment manager.
        chooseDateDialogFragment.show(getSupportFragmentManager(), CalendarDialogFragment.TAG);
    }

    /**
     * Day-level variant of the options dialog. The earliest selectable date comes from
     * status.filter.date and the buckets are the daily ones. The picker opens on the current date
     * payload, or on today when none is set, and payment.status must be non-null.
     */
    public final void showDeliveryDatePicker() {
        DateRangeConfig config = new DateRangeConfig();
        config.setMinDate(payment.status.filter.date);
        config.setStartDate(deliveryDate != null && this.deliveryDate.getPayload() != null ? this.deliveryDate.getPayload() : Calendar.getInstance().getTime());
        if (this.payment.recurrence != null) {
            config.selected = this.payment.recurrence;
        }
        config.categories = this.payment.status.keys;
        config.buckets = this.payment.status.dailyBuckets;

        this.deliveryDate.showDatePicker(config, (chosenDate, newRecurrence) -> {
            // apply the chosen delivery option
            this.payment.recurrence = newRecurrence;
            // A pending recurrence carries its own date, and that date becomes the minimum
            // recurrence end. Otherwise the date the user picked is used.
            if (newRecurrence.pending) {
                this.frequency.setMinEndDate(newRecurrence.date);
            }
            else {
                this.frequency.setMinEndDate(chosenDate);
            }
            updateDeliveryFields();
        });
    }

    /**
     * Sends the payee calendar request through the call manager. The reply comes back in onResult,
     * which stores it and opens the dialog named by calendarPromptId.
     */
    public final void requestPayeeCalendar(String payeeID) {
        getCallManager().loadRequest(false, new PayeeCalendarInfoRequest(payeeID), false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Request 1 is the camera or image viewer. If it did not return result 1 and no
                // image exists yet, the user left without a picture and the screen closes. If an
                // image already exists, a cancelled retake keeps the old one.
                if (resultCode != 1 && imageFileName == null) {
                    finish();
                    return;
                }
                if (data != null) {
                    imageFileName = data.getStringExtra("IMAGE_FILE_NAME");
                    if (imageFileName != null) {
                        imageComponent.setImagePath(imageFileName);
                    }
                    // Clears the calendar data and sets the prompt to -1 before resubmitting. The
                    // submission reply then stores fresh calendar data for the new image without
                    // opening a dialog until the user taps the date.
                    payment.status = null;
                    calendarPromptId = -1;
                    getCallManager().loadRequest(false, new SubmitPicturePaymentRequest(imageFileName), false);
                }
                break;
            case 2:
                // Request 2 is the confirm screen. Result 500 removes the local image file, and if
                // the result carries snackbar text, it passes that result on and closes this
                // screen too.
                if (resultCode == 500) {
                    if (imageFileName != null) {
                        deleteFile(imageFileName);
                    }

                    if (data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null) {
                        setResult(500, data);
                        finish();
                    }

                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestStarted(int requestCode, int id) {
        // The base class's request-started handling is skipped for request code 13 only. Every
        // other code still goes to super.
        if (requestCode != 13) {
            super.onRequestStarted(requestCode, id);
        }
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        // Copies the form into payment and runs scrollToFirstInvalid. Only when that returns true
        // does it copy again and open the confirm screen. The payment, image name and edit flag
        // travel as extras, and the reply returns to onActivityResult as request 2.
        doneButton.setOnClickListener(view -> {
            saveFormToPayment();
            if (scrollToFirstInvalid()) {
                saveFormToPayment();
                // payment.expired takes the value of fromImage before the payment is handed to the
                // confirm screen.
                payment.expired = fromImage;
                Intent i = new Intent(this, TorvaVikConfirmPaymentActivity.class);
                i.putExtra("extra.PAYMENT", payment);
                i.putExtra("extra.IMAGE", imageFileName);
                i.putExtra("extra.EDIT_PAYMENT", editMode);
                startActivityForResult(i, 2);
            }
        });
    }

    /**
     * Handles a completed login action.
     *
     * @param bundle the response data
     */
    @Override
    public void onRequestDataReceived(Bundle bundle) {
        // Action 1 repeats the calendar request for the payee currently in the spinner, if any.
        // Action 2 resubmits the picture with the prompt cleared, as onActivityResult does.
        int actionId = bundle.getInt("com.dortevik.extra.LOGIN_ACTION_ID");
        switch (actionId) {
            case 1:
                if (payeeSpinner.getValue() != null) {
                    requestPayeeCalendar(payeeSpinner.getValue().payeeTemplateId);
                }
                break;
            case 2:
                calendarPromptId = -1;
                getCallManager().loadRequest(false, new SubmitPicturePaymentRequest(imageFileName), false);
                break;
        }
    }

    /**
     * Called when form rows are ready and the fields are ready to be set.
     *
     * @param isFirstTime True if this is the first time that the form is ready;
     */
    @Override
    public void onRowsReady(boolean isFirstTime) {
        // The from-account list holds the items of type PICTURE_PAYMENT known to the app listener.
        List<Transaction> accountList = App.instance
                .getListener()
                .getItemsByType(TransactionType.PICTURE_PAYMENT);

        fromAccountSpinner.setItems(accountList);

        if (!fromImage) {
            List<Payee> payees = App.instance.getListener().menu.value.getPayees();
            payeeSpinner.setItems(payees);
        }
        else {
            payeeSpinner.setRowVisibility(View.GONE);
        }

        List<FrequencyOption> frequencyOptions = App.instance.getListener().menu.value.getScheduleOptions().getFrequencies();
        List<TerminateOption> terminateOptions = App.instance.getListener().menu.value.getScheduleOptions().getTerminateConditions();
        final List<NonBusinessDayOption> nonBusinessDayOptions = App.instance.getListener().menu.value.getScheduleOptions().getNonBusinessDayOptions();
        nonBusinessSpinner.setItems(nonBusinessDayOptions);
        // In edit mode, only frequencies whose oneTime flag equals the existing schedule's are
        // offered, and a missing schedule counts as one-time. For example, a recurring payment
        // keeps only the recurring choices, so an edit cannot switch between one-time and
        // recurring.
        if (editMode) {
            final boolean oneTime = payment.schedule == null || payment.schedule.frequency.oneTime;
            rx.Single matchingOptions = rx.Observable.from(frequencyOptions).filter(bankTextOption -> bankTextOption.oneTime == oneTime).toList().toSingle();
            // toBlocking waits for the filtered list synchronously, so frequencyOptions is set
            // before the component receives it.
            frequencyOptions = (List) matchingOptions.toBlocking().value();
        }
        frequency.frequencyComponent.setItems(frequencyOptions);
        frequency.terminationTypeComponent.setItems(terminateOptions);

        Account selectedAccount;
        Payee selectedPayee;

        // Select from-account
        if (payment.description != null && !payment.description.equals("")) {
            // The account is chosen in this order. If a description is present (the payee's
            // account number, from onContentReady), it is looked up. Otherwise a missing payee or
            // addressDetail gives the first PICTURE_PAYMENT item, and anything else uses the
            // payee's addressDetail.
            selectedAccount = App.instance.getListener().findItem(payment.description);
        }
        else if (payment.payee == null || payment.payee.addressDetail == null) {
            selectedAccount = App.instance.getListener().getItemsByType(TransactionType.PICTURE_PAYMENT).get(0);
        }
        else {
            selectedAccount = payment.payee.addressDetail;
        }
        // Applied only on the first ready call, so a later start does not overwrite the user's
        // account choice.
        if (selectedAccount != null && isFirstTime) {
            fromAccountSpinner.setValue(selectedAccount);
        }

        // Select to-account
        if (payeeSpinner.getValue() == null && payment.payee == null && !fromImage) {
            // With nothing selected, no payee on the payment, and not from an image, the first
            // payee in the menu is used. Otherwise the payment's payee wins, then the spinner's
            // current value.
            selectedPayee = App.instance.getListener().menu.value.getPayees().get(0);
        }
        else {
            selectedPayee = payment.payee;
            if (selectedPayee == null) {
                selectedPayee = payeeSpinner.getValue();
            }
        }

        payeeText.setText(selectedPayee != null ? selectedPayee.name : "");
        // The display name is appended as " - name" unless it is null, empty or the literal text
        // "null" in any case.
        if (selectedPayee != null
                && selectedPayee.displayName != null
                && !selectedPayee.displayName.isEmpty()
                && !selectedPayee.displayName.equalsIgnoreCase("null")) {
            payeeText.setValueTextOne(" - " + selectedPayee.displayName);
        }
        payeeText.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));

        statusText.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
        statusText.setText(payment.deliveryOption);
        // The payee listener ignores the first emission, because previousPayee is still null. When
        // a payee with a different template id is selected later, it clears the cached calendar
        // and delivery option, empties the date, and hides the read-only delivery rows. It also
        // resets the non-business option to the first one and forces one-time when recurrence is
        // not allowed.
        if (!rowListenersAdded) payeeSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
            public Payee previousPayee;

            @Override
            public void call(Object value) {
                Payee payee = (Payee) value;
                if (previousPayee != null && !payee.payeeTemplateId.equals(previousPayee.payeeTemplateId)) {
                    payment.status = null;
                    payment.recurrence = null;
                    deliveryDate.setRowVisibility(View.VISIBLE);
                    deliveryDate.setDate((Date) null);
                    deliveryDateText.setRowVisibility(View.GONE);
                    deliveryOptionText.setRowVisibility(View.GONE);
                    NonBusinessDayOption defaultValue = App.instance.getListener().menu.value.getScheduleOptions()
                            .getNonBusinessDayOptions().get(0);
                    if (defaultValue != null) {
                        nonBusinessSpinner.setValue(defaultValue);
                    }

                    if (!canSetRecurrence()) {
                        frequency.setValue(new FrequencySchedule(DEFAULT_PAYMENT_CONFIG, null));
                        nonBusinessSpinner.setRowVisibility(View.GONE);
                    }
                }
                previousPayee = payee;

            }
        });

        // Edit mode shows the payee as read-only text. A new payment shows the spinner instead,
        // locked when the payee came with the intent, and hides the payee and status text rows.
        if (editMode) {
            payeeSpinner.setRowVisibility(View.GONE);
        }
        else {
            if (payment.payee != null) {
                payeeSpinner.setEditable(false);
            }
            payeeText.setRowVisibility(View.GONE);
            statusText.setRowVisibility(View.GONE);
        }

        // The image row is only shown for a new payment made from an image
        if (!fromImage || editMode) {
            imageComponent.setRowVisibility(View.GONE);
        }
        // Tapping the image opens ViewImageActivity with a camera intent for retaking. Its reply
        // uses request code 1, the same as the camera, so both go through the same branch of
        // onActivityResult.
        View.OnClickListener imageClickListener = imageComponent.clickListener = v -> {
            Intent retakeIntent = createCameraIntent();
            Intent intent = new Intent(TorvaVikCreatePaymentActivity.this, ViewImageActivity.class);
            intent.putExtra("com.dortevik.extra.RETAKE_INTENT", retakeIntent);
            intent.putExtra("IMAGE_FILE_NAME", imageFileName);
            startActivityForResult(intent, 1);
        };
        // The listener is also set on clickableView when that view exists.
        View imageView = imageComponent.clickableView;
        if (imageView != null) {
            imageView.setOnClickListener(imageClickListener);
        }

        amountEntry.setAmount(payment.amount);

        // On the first ready call of an edit, nextDate is seeded from startDate so the date row
        // shows the scheduled start.
        if (isFirstTime && editMode) {
            payment.nextDate = payment.startDate;
        }

        // Only fills an empty date row. A date already chosen survives a later onRowsReady call,
        // and the minimum recurrence end follows the same date.
        if (editMode && deliveryDate.getPayload() == null) {
            // Restore the scheduled date of the edited payment
            deliveryDate.setDate(payment.nextDate == null ? null : payment.nextDate.getTime());
            frequency.setMinEndDate(payment.nextDate == null ? null : payment.nextDate.getTime());
        }

        // Both read-only delivery rows are shown only once a delivery option has been chosen.
        if (payment.recurrence == null) {
            deliveryDateText.setRowVisibility(View.GONE);
        }
        else {
            deliveryDateText.setRowVisibility(View.VISIBLE);
        }

        if (payment.recurrence == null) {
            deliveryOptionText.setRowVisibility(View.GONE);
        }
        else {
            deliveryOptionText.setRowVisibility(View.VISIBLE);
        }
        // For an edit, or a payee that allows recurrence, the non-business row shows only for
        // recurring frequencies. Otherwise a recurring choice is reverted to the one-time default
        // and the existing-recurrence dialog is shown, unless it is already added.
        if (!rowListenersAdded) frequency.valueSubject.asObservable().subscribe(frequencySchedule -> {
            boolean showTerminationOptions = !frequencySchedule.frequency.oneTime;
            if (editMode || canSetRecurrence()) {
                if (showTerminationOptions) {
                    nonBusinessSpinner.setRowVisibility(View.VISIBLE);
                }
                else {
                    nonBusinessSpinner.setRowVisibility(View.GONE);
                }
            }
            else {
                if (showTerminationOptions) {
                    frequency.setValue(new FrequencySchedule(DEFAULT_PAYMENT_CONFIG, null));
                    confirmDeleteDialog.showIfNotAdded(getSupportFragmentManager());
                }

            }
        });

        // Checks the recurrence end against the delivery date row. rowListenersAdded then stops
        // all three additions from repeating on later calls.
        if (!rowListenersAdded) frequency.validators.add(new RecurrenceEndValidator(deliveryDate));
        rowListenersAdded = true;

        // Open the camera right away for a new payment from an image
        if (fromImage && isFirstTime) {
            // Request code 1 sends the captured image back through onActivityResult, which submits
            // it.
            Intent intent = createCameraIntent();
            startActivityForResult(intent, 1);
        }

        // The non-business row starts hidden each time. On later calls it shows for an editable
        // edit, or for a new payment with a recurring frequency. On the first call of an edit, it
        // shows when an option is found for the existing schedule.
        nonBusinessSpinner.setRowVisibility(View.GONE);
        if (!isFirstTime) {
            final boolean showNonBusinessDay = (editMode && payment.isEditable()) || (!editMode && !frequency.getValue().frequency.oneTime);
            if (showNonBusinessDay) {
                nonBusinessSpinner.setRowVisibility(View.VISIBLE);
            }
        }
        else if (editMode) {
            FrequencySchedule frequencySchedule = payment.schedule;

            NonBusinessDayOption nonBusinessDayOption = null;

            // An existing schedule uses the payee's own non-business option, looked up by value,
            // when the payee has a schedule. Otherwise it uses the first option in the list.
            if (frequencySchedule != null && selectedPayee.schedule != null) {
                nonBusinessDayOption = App.instance.getListener().menu.value.getScheduleOptions().findNonBusinessDayOption(selectedPayee.schedule.nonBusinessDayOption);
            }
            else if (frequencySchedule != null) {
                nonBusinessDayOption = App.instance.getListener().menu.value.getScheduleOptions().getNonBusinessDayOptions().get(0);
            }

            if (nonBusinessDayOption != null) {
                nonBusinessSpinner.setValue(nonBusinessDayOption);

                nonBusinessSpinner.setRowVisibility(View.VISIBLE);
            }

            // One-time or missing schedules hide the frequency row. A recurring schedule is loaded
            // into the row.
            if (frequencySchedule == null || frequencySchedule.frequency.oneTime) {
                frequency.setRowVisibility(View.GONE);
            }
            else {
                frequency.setValue(frequencySchedule);
            }
        }

        // On the first call for a new non-image payment, the chosen payee and the payment's memo
        // are put into the form.
        if (isFirstTime && !fromImage) {
            if (selectedPayee != null) {
                payeeSpinner.setValue(selectedPayee);
                memo.setText(payment.memo);
            }
        }

        // Image payments never show the frequency or non-business rows, whatever the earlier steps
        // decided.
        if (fromImage) {
            frequency.setRowVisibility(View.GONE);
            nonBusinessSpinner.setRowVisibility(View.GONE);
        }
        // Refreshes the read-only delivery rows when both a delivery option and calendar data are
        // present, for example after a restore.
        if (payment.recurrence != null && payment.status != null) {
            updateDeliveryFields();
        }
    }

    /**
     * Fills and shows the read-only date and option rows from payment.recurrence. When recurrence
     * is null it changes nothing, so the rows keep their current visibility.
     */
    public final void updateDeliveryFields() {
        if (payment.recurrence != null) {
            deliveryDateText.setRowVisibility(View.VISIBLE);
            deliveryOptionText.setRowVisibility(View.VISIBLE);

            deliveryOptionText.setText(payment.recurrence.label);
            try {
                // Compares the parsed total with zero, so both "0" and "0.00" leave the second
                // value empty. If parsing throws, the formatted text is shown unchanged.
                deliveryOptionText.setValueTextTwo(MoneyFormats.parseDecimal(payment.recurrence.formatTotal()).compareTo(BigDecimal.ZERO ) == 0 ? "" : payment.recurrence.formatTotal());
            } catch (Exception e) {
                deliveryOptionText.setValueTextTwo(payment.recurrence.formatTotal());
            }
            deliveryOptionText.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
            deliveryDateText.setText(dateFormat.format(payment.recurrence.date));
            deliveryDateText.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
        }

    }

    /**
     * Recurrence is allowed for image payments, or when the selected payee has no schedule or its
     * schedule has no occurrence. For non-image payments it reads the spinner value, so a payee
     * must be selected.
     */
    public boolean canSetRecurrence() {
        return fromImage || payeeSpinner.getValue().schedule == null || payeeSpinner.getValue().schedule.occurrence == null;
    }

    /**
     * Save the values from the form into the payment object.
     */
    public final void saveFormToPayment() {

        // A visibility of 0 is View.VISIBLE. A hidden spinner, as in edit or image mode, leaves
        // payment.payee as it is.
        if (payeeSpinner.getRowVisibility() == 0) {
            payment.payee = payeeSpinner.getValue();
        }
        payment.bankAccount = fromAccountSpinner.getValue();
        payment.amount = amountEntry.getAmount();
        // With no date chosen, nextDate becomes the current time.
        Calendar nextCalendar = Calendar.getInstance();
        if (deliveryDate.getPayload() != null) {
            nextCalendar.setTime(deliveryDate.getPayload());
        }
        payment.nextDate = nextCalendar;
        payment.schedule = frequency.getValue();
        payment.nonBusinessDayOption = nonBusinessSpinner.getValue();
        payment.memo = memo.getValue();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        // The title depends on editMode at the time this runs.
        Analytics.setupActionBar(this, editMode
                ? ResourceProvider.instance.getText(R.string.alias_allied_billpay_screentitle_editpayment_txt)
                : ResourceProvider.instance.getText(R.string.alias_allied_billpay_screentitle_createpayment_txt), false);
    }

    /**
     * Prepares the payment to create or edit from the intent and the saved state.
     *
     * @param savedInstanceState A mapping from String values to various types.
     */
    @Override
    public void onContentReady(final Bundle savedInstanceState) {

        FragmentManager manager = getSupportFragmentManager();
        // Cancelable dialog with a continue button, registered under the tag
        // "confirm_delete_payee".
        DialogConfig dialogConfig = new DialogConfig();
        dialogConfig.cancelable = true;
        dialogConfig.setMessage(R.string.alias_allied_billpay_error_existing_recurrence_txt);
        dialogConfig.setPositiveText(R.string.alias_global_usermsgbuttoncontinue_txt);
        confirmDeleteDialog = ResultDialog.create(manager, "confirm_delete_payee", dialogConfig);
        payment = new Payment();
        Payee selectedPayee;
        // A payee from the intent also sets description to its bank account number, or to an empty
        // string without one. onRowsReady uses this value to choose the from-account.
        if (getIntent().hasExtra("extra.PAYEE")) {
            selectedPayee = (Payee) getIntent().getSerializableExtra("extra.PAYEE");
            payment.payee = selectedPayee;
            payment.description = selectedPayee.bankAccount != null
                    ? selectedPayee.bankAccount.accountNumber
                    : "";
        }

        // An existing payment replaces the payee-based one and switches on edit mode. Saved state,
        // checked next, replaces either of them.
        if (getIntent().hasExtra("extra.PAYMENT")) {
            editMode = true;
            payment = (Payment) getIntent().getSerializableExtra("extra.PAYMENT");
        }

        if (savedInstanceState != null) {
            payment = (Payment) savedInstanceState.getSerializable("extra.PAYMENT");
        }

        Intent intent = getIntent();
        fromImage = intent.getBooleanExtra("extra.FROM_IMAGE", false);
    }

    /**
     * Passes the current image name and the bill instructions text to CameraPreview.
     */
    public final Intent createCameraIntent() {
        Intent intent = new Intent(this, CameraPreview.class);
        intent.putExtra("IMAGE_FILE_NAME", imageFileName);
        intent.putExtra("com.dortevik.app.EXTRA_INSTRUCTIONS_NAME", getString(R.string.alias_camera_bill_instructions_txt));
        return intent;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the image name and pending prompt stored by onSaveInstanceState, and reloads
        // the preview when an image exists.
        imageFileName = savedInstanceState.getString("extra.IMAGE");
        calendarPromptId = savedInstanceState.getInt("extra.CALENDAR_PROMPT_ID");
        if (imageFileName != null) {
            imageComponent.setImagePath(imageFileName);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the form into payment first, so the stored payment carries the field values that
        // onContentReady reads back under "extra.PAYMENT".
        saveFormToPayment();
        outState.putSerializable("extra.PAYMENT", payment);
        outState.putString("extra.IMAGE", imageFileName);
        outState.putInt("extra.CALENDAR_PROMPT_ID", calendarPromptId);

    }

    @Override
    public void onResult(int resultNum, int messageId, Bundle data) {
        super.onResult(resultNum, messageId, data);
        // Progress dialogs are dismissed for every result before it is handled.
        dismissAllProgressDialogs();
        switch (resultNum) {
            case 12:
                switch (messageId) {
                    case 200:
                        // A successful calendar reply becomes payment.status, and the prompt then
                        // picks the dialog to open. Prompt -1 opens none.
                        payment.status = (ConfigState) data.getSerializable("EXTRA_CALENDAR_BUNDLE");
                        switch (calendarPromptId) {
                            case 0:
                                showDeliveryOptionsDialog();
                                break;
                            case 1:
                                showDeliveryDatePicker();
                                break;

                        }
                        break;
                    case 201:
                        String errorMessage = data.getString(Intent.EXTRA_TEXT);
                        // An error reply shows its Intent.EXTRA_TEXT message as a persistent
                        // error.
                        showPersistentError(errorMessage);
                        break;
                }
                break;
            case 13:
                switch (messageId) {
                    case 200:
                        // The picture-submission reply carries calendar data as well, plus a name
                        // stored in payment.payeeName from the image id extra.
                        payment.status = (ConfigState) data.getSerializable("EXTRA_CALENDAR_BUNDLE");
                        payment.payeeName = data.getString("com.dortevik.intent.extra.IMAGE_ID");
                        switch (calendarPromptId) {
                            case 0:
                                showDeliveryOptionsDialog();
                                break;
                            case 1:
                                showDeliveryDatePicker();
                                break;

                        }
                        break;
                    case 201:
                        String errorMessage = data.getString(Intent.EXTRA_TEXT);
                        showPersistentError(errorMessage);
                        break;
                }
        }
    }
}
