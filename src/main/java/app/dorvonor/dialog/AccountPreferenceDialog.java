/*
 * Lets the user edit an account's nickname and its hidden flag, each shown only when its feature
 * resource flag is on. onCreate takes the account from the fragment arguments before onCreateView
 * reads it for the title and initial values; after recreation the field values come from the saved
 * instance state instead. On save the nickname is validated, then only the settings that differ
 * from the account are sent, either to a hosting AccountDetails activity or to the
 * PersonalizeFragment found by tag, with the activity taking precedence.
 */
package app.dorvonor.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.app.accountdetails.activity.AccountDetails;
import com.dortevik.pioneer.R;

import app.account.model.Transaction;
import app.alias.ResourceProvider;
import app.personalize.PersonalizeFragment;
import app.ui.base.CallManagerDialogFragment;
import app.util.StringUtils;

public class AccountPreferenceDialog extends CallManagerDialogFragment {

    public static final String TAG = AccountPreferenceDialog.class.getCanonicalName();

    public Transaction account;
    public TextInputLayout nicknameLayout;
    public CheckBox hideCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.account_preference_dialog, container, false);

        final Dialog dialog = getDialog();
        // The title is the localized prefix, the separator added by appendText, then the account's
        // nickname field.
        final StringBuilder title = new StringBuilder();
        StringUtils.appendText(ResourceProvider.instance, R.string.alias_personalize_titleaccountsettings_txt, title, " ");
        title.append(account.nickname);
        dialog.setTitle(title.toString());

        final ViewGroup nicknameGroup = view.findViewById(R.id.account_nickname);

        nicknameLayout = nicknameGroup.findViewById(R.id.layout_wrapper);
        final EditText editText = nicknameLayout.getEditText();

        // Clears the validation error as soon as the text changes, so the empty-nickname error
        // from the save button disappears once the user types.
        nicknameLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                nicknameLayout.setError(null);
            }
        });

        nicknameLayout.setHintTextAppearance(R.style.CalroNexTextStyle);
        editText.setTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));
        editText.setHintTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_value_text_color_txt));
        nicknameLayout.setHint(ResourceProvider.instance.getText(R.string.alias_personalize_titlenickname_txt));

        if (ResourceProvider.instance.getBoolean(R.string.alias_is_accountnickname_enabled)) {
            // The field starts from displayName, the same value the save button compares against
            // to detect a change; after recreation the saved text is used instead.
            final String defNickname = savedInstanceState == null ? account.displayName : savedInstanceState.getString("com.dortevik.extra.NICKNAME");
            editText.setText(defNickname);
            nicknameLayout.setCounterEnabled(true);
            // The counter limit of 30 matches the length check on save, where longer text blocks
            // saving.
            nicknameLayout.setCounterMaxLength(30);
            // Puts the cursor at the end of the prefilled text.
            nicknameLayout.getEditText().setSelection(nicknameLayout.getEditText().getText().length());
        } else {
            nicknameGroup.setVisibility(View.GONE);
        }

        hideCheckBox = view.findViewById(R.id.hide_account);
        if (ResourceProvider.instance.getBoolean(R.string.alias_is_hideaccount_enabled)) {
            hideCheckBox.setText(ResourceProvider.instance.getText(R.string.alias_personalize_titlehideaccount_txt));
            // cancellable is the account value this dialog treats as the hidden state; the save
            // button compares the checkbox against it.
            final boolean hidden = savedInstanceState == null ? account.cancellable : savedInstanceState.getBoolean("com.dortevik.extra.HIDE_ACCOUNT");
            hideCheckBox.setChecked(hidden);
        } else {
            hideCheckBox.setVisibility(View.GONE);
        }

        final Button cancel = view.findViewById(R.id.cancel);
        cancel.setText(ResourceProvider.instance.getText(R.string.alias_marketing_messages_button_close_txt));
        cancel.setOnClickListener(v -> {
            hideKeyboard();
            dismiss();
        });

        final Button confirm = view.findViewById(R.id.save);
        confirm.setText(ResourceProvider.instance.getText(R.string.alias_cards_user_msg_button_save_txt));
        confirm.setOnClickListener(v -> {
            hideKeyboard();

            boolean validNickname = true;

            // validate nickname
            if (ResourceProvider.instance.getBoolean(R.string.alias_is_accountnickname_enabled)) {
                // Validation applies only when the nickname feature is on; otherwise the nickname
                // counts as valid. Empty text shows an error message, while text over 30
                // characters blocks saving without one, relying on the counter.
                if (nicknameLayout.getEditText().getText().toString().isEmpty()) {
                    nicknameLayout.setError(
                            ResourceProvider.instance.getText(R.string.alias_account_details_nickname_cannot_be_empty_error_txt));
                    validNickname = false;
                } else if (nicknameLayout.getEditText().getText().toString().length() > 30) {
                    validNickname = false;
                }
            }

            // The dialog stays open when validation fails or when neither host is present.
            if (validNickname && (getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG) != null
                    || getActivity() instanceof AccountDetails)) {

                // personalizeFragment may be null when the activity is AccountDetails, but it is
                // only used when accountDetails is null, and in that case the condition above
                // guaranteed the fragment was found.
                final PersonalizeFragment personalizeFragment = (PersonalizeFragment) getFragmentManager().findFragmentByTag(PersonalizeFragment.TAG);
                final AccountDetails accountDetails = getActivity() instanceof AccountDetails ? ((AccountDetails) getActivity()) : null;

                // A change counts only when its feature is enabled and the value differs from the
                // account. Example: displayName "Savings" left unchanged with the checkbox toggled
                // sets only updateHidden, so only the hidden-state call is made.
                final boolean updateNickname = ResourceProvider.instance.getBoolean(R.string.alias_is_accountnickname_enabled, false) &&
                        !account.displayName.equals(nicknameLayout.getEditText().getText().toString());

                final boolean updateHidden = ResourceProvider.instance.getBoolean(R.string.alias_is_hideaccount_enabled, false)
                        && account.cancellable != hideCheckBox.isChecked();

                // Both changes go in one combined call. When nothing changed, no call is made but
                // the dialog is still dismissed.
                if (updateNickname && updateHidden) {
                    if (accountDetails != null) {
                        accountDetails.updateAccountSetting(account, nicknameLayout.getEditText().getText().toString(), hideCheckBox.isChecked());
                    } else {
                        personalizeFragment.updateAccountSetting(account, nicknameLayout.getEditText().getText().toString(), hideCheckBox.isChecked());
                    }
                } else if (updateNickname) {

                    if (accountDetails != null) {
                        accountDetails.updateNickname(account, nicknameLayout.getEditText().getText().toString());
                    } else {
                        personalizeFragment.updateAccountNickname(account, nicknameLayout.getEditText().getText().toString());
                    }
                } else if (updateHidden) {
                    if (accountDetails != null) {
                        accountDetails.updateHiddenState(account, hideCheckBox.isChecked());
                    } else {
                        personalizeFragment.setAccountHidden(account, hideCheckBox.isChecked());
                    }
                }

                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFullscreenLayout();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold the account under this key before the dialog is created, since
        // onCreateView reads its fields without a null check.
        account = (Transaction) getArguments().getSerializable("com.dortevik.extra.ACCOUNT");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both views are assigned in onCreateView and are read here even when hidden by their
        // feature flags.
        outState.putString("com.dortevik.extra.NICKNAME", nicknameLayout.getEditText().getText().toString());
        outState.putBoolean("com.dortevik.extra.HIDE_ACCOUNT", hideCheckBox.isChecked());
    }
}
