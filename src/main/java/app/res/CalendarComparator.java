/*
 * Orders calendars by calendar date only, comparing the year first and then the day of year, and
 * ignoring time of day.
 */
package app.res;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Comparator;

public class CalendarComparator implements Comparator<Calendar>, Serializable {
    @Override
    public int compare (Calendar calendar1, Calendar calendar2) {
        if (calendar1.get (Calendar.YEAR) < calendar2.get (Calendar.YEAR)) {
            return -1;
        } else if (calendar1.get (Calendar.YEAR) > calendar2.get (Calendar.YEAR)) {
            return 1;
        } else {
            // Reached only when the years match; for example, 3 March 08:00 and 3 March 22:00 of
            // the same year compare as 0.
            if (calendar1.get (Calendar.DAY_OF_YEAR) < calendar2.get (Calendar.DAY_OF_YEAR)) {
                return -1;
            } else if (calendar1.get (Calendar.DAY_OF_YEAR) > calendar2.get (Calendar.DAY_OF_YEAR)) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
