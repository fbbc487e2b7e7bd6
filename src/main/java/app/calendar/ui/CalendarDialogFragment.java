/*
 * Shows a date-picker dialog that also lets the user pick a delivery option for the chosen date,
 * driven by a DateRangeConfig read from the fragment arguments. onCreate reads that config and any
 * saved date and option. onCreateView builds the views and moves the starting date past disabled,
 * too-early or weekend days. onActivityCreated, on a fresh start with no preset option, searches
 * up to 31 days ahead for a date with a zero-total option. Calendar taps and the option button
 * both go through updateDeliveryOption, which sets selectedDate and selectedDeliveryOption and
 * redraws the header through updateViews, and the done button hands the result to whichever
 * listener is set.
 */
package app.calendar.ui;

import android.animation.Animator;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calendar.CalendarView;

import bank.payments.network.BucketEntry;
import bank.payments.network.DateRangeConfig;
import app.alias.ResourceProvider;
import app.ui.base.CallManagerDialogFragment;
import app.res.AccessibilityHelper;
import app.res.Analytics;
import app.res.HideOnEndListener;
import calendar.ui.DeliveryOptionAdapter;

import app.util.StringUtils;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

public class CalendarDialogFragment extends CallManagerDialogFragment {
    public static final String TAG = CalendarDialogFragment.class.getCanonicalName();
    /**
     * Shared with DateRangeConfig; every date here becomes a bucket sort key, a predicted-date map
     * key or a category or tag lookup string through this one format, so they must all agree.
     */
    public static final DateFormat DATE_FORMAT = DateRangeConfig.DATE_FORMAT;
    /**
     * Weekday and full month name for the header line, such as "Monday, March" in an English
     * locale; day and year go in their own views below.
     */
    public final DateFormat dayDateFormat = new SimpleDateFormat("EEEE, MMMM", Analytics.getLocale());
    public final DateFormat dayOfMonthFormat = new SimpleDateFormat("dd", Analytics.getLocale());
    public final DateFormat yearFormat = new SimpleDateFormat("yyyy", Analytics.getLocale());
    public final DateFormat shortDateFormat = new SimpleDateFormat("MMM dd", Analytics.getLocale());
    public CalendarView calendarView;
    public ViewGroup mainCalendarFrame;
    public ViewGroup deliveryOptionsFrame;
    public DeliveryOptionListener deliveryOptionListener;
    public DateSelectedListener dateSelectedListener;
    public DateRangeConfig config;
    /**
     * Working date of the dialog; isBeyondMonth and isBeyondTwoYears measure from it, so it must
     * be set before either runs.
     */
    public Date selectedDate;
    public BucketEntry selectedDeliveryOption;
    /**
     * Set only in onCreate on a fresh start when the config has no preset option, and cleared in
     * onActivityCreated so the default search runs once.
     */
    public boolean needsDefaultOption;
    public AccessibilityHelper accessibilityHelper;
    public MaterialButton deliveryOptionButton;
    public MaterialButton doneButton;
    public View dateDetailsView;
    public TextView selectedDayDateView;
    public TextView selectedDayOfMonthView;
    public TextView selectedYearView;
    public TextView descriptionView;
    public TextView deliveryOptionsTitle;
    public ListView deliveryOptionsList;

    /**
     * With showOptions true, lists the date's options in an overlay revealed over the calendar and
     * waits for a tap. With showOptions false, takes the first option for the date, if there is
     * one. When config has no buckets, the option is left alone and only the header is refreshed.
     */
    public final void updateDeliveryOption(Date date, boolean showOptions) {
        // The final updateViews below still runs when buckets is null, so the header follows a new
        // date even without options.
        if (this.config.buckets != null) {
            // Buckets are keyed by the int sort key parsed from the formatted date. options is
            // null when the date has no entry.
            final ArrayList<BucketEntry> options = this.config.buckets.get(BucketEntry.parseSortKey(DATE_FORMAT.format(date)));
            if (showOptions) {
                // options may be null here when the date has no bucket; the adapter receives it
                // unchanged.
                this.deliveryOptionsList.setAdapter(new DeliveryOptionAdapter(options));
                this.deliveryOptionsFrame.setVisibility(View.VISIBLE);
                this.deliveryOptionsFrame.requestLayout();
                View view = this.deliveryOptionsFrame;
                AccessibilityHelper.AnchorCorner anchorCorner = AccessibilityHelper.AnchorCorner.BOTTOM_LEFT_CORNER;
                // The reveal size comes from the calendar dimension resources, not from the
                // frame's own measured size.
                int width = (int) App.instance.getResources().getDimension(R.dimen.dortevik_calendar_width);
                int height = (int) App.instance.getResources().getDimension(R.dimen.dortevik_calendar_height);
                // Circular reveal growing from the anchor corner
                int ordinal = anchorCorner.ordinal();
                Animator animator;
                // Ordinals 0, 1, 3 and 4 start the reveal at the corners (0,0), (width,0),
                // (0,height) and (width,height) with the full diagonal as end radius; e.g. width
                // 300 and height 400 give 500. Any other ordinal starts at the centre with half
                // the diagonal: int division gives 40000 + 22500, so radius 250.
                if (ordinal == 0) {
                    animator = ViewAnimationUtils.createCircularReveal(view, 0, 0, 0.0f, (float) Math.sqrt(height * height + width * width));
                } else if (ordinal == 1) {
                    animator = ViewAnimationUtils.createCircularReveal(view, width, 0, 0.0f, (float) Math.sqrt(height * height + width * width));
                } else if (ordinal == 3) {
                    animator = ViewAnimationUtils.createCircularReveal(view, 0, height, 0.0f, (float) Math.sqrt(height * height + width * width));
                } else if (ordinal == 4) {
                    animator = ViewAnimationUtils.createCircularReveal(view, width, height, 0.0f, (float) Math.sqrt(height * height + width * width));
                } else {
                    float radius = (float) Math.sqrt(height * height / 4 + width * width / 4);
                    animator = ViewAnimationUtils.createCircularReveal(view, width / 2, height / 2, 0.0f, radius);
                }
                view.setVisibility(View.VISIBLE);
                animator.setDuration(800);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the overlay fully covers it, the calendar underneath is hidden; the
                        // item click below makes it visible again before shrinking the overlay.
                        CalendarDialogFragment.this.mainCalendarFrame.setVisibility(View.INVISIBLE);
                    }
                });
                // A tap stores the chosen option, marks its date on the calendar against the
                // selected date, shows the calendar again and shrinks the overlay back into its
                // corner.
                this.deliveryOptionsList.setOnItemClickListener((parent, itemView, position, id) -> {
                    Analytics.getReporter().logLevel(1727);
                    CalendarDialogFragment.this.selectedDeliveryOption = (BucketEntry) parent.getItemAtPosition(position);
                    HashMap<String, Date> predictedDates = new HashMap<>();
                    // The key is the formatted selectedDate, not the date argument; callers pass
                    // selectedDate so both agree.
                    predictedDates.put(CalendarDialogFragment.DATE_FORMAT.format(CalendarDialogFragment.this.selectedDate), CalendarDialogFragment.this.selectedDeliveryOption.date);
                    CalendarDialogFragment.this.calendarView.setPredictedDeliveryDates(predictedDates);
                    CalendarDialogFragment.this.calendarView.populateDays(false);
                    CalendarDialogFragment.this.mainCalendarFrame.setVisibility(View.VISIBLE);
                    View frame = CalendarDialogFragment.this.deliveryOptionsFrame;
                    AccessibilityHelper.AnchorCorner hideCorner = AccessibilityHelper.AnchorCorner.BOTTOM_LEFT_CORNER;
                    // The frame's measured size is used here since it has been laid out while the
                    // overlay was open.
                    int frameWidth = frame.getWidth();
                    int frameHeight = frame.getHeight();
                    // Circular reveal shrinking back into the anchor corner
                    int hideOrdinal = hideCorner.ordinal();
                    Animator hideAnimator;
                    if (hideOrdinal == 0) {
                        // Same corner mapping as the reveal above, with start and end radii
                        // swapped so the circle closes onto the corner.
                        hideAnimator = ViewAnimationUtils.createCircularReveal(frame, 0, 0, (float) Math.sqrt(frameHeight * frameHeight + frameWidth * frameWidth), 0.0f);
                    } else if (hideOrdinal == 1) {
                        hideAnimator = ViewAnimationUtils.createCircularReveal(frame, frameWidth, 0, (float) Math.sqrt(frameHeight * frameHeight + frameWidth * frameWidth), 0.0f);
                    } else if (hideOrdinal == 3) {
                        hideAnimator = ViewAnimationUtils.createCircularReveal(frame, 0, frameHeight, (float) Math.sqrt(frameHeight * frameHeight + frameWidth * frameWidth), 0.0f);
                    } else if (hideOrdinal == 4) {
                        hideAnimator = ViewAnimationUtils.createCircularReveal(frame, frameWidth, frameHeight, (float) Math.sqrt(frameHeight * frameHeight + frameWidth * frameWidth), 0.0f);
                    } else {
                        float hideRadius = (float) Math.sqrt(frameHeight * frameHeight / 4 + frameWidth * frameWidth / 4);
                        hideAnimator = ViewAnimationUtils.createCircularReveal(frame, frameWidth / 2, frameHeight / 2, hideRadius, 0.0f);
                    }
                    hideAnimator.addListener(new HideOnEndListener(frame));
                    hideAnimator.setDuration(500);
                    hideAnimator.setInterpolator(new AccelerateInterpolator());
                    hideAnimator.start();
                    // The button is GONE while no option has ever been picked; a tap from the
                    // overlay means one now exists.
                    if (CalendarDialogFragment.this.deliveryOptionButton.getVisibility() == View.GONE) {
                        CalendarDialogFragment.this.deliveryOptionButton.setVisibility(View.VISIBLE);
                    }
                    // False keeps the header refresh silent for accessibility after an overlay
                    // pick.
                    CalendarDialogFragment.this.updateViews(false);
                });
                this.deliveryOptionsList.setDivider(new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt).intValue()));
                this.deliveryOptionsList.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
            } else {
                Analytics.getReporter().logLevel(1727);
                // With no options for the date, the previous selectedDeliveryOption and its
                // calendar mark stay as they were, though the days are still redrawn.
                if (options != null && options.size() > 0) {
                    this.selectedDeliveryOption = options.get(0);
                    HashMap<String, Date> predictedDates = new HashMap<>();
                    predictedDates.put(DATE_FORMAT.format(this.selectedDate), this.selectedDeliveryOption.date);
                    this.calendarView.setPredictedDeliveryDates(predictedDates);
                }
                this.calendarView.populateDays(false);
                if (this.deliveryOptionButton.getVisibility() == View.GONE) {
                    this.deliveryOptionButton.setVisibility(View.VISIBLE);
                }
                updateViews(true);
            }
        }
        // With showOptions false this refreshes and announces again after the branch above; with
        // true it refreshes silently while the overlay is open.
        updateViews(!showOptions);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has run, so the views below exist.
        setFullscreenLayout();
        // The overlay starts hidden; updateDeliveryOption makes it visible only when asked to show
        // options.
        this.deliveryOptionsFrame.setVisibility(View.GONE);
        if (this.needsDefaultOption) {
            this.needsDefaultOption = false;
            // Cloned so the search below can step forward without touching selectedDate, which
            // isBeyondMonth measures from.
            Date date = (Date) this.selectedDate.clone();
            if (this.config.buckets != null) {
                // Repeats until findFreeOption gets a zero-total option or the date moves more
                // than 31 days past selectedDate. E.g. from day 1 with only paid options, and day
                // 3 the next key in buckets: the inner loop steps to day 2, finds no key, steps to
                // day 3, finds it, and day 3 is tested next.
                while (true) {
                    if (findFreeOption(date) == null) {
                        Calendar calStartDate = Calendar.getInstance();
                        calStartDate.setTime(date);
                        // Adding 1 rolls over month and year ends.
                        calStartDate.add(Calendar.DAY_OF_MONTH, 1);
                        int parsedKey = BucketEntry.parseSortKey(DATE_FORMAT.format(calStartDate.getTime()));
                        // Skips days with no bucket at all, and stops after 31 days even if no key
                        // was found.
                        while (!this.config.buckets.containsKey(parsedKey)) {
                            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
                            parsedKey = BucketEntry.parseSortKey(DATE_FORMAT.format(calStartDate.getTime()));
                            if (isBeyondMonth(calStartDate)) {
                                break;
                            }
                        }
                        date = calStartDate.getTime();
                        Calendar calCurrentDate = Calendar.getInstance();
                        calCurrentDate.setTime(date);
                        if (isBeyondMonth(calCurrentDate)) {
                            break;
                        }
                    } else {
                        break;
                    }
                }
                Calendar calSelectedDate = Calendar.getInstance();
                calSelectedDate.setTime(date);
                // When the search ran out past 31 days, endDate and current keep their config
                // values.
                if (!isBeyondMonth(calSelectedDate)) {
                    // endDate is set whenever the date is within range, even when no free option
                    // is found for it.
                    this.config.endDate = calSelectedDate.getTime();
                    BucketEntry bucketEntry = findFreeOption(date);
                    if (bucketEntry != null) {
                        this.config.current = bucketEntry;
                    }
                }
            }
            // Moves the dialog to the found date only when an option to go with it exists, which
            // may be a current option already held in the config.
            if (this.config.endDate != null && this.config.current != null) {
                this.selectedDate = this.config.endDate;
            }
            // False picks the first option for the new date instead of opening the overlay. A set
            // current option then replaces that pick.
            updateDeliveryOption(this.selectedDate, false);
            // This overrides the first option that updateDeliveryOption just chose with the
            // config's current option, and redraws and announces the result.
            if (this.config.endDate != null && this.config.current != null) {
                this.selectedDeliveryOption = this.config.current;
                HashMap<String, Date> predictedDates = new HashMap<>();
                predictedDates.put(DATE_FORMAT.format(this.selectedDate), this.selectedDeliveryOption.date);
                this.calendarView.setPredictedDeliveryDates(predictedDates);
                this.calendarView.populateDays(false);
                updateViews(true);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.needsDefaultOption = false;
        this.accessibilityHelper = new AccessibilityHelper(getActivity());
        // A missing configuration falls back to an empty DateRangeConfig, so later code can read
        // its fields without a null check on config itself.
        this.config = (DateRangeConfig) getArguments().getSerializable("com.dortevik.extra.CONFIGURATION");
        if (this.config == null) {
            this.config = new DateRangeConfig();
        }
        // A null bundle means a fresh start; a restored fragment keeps needsDefaultOption false
        // and skips the default search.
        if (bundle == null) {
            if (this.config.startDate == null) {
                Calendar now = Calendar.getInstance();
                // Today at local midnight.
                now.set(Calendar.HOUR_OF_DAY, 0);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                now.set(Calendar.MILLISECOND, 0);
                this.selectedDate = now.getTime();
            } else {
                this.selectedDate = this.config.startDate;
            }
            if (this.config.selected != null) {
                // A preset option becomes the initial choice, and its date is keyed to the start
                // date in the config's dateMap for onCreateView to mark.
                this.selectedDeliveryOption = this.config.selected;
                if (this.selectedDate != null) {
                    HashMap<String, Date> predictedDates = new HashMap<>();
                    predictedDates.put(DATE_FORMAT.format(this.selectedDate), this.selectedDeliveryOption.date);
                    this.config.dateMap = predictedDates;
                }
            } else {
                this.needsDefaultOption = true;
            }
        }
        // Saved values, read under the same keys that onSaveInstanceState writes, replace whatever
        // the config supplied.
        if (!(bundle == null || bundle.getSerializable("com.dortevik.extra.DATE") == null)) {
            this.selectedDate = (Date) bundle.getSerializable("com.dortevik.extra.DATE");
        }
        if (bundle != null && bundle.getSerializable("com.dortevik.extra.DELIVERY_OPTION") != null) {
            this.selectedDeliveryOption = (BucketEntry) bundle.getSerializable("com.dortevik.extra.DELIVERY_OPTION");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Any orientation other than portrait gets the landscape layout.
        View root = layoutInflater.inflate(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? R.layout.dortevik_calendar_dialog_portrait : R.layout.dortevik_calendar_dialog_landscape, viewGroup, false);
        // A window feature must be requested before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.mainCalendarFrame = (ViewGroup) root.findViewById(R.id.main_calendar_frame);
        this.dateDetailsView = root.findViewById(R.id.date_details);
        this.selectedDayDateView = (TextView) root.findViewById(R.id.selected_day_date);
        // Each call colours the previous text view and looks up the next view
        this.selectedDayOfMonthView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_global_calendardialogtitletextcolor_col, this.selectedDayDateView, root, R.id.selected_day_of_month_date);
        this.selectedYearView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_global_calendardialogtitletextcolor_col, this.selectedDayOfMonthView, root, R.id.selected_year_date);
        this.descriptionView = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_global_calendardialogtitletextcolor_col, this.selectedYearView, root, R.id.optional_description);
        this.calendarView = (CalendarView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_global_calendartextdescriptioncolor_col, this.descriptionView, root, R.id.calendar);
        this.calendarView.setLocale(Analytics.getLocale());
        this.calendarView.updateWeekdayHeaders();
        this.calendarView.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_calendarbackgroundnormalcolor_col).intValue());
        // Config flags and date sets pass straight to the calendar; startSet and endSet also drive
        // the weekend shifts below.
        this.calendarView.setShowEventMarkers(this.config.startSet);
        this.calendarView.setShowAdjacentDays(this.config.endSet);
        this.calendarView.setMinimumDay(this.config.minDate);
        this.calendarView.setMaximumDay(this.config.maxDate);
        this.calendarView.setDisabledDates(this.config.tags);
        this.calendarView.setEnabledDates(this.config.categories);
        if (this.config.buckets != null) {
            // Any exception while building the set is swallowed, so the calendar keeps the
            // categories as its enabled dates.
            try {
                // When buckets exist, only the dates of their options are enabled, replacing
                // categories.
                this.calendarView.setEnabledDates(CalendarDialogFragment.toDateStrings(this.config.buckets));
            } catch (Exception e) {
            }
        }
        this.calendarView.setPredictedDeliveryDates(this.config.dateMap);
        Calendar calSelectedDate = Calendar.getInstance();
        Date calDate = this.selectedDate;
        // Picks the starting point: a copy of minDate if selectedDate is before it; otherwise the
        // current time if selectedDate is outside the categories or in the tags; otherwise
        // selectedDate itself.
        if (this.config.minDate == null || !this.config.minDate.after(calDate)) {
            if (this.config.categories == null || this.config.categories.contains(DATE_FORMAT.format(calDate))) {
                if (this.config.tags != null && this.config.tags.contains(DATE_FORMAT.format(calDate))) {
                    calDate = Calendar.getInstance().getTime();
                }
            } else {
                calDate = Calendar.getInstance().getTime();
            }
        } else {
            calDate = (Date) this.config.minDate.clone();
        }
        calSelectedDate.setTime(calDate);
        // Taken from the starting point before the loops below, so the weekend shifts test that
        // day's weekday.
        int calDayOfWeek = calSelectedDate.get(Calendar.DAY_OF_WEEK);
        // Each loop checks its condition before stepping, then stops once the date reaches two
        // calendar years past selectedDate. This one steps to the first date in categories, the
        // next past dates in tags, the last up to minDate; they run one after another.
        do {
            if (this.config.categories == null || this.config.categories.contains(DATE_FORMAT.format(calSelectedDate.getTime()))) {
                break;
            }
            calSelectedDate.add(Calendar.DAY_OF_MONTH, 1);
        } while (!isBeyondTwoYears(calSelectedDate));
        do {
            if (this.config.tags == null || !this.config.tags.contains(DATE_FORMAT.format(calSelectedDate.getTime()))) {
                break;
            }
            calSelectedDate.add(Calendar.DAY_OF_MONTH, 1);
        } while (!isBeyondTwoYears(calSelectedDate));
        do {
            if (this.config.minDate == null || !this.config.minDate.after(calSelectedDate.getTime())) {
                break;
            }
            calSelectedDate.add(Calendar.DAY_OF_MONTH, 1);
        } while (!isBeyondTwoYears(calSelectedDate));
        // With both flags set, Saturday moves 2 days to Monday. With only endSet, Saturday moves
        // to Sunday. With only startSet, Sunday moves to Monday.
        if (this.config.endSet && this.config.startSet && calDayOfWeek == Calendar.SATURDAY) {
            // Both flags on a Saturday: +2 gives Monday, so the two checks below no longer match.
            calSelectedDate.add(Calendar.DAY_OF_MONTH, 2);
            calDayOfWeek = calSelectedDate.get(Calendar.DAY_OF_WEEK);
        }
        if (this.config.endSet && calDayOfWeek == Calendar.SATURDAY) {
            calSelectedDate.add(Calendar.DAY_OF_MONTH, 1);
            calDayOfWeek = calSelectedDate.get(Calendar.DAY_OF_WEEK);
        }
        if (this.config.startSet && calDayOfWeek == Calendar.SUNDAY) {
            calSelectedDate.add(Calendar.DAY_OF_MONTH, 1);
        }
        this.selectedDate = calSelectedDate.getTime();
        // A calendar tap sets the date and quietly takes that date's first option without opening
        // the overlay.
        this.calendarView.setListener(date -> {
            CalendarDialogFragment.this.selectedDate = date;
            CalendarDialogFragment.this.updateDeliveryOption(CalendarDialogFragment.this.selectedDate, false);
        });
        this.deliveryOptionButton = (MaterialButton) root.findViewById(R.id.delivery_option);
        this.deliveryOptionButton.setText(ResourceProvider.instance.getText(R.string.alias_calendar_deliveryoptionbuttonlabel_txt));
        this.deliveryOptionButton.setOnClickListener(view -> {
            CalendarDialogFragment.this.updateDeliveryOption(CalendarDialogFragment.this.selectedDate, true);
        });
        this.doneButton = (MaterialButton) root.findViewById(R.id.button_ok);
        this.doneButton.setText(ResourceProvider.instance.getText(R.string.alias_calendar_donebuttonlabel_txt));
        // dateSelectedListener wins when both are set; the delivery listener gets the option,
        // which may be null. The dialog closes even when neither listener is set.
        this.doneButton.setOnClickListener(view -> {
            if (CalendarDialogFragment.this.dateSelectedListener != null) {
                CalendarDialogFragment.this.dateSelectedListener.onDateSelected(CalendarDialogFragment.this.selectedDate);
            } else if (CalendarDialogFragment.this.deliveryOptionListener != null) {
                CalendarDialogFragment.this.deliveryOptionListener.onDeliveryOptionChosen(CalendarDialogFragment.this.selectedDate, CalendarDialogFragment.this.selectedDeliveryOption);
            }
            CalendarDialogFragment.this.dismiss();
        });
        // onActivityCreated sets this frame to GONE after this method returns.
        this.deliveryOptionsFrame = (ViewGroup) root.findViewById(R.id.delivery_options_frame);
        this.deliveryOptionsFrame.setBackgroundColor(Color.WHITE);
        this.deliveryOptionsTitle = (TextView) root.findViewById(R.id.delivery_options_title);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_global_calendardialogtitletextcolor_col, this.deliveryOptionsTitle);
        this.deliveryOptionsTitle.setText(ResourceProvider.instance.getText(R.string.alias_calendar_screentitledeliveryoptions_txt));
        this.deliveryOptionsList = (ListView) root.findViewById(R.id.delivery_options_list);
        return root;
    }

    // Returns the first option for the date whose total is zero
    public final BucketEntry findFreeOption(Date date) {
        // config.buckets must be non-null here; the dialog calls this only after checking that.
        ArrayList<BucketEntry> options = this.config.buckets.get(BucketEntry.parseSortKey(DATE_FORMAT.format(date)));
        if (options != null) {
            Iterator<BucketEntry> it = options.iterator();
            while (it.hasNext()) {
                BucketEntry bucketEntry = it.next();
                // compareTo rather than equals, so a zero total with any scale, such as 0.00,
                // counts as zero.
                if (bucketEntry.total.compareTo(BigDecimal.ZERO) == 0) {
                    return bucketEntry;
                }
            }
        }
        return null;
    }

    /**
     * Collects one date string per option across all buckets; map keys are ignored and repeats
     * collapse in the set.
     */
    public static HashSet<String> toDateStrings(HashMap<Integer, ArrayList<BucketEntry>> buckets) {
        HashSet<String> dates = new HashSet<>();
        Iterator<ArrayList<BucketEntry>> it = buckets.values().iterator();
        while (it.hasNext()) {
            Iterator<BucketEntry> it2 = it.next().iterator();
            while (it2.hasNext()) {
                BucketEntry bucketEntry = it2.next();
                // Pending options contribute reference, the others memo.
                dates.add(bucketEntry.pending ? bucketEntry.reference : bucketEntry.memo);
            }
        }
        return dates;
    }

    /**
     * Redraws the header from selectedDate and selectedDeliveryOption; accessibilityFlag true also
     * announces the changed views.
     */
    public final void updateViews(boolean accessibilityFlag) {
        if (this.selectedDate != null) {
            this.selectedDayDateView.setText(this.dayDateFormat.format(this.selectedDate));
            this.selectedDayOfMonthView.setText(this.dayOfMonthFormat.format(this.selectedDate));
            this.selectedYearView.setText(this.yearFormat.format(this.selectedDate));
            if (accessibilityFlag) {
                this.accessibilityHelper.announce(this.selectedDayDateView);
                this.accessibilityHelper.announce(this.selectedDayOfMonthView);
                this.accessibilityHelper.announce(this.selectedYearView);
            }
        } else {
            // With no date the three header views are emptied, and none are announced.
            this.selectedDayDateView.setText("");
            this.selectedDayOfMonthView.setText("");
            this.selectedYearView.setText("");
        }
        if (this.selectedDeliveryOption != null) {
            this.deliveryOptionButton.setVisibility(View.VISIBLE);
            this.descriptionView.setVisibility(View.VISIBLE);
            // The label alone is shown when any of date, reference or memo is missing, either
            // string is empty, or the two strings match. Otherwise the text is the label and the
            // formatted total in brackets, a line break, a date label and the date as a month
            // abbreviation and two-digit day.
            if (this.selectedDeliveryOption.date == null || this.selectedDeliveryOption.reference == null || this.selectedDeliveryOption.memo == null || this.selectedDeliveryOption.reference.isEmpty() || this.selectedDeliveryOption.memo.isEmpty() || this.selectedDeliveryOption.reference.equals(this.selectedDeliveryOption.memo)) {
                this.descriptionView.setText(this.selectedDeliveryOption.label);
            //pending
            } else if (this.selectedDeliveryOption.pending) {
                StringBuilder builder = new StringBuilder();
                builder.append(this.selectedDeliveryOption.label).append(" (").append(this.selectedDeliveryOption.formatTotal()).append(")\n");
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_calendar_deliveryoptionssenddatelabel_txt, builder, " ");
                this.descriptionView.setText(builder.append(this.shortDateFormat.format(this.selectedDeliveryOption.date)).toString());
            //delivery date
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append(this.selectedDeliveryOption.label).append(" (").append(this.selectedDeliveryOption.formatTotal()).append(")\n");
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_calendar_deliveryoptionsdatelabel_txt, builder, " ");
                this.descriptionView.setText(builder.append(this.shortDateFormat.format(this.selectedDeliveryOption.date)).toString());
            }
            if (accessibilityFlag) {
                this.accessibilityHelper.announce(this.descriptionView);
            }
        } else {
            // Hidden while no option is chosen; descriptionView is left as it was.
            this.deliveryOptionButton.setVisibility(View.GONE);
        }
        // The details block takes focus as one unit, and its text views cannot be focused on their
        // own.
        this.dateDetailsView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        this.dateDetailsView.setFocusable(true);
        this.dateDetailsView.setClickable(true);
        this.selectedDayDateView.setFocusable(false);
        this.selectedDayOfMonthView.setFocusable(false);
        this.selectedYearView.setFocusable(false);
        this.deliveryOptionButton.setFocusable(false);
    }

    public final boolean isBeyondMonth(Calendar calendar) {
        Calendar calStartDate = Calendar.getInstance();
        calStartDate.setTime(this.selectedDate);
        // Counts whole days between the two instants in either direction; 31 days away is still in
        // range, 32 is beyond.
        return Math.abs(TimeUnit.MILLISECONDS.toDays(Math.abs(calendar.getTimeInMillis() - calStartDate.getTimeInMillis()))) > 31;
    }

    public final boolean isBeyondTwoYears(Calendar calendar) {
        Calendar calStartDate = Calendar.getInstance();
        calStartDate.setTime(this.selectedDate);
        // Compares calendar years only: day 1 of year Y+2 counts as beyond even when it is just
        // over a year after the last day of year Y.
        return calendar.get(Calendar.YEAR) - calStartDate.get(Calendar.YEAR) >= 2;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog closes whenever the fragment pauses; onSaveInstanceState still stores the
        // date and option.
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.selectedDate != null) {
            // Pushes the chosen date back into the calendar view, which may have been rebuilt, and
            // redraws it.
            this.calendarView.setSelectedDate(this.selectedDate);
            this.calendarView.invalidate();
        }
        updateViews(false);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back under the same keys in onCreate; the option may be null.
        bundle.putSerializable("com.dortevik.extra.DATE", this.selectedDate);
        bundle.putSerializable("com.dortevik.extra.DELIVERY_OPTION", this.selectedDeliveryOption);
    }

    /**
     * Receives the date when the done button is pressed; when set, it takes priority over
     * DeliveryOptionListener.
     */
    public interface DateSelectedListener {
        void onDateSelected(Date dateSelected);
    }

    /**
     * Called from the done button only when no DateSelectedListener is set; bucketEntry is null if
     * no option was chosen.
     */
    public interface DeliveryOptionListener {
        void onDeliveryOptionChosen(Date date, BucketEntry bucketEntry);
    }
}
