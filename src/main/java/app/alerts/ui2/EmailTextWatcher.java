/*
 * Marks the SMS screen's secondary value as edited as soon as its text changes; only onTextChanged
 * acts.
 */
package app.alerts.ui2;

import android.text.Editable;
import android.text.TextWatcher;

import com.dortevik.app.alerts.activity.ConfigureSmsActivity;

public class EmailTextWatcher implements TextWatcher {
    public final ConfigureSmsActivity activity;
    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // This watcher never resets the flag, so any keystroke, even one later undone, leaves it
        // true.
        activity.secondaryDirty = true;
    }

    public EmailTextWatcher(ConfigureSmsActivity activity)
    {
        this.activity = activity;
    }
}
