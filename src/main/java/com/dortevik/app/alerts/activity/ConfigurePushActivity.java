package com.dortevik.app.alerts.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;

import app.alerts.ui.AlertsPushPreferencesFragment;
import app.alerts.ui2.AlertConfigBaseActivity;
import app.alerts.ui2.PushSoundToggleListener;
import app.alerts.ui2.PushToggleListener;
import app.alerts.ui2.PushVibrationToggleListener;
import app.ui.base.BaseActivity;
import app.alias.ResourceProvider;
import app.res.Analytics;

/**
 * The Activity that allows the user to configure Push as a delivery option for alerts.
 */
public class ConfigurePushActivity extends AlertConfigBaseActivity {

    /**
     * The accessibility text for the primary switch,
     * either "turned on" or "turned off"
     */
    public String primaryAccessibilityText;

    /**
     * The accessibility text for the sound switch,
     * either "turned on" or "turned off"
     */
    public String soundAccessibilityText;

    /**
     * The accessibility text for the vibration switch,
     * either "turned on" or "turned off"
     */
    public String vibrationAccessibilityText;

    /**
     * A flag that determines whether we need to set our push alerts off,
     * read from the intent extras
     */
    public boolean pushAlertOff;

    /**
     * Only reads the intent flag and sets the layout and title; the switches are filled and wired
     * in onResume so they follow the system notification setting each time the screen comes back.
     */
    @Override
    public void onContentReady(final Bundle savedInstanceState) {
        // check whether push alerts should be turned off
        this.pushAlertOff = getIntent().getBooleanExtra("com.dortevik.extra.SET_PUSH_ALERT_OFF", false);

        // Set the xml Content View
        setContentView(R.layout.alerts_configure_delivery_option_template_2);

        // log the action
        Analytics.getReporter().logLevel(2222);

        // get label
        final String alertsTitleStr =
                ResourceProvider.instance.getText(R.string.alias_alerts_pushalerts_title_txt);

        // set the title
        Analytics.setupSimpleActionBar((BaseActivity) this, alertsTitleStr);
    }

    /**
     * Runs on every resume, so the steps must bear repetition: listeners are replaced, not added,
     * and preference defaults are written only when the key is missing. On later resumes the
     * listeners from the previous pass are still attached when the setChecked calls below run, and
     * are replaced only afterwards.
     */
    @Override
    public void onResume() {
        super.onResume();

        // get the shared preferences
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Resolve references to the config message TextView, Button, and Inputs
        final TextView configMessageTextView =
                (TextView) findViewById(R.id.configure_delivery_options_config_message);

        // resolve references to the Switches and Labels
        final TextView pushMessageLabel = (TextView)
                findViewById(R.id.configure_push_delivery_option_message_label);
        final Switch pushToggleSwitch = (Switch) findViewById(R.id.pushToggleSwitch);
        pushToggleSwitch.requestFocus();

        final TextView pushSoundLabel = (TextView)
                findViewById(R.id.configure_push_delivery_sound_label);
        final Switch playSoundToggle = (Switch) findViewById(R.id.pushToggleSoundSwitch);
        playSoundToggle.requestFocus();

        final TextView pushVibrationLabel = (TextView)
                findViewById(R.id.configure_push_delivery_vibration_label);
        final Switch pushVibrationToggle = (Switch) findViewById(R.id.pushToggleVibrationSwitch);
        pushVibrationToggle.requestFocus();

        // get the notification status when first entering this view
        final boolean isBlnpEnabled = NotificationManagerCompat.from(this)
                .areNotificationsEnabled();

        // get config message
        final String alertsConfigMessageStr =
                ResourceProvider.instance.getText(R.string.alias_alerts_push_configmessage_txt);
        final String alertsPushDescriptionStr =
                ResourceProvider.instance.getText(R.string.alias_alerts_push_description_txt);
        final String alertsPushSoundDescriptionStr =
                ResourceProvider.instance.getText(R.string.alias_alerts_push_sound_description_txt);
        final String alertsPushVibrationDescriptionStr =
                ResourceProvider.instance.getText(R.string.alias_alerts_push_vibration_description_txt);

        // set Text on Config Display
        pushMessageLabel.setText(alertsPushDescriptionStr);
        pushSoundLabel.setText(alertsPushSoundDescriptionStr);
        pushVibrationLabel.setText(alertsPushVibrationDescriptionStr);

        // set alerts turned on/off initial state
        if (isBlnpEnabled && !this.pushAlertOff) {
            // The switches can show on only while system notifications are allowed and the caller
            // did not ask for push alerts off; otherwise the else branch forces all three off.
            pushToggleSwitch.setChecked(true);
            this.primaryAccessibilityText =
                    ResourceProvider.instance.getText(
                            R.string.alias_alerts_push_turned_on_accessibility_txt);

            // set sound on/off initial state
            if (prefs.contains("com.dortevik.extra.IS_PUSH_SOUND_ENABLED")) {
                // A stored preference decides the state; the default passed to getBoolean is not
                // reached since contains was checked first.
                final boolean isSoundPlayEnabled = prefs.getBoolean("com.dortevik.extra.IS_PUSH_SOUND_ENABLED",
                        false);
                playSoundToggle.setChecked(isSoundPlayEnabled);
            } else {
                // the default state for the sounds should be off
                playSoundToggle.setChecked(false);
                // With no stored key the switch shows off, and storing false makes later resumes
                // take the stored-value path above.
                this.soundAccessibilityText =
                        ResourceProvider.instance.getText(
                                R.string.alias_alerts_push_sound_turned_off_accessibility_txt);

                // add this so the user can toggle it
                prefs.edit().putBoolean("com.dortevik.extra.IS_PUSH_SOUND_ENABLED", false).apply();
            }


            // set vibration on/off initial state
            if (prefs.contains("com.dortevik.extra.IS_PUSH_VIBRATION_ENABLED")) {
                final boolean isVibrateEnabled = prefs.getBoolean("com.dortevik.extra.IS_PUSH_VIBRATION_ENABLED",
                        false);
                pushVibrationToggle.setChecked(isVibrateEnabled);
            } else {
                // the default state for vibrate should be off
                pushVibrationToggle.setChecked(false);
                // Same first-run default for vibration: shown off, then stored as false.
                this.vibrationAccessibilityText =
                        ResourceProvider.instance.getText(
                                R.string.alias_alerts_push_vibrate_turned_off_accessibility_txt);

                // add this so the user can toggle it
                prefs.edit().putBoolean("com.dortevik.extra.IS_PUSH_VIBRATION_ENABLED", false).apply();
            }
        } else {
            // Disabled or forced off: every switch shows off whatever sound and vibration
            // preferences are stored.
            pushToggleSwitch.setChecked(false);
            playSoundToggle.setChecked(false);
            pushVibrationToggle.setChecked(false);
            this.primaryAccessibilityText =
                    ResourceProvider.instance.getText(
                            R.string.alias_alerts_push_turned_off_accessibility_txt);
            this.soundAccessibilityText =
                    ResourceProvider.instance.getText(
                            R.string.alias_alerts_push_sound_turned_off_accessibility_txt);
            this.vibrationAccessibilityText =
                    ResourceProvider.instance.getText(
                            R.string.alias_alerts_push_vibrate_turned_off_accessibility_txt);
        }

        configMessageTextView.setText(alertsConfigMessageStr);

        // listen to push alerts on/off
        pushToggleSwitch.setOnCheckedChangeListener(
                new PushToggleListener(this, isBlnpEnabled, pushToggleSwitch));

        // listen to sound on/off
        playSoundToggle.setOnCheckedChangeListener(
                new PushSoundToggleListener(this, prefs));

        // listen to vibrate on/off
        pushVibrationToggle.setOnCheckedChangeListener(
                new PushVibrationToggleListener(this, prefs));

        // if the api is O or greater its removed, else continue as is since prior
        // will still have access to SDK config methods
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later the sound and vibration rows are only hidden; their listeners
            // stay attached and their preferences are still read and defaulted above.
            pushSoundLabel.setVisibility(View.GONE);
            playSoundToggle.setVisibility(View.GONE);
            pushVibrationLabel.setVisibility(View.GONE);
            pushVibrationToggle.setVisibility(View.GONE);
        } else if (getSupportFragmentManager()
                .findFragmentByTag(AlertsPushPreferencesFragment.TAG) == null) {
            final AlertsPushPreferencesFragment pushAlertsSDKFragment =
                    new AlertsPushPreferencesFragment();

            // Add a transaction that adds the push alerts SDK Config fragment to
            // R.id.fragment_container
            FragmentTransaction sdkFragmentTransaction =
                    getSupportFragmentManager()
                            .beginTransaction();

            sdkFragmentTransaction.add(R.id.fragment_container,
                    pushAlertsSDKFragment,
                    AlertsPushPreferencesFragment.TAG);
            // commit schedules the transaction; the fragment is attached on a later pass of the
            // main thread, not by the time onResume returns.
            sdkFragmentTransaction.commit();
        }

        // set content desc based on the current state
        pushToggleSwitch.setContentDescription(this.primaryAccessibilityText);
        // Sound and vibration texts are assigned only on the default and forced-off paths; when a
        // stored preference was read they keep whatever the fields already held.
        playSoundToggle.setContentDescription(this.soundAccessibilityText);
        pushVibrationToggle.setContentDescription(this.vibrationAccessibilityText);
    }


    /**
     * The superclass sees every result first; only request code 4, the update push preferences
     * call, is handled here.
     */
    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle resultData) {
        super.onResult(requestCode, resultCode, resultData);

        final Intent resultIntent;

        switch (requestCode) {
            // handle the result from the update push preferences call
            case 4:
                switch (resultCode) {
                    case 200:
                        // The off flag is persisted only once the server accepts the change, so a
                        // failed call leaves the stored value as it was.
                        final SharedPreferences prefs
                                = PreferenceManager
                                .getDefaultSharedPreferences(this);
                        // connection to alerts was successful
                        // persist the state
                        prefs.edit()
                                .putBoolean(
                                        "com.dortevik.extra.SET_PUSH_ALERT_OFF",
                                        this.pushAlertOff)
                                .apply();

                        showMessageSnackbar(
                                resultData.getString(Intent.EXTRA_TEXT));

                        // Let the sami know if needed
                        resultIntent = new Intent();
                        resultIntent.putExtra("com.dortevik.extra.LOAD_FROM_SAMI", true);
                        // The flag also travels back under the same key the intent used to pass it
                        // in.
                        resultIntent.putExtra("com.dortevik.extra.SET_PUSH_ALERT_OFF", this.pushAlertOff);
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();
                        break;
                    // Failure: show the error and stay on this screen; nothing is persisted.
                    case 201:
                        showErrorMessage(
                                resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
        }
    }
}
