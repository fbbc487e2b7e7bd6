/*
 * Renders one grid cell per Date and styles it by priority: the caller's selectedDate, an entry of
 * selectedDates matched through selectedDate's key, the real current day, then selectable or
 * disabled days. isSelectable combines the weekend flags, minDate and maxDate, the disabled and
 * enabled string sets keyed by CalendarDialogFragment.DATE_FORMAT, and displayMonth; isEnabled
 * reuses it so disabled days ignore clicks. The public fields are filled by the caller, and
 * selectedDate and displayMonth must be non-null before cells are drawn. Days outside displayMonth
 * keep their cell but show no text.
 */
package calendar.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.calendar.ui.CalendarDialogFragment;
import app.res.AccessibilityHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * {@link ArrayAdapter} for handling date specific cell views
 */
public class CalendarDayAdapter extends ArrayAdapter<Date> {

    /* Member fields */
    public Date selectedDate;
    /**
     * Keys are CalendarDialogFragment.DATE_FORMAT strings. getView looks up the entry for the key
     * of selectedDate, then compares its value with the cell's date.
     */
    public HashMap<String, Date> selectedDates;
    /**
     * Resolved once in the constructor from ResourceProvider colour aliases.
     */
    public int normalTextColor, selectedTextColor, disabledTextColor, optionalTextColor;
    public int selectedBackgroundColor, optionalBackgroundColor;
    public LayoutInflater inflater;
    public boolean disableSundays;
    public boolean disableSaturdays;
    /**
     * Blacklist of DATE_FORMAT strings; a matching day is never selectable.
     */
    public HashSet<String> disabledDates;
    /**
     * Only its month and year are compared; a date in any other month or year is out of month.
     */
    public Date displayMonth;
    /**
     * Compared with before and after on the full timestamp, so the time of day counts: with
     * minDate at noon, a cell dated midnight of the same day is not selectable.
     */
    public Date minDate;
    public Date maxDate;
    /**
     * Whitelist when non-null: any day whose DATE_FORMAT string is missing is not selectable, and
     * an empty set disables every day.
     */
    public HashSet<String> enabledDates;
    /* Date formatter for accessibility */
    public DateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM dd yyyy", new Locale("en"));
    public AccessibilityHelper highlighter;
    /**
     * Overwritten on every getView call, so it holds the frame of the cell bound last.
     */
    public View dayFrame;


    /* Constructors */


    public CalendarDayAdapter(Context context, ArrayList<Date> values) {
        // The layout id goes to ArrayAdapter, but getView inflates cells itself.
        super(context, R.layout.control_calendar_day, values);
        inflater = LayoutInflater.from(context);
        highlighter = new AccessibilityHelper(context);

        ResourceProvider.instance.getColor(R.string.alias_global_calendarbackgroundnormalcolor_col).intValue();
        normalTextColor = ResourceProvider.instance.getColor(R.string.alias_global_calendartextnormalcolor_col);

        selectedBackgroundColor = ResourceProvider.instance.getColor(R.string.alias_global_calendarbackgroundselectedcolor_col);
        selectedTextColor = ResourceProvider.instance.getColor(R.string.alias_global_calendartextselectedcolor_col);

        optionalBackgroundColor = ResourceProvider.instance.getColor(R.string.alias_global_calendarbackgroundoptionalcolor_col);
        optionalTextColor = ResourceProvider.instance.getColor(R.string.alias_global_calendartextoptionalcolor_col);
        disabledTextColor = ResourceProvider.instance.getColor(R.string.alias_global_calendartextdisabledcolor_col);
    }


    /* ArrayAdapter overrides */


    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        Date date = getItem(position);
        // selectedDate is the caller's chosen day and is drawn as selected. now is the real
        // current day and is drawn bold.
        Date now = new Date();

        // Recycled views keep earlier styling, so the branches below set colour, background and
        // usually enabled state again.
        if (view == null) {
            view = this.inflater.inflate(R.layout.control_calendar_day, viewGroup, false);
        }

        TextView dayTextView = (TextView) view.findViewById(R.id.day);
        this.dayFrame = view.findViewById(R.id.day_frame);
        // Reset first because only the current-day branch sets bold; a recycled bold cell would
        // otherwise stay bold.
        dayTextView.setTypeface(null, Typeface.NORMAL);


        // selectedDate must be non-null before the first getView call, since it is formatted here and
        // read just below.
        String key = CalendarDialogFragment.DATE_FORMAT.format(selectedDate);

        // Branch order sets priority: selectedDate, then a selected entry, then the real
        // current day, then plain selectable or disabled styling. Days outside displayMonth skip
        // the first three branches.
        if (selectedDate.getDate() == date.getDate()
                && selectedDate.getMonth() == date.getMonth()
                && selectedDate.getYear() == date.getYear() && !isOutOfMonth(date)) {
            // The selected day uses the selected colours and is enabled even if isSelectable would
            // reject it.
            setDayBackground(true, view, selectedBackgroundColor);
            dayTextView.setTextColor(selectedTextColor);
            dayTextView.setEnabled(true);
            highlighter.highlight(this.dayFrame);
        } else if (this.selectedDates != null
                && this.selectedDates.containsKey(key)
                && (this.selectedDates.get(key)) != null
                && ((this.selectedDates.get(key)).compareTo(date)) == 0
                && !isOutOfMonth(date)) {

            // Example: selectedDate is the 5th and selectedDates maps the 5th's key to the 7th;
            // only the cell for the 7th, an exact compareTo match, gets the optional colours.
            setDayBackground(true, view, optionalBackgroundColor);
            dayTextView.setTextColor(optionalTextColor);
            highlighter.highlight(this.dayFrame);
        } else if (date.getDate() == now.getDate()
                && date.getMonth() == now.getMonth()
                && date.getYear() == now.getYear() && !isOutOfMonth(date)) {
            // The current day can still be disabled, for example a Sunday when disableSundays is
            // set; it is bold either way.
            if (!this.isSelectable(date)) {
                dayTextView.setTextColor(disabledTextColor);
                dayTextView.setEnabled(false);
            } else {
                dayTextView.setTextColor(normalTextColor);
                dayTextView.setEnabled(true);
            }
            setDayBackground(this.isSelectable(date), view, 0);
            dayTextView.setTypeface(null, Typeface.BOLD);
        } else if(isSelectable(date) || isOutOfMonth(date)){
            // Out-of-month days reach this branch, and since isSelectable is always false for them
            // their background is hidden.
            setDayBackground(this.isSelectable(date), view, 0);
            dayTextView.setTextColor(normalTextColor);
            dayTextView.setEnabled(true);
        } else {
            setDayBackground(false, view, 0);
            dayTextView.setTextColor(disabledTextColor);
            dayTextView.setEnabled(false);
        }

        // Out-of-month text is cleared and made invisible rather than gone, keeping the grid
        // position while a recycled view shows no stale number.
        if (isOutOfMonth(date)) {
            dayTextView.setVisibility(View.INVISIBLE);
            dayTextView.setText(null);
            dayTextView.setContentDescription(null);
        } else {
            dayTextView.setVisibility(View.VISIBLE);
            dayTextView.setText(String.valueOf(date.getDate()));
            dayTextView.setHint(this.dateFormat.format(date));
            // Unselectable days get the disabled-day text appended to their spoken date.
            dayTextView.setContentDescription(
                    this.isSelectable(date)
                            ? this.dateFormat.format(date) :
                            this.dateFormat.format(date).concat(" ")
                                    .concat(ResourceProvider.instance.getString(R.string.alias_calendar_disabled_day_txt)));
        }

        return view;
    }

    // Stop clicks on disabled days
    @Override
    public boolean isEnabled(int position) {
        // Uses the same rule as the styling, so out-of-month and disabled days do not respond to
        // clicks.
        return isSelectable(getItem(position));
    }


    /* CalendarDayAdapter public methods */


    public void setDates(HashSet<Date> selectedDates) {

    }

    /**
     * @param locale {@link Locale}
     */
    public void setLocale(Locale locale) {
        // Affects cells drawn afterwards; already bound cells keep their text until redrawn.
        this.dateFormat = new SimpleDateFormat("EEEE, MMMM dd yyyy", locale);
    }


    /* CalendarDayAdapter helper methods */


    /**
     * Shows the day's background in the given colour, or hides it
     *
     * @param isActive  {@link Boolean}
     * @param view      {@link View}
     * @param dayColour {@link Integer}
     */
    public final void setDayBackground(boolean isActive, View view, int dayColour) {
        if (isActive) {
            ImageView dayBackground = (ImageView) view.findViewById(R.id.day_background);
            dayBackground.setVisibility(View.VISIBLE);

            // mutate gives this view its own drawable state, so changing the colour does not
            // recolour other cells sharing the same background; the background must be a
            // GradientDrawable.
            GradientDrawable bg = (GradientDrawable) dayBackground.getBackground().mutate();
            bg.setColor(dayColour);
            bg.invalidateSelf();
        } else {
            ImageView dayBackground = (ImageView) view.findViewById(R.id.day_background);
            // INVISIBLE keeps the background's space in the layout.
            dayBackground.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isSelectable(Date date){

        boolean isSelectable = true;
        // Calendar uses the default time zone, as do the deprecated Date getters in getView.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        String calendarDate = CalendarDialogFragment.DATE_FORMAT.format(date);
        // Checks return false at the first failing rule, in order: Sunday, Saturday, minDate,
        // maxDate, disabledDates, enabledDates.
        if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && disableSundays) {
            isSelectable = false;
            return isSelectable;
        }

        if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && disableSaturdays) {
            isSelectable = false;
            return isSelectable;
        }
        if (minDate != null && date.before(minDate)) {
            isSelectable = false;
            return isSelectable;
        }
        if (maxDate != null && date.after(maxDate)) {
            isSelectable = false;
            return isSelectable;
        }
        if(this.disabledDates != null && this.disabledDates.contains(calendarDate) ){
            isSelectable = false;
            return isSelectable;
        }
        if(this.enabledDates != null && !this.enabledDates.contains(calendarDate) ){
            isSelectable = false;
            return isSelectable;
        }

        // A day passing every rule is still selectable only inside displayMonth.
        return date.getMonth() == displayMonth.getMonth() && date.getYear() == displayMonth.getYear() && isSelectable;
    }

    public final boolean isOutOfMonth(Date date){
        // The year is compared too, so the same month of another year counts as out of month.
        return date.getMonth() != displayMonth.getMonth() || date.getYear() != displayMonth.getYear();
    }
}
