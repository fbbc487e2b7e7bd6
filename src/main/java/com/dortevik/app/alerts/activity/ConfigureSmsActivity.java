/*
 * Lets the user register up to two phone numbers for SMS alerts and turn each one on or off.
 * Turning a number's switch on sends a confirm request. Turning it off first asks through a dialog
 * and then sends a delete request. onResult then updates the activated flags, overlays and
 * switches from each 200 or 201 outcome. The activated flags, the entered numbers and
 * loadedFromSami survive recreation through onSaveInstanceState and are read back in
 * onContentReady. Back navigation finishes with a reload flag, or first asks the user to verify an
 * edited number whose switch is still off.
 */
package com.dortevik.app.alerts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;

import app.alerts.ui2.AlertConfigBaseActivity;
import app.alerts.ui2.SmsTextWatcher;
import app.alerts.ui2.EmailTextWatcher;
import app.ui.base.BaseActivity;
import app.api.request.ConfirmAlertPhoneNumberRequest;
import app.api.request.DeleteAlertPhone;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.dialog.ResultDialog;
import app.dialog.DialogConfig;
import core.mobile.widget.text.ClearErrorTextWatcher;

import rx.functions.Action1;

/**
 * The Activity that allows the user to configure Sms as a delivery option for alerts.
 */
public class ConfigureSmsActivity extends AlertConfigBaseActivity {

    /**
     * Used both as the intent extra a caller passes and as the saved-state key, so the first
     * switch state and the restored one are read under the same name; the value is the canonical
     * class name with primary_activated appended directly, with no separator.
     */
    public static final String primaryActivatedKey = ConfigureSmsActivity.class
            .getCanonicalName() + "primary_activated";
    public static final String secondaryActivatedKey = ConfigureSmsActivity.class
            .getCanonicalName() + "secondary_activated";

    /**
     * Whether each number is currently active; the switch listeners compare against these to
     * decide whether a change needs a request or a dialog, and onResult updates them before
     * touching a switch so the listener sees the new state.
     */
    public boolean primaryActivated;
    public boolean secondaryActivated;

    public EditText primaryInput;
    public EditText secondaryInput;
    public CompoundButton primaryToggle;
    public CompoundButton secondaryToggle;

    /**
     * Visible only while the matching number is activated; a click on it opens the edit-number
     * dialog with that number's index as payload.
     */
    public View primaryOverlay;
    public View secondaryOverlay;

    /**
     * Edit-number dialog shared by both overlays; its payload, 1 or 2, tells the button handler
     * which number to delete.
     */
    public ResultDialog primaryDialog;
    /**
     * Set when a request succeeds and passed to finishWithResult on back navigation, so the caller
     * gets the reload extra.
     */
    public boolean loadedFromSami = false;
    public ResultDialog disableNumberDialog;
    /**
     * Read only by onBackPressed, and both start false; a dirty flag with a non-empty number and
     * its switch off triggers the verify dialog.
     */
    public boolean primaryDirty = false;
    public boolean secondaryDirty = false;
    /**
     * Asks before leaving with an entered number that is not switched on; Continue finishes with
     * the reload flag.
     */
    public ResultDialog verifyNumberDialog;

    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle resultData) {
        // Codes 3 and 8 act on the primary number and 7 and 9 on the secondary one, each treating
        // 200 as success and 201 as failure; any other code leaves the screen unchanged.
        super.onResult(requestCode, resultCode, resultData);
        final Intent resultIntent;
        switch (requestCode) {
            case 3:
                switch (resultCode) {
                    // Primary number switched on: mark it active, show its overlay and set an OK
                    // result with the reload extra, but keep the screen open.
                    case 200:
                        this.loadedFromSami = true;
                        this.primaryActivated = true;
                        this.primaryOverlay.setVisibility(View.VISIBLE);
                        showMessageSnackbar(resultData.getString(Intent.EXTRA_TEXT));
                        // Let the sami know if needed
                        resultIntent = new Intent();
                        resultIntent.putExtra("com.dortevik.extra.LOAD_FROM_SAMI", true);
                        setResult(Activity.RESULT_OK, resultIntent);
                        break;
                    // Failure turns the primary switch, the same view as primaryToggle by id, back
                    // off.
                    case 201:
                        ((CompoundButton) findViewById(R.id.field_one_toggle)).setChecked(false);
                        showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            case 8:
                switch (resultCode) {
                    // Primary number removed. The flag is cleared before the switch is unchecked,
                    // so the switch listener sees primaryActivated false and does not open the
                    // disable dialog again. The input is then emptied and focused for a new
                    // number.
                    case 200:
                        this.loadedFromSami = true;
                        this.primaryActivated = false;
                        this.primaryToggle.setChecked(false);
                        this.primaryOverlay.setVisibility(View.GONE);
                        this.primaryInput.setText("");
                        this.primaryInput.requestFocus();
                        showMessageSnackbar(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                    // Removal failed: the flag is set back to true before the switch is
                    // re-checked, so the listener sends no confirm request.
                    case 201:
                        showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                        this.primaryActivated = true;
                        this.primaryToggle.setChecked(true);
                        this.primaryOverlay.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case 7:
                switch (resultCode) {
                    // Same as the primary success case but without setting an activity result
                    // here; the reload extra still reaches the caller through loadedFromSami when
                    // the user navigates back.
                    case 200:
                        this.loadedFromSami = true;
                        this.secondaryActivated = true;
                        this.secondaryOverlay.setVisibility(View.VISIBLE);
                        showMessageSnackbar(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                    // Failure turns the secondary switch back off.
                    case 201:
                        ((CompoundButton) findViewById(R.id.field_two_toggle)).setChecked(false);
                        showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
            case 9:
                switch (resultCode) {
                    // Mirrors the primary removal, with the same flag-before-switch order.
                    case 200:
                        this.loadedFromSami = true;
                        this.secondaryActivated = false;
                        this.secondaryToggle.setChecked(false);
                        this.secondaryOverlay.setVisibility(View.GONE);
                        this.secondaryInput.setText("");
                        this.secondaryInput.requestFocus();
                        showMessageSnackbar(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                    case 201:
                        showErrorMessage(resultData.getString(Intent.EXTRA_TEXT));
                        this.secondaryActivated = true;
                        this.secondaryToggle.setChecked(true);
                        this.secondaryOverlay.setVisibility(View.VISIBLE);
                        break;
                }
                break;
        }
    }

    @Override
    public void onContentReady(final Bundle savedInstanceState) {

        // Set the xml Content View
        setContentView(R.layout.alerts_configure_delivery_option_template_3);

        // log the action
        Analytics.getReporter().logLevel(2221);

        // get label
        final String alertsTitleStr =
                ResourceProvider.instance.getText(R.string.alias_alerts_smsalerts_title_txt);

        // init primary dialog
        final DialogConfig editNumberConfig = new DialogConfig();
        editNumberConfig.cancelable = false;
        editNumberConfig.setTitle(R.string.alias_alerts_edit_number_dialog_title_txt);
        editNumberConfig.setMessage(R.string.alias_alerts_edit_number_dialog_message_txt);
        editNumberConfig.setPositiveText(R.string.alias_global_usermsgbuttoncontinue_txt);
        editNumberConfig.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        // Each dialog is created once here with a fixed tag; the overlays and switches later show
        // these same instances, and their button actions are subscribed further down.
        this.primaryDialog = ResultDialog.create(
                this.getSupportFragmentManager(),
                "confirm_edit_number",
                editNumberConfig);

        // init disable number dialog
        final DialogConfig disableNumberConfig = new DialogConfig();
        disableNumberConfig.cancelable = false;
        disableNumberConfig.setTitle(R.string.alias_alerts_disable_number_dialog_title_txt);
        disableNumberConfig.setMessage(R.string.alias_alerts_disable_number_dialog_message_txt);
        disableNumberConfig.setPositiveText(R.string.alias_global_usermsgbuttoncontinue_txt);
        disableNumberConfig.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        this.disableNumberDialog = ResultDialog.create(
                this.getSupportFragmentManager(),
                "conirm_disable_number",
                disableNumberConfig
        );

        final DialogConfig verifyNumberConfig = new DialogConfig();
        verifyNumberConfig.cancelable = false;
        verifyNumberConfig.setTitle(R.string.alias_alerts_verify_dialog_title_txt);
        verifyNumberConfig.setMessage(R.string.alias_alerts_verify_dialog_message_txt);
        verifyNumberConfig.setPositiveText(R.string.alias_global_usermsgbuttoncontinue_txt);
        verifyNumberConfig.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        this.verifyNumberDialog = ResultDialog.create(
                this.getSupportFragmentManager(), "promptVerifyNumber",
                verifyNumberConfig
        );

        // get data
        final String primaryNumber;
        final String secondaryNumber;

        // If the bundle isn't null
        if (savedInstanceState != null) {
            // get primary and secondary toggle states
            this.primaryActivated =
                    savedInstanceState.getBoolean(ConfigureSmsActivity.primaryActivatedKey);

            this.secondaryActivated = savedInstanceState
                    .getBoolean(ConfigureSmsActivity.secondaryActivatedKey);


            // The saved text is the input's displayed text, already formatted by the phone
            // watcher, and it takes precedence over the delivery values from the base class.
            primaryNumber = savedInstanceState.getString("primary_number");
            secondaryNumber = savedInstanceState.getString("secondary_number");
            // Only restored from saved state; on a fresh start loadedFromSami keeps its false
            // default.
            this.loadedFromSami = savedInstanceState.getBoolean("com.dortevik.extra.LOAD_FROM_SAMI");
        } else {
            // get data for view
            primaryNumber = getPrimaryDeliveryValue();
            secondaryNumber = getSecondaryDeliveryValue();

            // get the initial state of the toggle buttons
            this.primaryActivated =
                    getIntent().getBooleanExtra(ConfigureSmsActivity.primaryActivatedKey, false);
            // Both default to false when the caller passes no extra, which leaves the overlays
            // hidden and the switches off.
            this.secondaryActivated =
                    getIntent().getBooleanExtra(ConfigureSmsActivity.secondaryActivatedKey, false);
        }

        // Resolve references to the config message TextView, Button, and Inputs
        final TextView configMessageTextView =
                (TextView) findViewById(R.id.configure_delivery_options_config_message);

        // primary layout which holds primary edit text
        final TextInputLayout primaryLabel =
                (TextInputLayout) findViewById(R.id.configure_delivery_options_input_label);

        // secondary layout which holds secondary edit text
        final TextInputLayout secondaryLabel =
                (TextInputLayout) findViewById(R.id.configure_delivery_options_input_label_optional);

        // primary edit text
        this.primaryInput = primaryLabel.getEditText();
        if (this.primaryInput != null) {
            this.primaryInput.setText(primaryNumber);
        }

        // secondary edit text
        this.secondaryInput = secondaryLabel.getEditText();
        if (this.secondaryInput != null) {
            this.secondaryInput.setText(secondaryNumber);
        }


        // Clear out the error TextView as the user enters their scourge into the EditText's
        // TextInputLayout parent's error TextView
        Analytics.setError(this.primaryInput, null);
        // Add a formatter and listener to the primary number TextInputEditText
        this.primaryInput.addTextChangedListener(new ClearErrorTextWatcher(primaryLabel));
        // Formats the digits as a phone number while typing; the confirm and delete requests and
        // the saved state all read this formatted text.
        this.primaryInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());


        // Clear out the error TextView as the user enters their scourge into the EditText's
        // TextInputLayout parent's error TextView
        Analytics.setError(this.secondaryInput, null);
        // Add a formatter and listener to the secondary number TextInputEditText
        this.secondaryInput.addTextChangedListener(new ClearErrorTextWatcher(secondaryLabel));
        this.secondaryInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // set content
        final String alertsConfigMessageStr =
                ResourceProvider.instance.getText(R.string.alias_alerts_sms_configmessage_txt);
        final String alertsPrimarySmsStr =
                ResourceProvider.instance.getText(R.string.alias_alerts_primary_sms_description_txt);
        final String alertsSecondarySmsStr =
                ResourceProvider.instance.getText(R.string.alias_alerts_secondary_sms_description_txt);

        //Add a listener to the primary input to dirty form if modified
        this.primaryInput.setInputType(
                InputType.TYPE_CLASS_PHONE |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.primaryInput.setCursorVisible(false);
        this.primaryInput.addTextChangedListener(new SmsTextWatcher(this));

        //Add a listener to the secondary input to dirty form if modified
        this.secondaryInput.setInputType(
                InputType.TYPE_CLASS_PHONE |
                        InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        this.secondaryInput.setCursorVisible(false);
        this.secondaryInput.addTextChangedListener(new EmailTextWatcher(this));


        // set Text on Config Display
        configMessageTextView.setText(alertsConfigMessageStr);

        // set hint text color
        styleHint(ResourceProvider.instance, (TextInputEditText) this.primaryInput,
                alertsPrimarySmsStr,
                R.string.alias_alerts_input_text_color_txt);
        styleHint(ResourceProvider.instance, (TextInputEditText) this.secondaryInput,
                alertsSecondarySmsStr,
                R.string.alias_alerts_input_text_color_txt);

        this.primaryOverlay = findViewById(R.id.input_overlay_1);
        this.primaryOverlay.setContentDescription(
                ResourceProvider.instance.getText(
                        R.string.alias_alerts_sms_primary_overlay_accessibility_txt));
        // Tapping an active number's overlay asks before editing it; on Continue the edit dialog's
        // handler deletes that number so a new one can be entered.
        this.primaryOverlay.setOnClickListener(view -> {
            this.primaryDialog.setPayload(1);
            this.primaryDialog.showIfNotAdded(this.getSupportFragmentManager());
        });
        this.secondaryOverlay = findViewById(R.id.input_overlay_2);
        this.secondaryOverlay.setContentDescription(
                ResourceProvider.instance.getText(
                        R.string.alias_alerts_sms_secondary_overlay_accessibility_txt));
        this.secondaryOverlay.setOnClickListener(view -> {
            // The secondary overlay reuses the edit-number dialog with payload 2, so the same
            // handler acts on the secondary input.
            this.primaryDialog.setPayload(2);
            this.primaryDialog.showIfNotAdded(this.getSupportFragmentManager());
        });

        // Overlay visibility follows the flag read above; for example, primaryActivated true from
        // the intent shows the primary overlay at once.
        if (this.primaryActivated) {
            this.primaryOverlay.setVisibility(View.VISIBLE);
        } else {
            this.primaryOverlay.setVisibility(View.GONE);
        }

        if (this.secondaryActivated) {
            this.secondaryOverlay.setVisibility(View.VISIBLE);
        } else {
            this.secondaryOverlay.setVisibility(View.GONE);
        }


        final Action1<ResultDialog.ButtonType> primaryDialogAction = buttonType -> {
            // A missing payload falls back to 1, making the primary number the default target.
            // Example: after a tap on the secondary overlay the payload is 2, input is
            // secondaryInput, and Continue sends DeleteAlertPhone with 2 and its text.
            final int phone =
                    this.primaryDialog.getPayload() == null ? 1
                            : (Integer) this.primaryDialog.getPayload();
            final EditText input = (phone == 2 ? this.secondaryInput : this.primaryInput);
            // Read when the button is pressed, so the request uses whatever the input shows at
            // that moment.
            final String number = input.getText().toString();
            switch (buttonType) {
                case POSITIVE:
                    final int phoneType = phone;
                    this.getCallManager().loadRequest(false,
                            new DeleteAlertPhone(phoneType, number), false);
                    break;
                case NEGATIVE:
                default:
                    break;
            }
        };
        // Disable dialog, opened when an active number's switch is turned off; Continue sends the
        // same delete request as the edit dialog, resolving the target from its own payload.
        final Action1<ResultDialog.ButtonType> disableDialogAction = buttonType -> {
            final int phone = this.disableNumberDialog.getPayload() == null ? 1
                            : (Integer) this.disableNumberDialog.getPayload();
            final EditText input = (phone == 2 ? this.secondaryInput : this.primaryInput);
            final String number = input.getText().toString();
            final CompoundButton switchToReset =
                    (phone == 2 ? this.secondaryToggle : this.primaryToggle);
            switch (buttonType) {
                case POSITIVE:
                    final int phoneType = phone;
                    this.getCallManager().loadRequest(false,
                            new DeleteAlertPhone(phoneType, number), false);
                    break;
                case NEGATIVE:
                    // Cancel turns the switch the user turned off back on; since the number is
                    // still marked active, the switch listener sends nothing.
                    switchToReset.setChecked(true);
                    break;
                default:
                    break;
            }
        };

        // Each subscription routes the pressed button of one dialog to its action above.
        this.primaryDialog.observeButtons(this).subscribe(primaryDialogAction);
        this.disableNumberDialog.observeButtons(this).subscribe(disableDialogAction);
        this.verifyNumberDialog.observeButtons(this).subscribe(
                buttonType -> {
                    switch (buttonType) {
                        case POSITIVE:
                            // Continue leaves with the reload flag true regardless of
                            // loadedFromSami; Cancel keeps the user on the screen.
                            this.finishWithResult(true);
                            break;
                        case NEGATIVE:
                        default:
                    }
                });

        // Looked up after the dialog actions are defined; those actions only read these fields
        // when a button is pressed, by which time they are set.
        this.primaryToggle = (CompoundButton) findViewById(R.id.field_one_toggle);
        this.secondaryToggle = (CompoundButton) findViewById(R.id.field_two_toggle);

        // Turning the switch on sends a confirm request for the current text only if the number is
        // not yet active; turning it off opens the disable dialog only for an active number. The
        // setChecked calls in onResult and below pass through here too, which is why the flags are
        // updated first.
        this.primaryToggle.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                if (!this.primaryActivated) {
                    final String number = this.primaryInput.getText().toString();
                    final int phoneType = 1;
                    this.getCallManager().loadRequest(false,
                            new ConfirmAlertPhoneNumberRequest(number, phoneType), false);
                }
            } else {
                if (this.primaryActivated) {
                    this.disableNumberDialog.setPayload(1);
                    this.disableNumberDialog.showIfNotAdded(this.getSupportFragmentManager());
                }
            }
        });

        // Same logic for the secondary number, with phone type 2.
        this.secondaryToggle.setOnCheckedChangeListener((button, isChecked) -> {
            if (isChecked) {
                if (!this.secondaryActivated) {
                    final String number = this.secondaryInput.getText().toString();
                    final int phoneType = 2;
                    this.getCallManager().loadRequest(false,
                            new ConfirmAlertPhoneNumberRequest(number, phoneType), false);
                }
            } else {
                if (this.secondaryActivated) {
                    this.disableNumberDialog.setPayload(2);
                    this.disableNumberDialog.showIfNotAdded(this.getSupportFragmentManager());
                }
            }
        });

        // check whether changing the SMS numbers is enabled
        if (!ResourceProvider.instance.getBoolean(R.string.alias_is_alert_sms_change_enabled)) {
            // With changes turned off, the inputs are read-only, the switches and overlays are
            // hidden, and the secondary field disappears when there is no secondary number.
            this.primaryInput.setEnabled(false);
            this.secondaryInput.setEnabled(false);
            this.primaryToggle.setVisibility(View.GONE);
            this.primaryToggle.setEnabled(false);
            this.secondaryToggle.setVisibility(View.GONE);
            this.secondaryToggle.setEnabled(false);

            this.primaryOverlay.setVisibility(View.GONE);
            this.secondaryOverlay.setVisibility(View.GONE);

            if (secondaryNumber == null || secondaryNumber.isEmpty()) {
                // hide hint and input
                secondaryLabel.setVisibility(View.GONE);
            }
        }

        // set content desc for info buttons for reading to screen reader users
        this.primaryInput.setContentDescription(alertsPrimarySmsStr);
        this.secondaryInput.setContentDescription(alertsSecondarySmsStr);

        // set the title
        Analytics.setupSimpleActionBar((BaseActivity) this,
                alertsTitleStr);

        // Runs last, after the listeners exist; each switch is set to match its activated flag, so
        // the listeners find nothing to request and open no dialog.
        this.primaryToggle.setChecked(this.primaryActivated);
        this.secondaryToggle.setChecked(this.secondaryActivated);
    }


    /**
     * Finishes this activity, asking the caller to reload its data if required.
     *
     * @param loadFromSAMI if true, finishes with a result asking the caller to reload from SAMI.
     *                     If false, performs the default back navigation.
     */
    public final void finishWithResult(boolean loadFromSAMI) {
        // With false, the base back behaviour runs directly, skipping the verify check in this
        // class's onBackPressed.
        if (!loadFromSAMI) {
            super.onBackPressed();
        } else {
            final Intent resultIntent = new Intent();
            resultIntent.putExtra("com.dortevik.extra.LOAD_FROM_SAMI", loadFromSAMI);
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Prompts only when a number was edited, is non-empty and its switch is off. Example:
        // primaryDirty true, text present, primary switch off gives the verify dialog; with the
        // switch on or an empty input the activity finishes instead.
        if (((primaryDirty && !primaryInput.getText().toString().isEmpty()) && !primaryToggle.isChecked()) ||
                ((secondaryDirty && !secondaryInput.getText().toString().isEmpty()) && !secondaryToggle.isChecked())) {
            this.verifyNumberDialog.showIfNotAdded(this.getSupportFragmentManager());
        } else {
            // Carries the reload extra only if a request succeeded during this visit or before
            // recreation.
            this.finishWithResult(this.loadedFromSami);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Saves exactly what onContentReady reads back from a non-null bundle, under the same
        // keys.
        super.onSaveInstanceState(outState);
        // Save the toggle statuses
        outState.putBoolean(ConfigureSmsActivity.primaryActivatedKey, this.primaryActivated);
        outState.putBoolean(ConfigureSmsActivity.secondaryActivatedKey, this.secondaryActivated);

        // Save the user supplied numbers for restoration in onContentReady
        outState.putString("primary_number", this.primaryInput.getText().toString());
        outState.putString("secondary_number", this.secondaryInput.getText().toString());

        // Save a flag specifying whether the caller has to reload from SAMI
        outState.putBoolean("com.dortevik.extra.LOAD_FROM_SAMI", this.loadedFromSami);
    }

}
