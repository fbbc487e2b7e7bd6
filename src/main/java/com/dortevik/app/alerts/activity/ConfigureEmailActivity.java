package com.dortevik.app.alerts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;

import app.alerts.ui2.AlertConfigBaseActivity;
import app.alerts.ui2.EmailSaveClickListener;
import app.ui.base.BaseActivity;
import app.api.request.SaveAlertEmailsTask;
import app.alias.ResourceProvider;
import app.res.Analytics;
import core.mobile.widget.text.ClearErrorTextWatcher;

/**
 * The Activity that allows the user to configure Email as a delivery option for alerts.
 */
public class ConfigureEmailActivity extends AlertConfigBaseActivity {

    /**
     * This method saves the form.
     *
     * @param oldPrimaryEmail   The original data in the primary email field.
     * @param oldSecondaryEmail The original data in the optional secondary email field.
     * @param primaryEmail      The new data in the primary email field.
     * @param secondaryEmail    The new data in the optional secondary email field.
     * @param resources         The resource manager used to look up the error messages.
     * @param view              The view of the save button clicked.
     */
    public void saveEmails(final String oldPrimaryEmail, final String oldSecondaryEmail,
                           final EditText primaryEmail, final EditText secondaryEmail,
                           final ResourceProvider resources, final View view) {

        //hide the keyboard
        hideKeyboard();

        // get email values
        String primaryEmailVal = primaryEmail.getText().toString().trim();
        // Both values are trimmed before any check, so a field of only spaces counts as empty and
        // surrounding spaces never make two addresses differ.
        String secondaryEmailVal = secondaryEmail.getText().toString().trim();
        // Errors go on the primary field unless the duplicate branch moves them to the secondary
        // one.
        EditText errorEditText = primaryEmail;

        // the primary email is required
        boolean isValid = primaryEmailVal.length() > 0;

        // Checks run in order: empty primary, identical addresses, unchanged values, and only then
        // the update call. The identical test is case-sensitive while the unchanged test ignores
        // case, so changing only the letter case of an address just navigates back and sends
        // nothing.
        if (!isValid) {
            Analytics.setError(errorEditText,
                    resources.getText(R.string.alias_alerts_save_errormessage_invalid_email_txt));

        } else if (primaryEmailVal.equals(secondaryEmailVal)) {
            // can't have 2 of the same email
            if (oldPrimaryEmail.equals(primaryEmailVal)
                    || !oldSecondaryEmail.equals(secondaryEmailVal)) {
                // Pick the field the user most likely just edited: the secondary when the primary
                // kept its old value or the secondary changed; the primary only when the primary
                // changed and the secondary kept its old value. These comparisons are exact,
                // trimmed new values against the old ones as given.
                errorEditText = secondaryEmail;
            }
            Analytics.setError(errorEditText,
                    resources.getText(R.string.alias_alerts_save_errormessage_duplicate_emails_txt));

        } else if (primaryEmailVal.equalsIgnoreCase(oldPrimaryEmail)
                && secondaryEmailVal.equalsIgnoreCase(oldSecondaryEmail)) {
            // make sure we're not updating the same stuff
            onBackPressed();

        } else {
            // log the action
            Analytics.getReporter().logLevel(2223);

            // Hide keyboard
            hideKeyboard();

            // make service call
            getCallManager().loadRequest(false,
                    new SaveAlertEmailsTask(primaryEmailVal, secondaryEmailVal), false);

        }
    }

    /**
     * The delivery values read here are both shown in the fields and passed to the save listener
     * as the old values that saveEmails compares against.
     */
    @Override
    public void onContentReady(final Bundle savedInstanceState) {
        // Get member resource manager object
        final ResourceProvider resources = ResourceProvider.instance;

        // Set the xml Content View
        setContentView(R.layout.alerts_configure_delivery_option_template_1);

        // log the action
        Analytics.getReporter().logLevel(2220);

        // get label
        final String alertsTitleStr =
                resources.getText(R.string.alias_alerts_emailalerts_title_txt);

        // get data
        final String primaryEmail = getPrimaryDeliveryValue();
        final String secondaryEmail = getSecondaryDeliveryValue();

        // Resolve references to the config message TextView, Button, and Inputs
        final TextView configMessageTextView =
                (TextView) findViewById(R.id.configure_delivery_options_config_message);

        // primary layout which holds primary edit text
        final TextInputLayout primaryEmailLabel =
                (TextInputLayout) findViewById(R.id.configure_delivery_options_input_label);

        // primary edit text
        final EditText primaryEmailEditText = primaryEmailLabel.getEditText();

        // set email text
        primaryEmailEditText.setText(primaryEmail);

        // secondary layout which holds secondary edit text
        final TextInputLayout secondaryEmailLabel =
                (TextInputLayout) findViewById(R.id.configure_delivery_options_input_label_optional);

        // secondary email edit text
        final EditText secondaryEmailEditText = secondaryEmailLabel.getEditText();

        // set email text
        secondaryEmailEditText.setText(secondaryEmail);

        // save button
        final MaterialButton saveButton = (MaterialButton) findViewById(R.id.save_button);


        // Clear out the error TextView as the user enters their scourge into the EditText's
        // TextInputLayout parent's error TextView
        Analytics.setError(primaryEmailEditText, null);
        // Add a formatter and listener to the primary email TextInputEditText
        primaryEmailEditText
                .addTextChangedListener(
                        new ClearErrorTextWatcher(
                                Analytics.findTextInputLayout((TextInputEditText) primaryEmailEditText))
                );

        // Clear out the error TextView as the user enters their scourge into the EditText's
        // TextInputLayout parent's error TextView
        Analytics.setError(secondaryEmailEditText, null);
        // Add a formatter and listener to the secondary email TextInputEditText
        secondaryEmailEditText
                .addTextChangedListener(
                        new ClearErrorTextWatcher(
                                Analytics.findTextInputLayout((TextInputEditText) secondaryEmailEditText))
                );

        // set content
        final String alertsConfigMessageStr =
                resources.getText(R.string.alias_alerts_email_configmessage_txt);
        final String alertsPrimaryEmailStr =
                resources.getText(R.string.alias_alerts_primary_email_description_txt);
        final String alertsSecondaryEmailStr =
                resources.getText(R.string.alias_alerts_secondary_email_description_txt);

        // set Text on Config Display
        configMessageTextView.setText(alertsConfigMessageStr);

        // set hint text color
        styleHint(resources, (TextInputEditText) primaryEmailEditText, alertsPrimaryEmailStr,
                R.string.alias_alerts_input_text_color_txt);

        // set hint text color
        styleHint(resources, (TextInputEditText) secondaryEmailEditText, alertsSecondaryEmailStr,
                R.string.alias_alerts_input_text_color_txt);

        // get button Properties
        final String saveButtonTextStr =
                resources.getText(R.string.alias_alerts_config_save_button_txt);
        final int buttonBackgroundColor =
                resources.getColor(R.string.alias_alerts_save_button_background_color_txt);
        final int buttonTextColor =
                resources.getColor(R.string.alias_alerts_save_button_text_color_txt);

        // style buttons
        Analytics.styleButton(saveButton, saveButtonTextStr, buttonBackgroundColor, buttonTextColor);

        // listen for save button click
        saveButton.setOnClickListener(new EmailSaveClickListener(ConfigureEmailActivity.this,
                primaryEmail,
                secondaryEmail,
                primaryEmailEditText,
                secondaryEmailEditText,
                resources));


        // set content desc for info buttons for reading to screen reader users
        primaryEmailEditText.setContentDescription(alertsPrimaryEmailStr);
        secondaryEmailEditText.setContentDescription(alertsSecondaryEmailStr);

        // With email changes turned off by this resource flag the screen is read-only: no save
        // button and disabled inputs, so the save listener cannot be triggered.
        if (!resources.getBoolean(R.string.alias_is_alert_email_change_enabled)) {
            saveButton.setVisibility(View.GONE);

            primaryEmailEditText.setEnabled(false);
            secondaryEmailEditText.setEnabled(false);

            // A null or empty secondary value hides its whole layout, hint included; a filled one
            // stays visible but disabled.
            if (secondaryEmail == null || secondaryEmail.isEmpty()) {
                // hide hint and input
                secondaryEmailLabel.setVisibility(View.GONE);
            }
        }

        // set the title
        Analytics.setupSimpleActionBar((BaseActivity) this, alertsTitleStr);
    }

    /**
     * The superclass sees every result first; only request code 2, the edit alert email call, is
     * handled here, and other codes are ignored.
     */
    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle resultData) {
        super.onResult(requestCode, resultCode, resultData);

        final Intent resultIntent;

        switch (requestCode) {

            // handle the result from the edit alert email call
            case 2:
                switch (resultCode) {
                    // Success: show the returned message, ask the caller to reload, and close this
                    // screen.
                    case 200:
                        showMessageSnackbar(
                                resultData.getString(Intent.EXTRA_TEXT));

                        resultIntent = new Intent();
                        resultIntent.putExtra("com.dortevik.extra.LOAD_FROM_SAMI", true);
                        // The result is set before finish so it reaches the caller along with the
                        // reload flag.
                        setResult(Activity.RESULT_OK, resultIntent);
                        finish();

                        break;
                    // Failure: show the error and keep the form open with the user's input so it
                    // can be corrected and saved again.
                    case 201:
                        showErrorMessage(
                                resultData.getString(Intent.EXTRA_TEXT));
                        break;
                }
                break;
        }
    }
}
