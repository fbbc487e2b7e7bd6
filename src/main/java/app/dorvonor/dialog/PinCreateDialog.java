/*
 * Asks the user to enter a PIN twice in two passcode fields and hands it to the
 * PersonalizeFragment only when both entries match. Finishing the first field moves the keyboard
 * to the confirm field, and finishing the confirm field compares the two. On a match the keyboard
 * is hidden, updateAccountSummary receives the PIN and the dialog closes. On a mismatch both
 * fields are cleared, input returns to the first field and the fragment is asked to show dialog
 * 604. onStart sets the localized texts and clears both fields each time the dialog is shown.
 */
package app.dorvonor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dortevik.pioneer.R;
import com.mhk.android.passcodeview.PasscodeView;

import app.alias.ResourceProvider;
import app.personalize.PersonalizeFragment;

public class PinCreateDialog extends Dialog {
    
    public final PersonalizeFragment callback;

    public TextView pinDigitsLabel;
    public TextView confirmLabel;
    public PasscodeView passcodeView;
    public PasscodeView confirmPasscodeView;
    
    public PinCreateDialog(final PersonalizeFragment callback, final Context context) {
        super(context);
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pin_create);

        pinDigitsLabel = findViewById(R.id.label_pin_digits);
        
        passcodeView = findViewById(R.id.passcode_view);
        passcodeView.setPasscodeEntryListener(new PasscodeView.PasscodeEntryListener() {
            @Override
            public void onPasscodeEntered(String s) {
                // confirmPasscodeView is assigned later in onCreate, but this listener fires only
                // after entry, by which point it is set.
                confirmPasscodeView.requestToShowKeyboard();
            }
        });

        confirmLabel = findViewById(R.id.label_confirm_pin_digits);
        
        confirmPasscodeView = findViewById(R.id.confirm_passcode_view);
        confirmPasscodeView.setPasscodeEntryListener(new PasscodeView.PasscodeEntryListener() {
            @Override
            public void onPasscodeEntered(String confirmPinText) {

                // Requires an exact string match between the first entry and the confirmation.
                if (passcodeView.getText().toString().equals(confirmPinText)) {
                    confirmPasscodeView.clearFocus();
                    // force hide the keyboard
                    final View focusView = getCurrentFocus();
                    if (focusView != null) {
                        InputMethodManager inputManager = (InputMethodManager)
                                getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (inputManager != null) {
                            inputManager.hideSoftInputFromWindow(focusView.getWindowToken(),
                                    0);
                        }
                    }
                    // The keyboard is hidden before handing over the PIN, since the window's soft
                    // input mode keeps it visible otherwise.
                    callback.updateAccountSummary(confirmPinText);
                    dismiss();
                } else {
                    passcodeView.clearText();
                    confirmPasscodeView.clearText();
                    passcodeView.requestToShowKeyboard();

                    // The fields are cleared before the fragment's dialog is requested, so the
                    // user starts both entries again.
                    callback.showDialog(604);
                    
                }
            }
        });

        // Keeps the keyboard open while the dialog is shown, since all input is typed into the
        // passcode fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitle(ResourceProvider.instance.getText(R.string.alias_personalize_dialogtitlecreatepin_txt));

        pinDigitsLabel.setText(ResourceProvider.instance.getText(R.string.alias_personalize_dialoglabelenterpin_txt));

        confirmLabel.setText(ResourceProvider.instance.getText(R.string.alias_personalize_dialoglabelconfirmpin_txt));

        // Clearing here means a dialog that is shown again starts with empty fields and the
        // keyboard on the first field.
        passcodeView.clearText();
        confirmPasscodeView.clearText();
        passcodeView.requestToShowKeyboard();
    }
}
