/*
 * Runs a form for creating a payment or editing an existing one, bound to one shared Invoice held
 * in payment. onContentReady chooses that Invoice from the intent or saved state and sets
 * editMode; buildRows then adds the rows, and onRowsReady fills them from the session and the
 * payment. A click on the date row loads the payee's network data when payment.network is missing,
 * and onResult stores it and opens the calendar dialog. The dialog's choice sets
 * payment.networkInfo and refreshes the delivery rows. The done button copies the form back into
 * payment and hands it to the confirm screen, whose result onActivityResult may pass on before
 * finishing.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import bank.payments.model.Account;
import bank.payments.model.Invoice;
import bank.payments.model.Transfer;
import bank.payments.network.ConfigState;
import bank.payments.network.DateRangeConfig;
import app.alias.ResourceProvider;
import app.api.request.AccountTransactionsTask;
import app.calendar.ui.CalendarDialogFragment;
import app.core.widgets.dropdown.ComponentConfig;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import ui.form.widget.ReadOnlyWidget;
import io.form.validation.BaseValidator;
import app.res.Analytics;
import text.format.DateFormats;
import spinner.filter.adapter.SpinnerItemRenderer;
import app.util.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * <p>
 * Activity class to create or edit a payment.
 *============================================================================*/
public class MibeRaCreatePaymentActivity extends CalroNexActivity
{
    //region Fields

    /**
     * Spinner used to choose payee to setup a payment to.
     */
    public SpinnerComponent<Transfer> payeeSpinner;

    /**
     * Read only field used to display the payee of the payment.
     */
    public ReadOnlyWidget<Transfer> payeeNonEditField;

    /**
     * Read only field used to display the payment status.
     */
    public ReadOnlyWidget statusField;

    /**
     * Spinner used to choose the account to fund the payment.
     */
    public SpinnerComponent<app.account.model.Account> fromAccountSpinner;

    /**
     * Entry field to input an amount.
     */
    public CurrencyEntry amountField;

    /**
     * Date picker component used to input a payment date.
     */
    public DateComponent dateComponent;

    /**
     * Read only field used to display the selected delivery method.
     */
    public ReadOnlyWidget deliveryOptionField;

    /**
     * Read only field used to display the delivery date.
     */
    public ReadOnlyWidget deliveryDateField;

    /**
     * Entry field to input a memo.
     */
    public TextEntryWidget memoField;

    /**
     * True only when the intent carries extra.PAYMENT; it chooses the title, which payee row is
     * shown, the arguments of the transactions task and whether the status row appears.
     */
    public boolean editMode;

    /**
     * Set to 1 once the date field asked for the calendar, so the dialog opens
     * when the delivery data arrives.
     */
    public int calendarPromptId;

    /**
     * Payment information used to populate the form and
     * track internal data changes.
     */
    public Invoice payment;

    //endregion Fields

    //region Methods

    @Override
    public void buildRows()
    {
        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        // buildRows reads editMode here and payment.networkInfo further down, so onContentReady
        // must already have set both.
        Analytics.setupActionBar(this,
                editMode ?
                        ResourceProvider.instance.getText(R.string.alias_payee_billpay_edit_payment_title_txt)
                        :ResourceProvider.instance.getText(R.string.alias_payee_billpay_create_payment_title_txt)
                , false);

        // Both payee rows are always added; onRowsReady hides the spinner in edit mode and the
        // read-only row otherwise, and copyFormToPayment reads whichever is shown.
        payeeNonEditField = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_payee_billpay_pay_to_label_txt), "payee_non_edit");

        payeeSpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_payee_billpay_pay_to_label_txt),
                "payee",
                new SpinnerItemRenderer(),
                RowType.BUSINESS
        );

        // The listener exists only in create mode. Its first selection just records previousPayee;
        // each later one clears the delivery data. For example, selecting payee A stores A, then
        // switching to B wipes the network data fetched for A.
        if (!editMode)
            payeeSpinner.getSelectionObservable().subscribe(new rx.functions.Action1() {
                public Transfer previousPayee;
                @Override
                public void call(Object value)
                {
                    Transfer payee = (Transfer) value;

                    // A later payee selection clears the chosen delivery data
                    if (previousPayee != null) {
                        // With payment.network null again, the next date click issues a fresh
                        // request for the new payee instead of reusing the old calendar data.
                        payment.networkInfo = null;
                        payment.setNetwork(null);
                        dateComponent.setDate((Date) null);
                        // The date row is shown again while the delivery rows are hidden until a
                        // new option is picked.
                        dateComponent.setRowVisibility(View.VISIBLE);
                        deliveryDateField.setRowVisibility(View.GONE);
                        deliveryOptionField.setRowVisibility(View.GONE);
                    }
                    // set new payee
                    previousPayee = payee;
                }
            });

        fromAccountSpinner = addToAccountSpinner(ResourceProvider.instance.getText(R.string.alias_payee_billpay_pay_from_label_txt),
                "from_account",
                ComponentConfig.ItemListener.PRIMARY );

        statusField = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_payee_billpay_status_label_txt),"status_non_edit");

        amountField = addCurrencyRow(ResourceProvider.instance.getText(R.string.alias_payee_billpay_amount_label_txt), "amount");

        // With permissions.allowed false this row gets the send-date label, and with it true the
        // delivery-date label; deliveryDateField below takes the opposite label.
        dateComponent = addDateRow(!App.instance.getListener().session.value.permissions.allowed ?
                        ResourceProvider.instance.getText(R.string.alias_payee_billpay_send_date_label_txt)
                        :ResourceProvider.instance.getText(R.string.alias_payee_billpay_delivery_date_label_txt)
                , "date_entry");

        dateComponent.addClickListener( v->
        {
            // Set before the request so that onResult opens the calendar once the data arrives;
            // onSaveInstanceState keeps it across recreation.
            calendarPromptId = 1;

            if (payment.network == null) {
                // Edit mode takes the payee id from the read-only row's payload and passes 0 when
                // the payment is editable, else 2; create mode takes the spinner's payee and
                // passes 3.
                getCallManager().loadRequest(false, editMode ?
                        new AccountTransactionsTask(null , payeeNonEditField.getPayload().transferId , (payment.editable ?0 : 2) )
                        :new AccountTransactionsTask(null , payeeSpinner.getValue().transferId , 3 ), false);
            }//ent if( payment.network == null )
            else{
                showCalendarDialog();
            }

        });//end addClickListener

        // The date is invalid only when null; the error appears as a snackbar instead of on the
        // field itself.
        dateComponent.addValidator(new BaseValidator()
        {
            @Override
            public void showError(View view )
            {
                TextInputLayout layout = (TextInputLayout) view;
                showMessageSnackbar(ResourceProvider.instance.getText(R.string.alias_io_form_date_error_message_txt));
            }
            @Override
            public boolean isInvalid( Object value )
            {
                return ((Date) value) == null;
            }
        });

        deliveryDateField= addBlankEntryRow(!App.instance.getListener().session.value.permissions.allowed ?
                        ResourceProvider.instance.getText(R.string.alias_payee_billpay_delivery_date_label_txt)
                        :ResourceProvider.instance.getText(R.string.alias_payee_billpay_send_date_label_txt)
                ,"delivery_date");

        if(editMode){
            deliveryOptionField = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_payee_billpay_delivery_method_label_txt), "delivery_option");
            // Edit mode reads payment.networkInfo directly, so an edited payment without it throws
            // a NullPointerException here.
            deliveryOptionField.setText(payment.networkInfo.label);
            // The first character is dropped before comparing with 0.00, so a zero
            // total shows no second value.
            deliveryOptionField.setValueTextTwo(payment.networkInfo.formatTotal().substring(1).equalsIgnoreCase("0.00") ?
                                                        "" : payment.networkInfo.formatTotal());
        }else{
            deliveryOptionField = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_payee_billpay_delivery_method_label_txt),"delivery_option");
        }
        // The delivery option row is styled as non-editable in both modes.
        StringUtils.applyBackgroundColor( ResourceProvider.instance,R.string.alias_io_form_non_editable_color_col,deliveryOptionField);

        memoField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_payee_billpay_memo_label_txt),
                "note",
                RowType.NOTE
        );
        // Validation is turned off for the memo, so an empty memo does not stop the done button.
        memoField.setValidationEnabled(false);
    }

    /**
     * Display the delivery option dialog to collect delivery input
     */
    public final void showCalendarDialog(){
        // Callers must have set payment.network, since its keys and monthly buckets are read
        // below; the click handler and onResult call this only after that point.
        DateRangeConfig config = new DateRangeConfig();

        // The calendar starts at the date already chosen, if there is one.
        if (dateComponent.getValue() != null)
            config.setStartDate(dateComponent.getValue());

        // Preselect the chosen delivery option if available
        if (payment.networkInfo != null) {
            config.selected = payment.networkInfo;
        }

        config.categories = payment.network.keys;

        config.buckets = payment.network.monthlyBuckets;

        // Display the dialog
        CalendarDialogFragment dialog = new CalendarDialogFragment();
        dialog.setArguments(config.toBundle());

        // The chosen date goes to the date row and the option to payment.networkInfo, and the
        // delivery rows are redrawn to match.
        dialog.deliveryOptionListener = (date,bucketEntry)->{
            this.dateComponent.setDate(date);
            payment.networkInfo = bucketEntry;

            refreshDeliveryFields();
        };
        dialog.show(getSupportFragmentManager(), CalendarDialogFragment.TAG);
    }

    /**
     * Show the selected delivery option and, when it differs from the chosen
     * date, its delivery date.
     */
    public final void refreshDeliveryFields(){
        // Does nothing when no option is chosen, so the rows keep the visibility set elsewhere.
        if (this.payment.networkInfo != null) {
            deliveryDateField.setRowVisibility(View.VISIBLE);
            deliveryOptionField.setRowVisibility(View.VISIBLE);

            deliveryOptionField.setText(payment.networkInfo.label);

            // A total whose text after the first character is 0.00 leaves the second value blank,
            // and any other total is shown in full.
            deliveryOptionField.setValueTextTwo(payment.networkInfo.formatTotal().substring(1).equalsIgnoreCase("0.00") ?
                    "" : payment.networkInfo.formatTotal());

            StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, deliveryOptionField);

            // If the delivery date does not equal the selected date in calendar date picker
            // then display the delivery date row.
            if (this.payment.networkInfo.date != null &&
                    this.dateComponent.getValue() != null &&
                    !DateFormats.isSameDay(this.dateComponent.getValue(), this.payment.networkInfo.date)) {
                this.deliveryDateField.setRowVisibility(View.VISIBLE);

                final boolean useSendDate = App.instance.getListener().session.value.permissions.allowed;

                deliveryDateField.setText(DateFormats.formatMedium(this.payment.networkInfo.date));

                StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateField);
            }
            else {
                this.deliveryDateField.setRowVisibility(View.GONE);
            }
        }
    }

    /**
     * Copy the form data to the payment object used to create
     *  a payment
     */
    public final void copyFormToPayment()
    {
        Transfer payee;

        // The payee comes from the spinner in create mode and from the read-only row's payload in
        // edit mode.
        if (!editMode)
            payee = payeeSpinner.getValue();
        else
            payee = payeeNonEditField.getPayload();

        Account fromAccount = (Account) fromAccountSpinner.getValue();

        payment.transfer  = payee;
        payment.account    = fromAccount;

        // A null payee or account leaves the earlier id on payment unchanged.
        if(payee!= null)
            payment.payee     = payee.transferId;

        // The account id is stored in payment.currency, which onRowsReady uses to find the account
        // again.
        if(fromAccount!= null)
            payment.currency = fromAccount.accountId;

        payment.amountDue   = amountField.getAmount();

        // Same mapping as onRowsReady: with permissions.allowed the date row holds paidDate,
        // otherwise dueDate.
        if (App.instance.getListener().session.value.permissions.allowed)
            payment.paidDate = dateComponent.getValue();
        else
            payment.dueDate = dateComponent.getValue();

        // The memo is kept in billerCode, the field onRowsReady reads back into the memo row.
        payment.billerCode = memoField.getValue();
    }

    @Override
    public void onContentReady(Bundle savedInstanceState)
    {
        // Precedence runs from lowest to highest: a fresh Invoice, a payee from extra.PAYEE, the
        // whole extra.PAYMENT, then saved state.
        payment = new Invoice();

        // A payee passed in is copied into the new Invoice; if extra.PAYMENT is also present, that
        // Invoice replaces it below.
        if (getIntent().hasExtra("extra.PAYEE")) {
            Transfer payee  = (Transfer) getIntent().getSerializableExtra("extra.PAYEE");
            payment.transfer = payee;
            payment.payee    = payee.transferId;
        }

        if (getIntent().hasExtra("extra.PAYMENT")) {
            editMode = true;
            payment = (Invoice) getIntent().getSerializableExtra("extra.PAYMENT");
        }

        // Saved state replaces the payment but not editMode, which still comes from the intent.
        if (savedInstanceState != null)
            payment = (Invoice) savedInstanceState.getSerializable("extra.PAYMENT");
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data)
    {
        super.onResult(requestCode, resultCode, data);

        // Only request code 11 is handled: 200 stores the calendar data from the bundle, and 201
        // shows the error text from the bundle.
        if (requestCode == 11) {
            switch (resultCode) {
                case 200:

                    payment.network = (ConfigState) data.getSerializable("EXTRA_CALENDAR_BUNDLE");

                    // If date selection dialog was clicked then display it, otherwise don't do anything.
                    if (calendarPromptId == 1)
                        showCalendarDialog();

                    break;
                case 201:

                    showPersistentError(data.getString(Intent.EXTRA_TEXT));
            }
        }
    }

    @Override
    public void onRowsReady(boolean firstCall) {
        // The account and payee lists are set on every call, but values are filled in only on the
        // first call, so later calls leave the user's input in place.
        fromAccountSpinner.setItems(App.instance.getListener().session.value.accounts);

        StringUtils.applyBackgroundColor(ResourceProvider.instance,R.string.alias_io_form_non_editable_color_col,payeeNonEditField);
        StringUtils.applyBackgroundColor(ResourceProvider.instance,R.string.alias_io_form_non_editable_color_col,statusField);

        List<Transfer> payees = App.instance.getListener().session.value.transfers;
        payeeSpinner.setItems(payees);

        if (editMode)
            payeeSpinner.setRowVisibility(View.GONE);
        else
            payeeNonEditField.setRowVisibility(View.GONE);

        // A payee passed in through the intent locks the spinner.
        if (getIntent().hasExtra("extra.PAYEE"))
            payeeSpinner.setEditable(false);

        if (firstCall) {
            Account fromAccount = null;
            // The account is looked up from payment.currency when it is non-empty, otherwise the
            // session's primary account is used; if neither is found the spinner keeps its
            // default.
            if (payment.currency != null && !payment.currency.equals("")) {
                fromAccount = App.instance.getListener().session.value.findAccount(payment.currency);
            } else {
                fromAccount = App.instance.getListener().session.value.getPrimaryAccount();
            }
            if (fromAccount != null) {
                fromAccountSpinner.setValue(fromAccount);
            }

            Transfer payee = null;
            // An empty or unmatched payee id falls back to the session's first transfer; with an
            // empty transfers list, get(0) throws.
            if (payment.payee != null && !payment.payee.equals("")) {
                payee = App.instance.getListener().session.value.findTransfer(payment.payee);
            }
            if (payee== null) {
                payee = App.instance.getListener().session.value.transfers.get(0);
            }


            // In edit mode the row shows payment.category with the memo appended, for example memo
            // Rent shows " - Rent"; a null, empty or literal "null" memo adds nothing.
            if (editMode) {
                payeeNonEditField.setText(payment.category);
                payeeNonEditField.setPayload(payment.transfer);

                if(payment.memo != null && !payment.memo.isEmpty() && !payment.memo.equalsIgnoreCase("null"))
                    payeeNonEditField.setValueTextOne(StringUtils.newBuilder(" - ").append(payment.memo).toString());
            }else {
                if (payee != null) {
                    payeeSpinner.setValue(payee);
                }
            }

            // In create mode the delivery date row is always hidden. In edit mode it shows the
            // date that the date row does not hold: paidDate when permissions.allowed is false,
            // dueDate when it is true, and stays hidden if that date is null.
            boolean showDeliveryField = true;
            final boolean useSendDate = App.instance.getListener().session.value.permissions.allowed;
            if(!useSendDate){
                if (!editMode) {
                    StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateField);
                    showDeliveryField = false;
                } else if (payment.paidDate == null) {
                    StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateField);
                    showDeliveryField = false;
                } else {
                    deliveryDateField.setText(DateFormats.formatMedium(payment.paidDate));
                    StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateField);
                }
            }else {
                if (!editMode) {
                    StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateField);
                    showDeliveryField = false;
                } else if (payment.dueDate == null) {
                    StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateField);
                    showDeliveryField = false;
                } else {
                    deliveryDateField.setText(DateFormats.formatMedium(payment.dueDate));
                    StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, deliveryDateField);
                }
            }

            // The row also stays hidden while no delivery option is set; refreshDeliveryFields
            // below may still change its visibility.
            if(payment.networkInfo == null || !showDeliveryField)
                deliveryDateField.setRowVisibility(View.GONE);
            else
                deliveryDateField.setRowVisibility(View.VISIBLE);

            // Refreshing needs both the chosen option and the loaded calendar data.
            if(payment.networkInfo!= null && payment.network != null)
                refreshDeliveryFields();


            if (payment.networkInfo == null)
                deliveryOptionField.setRowVisibility(View.GONE);


            // The status row is shown only when editing.
            if (editMode)
                statusField.setText(payment.description);
            else
                statusField.setRowVisibility(View.GONE);

            amountField.setAmount(payment.amountDue);

            if (App.instance.getListener().session.value.permissions.allowed)
                dateComponent.setDate(payment.paidDate);
            else
                dateComponent.setDate(payment.dueDate);


            memoField.setText( payment.billerCode);
        }
    }

    @Override
    public void bindDoneButton(MaterialButton button)
    {
        // The payment is copied before validation and again once scrollToFirstInvalid returns
        // true; it then goes to the confirm screen with the edit flag, under request code 1.
        button.setOnClickListener(v -> {
            copyFormToPayment();

            if (scrollToFirstInvalid()) {
                copyFormToPayment();

                Intent intent = new Intent(MibeRaCreatePaymentActivity.this,
                        MibeRaConfirmPaymentActivity.class);
                intent.putExtra("extra.PAYMENT", payment);

                intent.putExtra("extra.EDIT_MODE", editMode);

                startActivityForResult(intent,1);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1:
                // Only a 500 result that carries snackbar text is passed back to this screen's
                // caller before finishing; any other result from the confirm screen keeps this
                // form open.
                if (resultCode == 500 && data != null && data.getSerializableExtra("com.dortevik.extra.SNACKBAR_TEXT") != null)
                {
                    setResult(500, data);
                    finish();
                }
                break;
            default:
                // Request codes other than 1 go to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle state)
    {
        super.onRestoreInstanceState(state);

        // Restores the pending calendar prompt so the dialog can still open when the data request
        // completes after recreation.
        calendarPromptId = state.getInt("extra.CALENDAR_PROMPT_ID");
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The form is copied first so the saved payment holds unsaved edits; onContentReady restores
        // from this key.
        copyFormToPayment();

        outState.putSerializable("extra.PAYMENT"  , payment);

        // Saved beside the payment so a pending calendar prompt survives recreation.
        outState.putInt("extra.CALENDAR_PROMPT_ID"       , calendarPromptId);
    }

    //endregion Methods

}// end MibeRaCreatePaymentActivity class
