/*
 * Android screen that creates a new account-to-account transfer or edits an existing one, then
 * hands it to a confirmation screen. buildRows creates every form row, and onRowsReady then adds
 * validators, fills the lists and picks which rows show. The lists come from the shared banner and
 * alert state reached through App.instance.getListener(), and refreshData reloads them when a
 * request finishes. On Done the form is packed into a TransferRequest and passed to
 * AccountToAccountConfirmTransfer. The confirmation result is handed back to this screen's caller,
 * and the screen closes unless the user cancelled.
 */
package com.dortevik.app.a2a.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.model.alias.AliasDropdownItem;
import app.api.request.A2aCalendarInfoRequest;
import app.api.request.A2aTransfersRequest;
import app.alias.ResourceProvider;
import bank.payments.network.DateRangeConfig;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import app.payments.model.transfer.Contact;
import app.payments.model.transfer.DeliveryMethod;
import app.payments.model.transfer.Transfer;
import app.payments.model.transfer.TransferRequest;
import app.calendar.ui.CalendarDialogFragment;
import app.dialog.AlertDialogFragment;
import calronex.row.FormRow;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.CurrencyEntry;
import app.ui.entry.TextEntryWidget;
import app.ui.spinner.items.AccountSpinnerItem;
import app.ui.spinner.items.NamedSpinnerItem;
import ui.form.widget.ReadOnlyWidget;
import app.ui.recurrence.RecurrenceFragment;
import io.form.validation.RecurrenceEndValidator;
import app.res.Analytics;
import app.value.NullSafeEquator;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Form activity that also listens for button clicks on its own alert dialogs, matching them by the
 * zero-external-accounts tag.
 */
public class AccountToAccountCreateTransfer extends CalroNexActivity implements AlertDialogFragment.DialogButtonListener {
    /**
     * Taken from the edited transfer's memo field and written back with setMemo on Done; it is
     * saved and restored with the instance state so it survives recreation.
     */
    public String transferId;
    /**
     * Each account has two rows: a spinner used for new transfers and a read-only widget used for
     * edits. onRowsReady shows one row of each pair.
     */
    public SpinnerComponent<Contact> fromAccountSpinner;
    public ReadOnlyWidget<Contact> fromAccountNonEditable;
    public SpinnerComponent<Contact> toAccountSpinner;
    public ReadOnlyWidget<Contact> toAccountNonEditable;
    public CurrencyEntry amountField;
    public DateComponent startDateField;
    public SpinnerComponent<AliasDropdownItem> serviceTypeSpinner;
    public TextEntryWidget memoField;
    public RecurrenceFragment recurrenceField;
    /**
     * Read from the NEW_TRANSFER intent extra, which defaults to true when it is absent.
     */
    public boolean isNewTransfer;

    /**
     * Rows are added in the order they appear on screen. Both versions of each account row are
     * always created, and their visibility is set later in onRowsReady.
     */
    @Override
    public void buildRows() {
        fromAccountSpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_a2a_label_from_account_txt), "from_account_entry",
                new AccountSpinnerItem(), RowType.FROM_ACCOUNT);
        fromAccountNonEditable = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_a2a_label_from_account_txt), "from_account_non_edit");
        toAccountSpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_a2a_label_to_account_txt), "to_account_entry",
                new AccountSpinnerItem(), RowType.TO_ACCOUNT);
        toAccountNonEditable = addBlankEntryRow(ResourceProvider.instance.getText(R.string.alias_a2a_label_to_account_txt), "to_account_non_edit");
        amountField = addCurrencyRow(ResourceProvider.instance.getText(R.string.alias_a2a_label_amount_txt), "amount_entry");
        recurrenceField = addRecurrenceRow("recurrence");
        startDateField = addDateRow(ResourceProvider.instance.getText(R.string.alias_a2a_label_start_date_txt), "start_date");
        // Tapping the date row opens a picker whose range and start are set up by
        // showStartDatePicker.
        startDateField.addClickListener(v -> showStartDatePicker());
        serviceTypeSpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_a2a_label_service_type_txt), "service_type_entry",
                new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
        memoField = addNoteRow(ResourceProvider.instance.getText(R.string.alias_a2a_label_memo_txt), "memo", RowType.NOTE);
        // The memo is optional, so its validation is turned off and an empty memo never stops
        // submission.
        memoField.setValidationEnabled(false);

    }

    /**
     * Shows the one-button dialog only when the banner is fresh and isComplete() is true. In every
     * other case it dismisses any copy already on screen, so a repeat call never stacks dialogs.
     * The shared tag links the dialog to the click handlers below.
     */
    public void checkZeroExternalAccounts() {

        if (App.instance.getListener().banner.stale || !App.instance.getListener().banner.value.isComplete()) {
            dismissDialogByTag("com.dortevik.extra.ZERO_EXTERNAL_ACCOUNTS");
        } else {
            AlertDialogFragment noAccountsDialog = AlertDialogFragment.newInstance();
            noAccountsDialog.setMessage(ResourceProvider.instance.getText(R.string.alias_a2a_user_msg_zero_external_accounts_txt));
            noAccountsDialog.setPositiveText(ResourceProvider.instance.getText(R.string.alias_a2a_user_msg_button_add_account));
            noAccountsDialog.removeNegativeButton();
            noAccountsDialog.show(getSupportFragmentManager(), "com.dortevik.extra.ZERO_EXTERNAL_ACCOUNTS");
        }
    }

    /**
     * Starts an A2aTransfersRequest through the call manager. onResult and onContentReady call
     * this when approval is required and the alert data is stale.
     */
    public void navigateToExternalAccounts() {
        A2aTransfersRequest a2aTransfersRequest = new A2aTransfersRequest();
        getCallManager().loadRequest(false, a2aTransfersRequest, false);
    }


    /**
     * Runs after request code 6 succeeds and reloads every list from the updated banner. Service
     * types are reloaded only for new transfers that allow editing, so an edit keeps the value
     * populateFromTransfer set.
     */
    public void refreshData() {
        checkZeroExternalAccounts();
        loadFromAccounts();
        loadRecurrence();
        if (App.instance.getListener().banner.value.allowsEdit && isNewTransfer) {
            loadServiceTypes();
        }
        updateMemoVisibility();
    }

    /**
     * Fills the form from the TransferRequest in the TRANSFER extra. The extra must be present: if
     * it is missing, getSerializableExtra returns null and the first field access throws a
     * NullPointerException.
     */
    public void populateFromTransfer() {

        TransferRequest transferRequest = (TransferRequest) getIntent().getSerializableExtra("com.dortevik.extra.TRANSFER");
        transferId = transferRequest.memo;
        if (transferRequest.startDate != null) {
            startDateField.setValue(transferRequest.startDate);
        }
        DeliveryMethod serviceType = transferRequest.deliveryMethod;
        memoField.setText(transferRequest.note);
        fromAccountNonEditable.setText(formatAccountLabel(transferRequest.sourceAccount));
        fromAccountNonEditable.setPayload(transferRequest.sourceAccount);
        toAccountNonEditable.setText(formatAccountLabel(transferRequest.contact));
        toAccountNonEditable.setPayload(transferRequest.contact);
        amountField.setAmount(transferRequest.fee);
        // Looks up the saved frequency among the banner's delivery options to rebuild the
        // recurrence value.
        FrequencyOption frequencyOption = App.instance.getListener().banner.value.findDeliveryOption(transferRequest.frequency);
        TerminateCondition termCondition;
        // A recurring option ends after transferRequest.count runs. For example, a count of 5
        // gives NUMBER with 5. A one-time option gets NONE.
        if (frequencyOption != null && !frequencyOption.oneTime) {
            termCondition = new TerminateCondition(TerminateCondition.TerminateOption.NUMBER, Long.valueOf(transferRequest.count));
        } else {
            termCondition = new TerminateCondition(TerminateCondition.TerminateOption.NONE, null);
        }
        // If no option matches the stored frequency, the recurrence row keeps its current value.
        if (frequencyOption != null) {
            recurrenceField.setValue(new FrequencySchedule(frequencyOption, termCondition));
        }
        if (App.instance.getListener().banner.value.allowsEdit) {
            // A new AliasDropdownItem is built here, so it matches a list entry only through the
            // id-based matcher that loadServiceTypes installs.
            serviceTypeSpinner.setValue(new AliasDropdownItem(serviceType));
        }
    }

    /**
     * Fills the from-account spinner with the banner recipients and subscribes to its selection,
     * so the to-account list follows the source account. Each call adds another subscriber, and
     * both onRowsReady and refreshData call it.
     */
    public void loadFromAccounts() {
        final List<Contact> data = App.instance.getListener().banner.value.recipients;
        fromAccountSpinner.getSelectionObservable().subscribe(selectedA2aRecipient -> {
            if (selectedA2aRecipient == null) return;
            // Passes the opposite of the source's favorite flag, and filterToAccounts keeps
            // recipients whose flag equals the value passed. A favorite source therefore lists
            // only non-favorite targets, and a non-favorite source lists only favorites.
            filterToAccounts(!selectedA2aRecipient.favorite);
        });
        fromAccountSpinner.setItems(data);
    }

    /**
     * The memo row is visible only when the banner's hasSchedule flag is set.
     */
    public void updateMemoVisibility() {

        if (App.instance.getListener().banner.value.hasSchedule) {
            memoField.setRowVisibility(View.VISIBLE);
        } else {
            memoField.setRowVisibility(View.GONE);
        }
    }

    /**
     * Frequency choices come from the banner's deliveryOptions, while termination types come from
     * the static Transfer.supportedFieldTypes.
     */
    public void loadRecurrence() {
        List<FrequencyOption> frequencyOptions = App.instance.getListener().banner.value.deliveryOptions;
        recurrenceField.frequencyComponent.setItems(frequencyOptions);
        recurrenceField.terminationTypeComponent.setItems(Transfer.supportedFieldTypes);
    }

    /**
     * Uses the localized missing-account text when the account's toString is empty. A null account
     * throws here.
     */
    public final String formatAccountLabel(Contact account) {
        if (account.toString().isEmpty()) {
            return ResourceProvider.instance.getText(R.string.alias_a2a_account_missing_txt);
        } else {
            return account.toString();
        }
    }

    /**
     * Wraps each banner fee option in a dropdown item and installs a matcher that compares items
     * by id, so separately built items with the same id count as equal.
     */
    public void loadServiceTypes() {
        List<DeliveryMethod> items = App.instance.getListener().banner.value.feeOptions;
        List<AliasDropdownItem> serviceTypeDropdownItems = new ArrayList<>();
        for (DeliveryMethod type : items) {
            serviceTypeDropdownItems.add(new AliasDropdownItem(type));
        }
        serviceTypeSpinner.setItems(serviceTypeDropdownItems);
        serviceTypeSpinner.setValueMatcher(new NullSafeEquator<AliasDropdownItem>() {
            @Override
            public boolean equateNonNull(AliasDropdownItem o1, AliasDropdownItem o2) {
                return o1.id.equals(o2.id);
            }
        });
        // With zero or one option there is nothing to choose, so the row is hidden. With two or
        // more it is shown.
        if (serviceTypeDropdownItems.size() <= 1) {
            serviceTypeSpinner.setRowVisibility(View.GONE);
        } else {
            serviceTypeSpinner.setRowVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs reporter level 1170 and builds the picker range. When the alert data is fresh, its keys
     * and monthly buckets become the categories and buckets. Otherwise the range is reset with
     * setToday.
     */
    public void showStartDatePicker() {
        Analytics.getReporter().logLevel(1170);
        DateRangeConfig rangeConfig = new DateRangeConfig();
        if (!App.instance.getListener().alert.stale) {
            rangeConfig.categories = App.instance.getListener().alert.value.keys;
            rangeConfig.buckets = App.instance.getListener().alert.value.monthlyBuckets;
        } else {
            rangeConfig.setToday();
        }
        // The picker opens on the date already in the field. If the field is empty, it uses the
        // alert's lastUpdated date when that data is fresh, or no start date at all.
        if (startDateField.getValue() != null) {
            rangeConfig.setStartDate(startDateField.getValue());
        } else if(!App.instance.getListener().alert.stale){
            rangeConfig.setStartDate(App.instance.getListener().alert.value.lastUpdated);
        }

        // The callback only logs reporter levels 1175 and 2010; storing the chosen date is left to
        // startDateField.
        CalendarDialogFragment.DateSelectedListener listener = date -> {
            Analytics.getReporter().logLevel(1175);
            Analytics.getReporter().logLevel(2010);
        };
        startDateField.showDatePicker(rangeConfig, listener);
    }

    /**
     * Handles results of calls made through the call manager after the base class has handled
     * them. Result codes other than 200 and 201 do nothing more here.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        super.onResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 200:
                // A successful request 6 reloads the form. If approval is required and the alert
                // data is still stale, it then starts the transfers request.
                if (requestCode == 6) {
                    refreshData();
                    if (App.instance.getListener().banner.value.requiresApproval && App.instance.getListener().alert.stale) {
                            navigateToExternalAccounts();
                    }
                }
                break;
            case 201:
                // Failure code 201 shows the error text from data as a persistent error, except
                // for request 7, which is ignored. data must be non-null on this path.
                if (requestCode == 7) {
                    break;
                }
                String errorMessage = data.getString(Intent.EXTRA_TEXT);
                showPersistentError(errorMessage);
                break;
        }
    }


    /**
     * Builds a new list of the banner's recipients whose favorite flag equals the argument and
     * puts it in the to-account spinner. This replaces the earlier choices each time.
     */
    public void filterToAccounts(boolean selectedAccountType) {
        List<Contact> matchingAccounts = new ArrayList<>();
        for (Contact sourceAccount : App.instance.getListener().banner.value.getRecipients()) {
            if (sourceAccount.favorite == selectedAccountType) {
                matchingAccounts.add(sourceAccount);
            }
        }
        toAccountSpinner.setItems(matchingAccounts);
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {

        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        // Sets the screen title for create or edit mode before any rows are filled.
        isNewTransfer = getIntent().getBooleanExtra("com.dortevik.extra.NEW_TRANSFER", true);
        if (isNewTransfer) {
            Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlea2a_createtransfer_txt), false);
        } else {
            Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlea2a_edittransfer_txt), false);
        }
        // On first creation nothing more happens here; onRowsReady starts the calendar request
        // when newlyCreated is true. The code below runs only when the screen is rebuilt from
        // saved state.
        if (savedInstanceState == null) {
            return;
        }
        // A stale banner is refreshed with a calendar info request. Otherwise, if approval is
        // required and the alert data is stale, the transfers request starts.
        if (App.instance.getListener().banner.stale) {
            A2aCalendarInfoRequest a2aCalendarInfoRequest = new A2aCalendarInfoRequest();

            getCallManager().loadRequest(false, a2aCalendarInfoRequest, false);
        } else if (App.instance.getListener().banner.value.requiresApproval && App.instance.getListener().alert.stale) {
            navigateToExternalAccounts();
        }
    }

    /**
     * Runs after buildRows and sets up validators, list contents and row visibility. When
     * newlyCreated is true it also loads data and, for edits, fills the form.
     */
    @Override
    public void onRowsReady(boolean newlyCreated) {

        fromAccountNonEditable.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
        // Treats an empty from-account selection as invalid and shows the error on the spinner.
        // Like every rule here, blocksSubmit returns false.
        fromAccountSpinner.addValidator(new FormRow.ValidationRule() {

            @Override
            public boolean isInvalid(Object value) {
                return (Contact) value == null;
            }

            @Override
            public boolean blocksSubmit() {
                return false;
            }

            @Override
            public void showError(View viewFromRow) {
                Spinner s = (Spinner) viewFromRow;
                Analytics.setSpinnerError(s, ResourceProvider.instance.getText(R.string.alias_c2c_error_from_account_required_txt));
            }
        });
        toAccountNonEditable.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
        toAccountSpinner.addValidator(new FormRow.ValidationRule() {

            @Override
            public boolean isInvalid(Object value) {
                return (Contact) value == null;
            }

            @Override
            public boolean blocksSubmit() {
                return false;
            }

            @Override
            public void showError(View viewFromRow) {
                Spinner s = (Spinner) viewFromRow;
                Analytics.setSpinnerError(s, ResourceProvider.instance.getText(R.string.alias_c2c_error_from_account_required_txt));
            }
        });
        // The recurrence end is checked against the start date row, so both rows must exist before
        // this line runs.
        recurrenceField.validators.add(new RecurrenceEndValidator(startDateField));
        startDateField.addValidator(
                new FormRow.ValidationRule<Date, TextInputLayout>() {

                    @Override
                    public boolean isInvalid(Date value) {
                        return value == null;
                    }

                    @Override
                    public boolean blocksSubmit() {
                        return false;
                    }

                    @Override
                    public void showError(TextInputLayout textInputLayout) {
                        // A missing start date is reported with a snackbar rather than an error on
                        // the row itself.
                        AccountToAccountCreateTransfer.this.showSnackbarMessage(ResourceProvider.instance.getText(R.string.alias_a2a_error_invalid_date_txt)).show();
                    }
                }
        );
        // This assigns a new service type row to the field that buildRows already set.
        serviceTypeSpinner = addSpinnerRow(ResourceProvider.instance.getText(R.string.alias_a2a_label_service_type_txt), "service_type_entry", new NamedSpinnerItem(), null);
        // The validator is added to the row just assigned above, which is the row the loaders
        // below fill.
        serviceTypeSpinner.addValidator(
                new FormRow.ValidationRule<AliasDropdownItem, Spinner>() {

                    @Override
                    public boolean isInvalid(AliasDropdownItem value) {
                        return value == null;
                    }

                    @Override
                    public boolean blocksSubmit() {
                        return false;
                    }

                    @Override
                    public void showError(Spinner s) {
                        Analytics.setSpinnerError(s, ResourceProvider.instance.getText(R.string.alias_c2c_error_from_account_required_txt));
                    }
                }
        );
        loadFromAccounts();
        loadRecurrence();
        checkZeroExternalAccounts();

        // Set visibility for service type
        if (App.instance.getListener().banner.value.allowsEdit) {
            loadServiceTypes();
        } else {
            serviceTypeSpinner.setRowVisibility(View.GONE);
        }

        // On first setup this requests calendar info and hides both read-only account rows,
        // leaving the spinners for new transfers.
        if (newlyCreated) {
            A2aCalendarInfoRequest a2aCalendarInfoRequest = new A2aCalendarInfoRequest();
            getCallManager().loadRequest(false, a2aCalendarInfoRequest, false);
            updateMemoVisibility();
            fromAccountNonEditable.setRowVisibility(View.GONE);
            toAccountNonEditable.setRowVisibility(View.GONE);
        }
        // For edits, the spinners are swapped for read-only rows. This block runs after the one
        // above, so the read-only rows end up visible even when newlyCreated is true. The form is
        // filled from the intent only on first setup.
        if (!isNewTransfer) {
            fromAccountSpinner.setRowVisibility(View.GONE);
            fromAccountNonEditable.setRowVisibility(View.VISIBLE);
            toAccountSpinner.setRowVisibility(View.GONE);
            toAccountNonEditable.setRowVisibility(View.VISIBLE);
            if (newlyCreated) {
                populateFromTransfer();
            }
        }
    }

    /**
     * The Cancel click on the zero-accounts dialog closes the whole screen.
     */
    @Override
    public void onNegativeClicked(AlertDialogFragment fragment) {
        if (fragment.getTag().equalsIgnoreCase("com.dortevik.extra.ZERO_EXTERNAL_ACCOUNTS")) {
            finish();
        }
    }

    /**
     * Done first calls scrollToFirstInvalid and goes on only when it returns true.
     */
    @Override
    public void bindDoneButton(MaterialButton doneButton) {

        doneButton.setOnClickListener(v -> {
            if (!scrollToFirstInvalid()) {
                return;
            }
            // A new transfer reads both accounts from the spinners. An edit reads them from the
            // read-only rows and also carries transferId as the memo.
            if (isNewTransfer) {
                Analytics.getReporter().logLevel(2008);
                TransferRequest transferRequest = new TransferRequest();
                transferRequest.reference = fromAccountSpinner.getValue().displayName;
                transferRequest.destinationAccount = fromAccountSpinner.getValue().id;
                // The delivery method stays null when no service type is selected.
                transferRequest.deliveryMethod = serviceTypeSpinner.getValue() != null ? serviceTypeSpinner.getValue().getType() : null;
                transferRequest.fee = amountField.getAmount();
                transferRequest.note = memoField.getValue();
                transferRequest.startDate = startDateField.getValue();
                // recurrenceField must hold a value with a frequency here, or a
                // NullPointerException is thrown.
                transferRequest.frequency = recurrenceField.getValue().frequency.itemId.value;
                transferRequest.sourceAccount = fromAccountSpinner.getValue();
                transferRequest.contact = toAccountSpinner.getValue();
                // A count is set only when the end condition holds a Number. For example, a Long
                // of 5 gives count 5 and countText "5". A NONE condition leaves count unset.
                if (recurrenceField.getValue().terminateCondition != null && recurrenceField.getValue().terminateCondition.value instanceof Number) {
                    transferRequest.count = ((Number) recurrenceField.getValue().terminateCondition.value).intValue();
                    transferRequest.countText = String.valueOf(transferRequest.count);
                }
                final Intent confirmIntent = new Intent(this, AccountToAccountConfirmTransfer.class);
                confirmIntent.putExtra("com.dortevik.extra.TRANSFER", transferRequest);
                confirmIntent.putExtra("com.dortevik.extra.NEW_TRANSFER", isNewTransfer);
                // Request code 1 sends the confirmation result to onActivityResult.
                startActivityForResult(confirmIntent, 1);
            } else {

                Analytics.getReporter().logLevel(2008);
                TransferRequest transferRequest = new TransferRequest();
                transferRequest.reference = fromAccountNonEditable.getValue().displayName;
                transferRequest.destinationAccount = fromAccountNonEditable.getValue().id;
                transferRequest.deliveryMethod = serviceTypeSpinner.getValue() != null ? serviceTypeSpinner.getValue().getType() : null;
                transferRequest.fee = amountField.getAmount();
                transferRequest.note = memoField.getValue();
                transferRequest.startDate = startDateField.getValue();
                transferRequest.frequency = recurrenceField.getValue().frequency.itemId.value;
                transferRequest.sourceAccount = fromAccountNonEditable.getValue();
                transferRequest.contact = toAccountNonEditable.getValue();
                transferRequest.setMemo(transferId);

                TerminateCondition termCondition = recurrenceField.getValue().terminateCondition;
                if (termCondition != null && termCondition.value instanceof Number) {
                    transferRequest.count = ((Number) termCondition.value).intValue();
                    transferRequest.countText = String.valueOf(transferRequest.count);
                }

                final Intent confirmIntent = new Intent(this, AccountToAccountConfirmTransfer.class);
                confirmIntent.putExtra("com.dortevik.extra.TRANSFER", transferRequest);
                confirmIntent.putExtra("com.dortevik.extra.NEW_TRANSFER", isNewTransfer);

                // Same request code as the new-transfer path, so both paths end the same way in
                // onActivityResult.
                startActivityForResult(confirmIntent, 1);
            }
        });
    }

    /**
     * The positive button on the zero-accounts dialog opens the screen for adding an external
     * account.
     */
    @Override
    public void onPositiveClicked(AlertDialogFragment fragment) {
        if (fragment.getTag().equalsIgnoreCase("com.dortevik.extra.ZERO_EXTERNAL_ACCOUNTS")) {
            startActivity(new Intent(this, AccountToAccountCreateExternalAccount.class));
        }
    }

    @Override
    public void onNeutralClicked(AlertDialogFragment fragment) {

    }

    /**
     * Dismisses the fragment with the given tag if one exists. The fragment is cast to
     * AlertDialogFragment, so a fragment of another type under that tag throws ClassCastException.
     */
    public void dismissDialogByTag(String tag) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag(tag);
        if (frag != null) {
            ((AlertDialogFragment) frag).dismiss();
        }
    }

    /**
     * The confirmation result and data are passed to this screen's caller. The form closes unless
     * the user cancelled, so backing out of the confirmation returns to the form with its entries
     * intact.
     */
    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {

        switch (reqCode) {
            case 1:
                setResult(resCode, data);
                if (resCode != RESULT_CANCELED) {
                    finish();
                }
                break;
            default:
                super.onActivityResult(reqCode, resCode, data);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores transferId under the same key that onSaveInstanceState writes.
        transferId = savedInstanceState.getString("com.dortevik.extra.SCHEDULED_TRANSFER_ID");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("com.dortevik.extra.SCHEDULED_TRANSFER_ID", transferId);
    }
}
