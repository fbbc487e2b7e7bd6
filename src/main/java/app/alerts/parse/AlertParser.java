/*
 * Builds Alert objects from the alerts array of a JSON payload. For each entry it reads the
 * required and optional fields, translates channel flags through a fixed key table, and attaches
 * the alert to its group using a group lookup the caller supplies. Threshold, integer threshold
 * and time of day are read only when their allow flag is true, and in that case they are required.
 */
package app.alerts.parse;

import android.util.Pair;
import android.util.SparseArray;

import app.alerts.Alert;
import app.alerts.AlertChannel;
import app.alerts.AlertGroup;
import app.alerts.AlertGroupBase;
import app.res.Analytics;

import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigInteger;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AlertParser
{

    /**
     * Pairs each channel with the JSON key of its enabled flag (first) and its read-only flag
     * (second). The static block fills all three channels, so every parsed alert gets an entry for
     * each one.
     */
    public static final Map<AlertChannel, Pair<String, String>> channelKeys =
            new EnumMap<AlertChannel, Pair<String, String>>(AlertChannel.class);

    static
    {
        // JSON keys of the enabled and read-only flags for each channel.
        channelKeys.put(AlertChannel.EMAIL, Pair.create("email_enabled", "email_readonly"));
        channelKeys.put(AlertChannel.SMS, Pair.create("phone_enabled", "sms_readonly"));
        channelKeys.put(AlertChannel.PUSH, Pair.create("push_notification_enabled", "push_notification_readonly"));
    }

    /**
     * Parse alerts and add those with a group id to their group.
     */
    public static ArrayList<Alert> parseAlerts(final JSONObject json,
                                              final SparseArray<AlertGroup> groups)
            throws ParseException, JSONException
    {
        final JSONArray array = json.getJSONArray("alerts");
        final ArrayList<Alert> alerts = new ArrayList<Alert>();
        for (int i = 0; i < array.length(); ++i)
        {
            final JSONObject topLevel = array.getJSONObject(i);
            final Alert alert = new Alert();

            alert.accountNumber = Analytics.optStringOrNull(topLevel, "account_number");
            alert.alertId = topLevel.optInt("alert_id");
            // alert_text is required: if it is missing, getString throws JSONException and aborts
            // the whole parse, while the optBoolean flags below default to false.
            alert.alertText = topLevel.getString("alert_text");

            alert.allowKeyword = topLevel.optBoolean("allow_keyword");
            alert.allowThreshold = topLevel.optBoolean("allow_threshold");
            alert.allowTimeOfDay = topLevel.optBoolean("allow_time_of_day");
            alert.allowIntegerThreshold = topLevel.optBoolean("allow_integer_threshold");

            // Fills both per-channel maps for every channel, so isEnabled and isReadonly always
            // find a value on parsed alerts.
            for (AlertChannel channelKey : channelKeys.keySet())
            {
                final Pair<String, String> valueKeys = channelKeys.get(channelKey);
                alert.setEnabled(channelKey, topLevel.optBoolean(valueKeys.first));
                final boolean readOnly = topLevel.optBoolean(valueKeys.second);
                alert.readonlyByChannel.put(channelKey, readOnly);
            }

            if (!topLevel.isNull("group_id"))
            {
                // The group id must be in the lookup, and its group must extend AlertGroupBase for
                // the cast. The alert is added before its remaining fields are set, but the group
                // holds the same object, so it sees those later values.
                AlertGroupBase group = (AlertGroupBase) groups.get(topLevel.getInt("group_id"));
                group.alerts.add(alert);
            }

            alert.setKeyword(Analytics.optStringOrNull(topLevel, "keyword"));
            if (alert.allowThreshold)
            {
                final String s = topLevel.getString("threshold_dollar_amount");
                alert.setThresholdAmount(MoneyFormats.parseDecimal(s));
            }
            if (alert.allowIntegerThreshold)
            {
                final String s = topLevel.getString("integer threshold");
                // Parses with US grouping and integer-only rules, so "1,250" becomes 1250 before
                // it is widened to BigInteger; text that can't be parsed throws ParseException.
                alert.setIntegerThreshold(BigInteger.valueOf(
                        NumberFormat.getIntegerInstance(Locale.US).parse(s).longValue()));
            }

            if (alert.allowTimeOfDay)
            {
                final String s = topLevel.getString("time_of_day");
                // Only the hour and minute are kept. For example, "07:30" sets 7 and 30 on the
                // calendar the Alert constructor made, and the other calendar fields stay as they
                // were.
                final Calendar time = DateFormats.toCalendar
                        (new SimpleDateFormat("HH:mm", Locale.US).parse(s));
                alert.setTimeOfDay(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
                alert.timeZone = Analytics.optStringOrNull(topLevel, "time_zone");
            }

            alerts.add(alert);
        }
        return alerts;
    }

}
