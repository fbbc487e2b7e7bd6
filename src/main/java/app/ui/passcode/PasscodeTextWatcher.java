package app.ui.passcode;

import android.text.Editable;
import android.text.TextWatcher;

import com.mhk.android.passcodeview.PasscodeView;

/**
 * TextWatcher for the input of a PasscodeView that refreshes the digits and notifies the listener once all digits are entered.
 */
public class PasscodeTextWatcher implements TextWatcher {

    public final PasscodeView passcodeView;

    public PasscodeTextWatcher(PasscodeView passcodeView) {
        this.passcodeView = passcodeView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        /* NO-OP - part of the TextWatcher implementation */
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /* NO-OP - part of the TextWatcher implementation */
    }

    @Override
    public void afterTextChanged(Editable s) {

        int digitsEntered = s.length();
        // Redraws on every edit, using the current focus of the input.
        passcodeView.updateDigits(digitsEntered, passcodeView.editText.hasFocus());
        // Fires only when the length equals passcodeView.digitLength exactly, and fires again each time the
        // text returns to that length.
        if (digitsEntered == passcodeView.digitLength) {
            // The result callback is optional. With none set, completing the input only redraws.
            if (passcodeView.passcodeEntryListener != null) {
                passcodeView.passcodeEntryListener.onPasscodeEntered(s.toString());
            }
        }

    }

}
