package core.mobile.widget.text;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Clears the error of a text input layout as soon as its text changes.
 */
public class ClearErrorTextWatcher implements TextWatcher {

    public final TextInputLayout layout;

    public ClearErrorTextWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (layout != null) {
            layout.setError(null);
            layout.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
