/*
 * Carries a date range selection with its buckets, chosen entries, categories, tags and a date
 * map, and can wrap itself in a Bundle. The min, max and start setters and setToday store dates
 * truncated to midnight. endDate and the other fields are set directly.
 */
package bank.payments.network;

import android.os.Bundle;

import app.res.Analytics;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class DateRangeConfig implements Serializable {

    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Analytics.getLocale());

    public HashMap<Integer, ArrayList<BucketEntry>> buckets;

    public BucketEntry current;

    public Date endDate;

    public boolean endSet;

    public Date maxDate;

    public Date minDate;

    public Date startDate;

    public boolean startSet;

    public BucketEntry selected;

    public HashSet<String> categories;

    public HashSet<String> tags;

    public HashMap<String, Date> dateMap;

    public Bundle toBundle() {
        Bundle bundle = new Bundle();

        // The Bundle holds this object as a Serializable under one fixed key, so its fields must
        // be serializable when the bundle is parceled.
        bundle.putSerializable("com.dortevik.extra.CONFIGURATION", this);

        return bundle;
    }

    public void setMaxDate(Date date) { maxDate = truncateToDay(date); }

    public void setMinDate(Date date) { minDate = truncateToDay(date); }

    public void setStartDate(Date date) { startDate = truncateToDay(date); }

    public void setToday() { minDate = truncateToDay(Calendar.getInstance().getTime()); }

    public final Date truncateToDay(Date date) {
        // Uses the default time zone, so for example 15:42:10.500 becomes 00:00:00.000 of the same
        // local day; a null date throws.
        Calendar instance = Calendar.getInstance();

        instance.setTime(date);

        instance.set(Calendar.HOUR_OF_DAY, 0);

        instance.set(Calendar.MINUTE, 0);

        instance.set(Calendar.SECOND, 0);

        instance.set(Calendar.MILLISECOND, 0);

        return instance.getTime();
    }
}
