/*
 * Lets the user choose a date filter from fixed presets (last seven days, last fourteen days,
 * month to date), a single date or a custom range, and keeps the choice in one DateInfo. It builds
 * its own layout in onCreateView instead of the base class's stacked widgets, so createWidgets and
 * applyValues are empty. Each row click or calendar pick writes to value and then updates the
 * checkboxes and date texts. value is saved to and restored from the instance state. In value,
 * updatedDate is the lower bound, endDate the upper bound and startDate the single picked date.
 */
package app.form.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.util.StringUtils;
import e.g.f.l.filter.DateInfo;
import e.g.f.l.filter.TransactionFilter.DatePreset;
import bank.payments.network.DateRangeConfig;
import app.alias.ResourceProvider;
import app.calendar.ui.CalendarDialogFragment;
import app.calendar.ui.CalendarDialogFragment.DateSelectedListener;
import app.res.Analytics;
import text.format.DateFormats;

import java.util.Calendar;
import java.util.Date;

public class DateRangeFilterFragment
    extends BaseFilterFragment<DateInfo,View>
{
    /**
     * Empty: the base onStart still calls it, but refreshCheckedState drives the UI here instead.
     */
    @Override
    public void applyValues(final boolean initializeUi)
    {

    }

    @Override
    protected View createErrorView()
    {
        // Errors go to a new view that is not attached to any parent, so nothing is shown inside
        // this row's layout.
        return new View(getActivity());
    }

    /**
     * Never called, because this class's onCreateView replaces the base version, which is the one
     * that calls it.
     */
    @Override
    protected void createWidgets()
    {

    }

    /**
     * Colours the divider and sets its height from a dimension resource. The view must already
     * have layout params from the inflated layout.
     */
    private void applyDividerStyle(final View divider)
    {
        divider.setBackgroundColor(ResourceProvider.instance
            .getColor(R.string.alias_filter_cellseparatorcolor_txt));
        final ViewGroup.LayoutParams params = divider.getLayoutParams();
        params.height = getResources()
            .getDimensionPixelSize(R.dimen.divider_height);
        divider.setLayoutParams(params);
    }

    private int todayDayOfMonth()
    {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public DateInfo getValue()
    {
        // Returns the live DateInfo, not a copy, so later clicks change the object a caller
        // already holds.
        return value;
    }

    @Override
    public void setValue(final DateInfo loaded)
    {
        // copy the given value into ours
        value.updatedDate = loaded.updatedDate;
        value.startDate = loaded.startDate;
        value.preset = loaded.preset;
        value.endDate = loaded.endDate;

        // The fields above are copied one by one, so the Date objects are shared with loaded while
        // this fragment keeps its own DateInfo. The refresh touches checkboxes and texts, so
        // setValue only works after onCreateView has assigned them.
        refreshCheckedState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Inflates the date layout instead of the base layout, so entryContainer stays null and
        // the base's stored visibility is not reapplied. setupSwitch uses the findContentsView
        // override below, so the switch toggles main_content, which it also hides at first.
        final View rootView = inflater
            .inflate(R.layout.io_form_widget_date_filter,
                container, false);
        // set up the switch
        setupSwitch(rootView);
        // style the dividers
        applyDividerStyle(rootView.findViewById(R.id.gen_divider_sub_a));
        applyDividerStyle(rootView.findViewById(R.id.gen_divider_sub_b));
        applyDividerStyle(rootView.findViewById(R.id.gen_divider_sub_c));
        applyDividerStyle(rootView.findViewById(R.id.gen_divider_sub_d));
        // there's a bit of a setup to render the checkbox within this row...
        final ViewGroup row1a = (ViewGroup) rootView
            .findViewById(R.id.grp_last_seven);
        // Each preset row sets the preset and both bounds in value, then calls refreshCheckedState
        // to bring the checkboxes into line.
        row1a.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analytics.getReporter()
                    .logLevel(1757);
                value.preset = DatePreset.LAST_07_DAYS;
                value.endDate = Calendar.getInstance().getTime();
                // For example, at 12:00 this gives 12:00 seven days earlier.
                value.updatedDate = daysAgo(7);

                refreshCheckedState();
            }
        });
        final TextView txtLast7 = (TextView) row1a
            .findViewById(R.id.txt_last_seven_label);
        StringUtils.applyTextColor(ResourceProvider.instance,
            R.string.alias_filter_labeltextcolor_txt,
            txtLast7);
        this.lastSevenCheck = (CheckBox) StringUtils
            .setTextAndFind(ResourceProvider.instance,
                R.string.alias_filter_title_date_one_week_txt,
                txtLast7,
                row1a, R.id.last_seven_checkbox);
        final ViewGroup row1b = (ViewGroup) rootView
            .findViewById(R.id.grp_last_fourteen);
        row1b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analytics.getReporter()
                    .logLevel(1758);
                value.preset = DatePreset.LAST_14_DAYS;
                Date back14Days = daysAgo(14);
                value.endDate = Calendar.getInstance().getTime();
                value.updatedDate = back14Days;

                refreshCheckedState();
            }
        });
        final TextView txtLast14 = (TextView) row1b
            .findViewById(R.id.txt_last_fourteen_label);
        StringUtils.applyTextColor(ResourceProvider.instance,
            R.string.alias_filter_labeltextcolor_txt,
            txtLast14);
        this.lastFourteenCheck = (CheckBox) StringUtils
            .setTextAndFind(ResourceProvider.instance,
                R.string.alias_filter_title_date_two_week_txt,
                txtLast14,
                row1b, R.id.last_fourteen_checkbox);
        final ViewGroup row1c = (ViewGroup) rootView
            .findViewById(R.id.grp_month_to_date);
        row1c.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                Analytics.getReporter()
                    .logLevel(1759);
                value.preset = DatePreset.MONTH_TO_DATE;
                // endDate is now, so the range grows as the month goes on.
                value.endDate = Calendar.getInstance().getTime();
                // The lower bound is midnight at the start of the first day of the current month.
                Calendar firstOfMonth = Calendar.getInstance();
                firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
                firstOfMonth.set(Calendar.HOUR_OF_DAY, 0);
                firstOfMonth.set(Calendar.MINUTE, 0);
                firstOfMonth.set(Calendar.SECOND, 0);
                firstOfMonth.set(Calendar.MILLISECOND, 0);
                // For example, starting from 15:42 on day 18, the fields above give 00:00:00.000
                // on day 1 of the same month and year.
                value.updatedDate = firstOfMonth.getTime();

                refreshCheckedState();
            }
        });
        final TextView txtMonth = (TextView) row1c
            .findViewById(R.id.txt_month_to_date_label);
        StringUtils.applyTextColor(ResourceProvider.instance,
            R.string.alias_filter_labeltextcolor_txt,
            txtMonth);
        this.monthToDateCheck = (CheckBox) StringUtils
            .setTextAndFind(ResourceProvider.instance,
                R.string.alias_filter_title_date_month_txt,
                txtMonth,
                row1c, R.id.month_to_date_checkbox);
        final ViewGroup row2b = (ViewGroup) rootView
            .findViewById(R.id.grp_specific_date);
        row2b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analytics.getReporter().logLevel(1760);
                // The preset changes once a date is picked; if none is, the previous choice stays.
                showDatePicker(DATE_SPECIFIC_DATE_PICK);
            }
        });
        final TextView txtSpecificDate = (TextView) row2b
            .findViewById(R.id.txt_specific_date_label);
        StringUtils.applyTextColor(ResourceProvider.instance,
            R.string.alias_filter_labeltextcolor_txt,
            txtSpecificDate);
        this.singleDateText = (TextView) StringUtils
            .setTextAndFind(ResourceProvider.instance,
                R.string.alias_filter_title_date_single_txt,
                txtSpecificDate,
                row2b, R.id.txt_specific_date_value);
        final ViewGroup row3a = (ViewGroup) StringUtils
            .applyTextColorAndFind(ResourceProvider.instance,
                R.string.alias_filter_valuetextcolor_txt,
                this.singleDateText,
                rootView, R.id.grp_date_range);
        row3a.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Analytics.getReporter()
                    .logLevel(1762);
                // The range starts 21 days before now and ends now, until the user edits either
                // end through the detail rows.
                value.preset = DatePreset.DATE_RANGE;
                // Calculate the default range here
                Calendar today = Calendar.getInstance();
                // threeWeeksAgo only wraps daysAgo(21); its time is read back unchanged.
                Calendar threeWeeksAgo = Calendar.getInstance();
                threeWeeksAgo.setTime(daysAgo(21));
                value.updatedDate = threeWeeksAgo.getTime();
                value.endDate = today.getTime();
                // set the checkbox state as appropriate
                refreshCheckedState();
            }
        });
        final TextView txtDateRange = (TextView) row3a
            .findViewById(R.id.txt_date_range_label);
        StringUtils.applyTextColor(ResourceProvider.instance,
            R.string.alias_filter_labeltextcolor_txt,
            txtDateRange);
        this.dateRangeCheck = (CheckBox) StringUtils
            .setTextAndFind(ResourceProvider.instance,
                R.string.alias_filter_title_date_range_txt,
                txtDateRange,
                row3a, R.id.date_range_checkbox);
        // Holds the two bound rows; refreshCheckedState shows it only for DATE_RANGE.
        this.dateRangeDetails = (ViewGroup) rootView
            .findViewById(R.id.grp_date_range_details);
        final View subDivider = dateRangeDetails
            .findViewById(R.id.gen_divider_sub_e);
        applyDividerStyle(subDivider);
        final ViewGroup row4a = (ViewGroup) dateRangeDetails
            .findViewById(R.id.grp_date_range_lo);
        // The detail rows are visible only in the DATE_RANGE state, so they edit the bounds
        // without touching the preset.
        row4a.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDatePicker(DATE_LO_DATE_PICK);
            }
        });
        final TextView txtLoDate = (TextView) row4a
            .findViewById(R.id.txt_date_lo_label);
        StringUtils.applyTextColor(ResourceProvider.instance,
            R.string.alias_filter_labeltextcolor_txt,
            txtLoDate);
        this.loDateText = (TextView) StringUtils
            .setTextAndFind(ResourceProvider.instance,
                R.string.alias_filter_label_date_lo_txt,
                txtLoDate,
                row4a, R.id.txt_date_lo_value);
        StringUtils.applyTextColor(ResourceProvider.instance,
            R.string.alias_filter_valuetextcolor_txt,
            loDateText);
        final ViewGroup row4b = (ViewGroup) dateRangeDetails
            .findViewById(R.id.grp_date_range_hi);
        row4b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDatePicker(DATE_HI_DATE_PICK);
            }
        });
        this.hiDateLabel = (TextView) row4b
            .findViewById(R.id.txt_date_hi_label);
        StringUtils.applyTextColor(ResourceProvider.instance,
            R.string.alias_filter_labeltextcolor_txt,
            hiDateLabel);
        this.hiDateLabel.setText(new StringBuilder()
            .append(ResourceProvider.instance
                .getText(R.string.alias_filter_label_date_hi_txt))
            .append("  ").toString());
        this.hiDateText = (TextView) row4b
            .findViewById(R.id.txt_date_hivalue);
        // The separator looked up here may be missing from the layout, hence the null check.
        final View divider = StringUtils.applyTextColorAndFind(ResourceProvider.instance,
            R.string.alias_filter_valuetextcolor_txt,
            hiDateText, 
            rootView,
            R.id.l_separator);
        if (divider != null)
        {
            StringUtils.applyBackgroundColor(ResourceProvider.instance,
                R.string.alias_io_form_separator_color_txt,
                divider);
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        // be sure to store all user input
        super.onSaveInstanceState(outState);
        // putSerializable requires DateInfo to be Serializable; onViewStateRestored reads the
        // value back under the same key.
        outState.putSerializable("filter",value);      
    }

    @Override
    public void onViewStateRestored(final Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // Saved state goes through setValue. A fresh view defaults to the last seven days ending
        // now, the same values the seven-day row stores, but without the analytics call.
        if (savedInstanceState != null)
        {
            setValue((DateInfo)savedInstanceState.getSerializable("filter"));          
        } 
        else
        {
            // apply the default values
            value.updatedDate = daysAgo(7);
            value.endDate = Calendar.getInstance().getTime();
            value.preset = DatePreset.LAST_07_DAYS;
        }      
        // Runs for both branches: the restore branch has already refreshed through setValue, while
        // the default branch has only filled in value.
        refreshCheckedState();
    }
    
    private void refreshCheckedState()
    {
        // set the checked state according to the selected preset; only the single date keeps startDate
        value.startDate = value.preset == DatePreset.SPECIFIC_DATE ? value.startDate : null;
        // Each listed case leaves at most one checkbox checked, shows singleDateText only for
        // SPECIFIC_DATE and shows the range details only for DATE_RANGE. Any other preset leaves
        // the widgets as they are.
        switch (value.preset)
        {
            case DATE_RANGE:
                singleDateText.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(true);
                dateRangeDetails.setVisibility(View.VISIBLE);
                // updatedDate holds the lower bound of the range.
                loDateText.setText(
                    DateFormats.formatMedium(value.updatedDate));
                // the upper range is stored in the end timestamp
                hiDateText.setText(
                    DateFormats.formatMedium(value.endDate));
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(false);
                monthToDateCheck.setChecked(false);
                break;
            case LAST_07_DAYS:
                lastSevenCheck.setChecked(true);
                lastFourteenCheck.setChecked(false);
                monthToDateCheck.setChecked(false);
                singleDateText.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                break;
            case LAST_14_DAYS:
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(true);
                monthToDateCheck.setChecked(false);
                singleDateText.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                break;
            case MONTH_TO_DATE:
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(false);
                monthToDateCheck.setChecked(true);
                singleDateText.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                break;
            case SPECIFIC_DATE:
                this.lastSevenCheck.setChecked(false);
                this.lastFourteenCheck.setChecked(false);
                this.monthToDateCheck.setChecked(false);
                // SPECIFIC_DATE has no checkbox of its own; the visible formatted date marks it.
                this.singleDateText.setText(
                    DateFormats.formatMedium(value.startDate));
                this.singleDateText.setVisibility(View.VISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
            default:
                break;
        }        
    }

    /**
     * Subtracts whole 24-hour blocks from now; for example, 7 days is 604,800,000 ms. The long
     * first factor keeps the product in long arithmetic, where an int product would overflow from
     * 25 days on.
     */
    private Date daysAgo(int numberOfDays)
    {
        Date now = Calendar.getInstance().getTime(); 
        return new Date(now.getTime() - 
            (1000L * 60 * 60 * 24 * numberOfDays)); 
    }

    // value of the class for persistence and display purposes.
    private final DateInfo value = new DateInfo();

    /**
     * Shows the picked single date; it is visible only in the SPECIFIC_DATE state.
     */
    private TextView singleDateText;

    private CheckBox lastSevenCheck;
    private CheckBox lastFourteenCheck;
    private CheckBox monthToDateCheck;
    private CheckBox dateRangeCheck;

    private ViewGroup dateRangeDetails;

    private TextView loDateText;
    /**
     * Carries the error that is cleared after each bound pick.
     */
    private TextView hiDateLabel;
    private TextView hiDateText;

    /**
     * Request codes used only to choose the listener in showDatePicker.
     */
    private final static int DATE_SPECIFIC_DATE_PICK = 401;
    private final static int DATE_HI_DATE_PICK = 403;
    private final static int DATE_LO_DATE_PICK = 402;

    /**
     * Opens a calendar dialog whose listener depends on datePick. Only the single-date pick
     * changes the preset; the two bound pickers each change one bound and leave the preset as it
     * is.
     */
    private void showDatePicker(final int datePick)
    {
        // sets the calendar for the earliest date the user could pick.
        final Calendar minimum = Calendar.getInstance();
        // Keeps the current month, day and time but moves the year to the value set here, which
        // becomes the earliest pickable date.
        minimum.set(Calendar.YEAR, 2015);
        // stream up the configuration
        final DateRangeConfig config = new DateRangeConfig();
        // The minimum date and the opening date both reach the dialog through config.toBundle().
        config.setMinDate(minimum.getTime());
        // the picker starts at the current date
        config.setStartDate(Calendar.getInstance().getTime());
        final CalendarDialogFragment calendar = new CalendarDialogFragment();
        // An unknown code matches no case and shows nothing.
        switch (datePick)
        {
            case DATE_SPECIFIC_DATE_PICK:
            {
                calendar.setArguments(config.toBundle());
                // The listener is set on the instance after setArguments and before show, so the
                // dialog has it when a date is picked.
                calendar.dateSelectedListener = new DateSelectedListener()
                {
                    @Override
                    public void onDateSelected(Date selected)
                    {
                        Analytics.getReporter().logLevel(1761);
                        // Updates the widgets directly, with the same result refreshCheckedState
                        // gives for SPECIFIC_DATE.
                        value.preset = DatePreset.SPECIFIC_DATE;
                        value.startDate = selected;
                        lastSevenCheck.setChecked(false);
                        lastFourteenCheck.setChecked(false);
                        monthToDateCheck.setChecked(false);
                        singleDateText.setVisibility(View.VISIBLE);
                        dateRangeCheck.setChecked(false);
                        dateRangeDetails.setVisibility(View.GONE);
                        singleDateText.setText(
                            DateFormats.formatMedium(selected));
                    }
                };
                calendar.show(getFragmentManager(), CalendarDialogFragment.TAG);
            }
            break;
            case DATE_LO_DATE_PICK:
            {
                calendar.setArguments(config.toBundle());
                calendar.dateSelectedListener = new DateSelectedListener()
                {
                    @Override
                    public void onDateSelected(Date selected)
                    {
                        Analytics.getReporter().logLevel(1763);
                        // Clears any error previously set on the hi label once either bound
                        // changes.
                        hiDateLabel.setError(null);
                        value.endDate = value.endDate;
                        // Only the lower bound changes. The text view is updated here because
                        // refreshCheckedState is not called.
                        value.updatedDate = selected;
                        loDateText.setText(
                            DateFormats.formatMedium(selected));
                    }
                };
                calendar.show(getFragmentManager(), CalendarDialogFragment.TAG);
            }
            break;
            case DATE_HI_DATE_PICK:
            {
                calendar.setArguments(config.toBundle());
                calendar.dateSelectedListener = new DateSelectedListener()
                {
                    @Override
                    public void onDateSelected(Date selected)
                    {
                        Analytics.getReporter().logLevel(1764);
                        hiDateLabel.setError(null);
                        // The lower bound stays as it was while the upper bound takes the picked
                        // date.
                        Date lowerBound = value.updatedDate;
                        value.endDate = selected;
                        value.updatedDate = lowerBound;
                        hiDateText.setText(
                            DateFormats.formatMedium(selected));
                    }
                };
                calendar.show(getFragmentManager(), CalendarDialogFragment.TAG);
            }
        }
    }

    /**
     * setupSwitch reads the label argument for the switch text. Setting arguments here also gives
     * setRowVisibility a bundle to write into.
     */
    public static DateRangeFilterFragment newInstance(final String label)
    {
        final Bundle parameters = new Bundle();
        parameters.putString("label", label);
        final DateRangeFilterFragment row = new DateRangeFilterFragment();
        row.setArguments(parameters);
        return row;
    }

    /**
     * Overrides the base lookup so the switch shows and hides main_content in the date layout.
     */
    @Override
    public View findContentsView(View v)
    {
        return v.findViewById(R.id.main_content);
    }
}
