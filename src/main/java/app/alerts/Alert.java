package app.alerts;

import android.text.format.DateFormat;

import app.res.Analytics;
import app.res.SessionConfig;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;

/**
 * Serializable alert definition: the trigger settings plus an enabled flag and a read-only flag
 * for each delivery channel. The allow* flags say which of the optional settings (keyword,
 * threshold, integer threshold, time of day) apply to this alert.
 */
public class Alert implements Serializable
{
    /**
     * Built once, when the class is first loaded. It uses the time format of the session context
     * at that moment, so later locale changes do not reach it.
     */
    public static final java.text.DateFormat timeFormat =
            DateFormat.getTimeFormat(SessionConfig.getInstance().getContext());

    public int alertId;
    public String label;
    public String alertText;
    public boolean archived;
    public boolean digestEnabled;
    public boolean pendingSync;
    public boolean reminderEnabled;
    public String note;
    public String timeZone;
    public String accountNumber;

    public BigDecimal thresholdAmount;
    public BigInteger integerThreshold;
    public String keyword;

    /**
     * Keyed by channel. A channel is only present once something has put it here, and isEnabled
     * needs it present.
     */
    public final Map<AlertChannel, Boolean> enabledByChannel;
    public final Map<AlertChannel, Boolean> readonlyByChannel;

    public Calendar timeOfDay;

    //  Which optional settings apply to this alert.

    public boolean allowKeyword;
    public boolean allowThreshold;
    public boolean allowTimeOfDay;
    public boolean allowIntegerThreshold;

    /**
     * Both channel maps start empty. timeOfDay starts at the current moment in the Analytics time
     * zone.
     */
    public Alert()
    {
        enabledByChannel = new EnumMap<>(AlertChannel.class);
        readonlyByChannel = new EnumMap<>(AlertChannel.class);
        timeOfDay = Calendar.getInstance(Analytics.getTimeZone());
    }

    /**
     * Copies the channel maps and clones timeOfDay, so later changes to the copy do not reach the
     * source. Strings and BigDecimal values are shared references, and both types are immutable.
     */
    public Alert(final Alert alert)
    {
        super();

        timeZone = alert.timeZone;
        timeOfDay = (Calendar) alert.timeOfDay.clone();
        thresholdAmount = alert.thresholdAmount;
        integerThreshold = alert.integerThreshold;
        keyword = alert.keyword;
        allowTimeOfDay = alert.allowTimeOfDay;
        allowThreshold = alert.allowThreshold;
        allowIntegerThreshold = alert.allowIntegerThreshold;
        allowKeyword = alert.allowKeyword;
        alertText = alert.alertText;
        enabledByChannel = new EnumMap<>(alert.enabledByChannel);
        readonlyByChannel = new EnumMap<>(alert.readonlyByChannel);
        note = alert.note;
        accountNumber = alert.accountNumber;
        alertId = alert.alertId;
    }

    public String getAlertText()
    {
        return alertText;
    }

    /**
     * Sets the hour and minute of {@link #timeOfDay}.
     *
     * @param hour   24-hour clock hour of the alert time.
     * @param minute minutes of the hour of the alert time.
     */
    public void setTimeOfDay(final int hour, final int minute)
    {
        // Only the hour and minute change. Date, seconds and milliseconds keep their earlier
        // values, and equals and hashCode still compare them.
        this.timeOfDay.set(Calendar.HOUR_OF_DAY, hour);
        this.timeOfDay.set(Calendar.MINUTE, minute);
    }

    /**
     * Sets the {@link #enabledByChannel} entry for a channel.
     *
     * @param channel Channel for which the enabled field is being set.
     * @param enabled Whether alerts are enabled for the given channel.
     */
    public void setEnabled(final AlertChannel channel, final boolean enabled)
    {
        this.enabledByChannel.put(channel, enabled);
    }

    /**
     * Sets the {@link #keyword} field.
     *
     * @param keyword Keyword to use in alerts for this object.
     */
    public void setKeyword(final String keyword)
    {
        this.keyword = keyword;
    }

    /**
     * Sets the {@link #thresholdAmount} field.
     *
     * @param thresholdAmount Threshold alert trigger value to store in this object.
     */
    public void setThresholdAmount(final BigDecimal thresholdAmount)
    {
        this.thresholdAmount = thresholdAmount;
    }

    /**
     * Sets the {@link #integerThreshold} field.
     */
    public void setIntegerThreshold(final BigInteger integerThreshold)
    {
        this.integerThreshold = integerThreshold;
    }

    /**
     * The channel must already have an entry. A missing entry gives null, and unboxing null throws
     * NullPointerException.
     */
    public boolean isEnabled(final AlertChannel channel)
    {
        return this.enabledByChannel.get(channel);
    }

    /**
     * Same precondition as isEnabled: an unset channel throws NullPointerException when the value
     * is unboxed.
     */
    public boolean isReadonly(final AlertChannel channel)
    {
        return this.readonlyByChannel.get(channel);
    }



    /**
     * Only alertId, the enabled flags, keyword, thresholdAmount and timeOfDay count. Label, text,
     * read-only flags and the allow flags do not. The class must match exactly.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if ((null == obj) || (Alert.class != obj.getClass()))
        {
            return false;
        }
        final Alert instance = (Alert) obj;
        if (this.alertId != instance.alertId)
        {
            return false;
        }
        if (!this.enabledByChannel.equals(instance.enabledByChannel))
        {
            return false;
        }
        if ((null != this.keyword) ? (!this.keyword.equals(instance.keyword)) : (null != instance.keyword))
        {
            return false;
        }
        if ((null != this.thresholdAmount)
                ? (!this.thresholdAmount.equals(instance.thresholdAmount))
                : (null != instance.thresholdAmount))
        {
            return false;
        }
        return (null != this.timeOfDay)
                ? this.timeOfDay.equals(instance.timeOfDay)
                : (null == instance.timeOfDay);
    }

    /**
     * Uses the same fields as equals, so equal alerts hash the same. For example, alertId 2 gives
     * 2 * 31 + enabled hash = 62 + enabled hash after the second step.
     */
    @Override
    public int hashCode()
    {
        int i = this.alertId;
        i = (i * 31) + this.enabledByChannel.hashCode();
        i = (i * 31) + ((null != this.keyword) ? this.keyword.hashCode() : 0);
        i = (i * 31) + ((null != this.thresholdAmount) ? this.thresholdAmount.hashCode() : 0);
        i = (i * 31) + ((null != this.timeOfDay) ? this.timeOfDay.hashCode() : 0);
        return i;
    }



}
