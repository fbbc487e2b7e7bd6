/*
 * Builds the create-bill-payment form: from account, payee, amount, send date, and read-only
 * delivery date and method rows. A delivery option is picked in a calendar dialog, and the values
 * are then handed to BillPaySubmitActivity. buildRows adds the rows; onRowsReady then makes the
 * account and payee editable, hides the delivery rows, and preselects a payee from the intent.
 * Tapping the send date requests calendar info for the payee and caches it in calendarBundle,
 * which survives recreation through saved state. Choosing a different payee clears the date, the
 * delivery method and that cache. A submit result of 1 is passed back to this activity's caller.
 */
package com.dortevik.app.billpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import billpay.payment.Account;
import billpay.payment.Payee;
import bank.payments.network.BucketEntry;
import bank.payments.network.ConfigState;
import bank.payments.network.DateRangeConfig;
import app.api.request.CalendarInfoTask;
import app.api.request.BillPaymentsRequest2;
import app.alias.ResourceProvider;
import app.res.Analytics;
import text.format.DateFormats;
import app.calendar.ui.CalendarDialogFragment;
import app.core.widgets.dropdown.ComponentConfig;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import ui.form.widget.ReadOnlyWidget;
import io.form.validation.BaseValidator;
import app.util.StringUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillPayCreateActivity extends CalroNexActivity {

    @Override
    public void buildRows() {

        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlecreatebillpayment_txt), false);

        // The source accounts are the profile's filter applied to all loaded items.
        List<Account> tmpAccounts = App.instance.getListener().profile.value.filterAccounts(App.instance.getListener().getAllItems().value);

        this.fromAccountSpinner = addFromAccountSpinner(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_fromaccountdisplay_txt), "from_account_entry", ComponentConfig.ItemListener.NONE);
        this.fromAccountSpinner.setItems(tmpAccounts);
        this.fromAccountSpinner.getSelectionObservable().subscribe(selectedAccount -> Analytics.getReporter().logLevel(1305));


        List<Payee> tmpPayees;

        // When the profile is stale, the payee spinner starts empty and a payee request is sent.
        // onResult for request code 1 then refills the spinner from profile.value.
        if (App.instance.getListener().profile.stale) {
            tmpPayees = new ArrayList<>(0);
            getCallManager().loadRequest(false, new BillPaymentsRequest2(), false);
        } else {
            tmpPayees = App.instance.getListener().profile.value.getPayees();
        }

        this.payeeSpinner = addSpinnerOfType(ResourceProvider.instance.getText(R.string.alias_billpay_selectpayeedisplay_txt), "payee_entry", ComponentConfig.ItemListener.NONE, RowType.PAYEE);
        this.payeeSpinner.setItems(tmpPayees);
        // The anonymous Action1 keeps the previous selection in currentAccount. This lets it tell
        // a real payee change apart from the first pick or a reselection of the same payee id.
        this.payeeSpinner.getSelectionObservable().subscribe(new rx.functions.Action1(){

            public app.account.model.Account currentAccount;
            @Override
            public void call(Object event) {
                app.account.model.Account oldAccount = currentAccount;
                currentAccount = (app.account.model.Account)event;
                Analytics.getReporter().logLevel(1306);

                // Show the send date once a payee is selected
                sendDateComponent.setRowVisibility(View.VISIBLE);

                // The form is reset only when switching between two different payee ids. Example:
                // going from payee P1 to P2 clears the send date and delivery method, hides both
                // delivery rows and drops calendarBundle, so the next date tap fetches calendar
                // info for P2. The first pick (oldAccount null) clears nothing. Both casts rely on
                // the spinner holding Payee values.
                if (oldAccount != null && !((Payee)oldAccount).getPayeeId().equals(((Payee)currentAccount).getPayeeId())) {
                    // clear the form data and make it invisible
                    sendDateComponent.setDate(null);
                    deliveryMethodField.setValue(null);
                    deliveryMethodField.setRowVisibility(View.GONE);
                    deliveryDateField.setRowVisibility(View.GONE);
                    calendarBundle = null;

                }
            }
        });

        this.amountField = addCurrencyRow(ResourceProvider.instance.getText(R.string.alias_scheduletransfer_amountdisplay_txt), "amount_entry");

        this.sendDateComponent = addDateRow(ResourceProvider.instance.getText(R.string.alias_billpay_senddate_label_txt), "date_entry");
        this.sendDateComponent.addClickListener(v -> {
            Analytics.getReporter().logLevel(1302);

            // This needs a selected payee, since its id keys the calendar request along with
            // "BILLPAY". The request's 1006 result caches the bundle and opens the dialog. Later
            // taps for the same payee reuse the cache and skip the request.
            if (calendarBundle == null) {
                // Make CalendarInfo request
                getCallManager().loadRequest(false, new CalendarInfoTask("BILLPAY", ((Payee) payeeSpinner.getValue()).getPayeeId()), false);
            } else {
                showCalendarDialog();
            }

        });
        // The send date is the required field here: a null date is invalid and reports through the
        // transfer error snackbar. The cast v is not used.
        this.sendDateComponent.addValidator(new BaseValidator() {
            @Override
            public boolean isInvalid(Object value) {
                return ((Date) value == null);
            }

            @Override
            public void showError(View v) {
                TextInputLayout layout = (TextInputLayout) v;
                BillPayCreateActivity.this.showTransferErrorSnackbar(308);
            }
        });
        this.deliveryDateField = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_billpay_delivery_date_label_txt), "delivery_date_non_edit");
        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, this.deliveryDateField);

        this.deliveryMethodField = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_billpay_delivery_method_label_txt), "delivery_option_non_edit");
        StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_io_form_non_editable_color_col, this.deliveryMethodField);

    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle args) {

        super.onResult(requestCode, resultCode, args);

        switch (requestCode) {
        case 1:

            // Request code 1 refills the payees from the profile whatever its result code,
            // replacing the empty list set in buildRows.
            this.payeeSpinner.setItems(App.instance.getListener().profile.value.getPayees());
            break;

        case 1006:

            switch (resultCode) {

            case 200:

                // The bundle is cached so that later date taps open the dialog without another
                // request, and onSaveInstanceState keeps it across recreation.
                calendarBundle = (ConfigState)args.getSerializable("EXTRA_CALENDAR_BUNDLE");

                showCalendarDialog();

                break;

            case 201:

                showPersistentError(args.getString(Intent.EXTRA_TEXT));

                break;
            }

            break;
        }
    }

    /**
     * Expects calendarBundle to be non-null, because it is dereferenced below. The dialog starts
     * at the current send date if one is set, otherwise at calendarBundle.lastUpdated. It
     * preselects the current delivery method and gets the bundle's categories and monthly buckets.
     */
    public final void showCalendarDialog() {

        final DateRangeConfig config = new DateRangeConfig();
        Date selectedDate;

        if (this.sendDateComponent.getValue() != null) {
            selectedDate = this.sendDateComponent.getValue();
        } else {
            selectedDate = calendarBundle.lastUpdated;
        }

        config.setStartDate(selectedDate);
        config.categories = calendarBundle.keys;
        config.selected = deliveryMethodField.getValue();
        config.buckets =  calendarBundle.monthlyBuckets;

        CalendarDialogFragment dialog = new CalendarDialogFragment();
        dialog.setArguments(config.toBundle());
        // On a pick, the send date is set, the chosen bucket is stored under "payload" in
        // deliveryMethodField's arguments, and the method row shows "label (total)". The delivery
        // date row appears only when the bucket date falls on another day. For example, a send
        // date of the 3rd with a bucket date of the 5th shows the 5th in medium format. A same-day
        // pick does not hide a row shown earlier.
        dialog.deliveryOptionListener = (date, bucket) -> {

            Analytics.getReporter().logLevel(1307);
            BillPayCreateActivity.this.sendDateComponent.setDate(date);
            BillPayCreateActivity.this.deliveryMethodField.getArguments().putSerializable("payload", bucket);
            BillPayCreateActivity.this.deliveryMethodField.setText(String.format(Analytics.getLocale(), "%s (%s)", bucket.label, bucket.formatTotal()));

            // If calculated delivery date doesn't match send date, display it
            if (bucket.date != null && !DateFormats.isSameDay(date, bucket.date)) {
                BillPayCreateActivity.this.deliveryDateField.setText(this.dateFormat.format(bucket.date));
                BillPayCreateActivity.this.deliveryDateField.setRowVisibility(View.VISIBLE);
            }

            BillPayCreateActivity.this.deliveryMethodField.setRowVisibility(View.VISIBLE);

        };

        dialog.show(getSupportFragmentManager(), CalendarDialogFragment.TAG);
    }

    public SpinnerComponent<app.account.model.Account> fromAccountSpinner;
    public SpinnerComponent<app.account.model.Account> payeeSpinner;

    public CurrencyEntry                   amountField;
    public DateComponent                   sendDateComponent;
    public ReadOnlyWidget                  deliveryDateField;
    public ReadOnlyWidget<BucketEntry> deliveryMethodField;

    /**
     * Calendar info for the selected payee. It is null until fetched and after a payee change, and
     * is kept in saved state.
     */
    public ConfigState calendarBundle;

    public final DateFormat dateFormat = DateFormats.newMediumFormat();

    @Override
    public void onRowsReady(boolean preTransaction) {
        // The setup runs only when preTransaction is true; otherwise the rows are left as
        // buildRows made them.
        if (preTransaction) {
            this.fromAccountSpinner.setEditable(true);
            this.payeeSpinner.setEditable(true);

            // Make the payee spinner visible
            this.payeeSpinner.setRowVisibility(View.VISIBLE);

            // The delivery date and method should be invisible at first
            deliveryDateField.setRowVisibility(View.GONE);
            deliveryMethodField.setRowVisibility(View.GONE);

            // An optional payee extra preselects the payee, which lets the form open for a given
            // payee.
            if (getIntent().hasExtra("com.dortevik.extra.PAYEE")) {

                final Payee tmpPayee = (Payee) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
                this.payeeSpinner.setValue(tmpPayee);
            }
        }
    }

    @Override
    public void bindDoneButton(final MaterialButton button) {

        button.setOnClickListener((View view) -> {
                Analytics.getReporter().logLevel(1310);
                // Check validity
                if (BillPayCreateActivity.this.scrollToFirstInvalid()) {
                        final Intent intent = new Intent(BillPayCreateActivity.this, BillPaySubmitActivity.class);
                        intent.putExtra("com.dortevik.extra.ACCOUNT", BillPayCreateActivity.this.fromAccountSpinner.getValue());
                        intent.putExtra("com.dortevik.extra.PAYEE", BillPayCreateActivity.this.payeeSpinner.getValue());
                        intent.putExtra("com.dortevik.extra.AMOUNT", BillPayCreateActivity.this.amountField.getAmount());
                        intent.putExtra("com.dortevik.extra.DATE", BillPayCreateActivity.this.sendDateComponent.getValue());
                        intent.putExtra("com.dortevik.extra.DELIVERY_OPTION", BillPayCreateActivity.this.deliveryMethodField.getValue());

                        startActivityForResult(intent, 2);

                }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {


            case 2:
                switch (resultCode) {
                    // A result code of 1 from the submit screen forwards its RESULT_TEXT to this
                    // activity's caller, also with code 1, and closes the form. Any other result
                    // code leaves the form open.
                    case 1:
                        // Return final result to the BillPayCreateActivity caller
                        final Intent resultIntent = new Intent();

                        resultIntent.putExtra("com.dortevik.extra.RESULT_TEXT",data.getSerializableExtra("com.dortevik.extra.RESULT_TEXT"));
                        setResult(1, resultIntent);
                        finish();
                        break;
                }
                break;


            default:

                // Unknown request
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // The key is checked before reading. onSaveInstanceState writes it even when
        // calendarBundle is null, so a restore may set the field back to null.
        if(savedInstanceState.containsKey("EXTRA_CALENDAR_BUNDLE")){
            calendarBundle = (ConfigState)savedInstanceState.getSerializable("EXTRA_CALENDAR_BUNDLE");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putSerializable("EXTRA_CALENDAR_BUNDLE",calendarBundle);
    }
}
