/*
 * Presents a full-screen dialog for editing text-banking settings: two phone-number rows, each
 * with a checkbox, and two account spinners for a primary account and a "from" account. Settings
 * arrive through the call manager as a LanguageSelection in onResult and are copied into the
 * widgets by populateFields. onSaveInstanceState copies the widgets back into that same object, so
 * a recreated fragment restores them without reloading. Toggling a checkbox sends an update for
 * that one number at once, while the save button sends both account numbers together. Error
 * dialogs are tracked by dialogId and errorDialogShowing, which onPause, onCreate and onResume use
 * to rebuild an open dialog after recreation.
 */
package app.dorvonor.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import androidx.appcompat.app.AlertDialog;

import app.res.Analytics;
import app.alias.ResourceProvider;
import app.api.request.DorvoNorSettingsRequest;
import app.api.request.UpdateDorvoNorSettingsRequest;
import app.account.model.Account;
import app.account.model.Transaction;
import app.account.model.TransactionType;
import e.g.f.l.language.LanguageSelection;
import app.core.widgets.dropdown.ComponentConfig;
import calronex.row.FormRowFragment;
import calronex.row.RowManager;
import calronex.row.RowType;
import app.ui.entry.TextEntryWidget;
import io.form.validation.BaseValidator;
import app.ui.state.PhoneFormatWatcher;
import app.template.adapter.TemplateFooter;
import app.template.model.ActionButton;
import app.ui.base.BaseActivity;
import app.ui.base.CallManagerDialogFragment;
import app.personalize.PersonalizeFragment;

/**
 * Requests go out through getCallManager, and their outcomes are handled in the onResult override,
 * which switches on request code and then result code.
 */
public class DorvoNorDialogFragment extends CallManagerDialogFragment {

    public static final String TAG = DorvoNorDialogFragment.class.getCanonicalName();//$NON-NLS-1$

    public SpinnerComponent<Account> primaryAccountSpinner;
    public SpinnerComponent<Account> fromAccountSpinner;
    /**
     * Code of the last dialog built by showErrorDialog; it is saved and restored so the same
     * dialog can be rebuilt after recreation.
     */
    public int dialogId;
    public Dialog errorDialog;
    /**
     * Set in onPause when an error dialog was open at that moment; onCreate and onResume reshow
     * dialogId while it is true.
     */
    public boolean errorDialogShowing;
    public RowManager componentFactory;
    /**
     * Settings last loaded from the server or restored from the saved bundle, null until the first
     * load, which is how onResume chooses between loading and repopulating. Its languageCode and
     * name hold the two phone numbers, isDefault and isEnabled the two checkbox states, and
     * displayName and localeTag the two account numbers.
     */
    public LanguageSelection dorvoNorState;
    public TextEntryWidget primaryNumberField;
    public CheckBox primaryCheckBox;
    public TextEntryWidget secondaryNumberField;
    public CheckBox secondaryCheckBox;
    /**
     * Set after a successful save so the dialog closes only once the following settings result has
     * refreshed the fields; that result branch clears it again.
     */
    public boolean pendingDismiss = false;
    /**
     * Account numbers as last loaded; the close button compares the spinner selections against
     * these to detect unsaved changes.
     */
    private String baselinePrimaryAccount;
    private String baselineFromAccount;
    /**
     * Watchers currently attached to each number field, kept so onStart can detach the previous
     * one before adding a new one.
     */
    private PhoneFormatWatcher primaryWatcher;
    private PhoneFormatWatcher secondaryWatcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.text_banking_dialog, container, false);
        layout.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt));


        // Rows are added through this manager into the child fragment manager, and its
        // getInvalidRows is the gate both save paths check before submitting.
        componentFactory = new RowManager(getChildFragmentManager());

        // Server state and baselines are restored first, so onResume repopulates from them instead
        // of issuing a new load.
        if (savedInstanceState != null) {
            dorvoNorState = (LanguageSelection) savedInstanceState.getSerializable("com.dortevik.extra.BUNDLE");
            baselinePrimaryAccount = savedInstanceState.getString("com.dortevik.extra.BASELINE_PRIMARY");
            baselineFromAccount = savedInstanceState.getString("com.dortevik.extra.BASELINE_FROM");
        }
        getDialog().setTitle(ResourceProvider.instance.getText(R.string.alias_personalize_titletextbanking_txt));


        primaryNumberField = componentFactory.addTextEntry(ResourceProvider.instance.getText(R.string.alias_dorvonor_phone_number_hint_txt), "primary_number",
                RowType.BLANK, R.id.primary_number);
        primaryNumberField.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        FormRowFragment primaryRow = primaryNumberField;
        // Flags the primary number only when its value is null; an empty string passes this check.
        primaryRow.validators.add(new BaseValidator() {
            @Override
            public boolean isInvalid(Object o) {
                String text = (String) o;
                return text == null;
            }

            @Override
            public void showError(View value) {
                TextInputLayout view = (TextInputLayout) value;
                view.setError(ResourceProvider.instance.getText(R.string.alias_dorvonor_error_dialog_number_txt));
            }
        });
        primaryCheckBox = (CheckBox) layout.findViewById(R.id.primary_checkbox);
        // Checkboxes start disabled and are enabled in populateFields or the bind methods once a
        // number or a checked state is present.
        primaryCheckBox.setEnabled(false);

        secondaryNumberField = componentFactory.addTextEntry(ResourceProvider.instance.getText(R.string.alias_dorvonor_phone_number_hint_txt), "secondary_number",
                RowType.BLANK, R.id.secondary_number);
        secondaryNumberField.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Validation is turned off for the secondary number, unlike the primary one.
        secondaryNumberField.setValidationEnabled(false);

        secondaryCheckBox = (CheckBox) layout.findViewById(R.id.secondary_checkbox);
        secondaryCheckBox.setEnabled(false);

        primaryAccountSpinner = componentFactory.addSpinner(ResourceProvider.instance.getText(R.string.alias_dorvonor_primary_account_label_txt),
                "primary_acct", ComponentConfig.ItemListener.NONE, RowType.BLANK, R.id.account_rows, ResourceProvider.instance.getText(R.string.alias_dorvonor_primary_account_value_optional_txt));
        // Items come from the app-wide listener filtered by transaction type, and the empty item
        // lets the user leave the account unset.
        primaryAccountSpinner.setItems(App.instance.getListener().getItemsByType(TransactionType.TEXT_BANKING_PRIMARY));
        primaryAccountSpinner.setIncludeEmptyItem(true);

        fromAccountSpinner = componentFactory.addSpinner(ResourceProvider.instance.getText(R.string.alias_dorvonor_from_account_label_txt), "from_acct", ComponentConfig.ItemListener.NONE, RowType.BLANK, R.id.account_rows, ResourceProvider.instance.getText(R.string.alias_dorvonor_from_account_value_optional_txt));
        fromAccountSpinner.setItems(App.instance.getListener().getItemsByType(TransactionType.TEXT_BANKING_FROM));
        fromAccountSpinner.setIncludeEmptyItem(true);
        // Any validators already on the spinner are removed so the distinctness check below is the
        // only one.
        fromAccountSpinner.clearValidators();
        // The "from" account must differ from the primary account
        fromAccountSpinner.addValidator(new BaseValidator() {
            @Override
            public boolean isInvalid(Object value) {
                Account account = (Account) value;
                Account accountValue = primaryAccountSpinner.getValue();
                // Both sides must be set and share an account number to fail; for example, primary
                // 1234 with from 1234 is invalid, while from 1234 with no primary selected passes.
                return account != null && accountValue != null && account.getAccountNumber().equals(accountValue.getAccountNumber());
            }

            @Override
            public void showError(View value) {
                Spinner from = (Spinner) value;
                // Reports the clash with dialog 302 and clears the from selection, so the user has
                // to pick again.
                showErrorDialog(302);
                fromAccountSpinner.setValue(null);
            }
        });


        TemplateFooter footer = new TemplateFooter(getChildFragmentManager());
        ViewGroup footerContainer = (ViewGroup) layout.findViewById(R.id.footer);
        footerContainer.addView(footer.createView(inflater, footerContainer));


        ActionButton.Builder closeButtonBuilder = new ActionButton.Builder();
        closeButtonBuilder.setType(ActionButton.ActionType.DELETE);
        closeButtonBuilder.text = ResourceProvider.instance.getText(R.string.alias_marketing_messages_button_close_txt);
        closeButtonBuilder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unsaved changes are only looked for once settings have loaded; before that the
                // button just closes. The primary account is compared first, and the from account
                // only when the primary shows no change; for example, baseline A1 with A2 selected
                // counts as changed, while a cleared selection does not.
                boolean isChanged = false;
                if (dorvoNorState != null) {
                    Transaction primaryAccount = (Transaction) primaryAccountSpinner.getValue();
                    if (primaryAccount != null && !primaryAccount.accountNumber.equals(baselinePrimaryAccount)) {
                        isChanged = true;
                    } else {
                        Transaction fromAccount = (Transaction) fromAccountSpinner.getValue();
                        if (fromAccount != null && !fromAccount.accountNumber.equals(baselineFromAccount)) {
                            isChanged = true;
                        }
                    }
                }
                if (isChanged) {

                    // Instead of closing, asks whether to save or discard.
                    showErrorDialog(503);

                } else {
                    dismiss();
                }
            }

        };
        // Close sits at footer position 1 and save at position 2.
        footer.addItem(closeButtonBuilder.build(), 1);


        ActionButton.Builder submitButtonBuilder = new ActionButton.Builder();
        submitButtonBuilder.setType(ActionButton.ActionType.CONFIRM);
        submitButtonBuilder.setText(R.string.alias_dorvonor_save_button_label_txt);
        submitButtonBuilder.clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getReporter().logLevel(1891);

                // Saving proceeds only when every row passes validation; otherwise nothing is sent
                // from here.
                if (componentFactory.getInvalidRows().isEmpty()) {
                    submitChanges();

                }
            }
        };

        footer.addItem(submitButtonBuilder.build(), 2);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With no state yet, settings are fetched; otherwise, as on a later resume or a restored
        // fragment, the widgets are refilled from the held state so edits kept by
        // onSaveInstanceState come back.
        if (dorvoNorState == null) {
            loadSettings();
        } else {
            populateFields(dorvoNorState);
        }
        // Reshows the dialog recorded by onPause unless one is already on screen, for instance
        // when onCreate has already shown it.
        if (errorDialogShowing && (errorDialog == null || !errorDialog.isShowing())) {
            showErrorDialog(dialogId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Current widget values are copied into the held state so unsaved edits survive
        // recreation, while the baselines are saved separately and still reflect the loaded
        // values.
        if (dorvoNorState != null) {
            dorvoNorState.languageCode = primaryNumberField.getValue();
            dorvoNorState.name = secondaryNumberField.getValue();
            dorvoNorState.isDefault = primaryCheckBox.isChecked();
            dorvoNorState.isEnabled = secondaryCheckBox.isChecked();
            dorvoNorState.displayName = primaryAccountSpinner.getValue() != null ? primaryAccountSpinner.getValue().getAccountNumber() : null;
            dorvoNorState.localeTag = fromAccountSpinner.getValue() != null ? fromAccountSpinner.getValue().getAccountNumber() : null;
        }

        outState.putSerializable("com.dortevik.extra.BUNDLE", dorvoNorState);
        outState.putString("com.dortevik.extra.BASELINE_PRIMARY", baselinePrimaryAccount);
        outState.putString("com.dortevik.extra.BASELINE_FROM", baselineFromAccount);
        outState.putInt("com.dortevik.extra.DIALOG_ID", dialogId);
        outState.putBoolean("com.dortevik.extra.DIALOG_IS_SHOWING", errorDialogShowing);
    }

    @Override
    public void onStart() {
        super.onStart();
        primaryNumberField.hideLeftIcon();
        primaryNumberField.hideSeparator();
        // A watcher from an earlier start is removed from both the field's list and its EditText
        // before a new one is made, so restarts do not stack watchers.
        if (primaryWatcher != null) {
            primaryNumberField.textWatchers.remove(primaryWatcher);
            if (primaryNumberField.editText != null) {
                primaryNumberField.editText.removeTextChangedListener(primaryWatcher);
            }
        }
        // The watcher gets this fragment, the matching checkbox and 1, while the secondary watcher
        // below gets 2.
        primaryWatcher = new PhoneFormatWatcher(this, primaryCheckBox, 1);
        primaryNumberField.textWatchers.add(primaryWatcher);
        EditText primaryEditText = primaryNumberField.editText;
        // The watcher is attached to the EditText only when it exists, but it is added to
        // textWatchers either way.
        if (primaryEditText != null) {
            primaryEditText.addTextChangedListener(primaryWatcher);
        }

        secondaryNumberField.hideLeftIcon();
        secondaryNumberField.hideSeparator();
        if (secondaryWatcher != null) {
            secondaryNumberField.textWatchers.remove(secondaryWatcher);
            if (secondaryNumberField.editText != null) {
                secondaryNumberField.editText.removeTextChangedListener(secondaryWatcher);
            }
        }
        secondaryWatcher = new PhoneFormatWatcher(this, secondaryCheckBox, 2);
        secondaryNumberField.textWatchers.add(secondaryWatcher);
        EditText secondaryEditText = secondaryNumberField.editText;
        if (secondaryEditText != null) {
            secondaryEditText.addTextChangedListener(secondaryWatcher);
        }

        fromAccountSpinner.hideBottomDivider();
        fromAccountSpinner.hideLeftIcon();

        primaryAccountSpinner.hideLeftIcon();
        primaryAccountSpinner.hideBottomDivider();
    }


    /**
     * Fetches the current settings; the outcome is handled in onResult.
     */
    public final void loadSettings() {
        getCallManager().loadRequest(false, new DorvoNorSettingsRequest(), false);
    }

    /**
     * Sends only the two account numbers, null when nothing is selected; the phone slots go as
     * null and false because numbers and their checkboxes are sent separately by the checkbox
     * listeners.
     */
    public final void submitChanges() {
        String primary = primaryAccountSpinner.getValue() != null ? primaryAccountSpinner.getValue().getAccountNumber() : null;
        String from = fromAccountSpinner.getValue() != null ? fromAccountSpinner.getValue().getAccountNumber() : null;

        UpdateDorvoNorSettingsRequest request = new UpdateDorvoNorSettingsRequest(null, false, primary, null, false, from, true);
        getCallManager().loadRequest(false, request,false);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        super.onResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 8:
                switch (resultCode) {
                    case 200:
                        // Stores the loaded settings and takes new baselines from them, so later
                        // close-button checks compare against what the server returned.
                        dorvoNorState = (LanguageSelection) data.getSerializable("com.dortevik.intent.extra.TEXT_BANKING_BUNDLE");
                        baselinePrimaryAccount = dorvoNorState.getDisplayName();
                        baselineFromAccount = dorvoNorState.getLocaleTag();
                        // The two phone numbers are also written to the shared config.
                        ResourceProvider.instance.config.dorvoNorPhone1 = dorvoNorState.languageCode;
                        ResourceProvider.instance.config.dorvoNorPhone2 = dorvoNorState.name;
                        populateFields(dorvoNorState);
                        // When the personalize screen is present, its summary preference is
                        // refreshed to match the new settings.
                        if (getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG) != null) {
                            PersonalizeFragment personalizeFragment = (PersonalizeFragment) getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG);
                            personalizeFragment.setDorvoNorSummary(personalizeFragment.findPreference(getString(R.string.preference_key_dorvonor)), ResourceProvider.instance);
                        }
                        // Closes here when an earlier save set pendingDismiss, so the dialog
                        // closes after the fields are refreshed; the flag is reset in every case.
                        if (pendingDismiss) {
                            dismiss();
                        }
                        pendingDismiss = false;
                        break;

                    case 201:
                        // On failure, the returned message is shown and this dialog closes.
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
                        dismiss();
                        break;
                }
                break;

            case 9:
                switch (resultCode) {
                    case 200:
                        // Both outcomes reload the settings so the fields match the server;
                        // success also shows the returned message in a snackbar.
                        loadSettings();
                        String message = data.getString(Intent.EXTRA_TEXT);
                        ((BaseActivity) getActivity()).showMessageSnackbar(message);
                        break;

                    case 201:
                        loadSettings();
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), false);
                        break;
                }

                break;

            case 10:
                switch (resultCode) {
                    case 200:
                        // Success defers closing until the reload result arrives, through
                        // pendingDismiss; failure reloads and shows the message.
                        pendingDismiss = true;
                        loadSettings();
                        break;

                    case 201:
                        loadSettings();
                        showErrorDialog(data.getString(Intent.EXTRA_TEXT), false);
                        break;
                }

                break;

        }
    }

    public final void populateFields(LanguageSelection dorvoNorState) {
        primaryNumberField.setText(dorvoNorState.languageCode);
        // Listeners are removed before setChecked, so restoring a checked state sends no update
        // request; bindPrimaryCheckBox and bindSecondaryCheckBox reattach them at the end. A false
        // state leaves the checkbox as it was.
        primaryCheckBox.setOnCheckedChangeListener(null);
        if (dorvoNorState.isDefault) {
            primaryCheckBox.setEnabled(true);
            primaryCheckBox.setChecked(true);
        }

        secondaryNumberField.setText(dorvoNorState.name);
        secondaryCheckBox.setOnCheckedChangeListener(null);
        if (dorvoNorState.isEnabled) {
            secondaryCheckBox.setEnabled(true);
            secondaryCheckBox.setChecked(true);
        }

        // Account numbers are mapped back to spinner items; a number not in the list gives null
        // and clears the selection.
        Account primary = findAccount(primaryAccountSpinner, dorvoNorState.displayName);
        primaryAccountSpinner.setValue(primary);

        Account fromAcct = findAccount(fromAccountSpinner, dorvoNorState.localeTag);
        fromAccountSpinner.setValue(fromAcct);

        bindPrimaryCheckBox();
        bindSecondaryCheckBox();
    }

    /**
     * Scans the spinner's items in order and returns the first whose account number matches,
     * skipping null items; a null number or no match gives null.
     */
    public final Account findAccount(SpinnerComponent<Account> spinner, String accountNumber) {
        if (accountNumber == null) {
            return null;
        }
        for (Account account : spinner.getItems()) {
            if (account != null && account.getAccountNumber().equals(accountNumber)) {
                return account;
            }
        }
        return null;
    }

    /**
     * Enables the checkbox when the field already holds text, then attaches a listener that logs
     * the change and either rejects checking with an empty number or sends an update for the
     * primary slot only.
     */
    public void bindPrimaryCheckBox() {
        primaryCheckBox.setOnCheckedChangeListener(null);
        if (primaryNumberField.getValue().length() != 0) {
            primaryCheckBox.setEnabled(true);
        }
        primaryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Analytics.getReporter().logLevel(1889);
                if (isChecked && primaryNumberField.getValue().length() == 0) {
                    // Unchecking here fires this listener again with isChecked false, which takes
                    // the else branch: the field is cleared and an update with an empty number and
                    // false is sent.
                    primaryCheckBox.setChecked(false);
                    showErrorDialog(400);

                } else {
                    // Turning the option off clears the number, so the update carries an empty
                    // number together with false.
                    if (!primaryCheckBox.isChecked()) {
                        primaryNumberField.setText("");
                    }
                    // Only the first two slots are filled; the account and secondary slots are
                    // null or false.
                    UpdateDorvoNorSettingsRequest request = new UpdateDorvoNorSettingsRequest(primaryNumberField.getValue(), primaryCheckBox.isChecked(), null, null, false, null, false);
                    getCallManager().loadRequest(false, request, false);
                }
            }
        });

    }

    /**
     * Same flow as bindPrimaryCheckBox, applied to the secondary number and checkbox.
     */
    public void bindSecondaryCheckBox() {
        secondaryCheckBox.setOnCheckedChangeListener(null);
        if (secondaryNumberField.getValue().length() != 0) {
            secondaryCheckBox.setEnabled(true);
        }
        secondaryCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Analytics.getReporter().logLevel(1890);
                if (isChecked && secondaryNumberField.getValue().length() == 0) {
                    secondaryCheckBox.setChecked(false);
                    showErrorDialog(400);

                } else {
                    if (!secondaryCheckBox.isChecked()) {
                        secondaryNumberField.setText("");
                    }

                    // Only the fourth and fifth slots are filled, with the secondary number and
                    // its flag.
                    UpdateDorvoNorSettingsRequest request = new UpdateDorvoNorSettingsRequest(null, false, null, secondaryNumberField.getValue(), secondaryCheckBox.isChecked(), null, false);
                    getCallManager().loadRequest(false, request, false);
                }
            }
        });
    }

    // 302: duplicate account, 400: missing phone number, 503: unsaved changes, 504: required fields
    public void showErrorDialog(int errorCode) {
        // Recorded before the dialog is built, so onPause and onSaveInstanceState can restore the
        // same one.
        dialogId = errorCode;
        AlertDialog.Builder builder;
        CharSequence message;
        switch (errorCode) {
            case 302:
                builder = new AlertDialog.Builder(getActivity());
                message = ResourceProvider.instance.getText(R.string.alias_global_usermsgerrortitlegeneral_txt);
                builder.setTitle(message);
                message = ResourceProvider.instance.getText(R.string.alias_dorvonor_error_dialog_accounts_txt);
                builder.setMessage(message);
                message = ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt);
                builder.setNegativeButton(message, null);
                errorDialog = builder.create();
                break;

            case 400:
                builder = new AlertDialog.Builder(getActivity());
                message = ResourceProvider.instance.getText(R.string.alias_global_usermsgerrortitlegeneral_txt);
                builder.setTitle(message);
                message = ResourceProvider.instance.getText(R.string.alias_dorvonor_error_dialog_number_txt);
                builder.setMessage(message);
                message = ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt);
                builder.setNegativeButton(message, null);
                errorDialog = builder.create();
                break;

            case 504:
                builder = new AlertDialog.Builder(getActivity());
                message = ResourceProvider.instance.getText(R.string.alias_global_usermsgerrortitlegeneral_txt);
                builder.setTitle(message);
                message = ResourceProvider.instance.getText(R.string.alias_dorvonor_error_dialog_required_fields_txt);
                builder.setMessage(message);
                message = ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt);
                builder.setNegativeButton(message, null);
                errorDialog = builder.create();
                break;

            case 503:
                builder = new AlertDialog.Builder(getActivity());
                message = ResourceProvider.instance.getText(R.string.alias_dorvonor_error_dialog_unsaved_title_txt);
                builder.setTitle(message);
                message = ResourceProvider.instance.getText(R.string.alias_dorvonor_error_dialog_unsaved_mesage_txt);
                builder.setMessage(message);
                message = ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt);
                // Saving from this prompt uses the same validity gate as the save button.
                builder.setPositiveButton(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (componentFactory.getInvalidRows().isEmpty()) {
                            submitChanges();
                        }
                    }
                });

                message = ResourceProvider.instance.getText(R.string.alias_dorvonor_error_dialog_discard_button_txt);
                builder.setNegativeButton(message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Discarding closes this fragment's dialog without sending anything.
                        getDialog().dismiss();
                    }
                });
                errorDialog = builder.create();
                break;
        }
        errorDialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFullscreenLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only dialogId and the showing flag are read here; the settings and baselines are
        // restored in onCreateView.
        if (savedInstanceState != null) {
            dialogId = savedInstanceState.getInt("com.dortevik.extra.DIALOG_ID");
            errorDialogShowing = savedInstanceState.getBoolean("com.dortevik.extra.DIALOG_IS_SHOWING");
        }
        if (errorDialogShowing) {
            showErrorDialog(dialogId);
        }
    }

    @Override
    public void onPause() {

        // An open error dialog is dismissed on pause and that fact is recorded, so onResume or a
        // recreated fragment can rebuild it.
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialogShowing = true;
            errorDialog.dismiss();
        } else {
            errorDialogShowing = false;
        }

        super.onPause();
    }
}
