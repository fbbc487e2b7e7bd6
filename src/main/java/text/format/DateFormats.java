package text.format;

import app.res.Analytics;
import app.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import lombok.SneakyThrows;

import org.json.JSONException;

public class DateFormats {

    /**
     * The locale is read once, at class initialization.
     */
    public static final DateFormat mediumFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Analytics.getLocale());
    public static final DateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final DateFormat usFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
    public static final DateFormat shortTimeFormat = new SimpleDateFormat("M/d h:mm a", Locale.US);

    static {
        // Strict parsing rejects out-of-range fields instead of rolling them over. This is what
        // lets parseDate fall back: "12-31-2024" read as yyyy-MM-dd gives month 31 and fails.
        DateFormats.isoFormat.setLenient(false);
        DateFormats.usFormat.setLenient(false);
    }

    /**
     * Converts a date to a calendar.
     * @param date The date to convert.
     * @return The converted date.
     */
    public static Calendar toCalendar(final Date date) {
        // Uses the default time zone; the locale only affects week rules.
        final Calendar c = Calendar.getInstance(Locale.US);
        c.setTime(date);
        return c;
    }

    /**
     * Formats the given date in US date format (MM-dd-yyyy)
     * @param date The date to format.
     * @return The formatted date.
     */
    public static synchronized String formatUs(final Date date) {
        return DateFormats.usFormat.format(date);
    }

    /**
     * Formats the given date in ISO date format (yyyy-MM-dd)
     * @param date The date to format.
     * @return The formatted date.
     */
    public static synchronized String formatIso(final Date date) {
        return DateFormats.isoFormat.format(date);
    }

    /**
     * Formats the calendar's instant in isoFormat's time zone, not in the calendar's own.
     */
    public static String formatCalendar(final Calendar calendar) {
        return formatIso(calendar.getTime());
    }

    /**
     * Creates a new medium format date formatter.
     *
     * @return The medium format date formatter.
     */
    public static DateFormat newMediumFormat() {
        // A copy, so the caller can configure it without altering the shared mediumFormat.
        return (DateFormat) DateFormats.mediumFormat.clone();
    }

    /**
     * Parses the given date, either in ISO or US date format.
     * @param date The date to parse.
     * @return The parsed date.
     * @throws JSONException Cannot parse the given date.
     */
    @SneakyThrows
    public static Date parseDate(final String date) throws JSONException {
        try {
            // Slashes become hyphens before parseWith strips other characters, so "01/05/2024"
            // keeps its separators instead of collapsing to "01052024".
            return DateFormats.parseWith(DateFormats.isoFormat, date.replaceAll("/", "-"));
        } catch (final Exception isoError) {
            try {
                return DateFormats.parseWith(DateFormats.usFormat, date.replaceAll("/", "-"));
            } catch (final Exception usError) {
                // Only the ISO failure is kept as the cause. A null date fails in both attempts
                // and ends here.
                throw (JSONException) new JSONException(StringUtils.concat("could not parse date: ", date))
                        .initCause(isoError);
            }
        }
    }

    /**
     * Parses the given date with the given date format. All non-digits
     * and non-hyphens will be stripped from the date.
     * Synchronized: the shared formats are not safe for threads, and answers are parsed on
     * several request threads at once.
     *
     * @param format The date format to use to parse.
     * @param date The date to parse.
     * @return The parsed date.
     * @throws JSONException This date cannot be parsed with the given format.
     */
    public static synchronized Date parseWith(final DateFormat format, final String date) throws JSONException {
        // Letters, spaces and other separators are dropped, so " 2024-01-05 " parses.
        final String stripped = date.replaceAll("[^0-9-]", "");
        try {
            return format.parse(stripped);
        } catch (final ParseException error) {
            throw (JSONException) new JSONException(StringUtils.concat("could not parse date: ", stripped))
                    .initCause(error);
        }
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Rolls over months and years: Jan 31 plus 1 is Feb 1. Negative days go back.
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    public static boolean isSameDay(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);

        // The year must match too, since day-of-year numbers repeat every year.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Formats the date in Medium format.
     * @param date The date to format.
     * @return The formatted date.
     */
    public static synchronized String formatMedium(final Date date) {
        return mediumFormat.format(date);
    }

}
