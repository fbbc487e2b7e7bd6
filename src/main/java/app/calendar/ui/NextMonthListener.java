package app.calendar.ui;

import android.view.View;

import com.dortevik.widgets.calendar.CalendarView;

import java.util.Calendar;

/**
 * Click handler that moves the calendar view forward one month and redraws it.
 */
public class NextMonthListener implements View.OnClickListener {
    public final CalendarView calendarView;

    public NextMonthListener(CalendarView cv) {
        this.calendarView = cv;
    }

    @Override
    public void onClick(View v) {
        // A day past the new month's end is clamped, e.g. Jan 31 becomes Feb 28 or 29.
        this.calendarView.calendar.add(Calendar.MONTH, 1);
        this.calendarView.populateDays(true);
    }
}
