/*
 * Drives a form screen that creates a new bill-pay payee or edits an existing one, keeping every
 * entered value in a single Transfer object. The rows are built once in buildRows. onRowsReady
 * then picks which rows to show and either sends the first add request or redraws the current
 * step. Each reply in onResult returns an updated Transfer whose steps drive updateStepViews: it
 * reveals the next rows and locks rows from earlier steps. saveFieldValues copies visible rows
 * back into the Transfer before any send, pause or state save, so that object is the state shared
 * by every path.
 */
package com.dortevik.app.mibera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.address.AutoCompleteAddressComponent;

import spinner.filter.adapter.FilterableSpinnerAdapter;
import bank.payments.address.PostalAddress;
import bank.payments.model.SelectableOption;
import bank.payments.model.Transfer;
import bank.payments.model.TransferStep;
import app.api.request.BillPayPayeeAdd;
import app.api.request.UpdatePayeeTask;
import app.alias.ResourceProvider;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;
import app.ui.entry.AutocompleteEntry;
import app.ui.entry.TextEntryWidget;
import io.form.validation.BaseValidator;
import app.res.Analytics;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Transfer fields are reused for form values: fromAccount holds the merchant or business name,
 * toAccount the nickname, contact the address, reference the ZIP, status the phone, recipientEmail
 * the account number and memo the confirmed account number.
 */
public class MibeRaCreatePayeeActivity extends CalroNexActivity {

    // Views
    public AutocompleteEntry merchantField;

    public TextEntryWidget nicknameField;
    public AutoCompleteAddressComponent addressField;
    public TextEntryWidget phoneField;
    public TextEntryWidget accountNumberField;
    public TextEntryWidget accountNumberConfirmField;
    public TextEntryWidget zipField;
    public TextEntryWidget nameField;

    // Variables
    public boolean editMode;

    /**
     * Created only in create mode and left null in edit mode, so merchant-list code in this class
     * runs only when editMode is false.
     */
    public FilterableSpinnerAdapter merchantAdapter;

    /**
     * Holds every value the form reads and writes; it is replaced wholesale by the intent extra,
     * saved state or each request result.
     */
    public Transfer payee;

    /**
     * Kept so onResume can detach the previous watcher before adding a new one; without this each
     * resume would stack another watcher on the merchant field.
     */
    private TextWatcher merchantWatcher;


    @Override
    public void buildRows() {

        // setup
        Analytics.loadDefaultBackground((findViewById(android.R.id.content)));
        // The title is chosen from editMode, so onContentReady must have set editMode before rows
        // are built.
        Analytics.setupActionBar(this, this.editMode
                ? ResourceProvider.instance.getString(R.string.alias_payee_billpay_edit_payee_title_txt)
                : ResourceProvider.instance.getString(R.string.alias_payee_billpay_create_payee_title_txt), false);

        // merchant
        merchantField = addSelectionRow(ResourceProvider.instance.getString(R.string.alias_payee_billpay_merchant_label_txt), "merchant", RowType.BUSINESS);
        if (!this.editMode) {


            // The adapter starts empty and is filled only when the first step is a merchant step
            // carrying a non-empty option list; updateStepViews can fill it later if it is still
            // empty.
            this.merchantAdapter = new FilterableSpinnerAdapter(this, new ArrayList<SelectableOption>());
            if (this.payee.hasSteps() && this.payee.steps.get(0).type == TransferStep.StepType.MERCHANT &&
                    this.payee.steps.get(0).options != null &&
                    !this.payee.steps.get(0).options.isEmpty()) {
                this.merchantAdapter.items = this.payee.steps.get(0).options;
                this.merchantAdapter.notifyDataSetChanged();
            }

            merchantField.adapter = merchantAdapter;
            AutoCompleteTextView textField = merchantField.textField;
            if (textField != null) {
                textField.setAdapter(merchantAdapter);
            }
            // Picking a suggestion records the option on the payee and then lays out rows for it,
            // so the option is already set when applyMerchant reads it.
            AdapterView.OnItemClickListener listener = (parent, view, position, id) -> {
                SelectableOption option = (SelectableOption) parent.getItemAtPosition(position);
                payee.option = option;
                applyMerchant(option);
            };
            merchantField.itemClickListeners.add(listener);
        }

        // business name
        nameField = addNoteRow(ResourceProvider.instance.getString(R.string.alias_payee_billpay_merchant_label_txt), "name_entry", RowType.BUSINESS);
        // nickname
        nicknameField = addNoteRow(ResourceProvider.instance.getString(R.string.alias_payee_billpay_payee_nickname_label_txt), "nickname_entry", RowType.PAYEE);
        nicknameField.setValidationEnabled(false);
        // zip
        zipField = addNoteRow(ResourceProvider.instance.getString(R.string.alias_payee_billpay_zip_code_label_txt), "zip_entry", RowType.ZIP);
        // Ignores the passed data and checks payee.reference, which saveFieldValues fills before
        // the done button validates. It is never invalid when payee.contact is set. Otherwise
        // reference must be exactly five digits: "12345" passes, while "1234", "123456" or null
        // fail.
        zipField.validators.add(new BaseValidator() {
            @Override
            public boolean isInvalid(Object data) {
                return payee.contact == null && (payee.reference == null || payee.reference.isEmpty() ||
                        !Pattern.compile("\\d{5}").matcher(payee.reference).matches());
            }

            @Override
            public void showError(View view) {
            }
        });
        // account #
        accountNumberField = addNoteRow(ResourceProvider.instance.getString(R.string.alias_payee_billpay_account_number_label_txt), "account_number", RowType.NUMBER_GENERIC);
        accountNumberField.setValidationEnabled(false);
        // account# confirm
        accountNumberConfirmField = addNoteRow(ResourceProvider.instance.getString(R.string.alias_payee_billpay_account_number_confirmation_label_txt),
                "account_number_confirm", RowType.NUMBER_GENERIC);
        // Reports two error kinds through errorType: 1 for an empty or null confirmation, 2 when
        // it differs from the account number field. showError relies on isInvalid having run first
        // to pick the message.
        accountNumberConfirmField.validators.add(
                new BaseValidator() {
                    int errorType;

                    @Override
                    public boolean isInvalid(Object data) {
                        String accountNumberConfirm = (String) data;
                        // The flag is set to true on every check and set back to false in
                        // showError, so it stays true only when no error was shown.
                        payee.setFlagged(true);
                        errorType = 1;
                        if (accountNumberConfirm == null || accountNumberConfirm.isEmpty()) {
                            return true;
                        }
                        errorType = 2;
                        // Compared as exact strings, so "0012" and "12" count as a mismatch.
                        if (accountNumberField.getValue() == null || !accountNumberConfirm.equals(accountNumberField.getValue())) {
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void showError(View view) {
                        TextInputLayout layout = (TextInputLayout) view;
                        payee.setFlagged(false);
                        layout.setError(this.errorType == 2
                                ? ResourceProvider.instance.getString(R.string.alias_io_form_account_numbers_do_not_match_error_message_txt)
                                : ResourceProvider.instance.getString(R.string.alias_io_form_required_field_error_message_txt));
                    }
                });
        // address
        addressField = addAddressRow("address");
        // phone
        phoneField = addNoteRow(ResourceProvider.instance.getString(R.string.alias_payee_billpay_phone_number_label_txt), "phone_number", RowType.PHONE);
        // Hidden cursor is set both in the row arguments and, when the EditText already exists, on
        // it directly.
        phoneField.getArguments().putBoolean("cursor_visible", false);
        EditText phoneEditText = phoneField.editText;
        if (phoneEditText != null) {
            phoneEditText.setCursorVisible(false);
        }
        phoneField.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // One formatter instance is added to the widget's watcher list and, when present, to the
        // EditText itself.
        PhoneNumberFormattingTextWatcher phoneWatcher = new PhoneNumberFormattingTextWatcher();
        phoneField.textWatchers.add(phoneWatcher);
        EditText phoneWatchedText = phoneField.editText;
        if (phoneWatchedText != null) {
            phoneWatchedText.addTextChangedListener(phoneWatcher);
        }
        phoneField.setValidationEnabled(false);
    }

    // sets the view based on step, and fills in fields
    public final void updateStepViews() {

        // Edit mode shows every editable row but hides the merchant picker, confirmation and ZIP.
        // The name is shown read-only, and recipientName "BUSINESS" hides the address while
        // "PERSONAL" hides the account number.
        if (this.editMode) {

            // editing payee
            merchantField.setRowVisibility(View.GONE);
            accountNumberConfirmField.setRowVisibility(View.GONE);
            zipField.setRowVisibility(View.GONE);

            showFields(true);
            // disable non-editable field
            nameField.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
            nameField.setWidgetEnabled(false);

            if("BUSINESS".equals(payee.recipientName)){
                addressField.setRowVisibility(View.GONE);
            }

            if("PERSONAL".equals(payee.recipientName)){
                accountNumberField.setRowVisibility(View.GONE);
            }


        } else {

            // creating new payee
            if(payee.hasSteps()){
                // Steps are walked in order. Each step first reveals the rows it needs, then the
                // rows of the step before it are locked, so after the loop only the latest step's
                // rows stay editable.
                for (TransferStep step : payee.steps) {

                    // Cases are matched on the enum's ordinal position, so reordering the step
                    // type enum would change which branch runs.
                    switch (step.type.ordinal()) {

                        // merchant options
                        case 0:
                            // Fills the merchant list only when the adapter is still empty, so
                            // repeated redraws never overwrite options already loaded in
                            // buildRows.
                            if (step.options != null && !step.options.isEmpty() && merchantAdapter.getCount() == 0) {
                                merchantAdapter.items = step.options;
                                merchantAdapter.notifyDataSetChanged();
                            }
                            break;

                        // This step swaps the account number for its confirmation row.
                        // moveAccountNumberToConfirm first copies the number into memo so the
                        // confirmation shows it.
                        case 1:
                            moveAccountNumberToConfirm();
                            showConfirmAccount(true);
                            break;

                        case 2:
                            moveAccountNumberToConfirm();
                            if (accountNumberConfirmField.getRowVisibility() == View.GONE) {
                                showConfirmAccount(true);
                            }
                            zipField.setRowVisibility(View.GONE);

                            // The address is prefilled from the saved contact when there is one.
                            // Otherwise, for an unselected merchant option with a ZIP, a new
                            // address is seeded with that ZIP as its postal code: reference
                            // "12345" becomes postalCode "12345".
                            addressField.setRowVisibility(View.VISIBLE);
                            if (payee.contact != null) {
                                addressField.setValue(payee.contact);
                            } else if (payee.option != null && !payee.option.selected &&
                                    payee.reference != null && !payee.reference.isEmpty()) {
                                PostalAddress address = new PostalAddress();
                                address.postalCode = payee.reference;
                                addressField.setValue(address);
                            }
                            phoneField.setRowVisibility(View.VISIBLE);
                            phoneField.setText(payee.status);
                            break;
                    }


                    // Looks up the step that precedes this one and locks the rows that step
                    // collected; the first step has no predecessor and locks nothing.
                    if(payee.getPreviousStep(step) != null)
                        switch (payee.getPreviousStep(step).type.ordinal()){
                            case 0:
                                merchantField.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
                                merchantField.getArguments().putBoolean("enabled", false);
                                AutoCompleteTextView textField = merchantField.textField;
                                if (textField != null) {
                                    textField.setEnabled(false);
                                }

                                // The account number is locked together with the merchant because
                                // both are sent in the merchant step.
                                accountNumberField.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
                                accountNumberField.setWidgetEnabled(false);

                                // Zip is locked only when a merchant was chosen and its option is
                                // not selected, matching applyMerchant, which shows zip only in
                                // that case (a typed merchant has no option).
                                if(payee.option != null && !payee.option.selected) {
                                    zipField.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
                                    zipField.setWidgetEnabled(false);
                                }
                                break;
                            case 1:
                                accountNumberConfirmField.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
                                accountNumberConfirmField.setWidgetEnabled(false);
                                break;

                            case 2:
                                // Both arguments are true here; the address widget applies them to
                                // its own inputs.
                                addressField.updateEnabledState(true, true);
                                phoneField.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_non_editable_color_col));
                                phoneField.setWidgetEnabled(false);
                                break;
                        }

                }
            } else {
                // With no steps yet, every general row is shown so the first request can collect
                // all details.
                hideAllFields();
                showFields(true);
            }
        }
    }

    /**
     * Writes only visible rows into the payee and sets hidden ones to null, so a row hidden after
     * editing does not send a stale value.
     */
    public final void saveFieldValues(){
        // copy the values entered by the user into the payee
        if (this.editMode) {

            // In edit mode the name comes from the read-only name row; in create mode it is the
            // merchant text as typed, or null when the text view does not exist.
            payee.fromAccount = nameField.getValue();

        } else {
            payee.fromAccount =
                    merchantField.textField != null ? merchantField.textField.getText().toString() : null;
        }

        // toAccount
        if (nicknameField.getRowVisibility() == View.VISIBLE)
            payee.toAccount = nicknameField.getValue();
        else
            payee.toAccount = null;

        // contact address
        if (addressField.getVisibilityState() == View.VISIBLE) {
            // The address uses the component's own visibility state rather than row visibility
            // like the other fields.
            payee.contact = addressField.getValue();
        } else {
            payee.contact = null;
        }

        // reference ZIP
        if (zipField.getRowVisibility() == View.VISIBLE)
            payee.reference = zipField.getValue();
        else
            payee.reference = null;

        // status (phone number)
        if (phoneField.getRowVisibility() == View.VISIBLE)
            payee.status = phoneField.getValue();
        else
            payee.status = null;

        // recipientEmail (payee account number)
        if(accountNumberField.getRowVisibility() == View.VISIBLE)
            payee.recipientEmail = accountNumberField.getValue();
        else if(accountNumberConfirmField.getRowVisibility() == View.VISIBLE)
            payee.recipientEmail = accountNumberConfirmField.getValue();
        else
            payee.recipientEmail = null;

        // memo gets the confirmation only while its row is visible; updateStepViews hides the
        // account number row when the confirmation appears, so recipientEmail then falls back to
        // the confirmation too.
        if(accountNumberConfirmField.getRowVisibility() == View.VISIBLE)
            payee.memo = accountNumberConfirmField.getValue();
        else
            payee.memo = null;
    }

    /**
     * Runs after rows exist. A scan result or a missing merchant option shows all rows, while a
     * chosen option gets its own layout. With no steps in create mode and no progress dialog open,
     * the add request is sent at once; otherwise the current steps are redrawn.
     */
    @Override
    public void onRowsReady(boolean isScanSuccess) {
        addressField.setExtraFieldVisible(true);
        if (isScanSuccess || payee.option == null) {
            hideAllFields();
            showFields(true);
        } else {
            applyMerchant(payee.option);
        }

        if(payee.getLastStep() == null && !editMode && !hasShowingProgressDialog()){
            requestAddPayee();
        }else {
            updateStepViews();
        }

        // A successful scan while editing turns off validation on most rows, letting the form be
        // submitted with scanned values.
        if (isScanSuccess && editMode) {
            merchantField.setValidationEnabled(false);
            nicknameField.setValidationEnabled(false);
            nameField.setValidationEnabled(false);
            zipField.setValidationEnabled(false);
            phoneField.setValidationEnabled(false);
            accountNumberConfirmField.setValidationEnabled(false);
        }
    }

    /**
     * A required option shows all general rows. A non-required one shows only the account number,
     * plus the ZIP when the option is not selected. A null option hides everything.
     */
    public final void applyMerchant(SelectableOption option) {
        if (option != null) {
            if(option.required){
                hideAllFields();
                showFields(true);
            }else {
                boolean selected = option.selected;
                hideAllFields();
                // option not selected: also show the zip
                if (selected) {
                    accountNumberField.setRowVisibility(View.VISIBLE);
                    accountNumberField.setText(payee.recipientEmail);
                } else {
                    accountNumberField.setRowVisibility(View.VISIBLE);
                    accountNumberField.setText(payee.recipientEmail);

                    zipField.setRowVisibility(View.VISIBLE);
                    zipField.setText(payee.reference);
                }
            }
        } else {
            hideAllFields();
        }
    }

    // copies the account number into the memo if unset and hides the account number field
    public final void moveAccountNumberToConfirm() {
        // An existing memo is kept, so a confirmation already typed is not overwritten by the
        // account number.
        if (payee.memo == null || payee.memo.isEmpty())
            payee.memo = payee.recipientEmail;
        accountNumberField.setRowVisibility(View.GONE);
    }

    /**
     * Sends the whole payee as it stands, so callers save field values first when the form has
     * input.
     */
    public final void requestAddPayee(){
        getCallManager().loadRequest(false, new BillPayPayeeAdd(payee), false);
    }



    /**
     * Leaves the merchant row alone, since it must stay visible to pick or retype a merchant.
     */
    public final void hideAllFields(){
        addressField.setRowVisibility(View.GONE);
        nameField.setRowVisibility(View.GONE);
        nicknameField.setRowVisibility(View.GONE);
        phoneField.setRowVisibility(View.GONE);
        zipField.setRowVisibility(View.GONE);
        accountNumberField.setRowVisibility(View.GONE);
        accountNumberConfirmField.setRowVisibility(View.GONE);
    }

    /**
     * Every call in this class passes true; the false path hides the general rows but leaves ZIP
     * and the confirmation untouched.
     */
    public final void showFields(boolean all){
        if(all) {
            if(this.editMode){
                // The name shows the merchant option's label when a non-required option exists,
                // otherwise the stored fromAccount.
                nameField.setRowVisibility(View.VISIBLE);
                if(payee.option != null && !payee.option.required)
                     nameField.setText(payee.option.label);
                else
                    nameField.setText(payee.fromAccount);
            }else {
                // In create mode the merchant picker supplies the name, so the separate name row
                // stays hidden.
                nameField.setRowVisibility(View.GONE);
            }

            nicknameField.setRowVisibility(View.VISIBLE);
            nicknameField.setText(payee.toAccount);

            addressField.setRowVisibility(View.VISIBLE);
            if(payee.contact != null)
                addressField.setValue(payee.contact);

            phoneField.setRowVisibility(View.VISIBLE);
            phoneField.setText(payee.status);

            accountNumberField.setRowVisibility(View.VISIBLE);
            accountNumberField.setText(payee.recipientEmail);


        } else {
            nameField.setRowVisibility(View.GONE);
            nicknameField.setRowVisibility(View.GONE);
            addressField.setRowVisibility(View.GONE);
            phoneField.setRowVisibility(View.GONE);
            accountNumberField.setRowVisibility(View.GONE);
        }
    }
    /**
     * Showing the row also refills it from memo, so any text typed but not saved into memo is
     * replaced.
     */
    public final void showConfirmAccount(boolean v){
        if(v){
            accountNumberConfirmField.setRowVisibility(View.VISIBLE);
            accountNumberConfirmField.setText(payee.memo);
        }else {
            accountNumberConfirmField.setRowVisibility(View.GONE);
        }
    }

    /**
     * The payee starts empty for create mode. An intent extra switches to edit mode and supplies
     * the payee, and saved state, when present, replaces the payee again while editMode still
     * comes from the intent.
     */
    @Override
    public void onContentReady(Bundle savedInstanceState) {
        this.payee = new Transfer();
        if (getIntent().hasExtra("com.dortevik.extra.PAYEE")) {
            this.editMode = true;
            this.payee = (Transfer) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");
        }
        if (savedInstanceState != null) {
            this.payee = (Transfer) savedInstanceState.getSerializable("com.dortevik.extra.PAYEE");
        }
    }

    @Override
    public void bindDoneButton(MaterialButton mButton) {
        mButton.setOnClickListener(v -> {
            saveFieldValues();

            if (this.editMode) {
                Analytics.getReporter().logLevel(2155);
                if (this.scrollToFirstInvalid())
                    getCallManager().loadRequest(false, new UpdatePayeeTask(payee), false);

            } else {
                if (this.scrollToFirstInvalid())
                    requestAddPayee();
            }
        });
    }


    /**
     * Result code 200 means success and 201 carries an error text in EXTRA_TEXT; any other code is
     * ignored. Both successful branches finish with result 500 and a snackbar text for the caller.
     */
    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        super.onResult(requestCode, resultCode, data);

        switch (requestCode) {
            // edit payee
            case 6:
                switch (resultCode) {
                    case 200:
                        Intent i = new Intent();
                        String snackbarText = data.getString("com.dortevik.extra.SNACKBAR_TEXT");
                        i.putExtra("com.dortevik.extra.SNACKBAR_TEXT", snackbarText);
                        setResult(500, i);
                        finish();
                        break;


                    case 201:
                        String error = data.getString(Intent.EXTRA_TEXT);
                        this.showErrorMessage(error);
                        break;
                }
                break;

            //new payee
            case 5:

                switch (resultCode) {
                    case 200:
                        // The reply carries an updated payee under a key different from the one
                        // used for the intent and saved state. It replaces the local payee
                        // entirely, including its new steps.
                        payee = (Transfer) data.getSerializable("com.dortevik.intent.extra.PAYEE");

                        // Any last step other than DONE means more input is needed, so the rows
                        // are redrawn for it.
                        if(payee.getLastStep().type != TransferStep.StepType.DONE){
                            updateStepViews();

                        } else {
                            // Marks the shared session stale once a payee is fully added.
                            App.instance.getListener().session.stale = true;

                            Analytics.getReporter().logLevel(2163);
                            Intent intent = new Intent();
                            intent.putExtra("com.dortevik.extra.SNACKBAR_TEXT", payee.getLastStep().title);
                            setResult(500, intent);
                            finish();
                        }
                        break;

                    case 201:
                        String error = data.getString(Intent.EXTRA_TEXT);
                        this.showErrorMessage(error);
                        break;
                }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Mirrors onRowsReady. Without steps in create mode and no progress dialog, the add
        // request is sent again; otherwise the rows are redrawn. A single step with no merchant
        // option first shows all general rows.
        if(payee.getLastStep() == null && !editMode && !hasShowingProgressDialog()) {
            requestAddPayee();
        }else {
            if (payee.hasSteps() && payee.steps.size() == 1 && payee.option == null) {
                hideAllFields();
                showFields(true);
            }
            updateStepViews();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on pause keeps typed values in the payee for the redraws and state save that may
        // follow.
        saveFieldValues();
    }

    @Override
    public void onResume() {
        super.onResume();

        // In create mode, retyping the merchant after picking a suggestion clears the chosen
        // option and shows all general rows. Typing the exact label again does not count as a
        // change.
        if (!editMode) {
            if (merchantWatcher != null) {
                merchantField.textWatchers.remove(merchantWatcher);
                if (merchantField.textField != null) {
                    merchantField.textField.removeTextChangedListener(merchantWatcher);
                }
            }
            merchantWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // the typed text no longer matches the chosen merchant
                    if (payee.option != null && !s.toString().equals(payee.option.label)) {
                        payee.option = null;
                        hideAllFields();
                        showFields(true);
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            };
            merchantField.textWatchers.add(merchantWatcher);
            AutoCompleteTextView textField = merchantField.textField;
            if (textField != null) {
                textField.addTextChangedListener(merchantWatcher);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveFieldValues();
        // Saved after saveFieldValues so the restored payee includes unsent input; onContentReady
        // reads it back under the same key.
        outState.putSerializable("com.dortevik.extra.PAYEE", payee);
    }
}
