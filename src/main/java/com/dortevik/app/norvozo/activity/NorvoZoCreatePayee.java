package com.dortevik.app.norvozo.activity;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.norvozo.watcher.PayeeNameWatcher;
import app.ui.entry.TextEntryWidget;
import app.ui.spinner.items.NamedSpinnerItem;
import account.api.Identifiable;
import account.api.Payee;
import calronex.row.CalroNexActivity;
import calronex.row.RowType;

import java.util.ArrayList;
import java.util.List;

/**
 * Form for a new internal P2P payee, or for editing the payee in "com.dortevik.extra.PAYEE" when
 * "com.dortevik.extra.EDIT_PAYEE" is set. A valid entry goes to NorvoZoSubmitPayee; its success
 * results (14 created, 30 edited) are passed on to this screen's caller.
 */
public class NorvoZoCreatePayee extends CalroNexActivity {

    public TextEntryWidget firstNameField;
    public TextEntryWidget lastNameField;
    public TextEntryWidget nicknameField;
    public TextEntryWidget accountNumberField;
    public TextEntryWidget confirmAccountNumberField;
    public SpinnerComponent<Identifiable> accountTypeSpinner;

    @Override
    public void buildRows() {
        final ResourceProvider resources = ResourceProvider.instance;
        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        Analytics.setupActionBar(this, resources.getText(getIntent().getBooleanExtra("com.dortevik.extra.EDIT_PAYEE", false)
                ? R.string.alias_payee_billpay_edit_payee_title_txt : R.string.alias_internal_person_to_person_createpayee_txt), false);

        firstNameField = addNoteRow(resources.getText(R.string.alias_internal_person_to_person_create_payee_first_name_txt), "first_name", RowType.PAYEE);
        lastNameField = addNoteRow(resources.getText(R.string.alias_internal_person_to_person_create_payee_last_name_txt), "last_name", RowType.BLANK);
        // A new name means another person, so a prefilled account number is cleared on the first
        // change.
        lastNameField.textWatchers.add(new PayeeNameWatcher(this));
        nicknameField = addNoteRow(resources.getText(R.string.alias_internal_person_to_person_create_payee_nickname_txt), "nickname", RowType.NOTE);
        accountNumberField = addNoteRow(resources.getText(R.string.alias_internal_person_to_person_create_payee_account_number_txt), "acct_num", RowType.NUMBER_GENERIC);
        confirmAccountNumberField = addNoteRow(resources.getText(R.string.alias_internal_person_to_person_create_payee_confirm_account_number_txt), "confirm_acct_num", RowType.BLANK);
        accountTypeSpinner = addSpinnerRow(resources.getText(R.string.alias_internal_person_to_person_create_payee_account_type_txt), "acct_type", new NamedSpinnerItem(), RowType.SPINNER_GENERIC);
    }

    @Override
    public void onRowsReady(boolean firstLaunch) {
        final List<Identifiable> accountTypes = new ArrayList<>(NorvoZoCreatePayment.getTransferConfig().accounts.entries.values());
        accountTypeSpinner.setIncludeEmptyItem(true);
        accountTypeSpinner.setItems(accountTypes);
        // Without account types (as on the payment form) the row is hidden and not asked for.
        accountTypeSpinner.setRowVisibility(accountTypes.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);

        // An edited payee fills the form once; later runs keep what the user typed.
        final Payee payee = getIntent().getParcelableExtra("com.dortevik.extra.PAYEE");
        if (firstLaunch && payee != null) {
            firstNameField.setValue(payee.getFirstName());
            lastNameField.setValue(payee.getEmail());
            nicknameField.setValue(payee.getPhone());
            accountNumberField.setValue(payee.getAccountNumber());
            confirmAccountNumberField.setValue(payee.getAccountNumber());
            accountTypeSpinner.setValue(payee.getAccount());
        }
    }

    @Override
    public void bindDoneButton(MaterialButton doneButton) {
        doneButton.setOnClickListener(view -> {
            final boolean formValid = scrollToFirstInvalid();
            final String accountNumber = accountNumberField.getValue();
            if (TextUtils.isEmpty(accountNumber) || !accountNumber.equals(confirmAccountNumberField.getValue())) {
                confirmAccountNumberField.getInputLayout().setError(ResourceProvider.instance.getText(R.string.alias_c2c_error_account_numbers_must_match_txt));
                return;
            }
            if (formValid) {
                startSubmitPayee(buildPayee());
            }
        });
    }

    public final Payee buildPayee() {
        final Payee.PayeeData payee = new Payee.PayeeData();
        final Payee edited = getIntent().getParcelableExtra("com.dortevik.extra.PAYEE");
        if (edited != null) {
            payee.id = edited.getId();
        }
        payee.firstName = firstNameField.getValue();
        // Last name and nickname sit in the fields that the payee requests send as lastName and
        // nickname.
        payee.email = lastNameField.getValue();
        payee.phone = nicknameField.getValue();
        payee.accountNumber = accountNumberField.getValue();
        payee.account = accountTypeSpinner.getValue();
        return payee;
    }

    public void startSubmitPayee(Payee payee) {
        final Intent intent = new Intent(this, NorvoZoSubmitPayee.class);
        intent.putExtra("com.dortevik.extra.PAYEE", (Parcelable) payee);
        intent.putExtra("com.dortevik.extra.EDIT_PAYEE", getIntent().getBooleanExtra("com.dortevik.extra.EDIT_PAYEE", false));
        startActivityForResult(intent, 13);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 13) {
            // Created or edited: the caller gets the result and its message. Otherwise the form
            // stays open.
            if (resultCode == 14 || resultCode == 30) {
                setResult(resultCode, data);
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
