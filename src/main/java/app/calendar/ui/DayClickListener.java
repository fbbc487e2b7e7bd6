/*
 * Handles a tap on a day cell of a CalendarView: only selectable days are selected, the days are
 * redrawn, and the calendar's own date listener, if set, is told.
 */
package app.calendar.ui;

import android.view.View;
import android.widget.AdapterView;

import com.dortevik.widgets.calendar.CalendarView;

import java.util.Date;

public class DayClickListener implements AdapterView.OnItemClickListener {
    public final CalendarView calendarView;

    public DayClickListener(CalendarView cv) {
        this.calendarView = cv;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Date item = (Date) adapterView.getItemAtPosition(position);
        // The calendar's adapter decides selectability; taps on other days do nothing.
        if (this.calendarView.adapter.isSelectable(item)) {
            this.calendarView.setSelectedDate(item);
            this.calendarView.populateDays(false);
            CalendarView.OnDateSelectedListener dateSelectedListener = this.calendarView.listener;
            if (dateSelectedListener != null) {
                dateSelectedListener.onDateSelected(item);
            }
        }
    }
}
