package app.calendar.ui;

import android.view.View;

import com.dortevik.widgets.calendar.CalendarView;

import java.util.Calendar;

/**
 * Click handler that moves the calendar view back one month and redraws it.
 */
public class PreviousMonthListener implements View.OnClickListener {
    public final CalendarView calendarView;

    public PreviousMonthListener(CalendarView cv) {
        this.calendarView = cv;
    }

    @Override
    public void onClick(View v) {
        // A day past the earlier month's end is clamped, e.g. Mar 31 becomes Feb 28 or 29.
        this.calendarView.calendar.add(Calendar.MONTH, -1);
        this.calendarView.populateDays(true);
    }
}
