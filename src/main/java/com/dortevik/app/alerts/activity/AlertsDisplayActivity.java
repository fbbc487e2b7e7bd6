/*
 * Lists the alerts of one alert type and lets the user change them, with the adapter's alert list
 * as the state every step reads and rewrites. onContentReady reads the type and the email, SMS and
 * push flags from the intent and builds the adapter, restoring saved rows when there are any.
 * onStart then fills the list either from a server request (account and security alerts) or from
 * the list passed in the intent (bill pay and card alerts). Edits replace the row at once and then
 * send a request, and onResult applies the server's answer by request code: 5 for a whole list, 6
 * and 10 for a single alert.
 */
package com.dortevik.app.alerts.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import app.alias.ResourceProvider;
import app.api.request.AlertsRequest;
import app.api.request.AlertsUpdateRequest;
import app.api.request.PaymentRequestTask;
import app.payments.parser.PaymentJsonParser;
import app.alerts.Alert;
import app.alerts.AlertChannel;
import app.alerts.AlertType;
import app.alerts.ui.AlertCategory;
import app.alerts.ui2.AlertsItemClickListener;
import app.alerts.adapter.AlertRowView;
import app.alerts.adapter.AlertsListAdapter;
import app.alerts.dialog.AlertAmountDialog;
import app.ui.base.BaseActivity;
import app.res.Analytics;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.dortevik.pioneer.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Alert Display screen
 * lists the alerts of a group and lets the user change them
 */
public class AlertsDisplayActivity
        extends BaseActivity
        implements Serializable, AlertRowView.OnDeliveryChangeListener {
    /**
     * The type of alert being displayed/modified by this activity
     */
    public AlertType alertType;
    /**
     * The adapter for the list
     */
    public AlertsListAdapter alertAdapter;

    /**
     * Loads the alerts for the current AlertType.
     *
     * @param alertType  the type of alert being handled. (account balance, etc)
     * @param optionalId the id of the object if there is one (account number)
     */
    public final void loadAlerts(final AlertType alertType, final String optionalId) {
        // The server is skipped when rows already exist, for example after a restore or when
        // onStart runs again on return to this screen: with 3 rows no request is made, with 0 one
        // AlertsRequest is sent.
        if (this.alertAdapter.getCount() == 0)    //call the sever only if there is no data.
        {
            this.getCallManager().loadRequest(false, new AlertsRequest(alertType, optionalId), false);
        }
    }

    /**
     * The row is replaced before the request goes out, so the list shows the edit at once;
     * onResult later replaces or labels that row again.
     */
    public void updateAlert(Alert alert) {

        alert.note = this.alertType.getNote();

        this.replaceAlertInList(alertAdapter, null, alert);

        final PaymentRequestTask task = new PaymentRequestTask(alert);
        this.getCallManager().loadRequest(true, task, false);
    }

    /**
     * This follows the same order as updateAlert but sends an AlertsUpdateRequest; the snackbar
     * action in onResult uses it to turn email back on.
     */
    public void onLocationDetails(Alert alert) {
        alert.note = this.alertType.getNote();
        this.replaceAlertInList(alertAdapter, null, alert);
        this.getCallManager().loadRequest(true, new AlertsUpdateRequest(alert), false);
    }

    /**
     * Reads the alert type and delivery flags from the intent and
     * sets up the alert list.
     */
    @Override
    public void onContentReady(final Bundle savedInstanceState) {
        setContentView(R.layout.alerts_list_view);
        this.alertType = (AlertType) this.getIntent().getSerializableExtra("com.dortevik.extra.ALERT_TYPE");
        //re-update the flags
        final boolean emailFlag = this.getIntent().getBooleanExtra("com.dortevik.extra.IS_EMAIL_ENABLED", false);
        final boolean smsFlag = this.getIntent().getBooleanExtra("com.dortevik.extra.IS_SMS_ENABLED", false);
        final boolean pushFlag = this.getIntent().getBooleanExtra("com.dortevik.extra.IS_PUSH_ENABLED", false);

        // Set the screen name.
        if (this.alertType.equals(AlertType.ACCOUNT)) {
            // Account screens are titled with the account name and the formatted number from the
            // intent, joined by one space.
            String screenName = this.getIntent().getStringExtra("com.dortevik.extra.ACCOUNTNAME") + " " + this.getIntent().getStringExtra("com.dortevik.extra.ACCOUNTNUMBER_FORMATTED");
            Analytics.setupSimpleActionBar(this, screenName);
        } else if (this.alertType.equals(AlertType.SECURITY)) {
            String screenName = AlertCategory.forCategory(AlertType.SECURITY).title.toString();
            Analytics.setupSimpleActionBar(this, screenName);
        } else if (this.alertType.equals(AlertType.BILLPAY)
                || alertType == AlertType.CARD) {
            // Bill pay and card screens take their title from the group name that
            // AlertGroupsDisplayActivity puts in the intent.
            String screenName = this.getIntent().getStringExtra("com.dortevik.extra.BILLPAYGROUP");
            Analytics.setupSimpleActionBar(this, screenName);
        }

        if (savedInstanceState != null) {
            // On recreation the adapter is built if missing and its rows are replaced by the list
            // saved in onSaveInstanceState, so loadAlerts later finds rows and does not call the
            // server.
            if (this.alertAdapter == null) {
                this.alertAdapter = new AlertsListAdapter(this, new ArrayList<Alert>(), emailFlag, smsFlag, pushFlag, this);
            }
            this.alertAdapter.alerts.clear();
            @SuppressWarnings("unchecked")
            List<Alert> cleanAlerts = (List<Alert>) savedInstanceState.getSerializable("com.dortevik.intent.extra.clean_data");
            this.alertAdapter.alerts.addAll(cleanAlerts);
            this.alertAdapter.notifyDataSetChanged();
        } else {
            this.alertAdapter = new AlertsListAdapter(this, new ArrayList<Alert>(), emailFlag, smsFlag, pushFlag, this);
        }
        ResourceProvider resProvider = ResourceProvider.instance;
        //set the divider
        final ListView listView = (ListView) this.findViewById(R.id.alerts_common_list);

        listView.setDivider(new ColorDrawable(resProvider
                .getColor(R.string.alias_global_cellseparatorcolor_txt)));
        listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
        listView.setAdapter(this.alertAdapter);
        listView.setSelection(0);
        listView.requestFocus();
        listView.setOnItemClickListener(new AlertsItemClickListener(this, alertAdapter));
        this.alertAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The adapter's current list, local edits included, is saved under the key that
        // onContentReady reads back.
        super.onSaveInstanceState(outState);

        //save the list
        outState.putSerializable("com.dortevik.intent.extra.clean_data", (Serializable) this.alertAdapter.alerts);
    }

    @Override
    public void onStart() {
        super.onStart();
        // method to load all the alerts and show in the list
        if (this.alertType.equals(AlertType.ACCOUNT)) {
            // Account alerts are requested with the account number passed in by the group screen;
            // security alerts use an empty id.
            final String optionalId = this.getIntent().getStringExtra("com.dortevik.extra.ACCOUNTNUMBER");
            this.loadAlerts(this.alertType, optionalId);
        } else if (this.alertType.equals(AlertType.SECURITY)) {
            this.loadAlerts(this.alertType, "");
        } else if (this.alertType.equals(AlertType.BILLPAY)
                || alertType == AlertType.CARD) {
            //the list is populated in the previous screen.
            // just set it

            @SuppressWarnings("unchecked") final List<Alert> billpayAlertsList = (List<Alert>) this.getIntent().getSerializableExtra("com.dortevik.extra.BILLPAYALERT");

            // An empty passed-in list leaves the adapter as it is; otherwise, since no single
            // alert is given, the passed list becomes the adapter's whole list each time onStart
            // runs.
            if (billpayAlertsList.size() > 0) {
                this.replaceAlertInList(this.alertAdapter, billpayAlertsList, null);
            }

        }
    }

    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle data) {
        super.onResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Code 5 carries a whole list: each alert gets this type's note and the list replaces
            // the adapter's rows, while result 201 shows the server's text as a persistent error.
            case 5: {

                switch (resultCode) {
                    case 200: {
                        //get a list of alerts
                        @SuppressWarnings("unchecked")
                        final List<Alert> alertList = (List<Alert>) data.getSerializable("com.dortevik.intent.extra.ALERTS");
                        for (final Alert alert : alertList) {

                            alert.note = this.alertType.getNote();
                        }

                        this.replaceAlertInList(this.alertAdapter, alertList, null);
                        break;
                    }
                    case 201: {
                        this.showPersistentError(data.getString(Intent.EXTRA_TEXT));
                        break;
                    }
                }
                break;
            }

            case 6: {
                // Codes 6 and 10 return one alert, and its four flags are cleared on this returned
                // copy before it is placed in the list on result 200.
                final Alert updateAlert = (Alert) data.getSerializable("com.dortevik.intent.extra.ALERT");
                //reset the flags
                updateAlert.reminderEnabled = false;
                updateAlert.digestEnabled = false;
                updateAlert.pendingSync = false;
                updateAlert.archived = false;

                switch (resultCode) {
                    case 200: {
                        //Alert was submitted successfully.
                        this.replaceAlertInList(this.alertAdapter, null, updateAlert);
                        break;
                    }

                    case 201: {
                        // On failure the row is not replaced; instead the row with the same
                        // alertId gets the server's text as its label.
                        this.updateAlertNote(this.alertAdapter, updateAlert, data.getString(Intent.EXTRA_TEXT));
                        break;
                    }
                }
                break;
            }

            case 10: {
                final Alert cancelAlert = (Alert) data.getSerializable("com.dortevik.intent.extra.ALERT");
                //reset the flags
                cancelAlert.reminderEnabled = false;
                cancelAlert.digestEnabled = false;
                cancelAlert.pendingSync = false;
                cancelAlert.archived = false;

                switch (resultCode) {
                    case 200: {
                        this.replaceAlertInList(this.alertAdapter, null, cancelAlert);

                        // When the returned alert has email, SMS and push all off, a snackbar
                        // offers to turn email back on.
                        if (!cancelAlert.isEnabled(AlertChannel.EMAIL)
                                && !cancelAlert.isEnabled(AlertChannel.SMS)
                                && !cancelAlert.isEnabled(AlertChannel.PUSH)) {
                            final Snackbar snackbar = this.showSnackbarMessage(ResourceProvider.instance.getText(R.string.alias_alerts_no_deliverymethod_enabled_message_txt));
                            snackbar.setAction(ResourceProvider.instance.getText(R.string.alias_alerts_enable_emailalerts_message_txt), new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // The action works on a copy made by the Alert copy
                                    // constructor, with email and reminderEnabled switched on,
                                    // shows it in the list and sends it through onLocationDetails.
                                    final Alert updatedAlert = new Alert(cancelAlert);
                                    updatedAlert.reminderEnabled = true;
                                    updatedAlert.setEnabled(AlertChannel.EMAIL, true);
                                    AlertsDisplayActivity.this.replaceAlertInList(AlertsDisplayActivity.this.alertAdapter, null, updatedAlert);
                                    AlertsDisplayActivity.this.onLocationDetails(updatedAlert);
                                }
                            });
                            // The action text color is applied by reaching into the snackbar's
                            // first child view, which is cast to SnackbarContentLayout.
                            final int alertUserValueTextColor = ResourceProvider.instance.getColor(R.string.alias_alerts_uservalue_text_color_txt);
                           ((SnackbarContentLayout) ((android.view.ViewGroup) snackbar.getView()).getChildAt(0)).getActionView().setTextColor(alertUserValueTextColor);
                            snackbar.show();
                            String text = ResourceProvider.instance.getText(R.string.alias_alerts_no_deliverymethod_enabled_message_txt);
                            // The same message also goes to announceDelayed, together with the
                            // content view and a delay argument of 200.
                            PaymentJsonParser.announceDelayed(this.getContentView(), text, 200L);
                        }
                        break;
                    }
                    case 201: {
                        this.updateAlertNote(this.alertAdapter, cancelAlert, data.getString(Intent.EXTRA_TEXT));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the error message as the label of an alert in the list.
     *
     * @param adapter    the alert adapter
     * @param sendAlert  the alert whose list entry gets the message
     * @param alertError the error message from the server
     */
    public final void updateAlertNote(final AlertsListAdapter adapter,
                                      final Alert sendAlert,
                                      final String alertError) {
        // A null alert changes nothing, not even the adapter.
        if (null != sendAlert) {
            final List<Alert> alertList = adapter.alerts;
            final Iterator<Alert> iterator = alertList.iterator();

            Alert alert;
            while (iterator.hasNext()) {
                alert = iterator.next();
                // Only the first row with a matching alertId gets the label; if none matches, the
                // list is set back unchanged.
                if (alert.alertId == sendAlert.alertId) {
                    alert.label = alertError;
                    break;
                }
            }

            adapter.setAlerts(alertList);
        }
    }

    public void replaceAlertInList(final AlertsListAdapter adapter,
                                   List<Alert> alertList,
                                   Alert alert) {
        // With an alert given, the adapter's own list is edited in place: the row with the same
        // alertId is removed and the new alert is inserted at its index, so [A1, A2, A3] with a
        // new A2 gives [A1, A2', A3]. When nothing matches, the index stays 0 and an unknown alert
        // goes to the top. Without an alert, the given list is set as it is.
        if (alert != null) {
            alertList = adapter.alerts;
            int indexOfNewAlert = 0;
            // Remove current value in list
            for (Alert oldAlert : alertList) {
                if (oldAlert.alertId == alert.alertId) {
                    indexOfNewAlert = alertList.indexOf(oldAlert);
                    // The loop must stop right after remove, because a for-each over a list
                    // changed this way, such as the ArrayList built in onContentReady, fails on
                    // its next step.
                    alertList.remove(oldAlert);
                    break;
                }
            }

            // Replace
            alertList.add(indexOfNewAlert, alert);
        }
        //set the list
        adapter.setAlerts(alertList);
        adapter.notifyDataSetChanged();
    }

    public static void showEnableDialogFrom(AlertsDisplayActivity $, Alert alert, AlertChannel channel) {
        $.showEnableDialog(alert, channel);
    }

    public AlertsListAdapter getAlertAdapter() {
        return this.alertAdapter;
    }


    /**
     * Request 6 shows no progress dialog; all others go to the default handling.
     */
    @Override
    public void showRequestProgress(final int requestCode, final int progressDialogType) {


        // Only code 6 is excluded, and since its case never calls the base class, no progress
        // dialog appears for it.
        switch (requestCode) {

            case 6: {
                //already handled in onResult.
                break;
            }
            default: {
                super.showRequestProgress(requestCode, progressDialogType);
            }
        }
    }

    @Override
    public void onDeliveryToggle(Alert alert, AlertChannel channel) {
        // AlertRowView calls this when a row's delivery channel is toggled; the toggle only opens
        // the dialog through showEnableDialog.
        this.showEnableDialog(alert, channel);
    }

    /**
     * Shows the alert amount dialog for the alert.
     */
    public final void showEnableDialog(Alert alert, AlertChannel channel) {
        // The dialog receives the alert and the channel to enable on completion, and it is shown
        // under AlertAmountDialog.TAG in the support fragment manager.
        final Bundle options = new Bundle();
        options.putSerializable("com.dortevik.extra.ALERT", alert);

        options.putSerializable("com.dortevik.extra.ENABLE_ON_COMPLETE", channel);

        final AlertAmountDialog fragment = new AlertAmountDialog();
        fragment.setArguments(options);
        fragment.show(this.getSupportFragmentManager(), AlertAmountDialog.TAG);
    }
}
