/*
 * Lets the user edit a transaction filter for one account by amount range, by date (presets, a
 * single day or a from/to range) and by transaction type, then hands the result back to the target
 * fragment. onCreateView takes the working filter from saved state, from the arguments, or as a
 * fresh filter with every type of the account selected. It then builds each section the arguments
 * allow and wires click and text listeners that write straight into the shared filter field.
 * onResume attaches the section toggle listeners, keeping each one in its button's tag so
 * setCheckedQuietly can detach and reattach it, and refreshSections copies the filter back into
 * the widgets. Pressing the done button checks the amount and date bounds and reports problems in
 * a snackbar; otherwise it delivers the filter through onActivityResult, after the closing
 * animation when one is available.
 */
package app.core.ui.transactions.filter;

import android.annotation.SuppressLint;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.CurrencyEditText;

import app.util.StringUtils;
import app.calendar.ui.CalendarDialogFragment;
import e.g.f.l.filter.TransactionFilter;
import app.account.model.Transaction;
import bank.payments.network.DateRangeConfig;
import account.statement.TransactionTypeFilter;
import app.res.AccessibilityHelper;
import app.res.Analytics;
import app.res.ShowAnimationListener;
import text.format.DateFormats;
import text.format.MoneyFormats;
import app.alias.ResourceProvider;
import app.ui.base.BaseActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Dialog class displays a dialog with filter options to filter out the transactions.
 */
public class FilterDialog extends DialogFragment {

    /**
     * Formats every date shown in the dialog; the picker callbacks and refreshDateOptions share
     * this one instance.
     */
    public final DateFormat dateFormat = DateFormats.newMediumFormat();

    /**
     * Section containers are looked up in onCreateView; a section hidden by the arguments is set
     * to GONE and its inner widget fields stay null, which is why refreshSections tests visibility
     * and onResume tests for null before touching them.
     */
    public ViewGroup amountSection;
    public ViewGroup dateSection;
    public ViewGroup statusSection;
    public ViewGroup typeSection;
    public ViewGroup amountDetails;
    public ViewGroup dateDetails;
    public ViewGroup typeDetails;
    public ViewGroup dateRangeDetails;
    public TextView amountLoLabel;
    public TextView amountHiLabel;
    public TextView dateHiLabel;
    public TextView dateHiValue;
    public TextView dateRangeLabel;
    public TextView amountTitle;
    public TextView dateTitle;
    public TextView typeTitle;
    public TextView lastSevenLabel;
    public TextView lastFourteenLabel;
    public TextView monthLabel;
    public TextView specificDateLabel;
    public TextView specificDateValue;
    public TextView lowDateLabel;
    public TextView lowDateValue;
    /**
     * onResume stores each toggle's change listener in the toggle's tag, and setCheckedQuietly
     * reattaches whatever that tag holds.
     */
    public CompoundButton amountToggle;
    public CompoundButton dateToggle;
    public CompoundButton typeToggle;
    /**
     * Amount bounds; their text watchers parse each edit into filter.minAmount and
     * filter.maxAmount.
     */
    public CurrencyEditText amountLo;
    public CurrencyEditText amountHi;
    /**
     * Preset and range checkboxes; refreshDateOptions and the specific-date callback set all of
     * them together so they behave as one choice.
     */
    public CheckBox lastSevenCheck;
    public CheckBox lastFourteenCheck;
    public CheckBox monthCheck;
    public CheckBox dateRangeCheck;
    /**
     * Working filter shared by every listener in the dialog; it is edited in place, saved in
     * onSaveInstanceState and sent back by the done button.
     */
    public TransactionFilter filter;
    /**
     * Arguments read in onCreateView; the account number, the section flags and the optional
     * starting filter are all looked up here by key.
     */
    public Bundle arguments;
    /**
     * Range end points handed to the picker as initial dates. The range option fills them with
     * clones of the account calendars. When they are null, showDatePicker falls back to the
     * filter's own calendars, after which they refer to the same objects as the filter.
     */
    public Calendar highDate;
    public Calendar lowDate;
    /**
     * Account date bounds set in onCreateView: minDate from the account start date, and maxDate
     * from its end date, or null when the account isn't loaded or a filter is already active.
     */
    public Date minDate;
    public Date maxDate;

    /**
     * Method that applies the custom alias style to the supplied view, making it look like a 'divider'.
     *
     * @param view view to style as a divider.
     */
    public final void styleDivider(View view) {
        // The color is looked up by a string resource key through ResourceProvider; the height
        // comes from the divider_height dimension.
        view.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_filter_cellseparatorcolor_txt));
        // Needs the view to already have layout parameters, as views inflated inside a parent
        // layout do; the height is changed in place and set back so the view lays out again.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(R.dimen.divider_height);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Show CalendarDialogFragment for picking a date.
     *
     * @param mode for specific date, date range high and low.
     */
    public final void showDatePicker(int mode) {
        // Instantiate and initialize the calendar fragment
        DateRangeConfig dateRangeConfig = new DateRangeConfig();
        // minDate goes to setMaxDate and maxDate to setMinDate; a null maxDate leaves that bound
        // unset, which happens when the account isn't loaded or a filter is active.
        dateRangeConfig.setMaxDate(minDate);
        if(maxDate != null) {
            dateRangeConfig.setMinDate(maxDate);
        }
        CalendarDialogFragment dialog = new CalendarDialogFragment();
        CalendarDialogFragment.DateSelectedListener dateSelectedListener;

        // Mode 401 picks a single day, 402 the range start and 403 the range end; any other value
        // returns without showing a picker.
        switch(mode) {
            case 401:
                // Configure the initially shown date
                dateRangeConfig.setStartDate(minDate);
                // The bundle is built after the start date is set, so it carries the start date
                // together with the bounds set above.
                dialog.setArguments(dateRangeConfig.toBundle());

                // Apply the picked date as a single specific date.
                dateSelectedListener = date -> {
                    // Reports an analytics event for the pick before the filter changes.
                    Analytics.getReporter().logLevel(1761);
                    // Both ends of the filter are set to the picked instant, so a single day is
                    // stored as a range whose from and to are equal.
                    filter.toDate.setTime(date);
                    filter.fromDate.setTime(date);
                    // Update the UI.
                    String formattedDate = dateFormat.format(filter.toDate.getTime());
                    // The other options are cleared by hand here; the preset itself was already
                    // set to SPECIFIC_DATE by the row's click handler before the picker opened.
                    lastSevenCheck.setChecked(false);
                    lastFourteenCheck.setChecked(false);
                    monthCheck.setChecked(false);
                    specificDateValue.setVisibility(View.VISIBLE);
                    dateRangeCheck.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                    specificDateValue.setText(formattedDate);
                };
                break;
            case 402:
                // Falls back to the filter's own start calendar when the range option hasn't set
                // lowDate; from then on both names refer to the same Calendar, so the setTime in
                // the callback also moves lowDate.
                lowDate = lowDate == null ? filter.fromDate : lowDate;

                // Configure the initially shown date
                dateRangeConfig.setStartDate(lowDate.getTime());
                dialog.setArguments(dateRangeConfig.toBundle());

                // Apply the picked date as the low end of the range.
                dateSelectedListener = date -> {
                    Analytics.getReporter().logLevel(1763);
                    // Clears any error mark left on the range end label by a failed validation,
                    // since a new pick may put the range back in order.
                    dateHiLabel.setError(null);
                    filter.fromDate.setTime(date);
                    String formattedDate = dateFormat.format(filter.fromDate.getTime());
                    lowDateValue.setText(formattedDate);
                };
                break;
            case 403:
                // Same fallback as the range start: highDate then shares the filter's end
                // calendar, so picks made through the callback move both.
                highDate = highDate == null ? filter.toDate : highDate;

                // Configure the initially shown date
                dateRangeConfig.setStartDate(highDate.getTime());
                dialog.setArguments(dateRangeConfig.toBundle());

                // Apply the picked date as the high end of the range.
                dateSelectedListener = date -> {
                    Analytics.getReporter().logLevel(1764);
                    dateHiLabel.setError(null);
                    // Only the filter and the shown text change here; whether from still precedes
                    // to is checked later, when done is pressed, through isDateRangeValid.
                    filter.toDate.setTime(date);
                    String formattedDate = dateFormat.format(filter.toDate.getTime());
                    dateHiValue.setText(formattedDate);
                };
                break;
            default:
                return;
        }

        // Set the dateSelectedListener for the CalendarDialogFragment
        dialog.dateSelectedListener = dateSelectedListener;
        // Show the calendar dialog view
        dialog.show(getFragmentManager(), CalendarDialogFragment.TAG);
    }

    /**
     * Method that enables the correct options to be active for the currently selected date range preset.
     */
    public final void refreshDateOptions() {
        // Enable the checked state for the right option.
        switch(filter.datePreset) {
            // Each case sets all five controls so no mark from an earlier preset survives; the
            // range details show only for DATE_RANGE.
            case LAST_07_DAYS:
                lastSevenCheck.setChecked(true);
                lastFourteenCheck.setChecked(false);
                monthCheck.setChecked(false);
                // INVISIBLE rather than GONE keeps the specific-date row the same height whichever
                // preset is chosen.
                specificDateValue.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                break;
            case LAST_14_DAYS:
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(true);
                monthCheck.setChecked(false);
                specificDateValue.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                break;
            case MONTH_TO_DATE:
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(false);
                monthCheck.setChecked(true);
                specificDateValue.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                break;
            // SPECIFIC_DATE shows its date text instead of checking a box, so no checkbox is
            // checked for this preset.
            case SPECIFIC_DATE:
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(false);
                monthCheck.setChecked(false);
                specificDateValue.setVisibility(View.VISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                // Shows toDate; for a specific date fromDate holds the same instant, as set by the
                // 401 picker callback.
                specificDateValue.setText(dateFormat.format(filter.toDate.getTime()));
                break;
            case DATE_RANGE:
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(false);
                monthCheck.setChecked(false);
                specificDateValue.setVisibility(View.INVISIBLE);
                dateRangeCheck.setChecked(true);
                dateRangeDetails.setVisibility(View.VISIBLE);
                // Both range ends are redrawn from the filter, so values restored from saved state
                // appear without reopening a picker.
                lowDateValue.setText(dateFormat.format(filter.fromDate.getTime()));
                dateHiValue.setText(dateFormat.format(filter.toDate.getTime()));
                break;
            // Any other preset leaves the widgets as they are.
            default:
                // do nothing
                break;
        }
    }

    /**
     * Method that transitions the show/hide state of all the visible sections in this UI.
     */
    public final void refreshSections() {
        // Show amount section.
        int visibility = amountSection.getVisibility();
        // Sections set to GONE in onCreateView are skipped because their inner widgets were never
        // looked up.
        if(visibility != View.GONE) {
            // Set quietly so restoring the toggle neither logs analytics nor rewrites
            // filter.byAmount through its listener.
            setCheckedQuietly(amountToggle, filter.byAmount);
            amountDetails.setVisibility(filter.byAmount ? View.VISIBLE : View.GONE);
            amountLo.setAmount(filter.minAmount);
            amountHi.setAmount(filter.maxAmount);
        }

        // Show date section.
        if(dateSection.getVisibility() != View.GONE) {
            setCheckedQuietly(dateToggle, filter.byDate);
            // The date options are refreshed even while the details are hidden, so they are
            // already correct when the toggle shows them.
            dateDetails.setVisibility(filter.byDate ? View.VISIBLE : View.GONE);
            refreshDateOptions();
        }

        // Show type section.
        if(typeSection.getVisibility() != View.GONE) {
            setCheckedQuietly(typeToggle, filter.byType);
            typeDetails.setVisibility(filter.byType ? View.VISIBLE : View.GONE);
            // Each child row carries its type value as tag, set in onCreateView; its checkbox is
            // checked when the filter's type set contains that value.
            for(int i = 0; i < typeDetails.getChildCount(); i++) {
                View view = typeDetails.getChildAt(i);
                CheckBox checkBox = view.findViewById(R.id.img_status);
                checkBox.setChecked(filter.types.contains(view.getTag()));
            }
        }
    }

    /**
     * Method that validates date range.
     */
    public final boolean isDateRangeValid() {
        // Inclusive comparison: equal start and end, as in a one-day range, counts as valid. Full
        // instants are compared, so times of day decide the result when both fall on the same
        // date.
        return filter.fromDate.getTimeInMillis() <= filter.toDate.getTimeInMillis();
    }

    //----------------------------------------------------------------------------------------------
    // Lifecycle Methods
    //----------------------------------------------------------------------------------------------

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the dialog window already exists and can be resized here.
        Window window = getDialog().getWindow();
        // Margin in raw pixels, not scaled for screen density.
        int marginPixels = 150;

        // Retrieving the height and width of the device window
        Point point = StringUtils.getDisplaySize(getActivity().getWindowManager().getDefaultDisplay());
        int width = point.x;
        int height = point.y;

        // Retrieve the width and height of the view with 80% margin for the popup dialog
        width = (int) ((double)(width / 100) * 80);
        // Height follows the same rounding: a 1920 px display gives 19 * 80 = 1520.
        height = (int) ((double)(height / 100) * 80);

        // Setting the width and height of the view
        int setWidth = width + marginPixels;
        int setHeight = height + marginPixels;

        // The margin is applied only when 80% plus 150 px would overflow the display. For 1080 px,
        // 800 + 150 = 950 fits, so 800 stays. For 600 px, 6 * 80 = 480 and 480 + 150 = 630 exceeds
        // 600, so the width becomes 600 - 150 = 450.
        width = (setWidth > point.x) ? point.x - marginPixels : width;
        height = (setHeight > point.y) ? point.y - marginPixels : height;

        // Setting the width, height and gravity of the window
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the whole dialog body; its amount, date, status and type sections are
        // configured below in that order.
        View view = inflater.inflate(R.layout.filter_dialog,container);

        // Themed background
        view.setBackground(new ColorDrawable(ResourceProvider.instance.getColor(R.string
                .alias_filter_backgroundcolor_txt)));

        // Animate the dialog from the top right corner when it is shown
        if(getDialog() != null) {
            Dialog dialog = getDialog();
            AccessibilityHelper.AnchorCorner corner = AccessibilityHelper.AnchorCorner.TOP_RIGHT_CORNER;
            // The show listener plays the opening animation anchored at the top right corner once
            // the dialog appears.
            dialog.setOnShowListener(new ShowAnimationListener(view, corner));
            // A transparent window background leaves only the inflated view's themed background
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Request a window without a title.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Load arguments.
        arguments = getArguments();

        // Update the filter object.
        if(savedInstanceState != null) {
            // Restored state.
            filter = (TransactionFilter) savedInstanceState.getSerializable("com.dortevik.extra.FILTER");
        } else if(arguments.containsKey("com.dortevik.extra.FILTER")) {
            // Portion of the filter criteria has been supplied.
            filter = (TransactionFilter) arguments.getSerializable("com.dortevik.extra.FILTER");
        } else {
            // No filter has been supplied.
            filter = new TransactionFilter();

            // A fresh filter starts with every transaction type the account offers, so the type
            // section opens with every row checked.
            for(TransactionTypeFilter transactionTypeFilter : App.instance.getListener().findItem(arguments.getString("com.dortevik.extra.ACCOUNT_NUMBER")).entries) {
                filter.types.add(transactionTypeFilter.getValue());
            }
        }

        // Load available data range for the current account.
        Transaction account = App.instance.getListener().findItem(arguments.getString("com.dortevik.extra.ACCOUNT_NUMBER"));
        // The account is looked up again by the same argument; its start date becomes the bound
        // handed to the picker in showDatePicker.
        minDate = account.startDate.getTime();

        // The second bound is only applied when the data is loaded and no filter is active.
        if(account.loaded && !filter.isFiltering()) {
            // The account's end date is kept only when its data is loaded and the filter is not
            // already filtering; otherwise maxDate is null and showDatePicker sets no second
            // bound.
            maxDate = account.endDate.getTime();
        } else {
            maxDate = null;
        }

        // Done button
        MaterialButton doneButton = view.findViewById(R.id.action_button);
        // Styles the done button and gives it the apply label.
        Analytics.stylePositiveButton(doneButton, ResourceProvider.instance.getText(R.string.alias_filter_applybutton_txt));
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the tap before any validation runs.
                Analytics.getReporter().logLevel(1769);

                // Setup the validation flag, assume the validation is good.
                boolean validationPassed = true;

                // Validate amount.
                if(filter.byAmount) {
                    // A compareTo result of 1 means the minimum is larger than the maximum; equal
                    // bounds pass.
                    validationPassed = filter.minAmount.compareTo(filter.maxAmount) != 1;
                }

                // Validate date range.
                if(filter.byDate && validationPassed) {
                    // Only a DATE_RANGE preset needs an ordering check; the presets and a single
                    // date pass. This runs only when the amount check passed, so the error branch
                    // below checks both conditions again.
                    validationPassed = filter.datePreset != TransactionFilter.DatePreset.DATE_RANGE ||
                            isDateRangeValid();
                }

                // Check validation flag.
                if(!validationPassed) {
                    // Determine and show the error message.
                    if(filter.byAmount && filter.minAmount.compareTo(filter.maxAmount) == 1 && filter
                            .byDate && filter.datePreset == TransactionFilter.DatePreset.DATE_RANGE &&
                            !isDateRangeValid()) {
                        // Reached when both the amount order and the date range are wrong; one
                        // snackbar names both problems and both labels are marked.
                        if(filter.minAmount.compareTo(filter.maxAmount) == 1 && !isDateRangeValid()) {
                            // Error - Amount hi must be >= amount lo.
                            // Error - Date range hi must be >= date range lo.
                            StringBuilder message = new StringBuilder();
                            // The message is the invalid-input title, then ": ", then the specific
                            // hint.
                            StringUtils.appendText(ResourceProvider.instance,
                                    R.string.alias_global_filter_invalid_input_title_txt, message, ": ");
                            showSnackbar(message.append(ResourceProvider.instance.getText(R
                                    .string.alias_global_filter_change_amount_and_date_txt)).toString());
                            // setError with an empty string marks a label in error without message
                            // text; the amount watchers and the range pickers clear it again with
                            // setError(null).
                            amountHiLabel.setError("");
                            dateHiLabel.setError("");

                        } else if(filter.minAmount.compareTo(filter.maxAmount) == 1) {
                            // Error - Amount hi must be >= amount lo.
                            StringBuilder message = new StringBuilder();
                            StringUtils.appendText(ResourceProvider.instance,
                                    R.string.alias_global_filter_invalid_input_title_txt, message, ": ");
                            showSnackbar(message.append(ResourceProvider.instance.getText(R.string
                                    .alias_global_filter_change_amount_txt)).toString());
                            amountHiLabel.setError("");
                        } else {
                            // Error - Date range hi must be >= date range lo.
                            StringBuilder message = new StringBuilder();
                            StringUtils.appendText(ResourceProvider.instance,
                                    R.string.alias_global_filter_invalid_input_title_txt, message, ": ");
                            showSnackbar(message.append(ResourceProvider.instance.getText(R.string
                                    .alias_global_filter_change_date_txt)).toString());
                            dateHiLabel.setError("");
                        }
                    } else {
                        // One (or both) of the validation checks failed, just indicate which one.
                        if(filter.byAmount && filter.minAmount.compareTo(filter.maxAmount) == 1) {
                            // Error - Amount hi must be >= amount lo.
                            StringBuilder message = new StringBuilder();
                            // Exactly one check failed in this branch, since both failing takes
                            // the branch above; the amount is tested first and a date failure
                            // falls to the else.
                            StringUtils.appendText(ResourceProvider.instance,
                                    R.string.alias_global_filter_invalid_input_title_txt, message, ": ");
                            showSnackbar(message.append(ResourceProvider.instance.getText(R.string
                                    .alias_global_filter_change_amount_txt)).toString());
                            amountHiLabel.setError("");
                        } else {
                            // Error - Date range hi must be >= date range lo.
                            StringBuilder message = new StringBuilder();
                            StringUtils.appendText(ResourceProvider.instance,
                                    R.string.alias_global_filter_invalid_input_title_txt, message, ": ");
                            showSnackbar(message.append(ResourceProvider.instance.getText(R
                                    .string.alias_global_filter_change_date_txt)).toString());
                            dateHiLabel.setError("");
                        }
                    }
                } else {

                    // Add the filter to the intent, and let the caller know the fields are ready for use.
                    final Intent intent = new Intent();
                    // The filter goes into the result intent under the same key used for the
                    // arguments and the saved state.
                    intent.putExtra("com.dortevik.extra.FILTER", filter);

                    // Animate the dialog back towards the top right corner
                    Dialog dialog = getDialog();
                    AccessibilityHelper.AnchorCorner corner = AccessibilityHelper.AnchorCorner.TOP_RIGHT_CORNER;
                    // createDialogAnimator may return null; in that case the result is delivered
                    // at once instead of when the closing animation ends.
                    Animator animator = AccessibilityHelper.createDialogAnimator(dialog, view, false, corner);
                    if(animator != null) {
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // The result reaches the target fragment's onActivityResult with
                                // RESULT_OK and the request code it was opened with.
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                            }
                        });
                    } else {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                }
            }
        });

        //----------------------------------------------------------------------------------------------
        // Amount Range Section
        //----------------------------------------------------------------------------------------------

        amountSection = view.findViewById(R.id.grp_amount_range);
        // Each section is shown unless its argument flag is false; a missing flag defaults to
        // true.
        boolean showAmountSection = arguments.getBoolean("com.dortevik.extra.SECTION_AMOUNT", true);
        if (showAmountSection) {
            amountSection.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_filter_cellbackgroundcolor_txt));

            // Setup the top divider.
            styleDivider(amountSection.findViewById(R.id.gen_divider_top));

            // Setup the title.
            amountTitle = amountSection.findViewById(R.id.txt_title);
            // Title and label colors come from string resource keys resolved by ResourceProvider.
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, amountTitle);
            amountTitle.setText(ResourceProvider.instance.getText(R.string.alias_filter_title_amount_txt));

            // Setup the toggle.
            amountToggle = amountSection.findViewById(R.id.btn_checkbox_or_switch);

            // Setup the details.
            amountDetails = amountSection.findViewById(R.id.grp_details);

            // Additional dividers.
            styleDivider(amountDetails.findViewById(R.id.gen_divider_sub_a));

            // Minimum amount.
            ViewGroup amountLoGroup = amountDetails.findViewById(R.id.grp_amount_lo);
            amountLoLabel = amountLoGroup.findViewById(R.id.txt_label);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, amountLoLabel);
            amountLo = (CurrencyEditText) StringUtils.setTextAndFind(ResourceProvider.instance,
                    R.string.alias_filter_label_amount_lo_txt, amountLoLabel, amountLoGroup, R.id.txt_value);
            amountLo.setTextColor(ResourceProvider.instance.getColor(R.string
                    .alias_filter_valuetextcolor_txt));
            amountLo.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Any edit clears the error mark the done button may have put on the upper
                    // amount label.
                    amountHiLabel.setError(null);
                    try {
                        // Logs only when the field's amount differs from the value the filter
                        // currently holds, then reparses the raw text into the filter.
                        if(!filter.minAmount.equals(amountLo.getAmount())) {
                            Analytics.getReporter().logLevel(1754);
                        }
                        // If parsing throws, the stack trace is printed and filter.minAmount keeps
                        // its previous value, so validation uses the last text that parsed.
                        filter.minAmount = MoneyFormats.parseDecimal(s.toString());
                    } catch(Exception pe) {
                        pe.printStackTrace();
                    }
                }
            });

            // Maximum amount.
            ViewGroup amountHiGroup = amountDetails.findViewById(R.id.grp_amount_hi);
            amountHiLabel = amountHiGroup.findViewById(R.id.txt_label);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, amountHiLabel);
            amountHiLabel.setText(ResourceProvider.instance.getText(R.string.alias_filter_label_amount_hi_txt) + "  ");
            amountHi = amountHiGroup.findViewById(R.id.txt_value);
            amountHi.setTextColor(ResourceProvider.instance.getColor(R.string.alias_filter_valuetextcolor_txt));
            amountHi.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    amountHiLabel.setError(null);
                    try {
                        if(!filter.maxAmount.equals(amountHi.getAmount())) {
                            Analytics.getReporter().logLevel(1755);
                        }
                        // As with the minimum, a failed parse leaves filter.maxAmount at its last
                        // parsed value.
                        filter.maxAmount = MoneyFormats.parseDecimal(s.toString());
                    } catch(Exception pe) {
                        pe.printStackTrace();
                    }
                }
            });
        } else {
            // A hidden section skips every lookup, leaving its widget fields null.
            amountSection.setVisibility(View.GONE);
        }

        //----------------------------------------------------------------------------------------------
        // Date Range Section
        //----------------------------------------------------------------------------------------------

        dateSection = view.findViewById(R.id.grp_date_range);
        boolean showDateSection = arguments.getBoolean("com.dortevik.extra.SECTION_DATE", true);
        if (showDateSection) {
            dateSection.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_filter_cellbackgroundcolor_txt));

            // Setup the top divider.
            styleDivider(dateSection.findViewById(R.id.gen_divider_top));

            // Setup the title.
            dateTitle = dateSection.findViewById(R.id.txt_title);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, dateTitle);
            dateTitle.setText(ResourceProvider.instance.getText(R.string.alias_filter_title_date_txt));

            // Setup the toggle.
            dateToggle = dateSection.findViewById(R.id.btn_checkbox_or_switch);

            // Setup the details.
            dateDetails = dateSection.findViewById(R.id.grp_details);

            // Additional dividers.
            styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_a));
            // These sub-dividers separate the rows of date options.
            styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_b));
            styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_c));
            styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_d));

            // Last seven days.

            ViewGroup lastSevenGroup = dateDetails.findViewById(R.id.grp_last_seven);
            // Each preset row sets the preset, lets the filter compute the matching dates, then
            // redraws the options from the filter.
            lastSevenGroup.setOnClickListener(v -> {
                Analytics.getReporter().logLevel(1757);
                filter.datePreset = TransactionFilter.DatePreset.LAST_07_DAYS;
                filter.setLast07Days();
                refreshDateOptions();
            });
            lastSevenLabel = lastSevenGroup.findViewById(R.id.txt_label);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, lastSevenLabel);
            lastSevenCheck = (CheckBox) StringUtils.setTextAndFind(ResourceProvider.instance,
                    R.string.alias_filter_title_date_one_week_txt, lastSevenLabel, lastSevenGroup, R.id.img_status);

            // Last fourteen days.

            ViewGroup lastFourteenGroup = dateDetails.findViewById(R.id.grp_last_fourteen);
            lastFourteenGroup.setOnClickListener(v -> {
                Analytics.getReporter().logLevel(1758);
                filter.datePreset = TransactionFilter.DatePreset.LAST_14_DAYS;
                filter.setLast14Days();
                refreshDateOptions();
            });
            lastFourteenLabel = lastFourteenGroup.findViewById(R.id.txt_label);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, lastFourteenLabel);
            lastFourteenCheck = (CheckBox) StringUtils.setTextAndFind(ResourceProvider.instance,
                    R.string.alias_filter_title_date_two_week_txt, lastFourteenLabel, lastFourteenGroup, R
                            .id.img_status);

            // Month to date.

            ViewGroup monthGroup = dateDetails.findViewById(R.id.grp_month_to_date);
            monthGroup.setOnClickListener(v -> {
                Analytics.getReporter().logLevel(1759);
                filter.datePreset = TransactionFilter.DatePreset.MONTH_TO_DATE;
                filter.setMonthToDate();
                refreshDateOptions();
            });
            monthLabel = monthGroup.findViewById(R.id.txt_label);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, monthLabel);
            monthCheck = (CheckBox) StringUtils.setTextAndFind(ResourceProvider.instance,
                    R.string.alias_filter_title_date_month_txt, monthLabel, monthGroup, R.id.img_status);

            // Specific date.

            ViewGroup specificDateGroup = dateDetails.findViewById(R.id.grp_specific_date);
            // The preset is set before the picker opens; the date itself and the option marks are
            // written only when a day is picked, in the 401 callback.
            specificDateGroup.setOnClickListener(v -> {
                Analytics.getReporter().logLevel(1760);
                filter.datePreset = TransactionFilter.DatePreset.SPECIFIC_DATE;
                showDatePicker(401);
            });
            specificDateLabel = specificDateGroup.findViewById(R.id.txt_label);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, specificDateLabel);
            specificDateValue = (TextView) StringUtils.setTextAndFind(ResourceProvider.instance,
                    R.string.alias_filter_title_date_single_txt, specificDateLabel, specificDateGroup, R
                            .id.txt_value);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_valuetextcolor_txt, specificDateValue);

            // Range of date selected

            ViewGroup dateRangeGroup = dateDetails.findViewById(R.id.grp_date_range);
            dateRangeGroup.setOnClickListener(v -> {
                Analytics.getReporter().logLevel(1762);
                filter.datePreset = TransactionFilter.DatePreset.DATE_RANGE;
                // Starts a range from clones of the account's calendars, so later picks change the
                // copies and not the account. toDate takes the clone of the start date and
                // fromDate the clone of the end date, and refreshDateOptions then shows both.
                highDate = (Calendar) App.instance.getListener().findItem(arguments.getString("com.dortevik.extra.ACCOUNT_NUMBER")).startDate.clone();
                lowDate = (Calendar) App.instance.getListener().findItem(arguments.getString("com.dortevik.extra.ACCOUNT_NUMBER")).endDate.clone();
                filter.toDate = highDate;
                filter.fromDate = lowDate;
                refreshDateOptions();
            });
            dateRangeLabel = dateRangeGroup.findViewById(R.id.txt_label);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, dateRangeLabel);
            dateRangeCheck = (CheckBox) StringUtils.setTextAndFind(ResourceProvider.instance,
                    R.string.alias_filter_title_date_range_txt, dateRangeLabel, dateRangeGroup, R.id
                            .img_status);

            // Date Range Details

            dateRangeDetails = dateDetails.findViewById(R.id.grp_date_range_details);

            // Date Range low ("From") Section

            styleDivider(dateRangeDetails.findViewById(R.id.gen_divider_sub_a));
            ViewGroup dateRangeLoGroup = dateRangeDetails.findViewById(R.id.grp_date_range_lo);
            // The From and To rows open the picker in modes 402 and 403, whose callbacks write
            // fromDate and toDate.
            dateRangeLoGroup.setOnClickListener(v -> showDatePicker(402));
            lowDateLabel = dateRangeLoGroup.findViewById(R.id.txt_label);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, lowDateLabel);
            lowDateValue = (TextView) StringUtils.setTextAndFind(ResourceProvider.instance,
                    R.string.alias_filter_label_date_lo_txt, lowDateLabel, dateRangeLoGroup, R.id.txt_value);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_valuetextcolor_txt, lowDateValue);

            // Date Range high ("To") Section

            ViewGroup dateRangeHiGroup = dateRangeDetails.findViewById(R.id.grp_date_range_hi);
            dateRangeHiGroup.setOnClickListener(v -> showDatePicker(403));
            dateHiLabel = dateRangeHiGroup.findViewById(R.id.txt_label);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, dateHiLabel);
            dateHiLabel.setText(ResourceProvider.instance.getText(R.string.alias_filter_label_date_hi_txt) + "  ");
            dateHiValue = dateRangeHiGroup.findViewById(R.id.txt_value);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_valuetextcolor_txt, dateHiValue);

        } else {
            dateSection.setVisibility(View.GONE);
        }

        //----------------------------------------------------------------------------------------------
        // Transaction Status Section
        //----------------------------------------------------------------------------------------------

        statusSection = view.findViewById(R.id.grp_status);
        // The status section is hidden unconditionally and never configured, so it only matters to
        // the divider checks below.
        statusSection.setVisibility(View.GONE);

        //----------------------------------------------------------------------------------------------
        // Transaction Type Section
        //----------------------------------------------------------------------------------------------

        typeSection = view.findViewById(R.id.grp_type);
        boolean showTypeSection = arguments.getBoolean("com.dortevik.extra.SECTION_TYPE", true);
        if (showTypeSection) {
            typeSection.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_filter_cellbackgroundcolor_txt));

            // Setup top divider
            styleDivider(typeSection.findViewById(R.id.gen_divider_top));

            // Setup title
            typeTitle = typeSection.findViewById(R.id.txt_title);
            StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_filter_labeltextcolor_txt, typeTitle);
            typeTitle.setText(ResourceProvider.instance.getText(R.string.alias_filter_title_type_txt));

            // Setup toggle.
            typeToggle = typeSection.findViewById(R.id.btn_checkbox_or_switch);

            // Setup the details
            typeDetails = typeSection.findViewById(R.id.grp_details);
        } else {
            typeSection.setVisibility(View.GONE);
        }

        // Visibility is tested again so the rows are built only when the type section wasn't
        // hidden above.
        if(typeSection.getVisibility() != View.GONE) {
            // Add all the checkbox related to transaction type
            for(TransactionTypeFilter transactionTypeFilter : App.instance.getListener().findItem(arguments.getString("com.dortevik.extra.ACCOUNT_NUMBER")).entries) {

                // Add the item to the UI
                @SuppressLint("InflateParams") ViewGroup item = (ViewGroup) LayoutInflater
                        .from(getActivity()).inflate(R.layout.list_item_filter, null);
                // The tag holds the same value filter.types stores; refreshSections and the click
                // handler below both match rows to the set through it.
                item.setTag(transactionTypeFilter.getValue());

                // Setup the label.
                TextView label = item.findViewById(R.id.txt_description);
                label.setTextColor(ResourceProvider.instance.getColor(R.string
                        .alias_filter_labeltextcolor_txt));
                label.setText(transactionTypeFilter.getLabel());

                // Setup the checkbox.
                CheckBox checkBox = item.findViewById(R.id.img_status);

                // Tapping a row toggles its value in filter.types and sets the checkbox to match,
                // keeping the set and the checkmarks in step.
                item.setOnClickListener(v -> {
                    Analytics.getReporter().logLevel(1768);
                    boolean checked;

                    if(filter.types.contains(v.getTag())) {
                        // Unselect it.
                        filter.types.remove(v.getTag());
                        checked = false;
                    } else {
                        // Select it.
                        filter.types.add(v.getTag());
                        checked = true;
                    }

                    checkBox.setChecked(checked);
                });

                // Style it.
                styleDivider(item.findViewById(R.id.gen_divider));

                // Add it.
                typeDetails.addView(item);
            }

            // Hide the first divider.
            typeDetails.getChildAt(0).findViewById(R.id.gen_divider).setVisibility(View.GONE);
        }

        // Hide the top divider of the first visible section.
        if(typeSection.getVisibility() != View.GONE) {
            // Only one top divider is hidden, found by testing type, status, date and amount in
            // that order.
            typeSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if(statusSection.getVisibility() != View.GONE) {
            statusSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if(dateSection.getVisibility() != View.GONE) {
            dateSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if(amountSection.getVisibility() != View.GONE) {
            amountSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        }

        // Configure for initial state.
        if(savedInstanceState == null) {
            // On a restore the refresh is left to onViewStateRestored and onResume, which run
            // later and refresh after the saved filter has been read.
            refreshSections();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Configure the amount section.
        if(amountToggle != null) {
            // The listener is kept in the toggle's tag so setCheckedQuietly can take it off and
            // put it back; it updates filter.byAmount and shows or hides the amount rows.
            amountToggle.setTag((CompoundButton.OnCheckedChangeListener) (buttonView, isChecked) -> {
                Analytics.getReporter().logLevel(1753);
                filter.byAmount = isChecked;
                amountDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            });
            // Registered after being stored, since setCheckedQuietly reads the tag on every call.
            amountToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) amountToggle.getTag());
        }

        // Configure the date section.
        if(dateToggle != null) {
            // Same pattern for the date toggle, driving filter.byDate and the date rows.
            dateToggle.setTag((CompoundButton.OnCheckedChangeListener) (buttonView, isChecked) -> {
                Analytics.getReporter().logLevel(1756);
                filter.byDate = isChecked;
                dateDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            });
            dateToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) dateToggle.getTag());
        }

        // Configure the type section.
        if(typeToggle != null) {
            // Same pattern for the type toggle, driving filter.byType and the type rows.
            typeToggle.setTag((CompoundButton.OnCheckedChangeListener) (buttonView, isChecked) -> {
                Analytics.getReporter().logLevel(1767);
                filter.byType = isChecked;
                typeDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            });
            typeToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) typeToggle.getTag());
        }
        // Syncs the widgets with the filter once the listeners exist; toggles are set quietly, so
        // this doesn't count as a user change or log analytics.
        refreshSections();
    }

    /**
     * Method that shows a snackbar with the supplied message text.
     *
     * @param messageText Text to show in the snackbar.
     * @return The handle to the visible snackbar, this can be used to dismiss it if necessary
     */
    public Snackbar showSnackbar(String messageText) {
        // The host activity must be a BaseActivity, or the cast throws ClassCastException; the
        // snackbar is shown against this fragment's view.
        return ((BaseActivity) getActivity()).showSnackbar(getView(), messageText);
    }

    /**
     * Method that sets the checked state without notifying the listener kept in the button's tag.
     *
     * @param checkBox button to update.
     * @param checked  new checked state.
     */
    public final void setCheckedQuietly(CompoundButton checkBox, boolean checked) {
        // The listener is removed first so setChecked cannot fire it; afterwards the tag's
        // listener is put back, or null when the tag holds none.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) checkBox.getTag());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key onCreateView checks first, so a recreated dialog resumes with the
        // edited filter rather than the one from its arguments.
        outState.putSerializable("com.dortevik.extra.FILTER", filter);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the base class restores widget state, so the filter's values overwrite
        // whatever the views restored on their own.
        refreshSections();
    }
}
