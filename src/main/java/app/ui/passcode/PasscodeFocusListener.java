package app.ui.passcode;

import android.view.View;

import com.mhk.android.passcodeview.PasscodeView;

/**
 * OnFocusChangeListener for the PasscodeView's underlying EditText.
 */
public class PasscodeFocusListener implements View.OnFocusChangeListener {

    public final PasscodeView passcodeView;

    public PasscodeFocusListener(PasscodeView passcodeView) {
        this.passcodeView = passcodeView;
    }

    /**
     * The event is forwarded with passcodeView as the source, not the inner view v.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // number of digits entered so far
        int digitsEntered = passcodeView.editText.getText().length();

        // refresh the digits for the focus state and move the cursor to the end
        passcodeView.updateDigits(digitsEntered, hasFocus);
        // Placing the cursor after the existing digits makes new input append rather than insert.
        passcodeView.editText.setSelection(digitsEntered);

        // forward to the view's own focus change listener
        if (passcodeView.onFocusChangeListener != null) {
            passcodeView.onFocusChangeListener.onFocusChange(passcodeView, hasFocus);
        }
    }
}
