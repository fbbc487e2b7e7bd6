/*
 * Shows a month grid with a title, previous and next buttons and one-letter weekday headers,
 * inflated from control_calendar. initViews binds the views, hands this view to the listener
 * objects on the navigation buttons and grid, and calls populateDays. populateDays fills 42 day
 * cells from the shared calendar field, then calls updateDisplay to refresh the title, the button
 * descriptions and adapter.displayMonth. Every path reads the calendar field: changing it and
 * calling populateDays moves the grid to another month. Most setters write straight into the
 * CalendarDayAdapter, so they need populateDays to have created it first.
 */
package com.dortevik.widgets.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.res.AccessibilityHelper;
import app.calendar.ui.DayClickListener;
import app.calendar.ui.NextMonthListener;
import app.calendar.ui.PreviousMonthListener;
import calendar.ui.CalendarDayAdapter;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class CalendarView extends LinearLayout {

    public String dateFormatPattern = "MMMM yyyy";
    /**
     * Holds the displayed month. populateDays zeroes its time-of-day fields, and setSelectedDate
     * moves it to the chosen date.
     */
    public Calendar calendar = Calendar.getInstance();
    public CalendarDayAdapter adapter;
    public OnDateSelectedListener listener;
    public ImageView previousButton;
    public ImageView nextButton;
    public GridView calendarGrid;
    public View headerView;
    public TextView sundayLabel;
    public TextView mondayLabel;
    public TextView tuesdayLabel;
    public TextView wednesdayLabel;
    public TextView thursdayLabel;
    public TextView fridayLabel;
    public TextView saturdayLabel;
    public Locale locale;
    public TextView dateDisplay;
    public AccessibilityHelper viewHelper;

    /**
     * Only the two constructors that take attributes call initViews. This one creates the
     * accessibility helper but inflates no layout, so the view fields and the adapter stay null.
     */
    public CalendarView(Context context) {
        super(context);
        viewHelper = new AccessibilityHelper(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewHelper = new AccessibilityHelper(context);
        initViews(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewHelper = new AccessibilityHelper(context);
        initViews(context);
    }

    /**
     * Every view field is assigned here, and the adapter is created through populateDays, so the
     * other methods that use them depend on this having run.
     */
    public final void initViews(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.control_calendar, this);
        DrawableLoader loader = new DrawableLoader();

        previousButton = (ImageView) findViewById(R.id.calendar_prev_button);
        loader.loadBackground(previousButton, R.string.alias_calendar_previous_button_txt, null);

        nextButton = (ImageView) findViewById(R.id.calendar_next_button);
        loader.loadBackground(nextButton, R.string.alias_calendar_next_button_txt, null);

        dateDisplay = (TextView) findViewById(R.id.calendar_date_display);
        calendarGrid = (GridView) findViewById(R.id.calendar_grid);

        headerView = findViewById(R.id.calendar_header);
        // The weekday labels are looked up inside the header view rather than in the whole layout.
        sundayLabel = (TextView) headerView.findViewById(R.id.sunday);
        mondayLabel = (TextView) headerView.findViewById(R.id.monday);
        tuesdayLabel = (TextView) headerView.findViewById(R.id.tuesday);
        wednesdayLabel = (TextView) headerView.findViewById(R.id.wednesday);
        thursdayLabel = (TextView) headerView.findViewById(R.id.thursday);
        fridayLabel = (TextView) headerView.findViewById(R.id.friday);
        saturdayLabel = (TextView) headerView.findViewById(R.id.saturday);

        nextButton.setOnClickListener(new NextMonthListener(this));
        previousButton.setOnClickListener(new PreviousMonthListener(this));
        calendarGrid.setOnItemClickListener(new DayClickListener(this));

        // Passing false builds the first grid without sending accessibility updates.
        populateDays(false);
    }

    /**
     * Sets the text, color and content description of a weekday header label.
     *
     * @param component label to set
     * @param description content description to set
     * @param value text to set
     * @param textColor text color to set
     */
    public final void setHeaderLabel(final TextView component, final String description, final String value,
                               final int textColor) {

        component.setText(value);
        component.setTextColor(textColor);
        component.setContentDescription(description);

    }

    public void updateWeekdayHeaders() {
        // getShortWeekdays and getWeekdays are indexed by the Calendar day constants 1 through 7,
        // so Calendar.SUNDAY picks the Sunday entry. Each label shows the first character of the
        // short name and uses the full name as its content description.
        DateFormatSymbols symbols = new DateFormatSymbols(this.locale);
        String[] daysOfTheWeek = symbols.getShortWeekdays();
        String[] daysOfTheWeekDescription = symbols.getWeekdays();

        int textColor = ResourceProvider.instance.getColor(R.string.alias_global_calendartextheadercolor_col);
        setHeaderLabel(sundayLabel, daysOfTheWeekDescription[Calendar.SUNDAY],
                daysOfTheWeek[Calendar.SUNDAY].substring(0, 1), textColor);
        setHeaderLabel(mondayLabel, daysOfTheWeekDescription[Calendar.MONDAY],
                daysOfTheWeek[Calendar.MONDAY].substring(0, 1), textColor);
        setHeaderLabel(tuesdayLabel, daysOfTheWeekDescription[Calendar.TUESDAY],
                daysOfTheWeek[Calendar.TUESDAY].substring(0, 1), textColor);
        setHeaderLabel(wednesdayLabel, daysOfTheWeekDescription[Calendar.WEDNESDAY],
                daysOfTheWeek[Calendar.WEDNESDAY].substring(0, 1), textColor);
        setHeaderLabel(thursdayLabel, daysOfTheWeekDescription[Calendar.THURSDAY],
                daysOfTheWeek[Calendar.THURSDAY].substring(0, 1), textColor);
        setHeaderLabel(fridayLabel, daysOfTheWeekDescription[Calendar.FRIDAY],
                daysOfTheWeek[Calendar.FRIDAY].substring(0, 1), textColor);
        setHeaderLabel(saturdayLabel, daysOfTheWeekDescription[Calendar.SATURDAY],
                daysOfTheWeek[Calendar.SATURDAY].substring(0, 1), textColor);
        dateDisplay.setTextColor(ResourceProvider.instance.getColor(R.string.alias_global_calendartextheadercolor_col)
                .intValue());
        // Re-formats the title and button descriptions with the current locale. updateDisplay uses
        // the adapter, so populateDays must have run first.
        updateDisplay(false);
    }

    /**
     * Fills the grid with the 42 days shown for the current month, starting
     * on the Sunday on or before its first day.
     */
    public void populateDays(boolean sendAccessibilityEvent) {
        ArrayList<Date> cells = new ArrayList<>();
        // The time-of-day fields are zeroed on the shared calendar itself, not only on the copy,
        // so every generated cell date falls at midnight.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        Calendar dateCalendar = (Calendar) calendar.clone();

        dateCalendar.set(Calendar.DAY_OF_MONTH, 1);
        // Calendar.SUNDAY is 1, so this gives 0 to 6 cells before day 1. A month starting on a
        // Wednesday (DAY_OF_WEEK 4) gives 3, and stepping back 3 days makes the first cell that
        // month's preceding Sunday.
        final int monthBeginningCell = dateCalendar.get(Calendar.DAY_OF_WEEK) - 1;

        dateCalendar.add(Calendar.DAY_OF_MONTH, -monthBeginningCell);
        // The 42 cells fill six rows of seven. That always covers the largest offset (6) plus 31
        // days, and days of the next month fill whatever cells remain.
        while (cells.size() < 42) {
            cells.add(dateCalendar.getTime());
            dateCalendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        // The adapter is created once. After that, the same object, with whatever fields the
        // setters wrote into it, is cleared of its cells and refilled.
        if (adapter == null) {
            adapter = new CalendarDayAdapter(getContext(), cells);
            calendarGrid.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(cells);
            adapter.notifyDataSetChanged();
        }

        updateDisplay(sendAccessibilityEvent);
    }

    public final void updateDisplay(final boolean sendAccessibilityEvent) {
        SimpleDateFormat dateFormat;
        // Without a locale, the title and descriptions are formatted in English. The default
        // pattern gives the full month name followed by a four-digit year.
        if (locale != null) {
            dateFormat = new SimpleDateFormat(dateFormatPattern, locale);
        } else {
            dateFormat = new SimpleDateFormat(dateFormatPattern, new Locale("en"));
        }
        // The clones leave the shared calendar unchanged while the neighbouring months are
        // formatted. Each button's description is its accessibility text, then ", ", then that
        // month's formatted name.
        Calendar previousmonth = (Calendar) calendar.clone();
        previousmonth.add(Calendar.MONTH, -1);
        Calendar nextmonth = (Calendar) calendar.clone();
        nextmonth.add(Calendar.MONTH, 1);
        previousButton.setContentDescription(ResourceProvider.instance
            .getText(R.string.alias_calendar_previous_month_accessibility_txt).concat(", ")
            .concat(dateFormat.format(previousmonth.getTime())));
        nextButton.setContentDescription(ResourceProvider.instance
            .getText(R.string.alias_calendar_next_month_accessibility_txt).concat(", ")
            .concat(dateFormat.format(nextmonth.getTime())));
        dateDisplay.setText(dateFormat.format(calendar.getTime()));
        // The adapter receives the displayed month as a Date, and notifyDataSetChanged redraws the
        // cells with it.
        adapter.displayMonth = calendar.getTime();
        adapter.notifyDataSetChanged();
        // Only callers that pass true re-announce the title, header and grid. The initial setup
        // and setSelectedDate pass false.
        if (sendAccessibilityEvent) {
            viewHelper.updateAccessibility(dateDisplay);
            viewHelper.updateAccessibility(headerView);
            viewHelper.updateAccessibility(calendarGrid);
        }

    }

    /**
     * Replaces the adapter's set without refreshing the grid. The new set takes effect when the
     * adapter next redraws, for example after populateDays.
     */
    public void setEnabledDates(HashSet<String> enabledDates) {
        this.adapter.enabledDates = enabledDates;
    }

    public void setDisabledDates(HashSet<String> disabledDates) {
        this.adapter.disabledDates = disabledDates;
    }

    /**
     * Unlike the other adapter setters here, this one refreshes the grid at once.
     */
    public void setEventDays(HashSet<Date> eventDays) {
        adapter.setDates(eventDays);
        adapter.notifyDataSetChanged();
    }

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    public void setListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The locale is stored for later formatting even before the adapter exists. It reaches the
     * adapter only if one has already been created, and the title is not re-formatted until
     * updateDisplay runs.
     */
    public void setLocale(Locale locale) {
        this.locale = locale;
        if (adapter != null) {
            this.adapter.setLocale(locale);
        }
    }

    /**
     * Also stores the date as adapter.selectedDate. Setting the calendar before populateDays makes the
     * grid show the selected date's month.
     */
    public void setSelectedDate(Date selectedDate) {
        this.adapter.selectedDate = selectedDate;
        calendar.setTime(selectedDate);
        populateDays(false);
    }

    public void setShowEventMarkers(boolean showEventMarkers) {
        // The flag is written to the adapter's disableSundays field, and no refresh is triggered
        // here.
        this.adapter.disableSundays = showEventMarkers;
    }

    public void setShowAdjacentDays(boolean showNextDatesWhenFewerThanSixWeeksAtTheEndOfTheMonth) {
        this.adapter.disableSaturdays = showNextDatesWhenFewerThanSixWeeksAtTheEndOfTheMonth;
    }

    public void setMinimumDay(Date minDate) {
        this.adapter.minDate = minDate;
    }

    public void setMaximumDay(Date maxDate) {
        this.adapter.maxDate = maxDate;
    }

    /**
     * The map is stored as adapter.selectedDates and is keyed by String, unlike the single Date
     * held in selectedDate.
     */
    public void setPredictedDeliveryDates(HashMap<String, Date> selectedDates) {
        this.adapter.selectedDates = selectedDates;
    }
}
