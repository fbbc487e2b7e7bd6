/*
 * Saves the push vibration switch state to shared preferences under one key and updates the
 * activity's vibration accessibility text to match the new state.
 */
package app.alerts.ui2;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.dortevik.app.alerts.activity.ConfigurePushActivity;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

public class PushVibrationToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ConfigurePushActivity activity;
    public final SharedPreferences preferences;

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            // apply writes in the background, so the call returns before the value reaches disk;
            // both branches write the same key, only the value differs.
            preferences.edit().putBoolean("com.dortevik.extra.IS_PUSH_VIBRATION_ENABLED", true).apply();
            // The text is only stored on the activity; this listener does not announce it.
            this.activity.vibrationAccessibilityText = ResourceProvider.instance.getText(R.string.alias_alerts_push_vibrate_turned_on_accessibility_txt);
        } else {
            preferences.edit().putBoolean("com.dortevik.extra.IS_PUSH_VIBRATION_ENABLED", false).apply();
            this.activity.vibrationAccessibilityText = ResourceProvider.instance.getText(R.string.alias_alerts_push_vibrate_turned_off_accessibility_txt);
        }
    }

    public PushVibrationToggleListener(ConfigurePushActivity activity, SharedPreferences preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }
};
