/*
 * Handles taps on the alert list by opening the editor that suits the tapped alert. Alerts that
 * allow a time of day get a time picker, and alerts with an integer threshold get a number picker
 * from 1 to 31. Alerts that allow a threshold or keyword get the enable dialog. The checks run in
 * that order and the first match wins. A confirmed choice is written into a new Alert built from
 * the tapped one and marked archived. It then replaces the tapped entry through the adapter and
 * goes to the activity's onLocationDetails.
 */
package app.alerts.ui2;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.NumberPicker;
import android.widget.TimePicker;


import com.dortevik.App;
import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.alerts.Alert;
import app.alerts.adapter.AlertsListAdapter;
import app.res.Analytics;

import java.math.BigInteger;
import java.util.Calendar;

public class AlertsItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertsDisplayActivity activity;
    public final AlertsListAdapter presenter;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item at the tapped position must be an Alert.
        Alert alert = (Alert)adapterView.getItemAtPosition(position);
        if (alert.allowTimeOfDay) {
            Analytics.getReporter().logLevel(2213);
            // The dialog opens at the hour and minute already stored on the alert, e.g. 07:30
            // opens at 7 and 30.
            Calendar c = (alert.timeOfDay);
            TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    Analytics.getReporter().logLevel(2217);
                    // The new values go onto the copy, and replaceAlertInList runs before
                    // onLocationDetails so the list already shows the change.
                    Alert alertCopy = new Alert(alert);
                    // Calendar.HOUR_OF_DAY and Calendar.MINUTE are the same fields read when the
                    // dialog opens.
                    alertCopy.timeOfDay.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    alertCopy.timeOfDay.set(Calendar.MINUTE, minute);
                    alertCopy.archived = true;
                    activity.replaceAlertInList(presenter, null, alertCopy);
                    activity.onLocationDetails(alertCopy);
                }
            };
            // Whether the picker shows 12-hour or 24-hour time follows the device setting read
            // from the application context.
            new TimePickerDialog(activity, timeSetListener, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), DateFormat.is24HourFormat(App.instance.getApplicationContext())).show();
            return;
        }
        if (alert.allowIntegerThreshold) {
            Analytics.getReporter().logLevel(2214);
            View layoutView = LayoutInflater.from(this.activity.getApplication()).inflate(R.layout.io_form_number_picker_dialog, null, false);
            NumberPicker picker = layoutView.findViewById(R.id.picker);
            // The wheel runs from 1 to 31 without wrapping, so scrolling stops at either end
            // instead of jumping from 31 back to 1.
            picker.setMinValue(1);
            picker.setMaxValue(31);
            picker.setWrapSelectorWheel(false);
            picker.setValue(alert.integerThreshold.intValue());
            ResourceProvider provider = ResourceProvider.instance;
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this.activity);
            builder.setCancelable(true);
            builder.setPositiveButton(provider.getText(R.string.alias_io_form_select_button_label_txt), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    Analytics.getReporter().logLevel(2217);
                    Alert alertCopy = new Alert(alert);
                    // The wheel value is read only when the select button is pressed, so scrolling
                    // alone changes nothing.
                    alertCopy.integerThreshold = BigInteger.valueOf(picker.getValue());
                    alertCopy.archived = true;
                    activity.replaceAlertInList(presenter, null, alertCopy);
                    activity.onLocationDetails(alertCopy);
                }
            });

            // A null listener means cancel only closes the dialog; because the dialog is
            // cancelable, back or an outside tap does the same and saves no change.
            builder.setNegativeButton(provider.getText(R.string.alias_io_form_cancel_button_label_txt), (DialogInterface.OnClickListener)null );
            // Use the inflated picker layout as the dialog's content view
            builder.setView(layoutView);
            builder.create().show();
            return;
        }
        // An alert with none of the four flags set falls through, and the tap does nothing.
        if ((alert.allowThreshold) || (alert.allowKeyword)) {
            AlertsDisplayActivity.showEnableDialogFrom(this.activity, alert, null);
        }
    }

    public AlertsItemClickListener(AlertsDisplayActivity activity, AlertsListAdapter presenter) {
        this.activity = activity;
        this.presenter = presenter;
    }
}
