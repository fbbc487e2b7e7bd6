/*
 * Lets the user edit one setting of an alert, either its keyword or its threshold amount, and
 * saves the result through the host alerts screen. onCreate must run before onCreateView, because
 * it sets the alert, the optional completion channel and the host activity that the view setup and
 * the save handler use. Saving builds a new Alert from the current one and applies the edited
 * value. It marks the new alert archived, optionally turns on the completion channel, then asks
 * the activity to replace it in the adapter's list and update it.
 */
package app.alerts.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.CurrencyEditText;

import app.res.Analytics;
import app.alerts.Alert;
import app.alerts.AlertChannel;
import app.alias.ResourceProvider;
import app.ui.base.CallManagerDialogFragment;

import java.math.BigDecimal;

public class AlertAmountDialog extends CallManagerDialogFragment {
    public static final String TAG = AlertAmountDialog.class.getCanonicalName();

    public AlertsDisplayActivity activity;
    public Alert                 alert;
    public AlertChannel          completionType;
    public CurrencyEditText      amountField;
    public EditText              keywordField;


    @Override
    public void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments must hold the alert and the host must be the alerts screen; the completion
        // channel may be absent, and then saving enables no channel.
        Bundle args = getArguments();
        alert = (Alert) args.getSerializable("com.dortevik.extra.ALERT");
        activity = (AlertsDisplayActivity) getActivity();
        completionType = (AlertChannel) args.getSerializable("com.dortevik.extra.ENABLE_ON_COMPLETE");
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.alerts_amount_entry_dialog, container, false);
        ResourceProvider resources = ResourceProvider.instance;

        TextView description = fragment.findViewById(R.id.dialog_description_txt);
        description.setText(resources.getText(R.string.alias_alerts_preferencedialogdescription_txt));
        description.setVisibility(View.GONE);

        amountField = fragment.findViewById(R.id.currency_field);
        keywordField = fragment.findViewById(R.id.keyword_field);

        // Keyword mode wins when both flags are set. When neither is set, the title stays empty
        // and both fields keep the visibility given in the layout.
        String title = "";
        if (alert.allowKeyword) {
            title = resources.getText(R.string.alias_alerts_preferencedialogtitle_keyword_txt);
            // Reports an analytics event for the keyword entry mode; the threshold branch reports
            // its own event.
            Analytics.getReporter().logLevel(2215);
            amountField.setVisibility(View.GONE);
            keywordField.setVisibility(View.VISIBLE);
            keywordField.setText(alert.keyword);
        }
        else if (alert.allowThreshold) {
            title = resources.getText(R.string.alias_alerts_preferencedialogtitle_amount_txt);
            Analytics.getReporter().logLevel(2216);
            amountField.setVisibility(View.VISIBLE);
            keywordField.setVisibility(View.GONE);
            amountField.setAmount(alert.thresholdAmount);
        }
        getDialog().setTitle(title);

        Button cancel = (MaterialButton) fragment.findViewById(R.id.btn_cancel);
        cancel.setText(resources.getText(R.string.alias_alerts_preferencedialogcancelbtn_txt));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                Analytics.getReporter().logLevel(2218);
                // Cancel hides the keyboard before dismissing and leaves the alert untouched.
                hideKeyboard();
                dismiss();
            }
        });

        Button save = (MaterialButton) fragment.findViewById(R.id.btn_save);
        save.setText(resources.getText(R.string.alias_alerts_preferencedialogsavebtn_txt));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                Analytics.getReporter().logLevel(2217);
                // The edit goes onto a new Alert built from the current one, so this handler
                // assigns no fields of the dialog's own alert.
                Alert newAlert = new Alert(alert);
                if (alert.allowKeyword) {
                    newAlert.keyword = keywordField.getText().toString();
                }
                else if (alert.allowThreshold) {
                    // compareTo ignores scale, so an entry of 0.00 counts as zero just like 0. The
                    // error is shown on the field and the return keeps the dialog open without
                    // saving.
                    if (amountField.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                        amountField.setError(resources.getText(R.string.alias_io_form_amount_error_message_txt));
                        return;
                    }
                    newAlert.thresholdAmount = amountField.getAmount();
                }

                hideKeyboard();

                // Every saved alert is marked archived, whichever field was edited.
                newAlert.archived = true;

                // With no completion channel, no channel is enabled. Otherwise the matching
                // per-channel flag is set first: pendingSync for PUSH, reminderEnabled for SMS,
                // digestEnabled for EMAIL. Then the channel itself is enabled on the alert.
                if (completionType != null) {
                    switch (completionType) {
                        case PUSH:
                            newAlert.pendingSync = true;
                            break;
                        case SMS:
                            newAlert.reminderEnabled = true;
                            break;
                        case EMAIL:
                            newAlert.digestEnabled = true;
                            break;
                    }
                    newAlert.setEnabled(completionType, true);
                }

                // The adapter's list is changed first, then updateAlert receives the same new
                // object.
                activity.replaceAlertInList(activity.getAlertAdapter(), null, newAlert);
                activity.updateAlert(newAlert);
                dismiss();
            }
        });

        return fragment;
    }


    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applied once the host activity exists, which is after the view has been created.
        setFullscreenLayout();
    }
}
