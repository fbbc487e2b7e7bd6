/*
 * Supplies alert rows to a list. Each getView wraps the row view in a fresh AlertRowView, which
 * resets the row and binds the delivery buttons. The channel permissions fixed at construction
 * decide which buttons apply, and the display activity serves as both the toggle target and the
 * threshold listener. getView then builds the description by splicing the alert's own value,
 * colored and HTML-encoded, into the alert text at its %@ placeholder. setAlerts swaps the
 * contents of the held list in place and refreshes the list.
 */
package app.alerts.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.app.alerts.activity.AlertsDisplayActivity;
import com.dortevik.pioneer.R;

import app.alerts.Alert;
import text.format.MoneyFormats;
import app.alias.ResourceProvider;

import java.util.List;

/**
 * Alerts list adapter supplying the row data to a ListView.
 */
public class AlertsListAdapter extends BaseAdapter {

    //########################### INSTANCE FIELDS #############################

    public Context context;
    /**
     * This list is read by every getView and is modified in place by setAlerts, so it must be
     * modifiable and is shared with whoever passed it in.
     */
    public List<Alert> alerts;
    public boolean emailAllowed;
    public boolean smsAllowed;
    public boolean pushAllowed;
    public AlertsDisplayActivity activity;

    public AlertsListAdapter(
            Context context,
            List<Alert> alerts,
            boolean email,
            boolean sms,
            boolean push,
            AlertsDisplayActivity activity) {

        // Initialize fields
        this.context = context;
        this.alerts = alerts;
        this.emailAllowed = email;
        this.smsAllowed = sms;
        this.pushAllowed = push;
        this.activity = activity;
    }

    //################################ METHODS ################################

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View alertRowView = convertView;
        if (null == alertRowView) {

            // Get the inflater to create a row
            LayoutInflater inflater;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the alert row view
            alertRowView = inflater.inflate(R.layout.alert_item, null);
        }

        // Get an alert row
        Alert alert = this.alerts.get(position);

        // A new AlertRowView per call runs initRowView, which hides the error and buttons left
        // over from a reused row before binding.
        AlertRowView rowView = new AlertRowView(alert, alertRowView, this.activity);
        rowView.setOnDeliveryChangeListener(this.activity);
        rowView.bindDeliveryStates(this.emailAllowed, this.smsAllowed, this.pushAllowed);

        // Create CharSequence for alert description
        String userValue = null;
        // Only one value is shown, picked in this order: threshold amount, keyword, time of day
        // with zone, then integer threshold. When none applies, the plain alert text is used.
        if (alert.allowThreshold) {
            userValue = MoneyFormats.formatAmount(alert.thresholdAmount);

        } else if (alert.allowKeyword) {
            userValue = alert.keyword;

        } else if (alert.allowTimeOfDay) {
            userValue = Alert.timeFormat.format(alert.timeOfDay.getTime()) + " " + alert.timeZone;

        } else if (alert.allowIntegerThreshold) {
            userValue = String.valueOf(alert.integerThreshold);
        }

        CharSequence description;
        if (userValue != null) {
            //# Color the user value
            String hColor = String.valueOf(ResourceProvider.instance
                    .getColor(R.string.alias_alerts_uservalue_text_color_txt));
            // The user value is HTML-encoded before wrapping, so a character such as < in a
            // keyword appears as typed instead of becoming markup.
            userValue = this.fontColor(TextUtils.htmlEncode(userValue), hColor);

            // The text is split around %@. "Below %@ today" gives "Below " and " today". "Below
            // %@" gives one piece, because split drops trailing empty strings, so reading index 1
            // throws, is caught, and the tail stays a single space.
            String[] firstString = alert.getAlertText().split("%@");

            hColor = String.valueOf(ResourceProvider.instance
                    .getColor(R.string.alias_alerts_description1_text_color_txt));
            String firstLetter = this.fontColor(firstString[0], hColor);

            String secondString = " ";
            try {
                secondString = this.fontColor(firstString[1], String.valueOf(ResourceProvider.instance
                        .getColor(R.string.alias_alerts_description1_text_color_txt)));
            } catch (Exception ex) {
            }

            String discription = firstLetter + " " + userValue + secondString;
            description = Html.fromHtml(discription);

        } else {
            description = alert.getAlertText();
        }

        // Set description
        rowView.setDescription(description);

        return alertRowView;
    }

    /** Wraps the text in a font tag of the given color */
    public final String fontColor(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    /**
     * Replace the {@link List<Alert>} data provided to the adapter.
     *
     * @param alerts the new {@link List<Alert>}
     */
    public void setAlerts(List<Alert> alerts) {
        if (alerts != null) {
            // The equality check also covers being handed the held list itself, where clearing
            // first would leave it empty.
            if (!this.alerts.equals(alerts)) {
                this.alerts.clear();
                this.alerts.addAll(alerts);
            }
        }
        // This also runs for a null argument, so the list redraws with its unchanged data.
        this.notifyDataSetChanged();
    }

    //############################### OVERRIDES ###############################

    @Override
    public int getCount() {
        return this.alerts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.alerts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from each alert's hashCode, so they are only as stable and distinct as that
        // method.
        return this.alerts.get(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is reported as its own view type.
        return position;
    }

}
