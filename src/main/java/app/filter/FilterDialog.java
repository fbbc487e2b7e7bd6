/*
 * Shows a dialog for filtering the app's transaction list by amount range, by date (a preset, a
 * single day or a range), by status and by type. onCreateView inflates the layout and picks the
 * TransactionFilter from saved state, from the arguments or as a new instance. It wires each
 * section's toggle and rows to write straight into that one filter, and builds the status and type
 * rows from the distinct values in the transactions. refreshViews copies the filter back into the
 * widgets, either at the end of onCreateView or from onViewStateRestored. Apply counts matches,
 * then either shows a no-matches alert or passes the filter to the target fragment through
 * onActivityResult.
 */
package app.filter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.CurrencyEditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.util.StringUtils;
import app.calendar.ui.CalendarDialogFragment;
import bank.payments.network.DateRangeConfig;
import e.g.f.l.filter.Transaction;
import e.g.f.l.filter.TransactionFilter;
import app.res.AccessibilityHelper;
import app.res.Analytics;
import text.format.DateFormats;
import app.alias.ResourceProvider;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dialog fragment that must be given an arguments bundle, because getArguments() is read without
 * a null check. A target fragment must also be set, because Apply reports to getTargetFragment().
 */
public class FilterDialog extends DialogFragment {
    /**
     * Transactions to filter.
     */
    public List<? extends Transaction> transactions;

    /**
     * The amount widgets are assigned only when the amount section is enabled, and otherwise stay
     * null. refreshViews therefore checks the section's visibility before it touches them, and the
     * same pattern holds for the date, status and type fields below.
     */
    public CompoundButton amountToggle;
    public ViewGroup amountSection;
    public ViewGroup amountDetails;
    public CurrencyEditText amountLoEdit;
    public CurrencyEditText amountHiEdit;

    public CompoundButton dateToggle;
    public ViewGroup dateSection;
    public ViewGroup dateDetails;

    /**
     * Each preset row's click handler, and refreshViews, leave at most one of these three preset
     * boxes, together with dateRangeCheck, checked.
     */
    public CheckBox lastSevenCheck;
    public CheckBox lastFourteenCheck;
    public CheckBox monthToDateCheck;

    /**
     * Visible only for the SPECIFIC_DATE preset. It is set INVISIBLE rather than GONE otherwise,
     * so the row keeps its height.
     */
    public TextView specificDateText;
    public CheckBox dateRangeCheck;
    public TextView dateLoText;
    public TextView dateHiText;

    /**
     * One formatter is shared by the single-date label and both range labels, so all of them
     * render dates the same way.
     */
    public final DateFormat dateFormat = DateFormats.newMediumFormat();

    public ViewGroup dateRangeDetails;

    public CompoundButton statusToggle;
    public ViewGroup statusSection;
    public ViewGroup statusDetails;

    public CompoundButton typeToggle;
    public ViewGroup typeSection;
    public ViewGroup typeDetails;

    /**
     * The one piece of mutable state that every toggle, row, text watcher and calendar callback
     * writes to. It is serialized in onSaveInstanceState and returned by Apply.
     */
    public TransactionFilter filter;
    public View rootView;

    /**
     * Colours a divider and sets its height from the divider_height dimension. It edits the view's
     * existing layout params, so the divider must already come from an inflated layout with params
     * attached.
     */
    public final void styleDivider(View divider) {
        ResourceProvider rp = ResourceProvider.instance;
        divider.setBackgroundColor(rp.getColor(R.string.alias_filter_cellseparatorcolor_txt));
        ViewGroup.LayoutParams params = divider.getLayoutParams();
        params.height = getResources().getDimensionPixelSize(R.dimen.divider_height);
        divider.setLayoutParams(params);
    }

    /**
     * Pushes the filter into every section that is not GONE. Hidden sections are skipped because
     * their widget fields were never assigned. Toggles are set through setToggleSilently, so the
     * toggle listeners do not fire analytics events or write back into the filter while syncing.
     */
    public final void refreshViews() {
        if (amountSection.getVisibility() != View.GONE) {
            setToggleSilently(amountToggle, filter.byAmount);

            amountDetails.setVisibility(filter.byAmount ? View.VISIBLE : View.GONE);
            amountLoEdit.setAmount(filter.minAmount);
            amountHiEdit.setAmount(filter.maxAmount);
        }
        if (dateSection.getVisibility() != View.GONE) {
            setToggleSilently(dateToggle, filter.byDate);

            dateDetails.setVisibility(filter.byDate ? View.VISIBLE : View.GONE);

            // Mirrors the click handlers. SPECIFIC_DATE shows toDate as the single day, because
            // the 401 callback sets fromDate and toDate to the same date. DATE_RANGE shows both
            // bounds.
            switch (filter.datePreset) {
                case LAST_07_DAYS: {
                    lastSevenCheck.setChecked(true);
                    lastFourteenCheck.setChecked(false);
                    monthToDateCheck.setChecked(false);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeCheck.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                    break;
                }
                case LAST_14_DAYS: {
                    lastSevenCheck.setChecked(false);
                    lastFourteenCheck.setChecked(true);
                    monthToDateCheck.setChecked(false);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeCheck.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                    break;
                }
                case MONTH_TO_DATE: {
                    lastSevenCheck.setChecked(false);
                    lastFourteenCheck.setChecked(false);
                    monthToDateCheck.setChecked(true);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeCheck.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                    break;
                }
                case SPECIFIC_DATE: {
                    lastSevenCheck.setChecked(false);
                    lastFourteenCheck.setChecked(false);
                    monthToDateCheck.setChecked(false);
                    specificDateText.setVisibility(View.VISIBLE);
                    dateRangeCheck.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                    specificDateText.setText(dateFormat.format(filter.toDate.getTime()));
                    break;
                }
                case DATE_RANGE: {
                    lastSevenCheck.setChecked(false);
                    lastFourteenCheck.setChecked(false);
                    monthToDateCheck.setChecked(false);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeCheck.setChecked(true);
                    dateRangeDetails.setVisibility(View.VISIBLE);
                    dateLoText.setText(dateFormat.format(filter.fromDate.getTime()));
                    dateHiText.setText(dateFormat.format(filter.toDate.getTime()));
                    break;
                }
            }
        }
        if (statusSection.getVisibility() != View.GONE) {
            setToggleSilently(statusToggle, filter.byStatus);

            statusDetails.setVisibility(filter.byStatus ? View.VISIBLE : View.GONE);

            // Each generated status row carries its status object as its tag, set in onCreateView.
            // Its box is checked when filter.statuses contains an equal object.
            for (int i = 0; i < statusDetails.getChildCount(); i++) {
                View child = statusDetails.getChildAt(i);
                CheckBox statusCheck = child.findViewById(R.id.img_status);
                statusCheck.setChecked(filter.statuses.contains(child.getTag()));
            }
        }
        if (typeSection.getVisibility() != View.GONE) {
            setToggleSilently(typeToggle, filter.byType);

            typeDetails.setVisibility(filter.byType ? View.VISIBLE : View.GONE);

            for (int i = 0; i < typeDetails.getChildCount(); i++) {
                View child = typeDetails.getChildAt(i);
                // Type rows use the same row layout, so their checkbox also has the img_status id,
                // even though the variable is named statusCheck.
                CheckBox statusCheck = child.findViewById(R.id.img_status);
                statusCheck.setChecked(filter.types.contains(child.getTag()));
            }
        }
    }

    /**
     * Sizes the window to about 80% of the display, centred. This runs after the dialog has been
     * created, so getDialog().getWindow() is available here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Window window = getDialog().getWindow();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point displaySize = StringUtils.getDisplaySize(display);
        int displayWidth = displaySize.x;
        int displayHeight = displaySize.y;

        // pct is the share of each display dimension to use. pad is the smallest total margin left
        // around the dialog.
        int pct = 80;
        int pad = 150;

        // The display size is divided by 100 with integer division before scaling. For a 1080 x
        // 1920 display, the width is 1080/100 = 10, times 80 = 800, and the height is 19 x 80 =
        // 1520.
        int dialogWidth = (int) ((double) (displayWidth / 100) * pct);
        int dialogHeight = (int) (((double) (displayHeight / 100) * pct));

        // To ensure the dialog doesn't completely cover the screen, we shrink it
        // down so there is at least 75 px of padding.
        if (dialogWidth + pad > displayWidth) {
            // For example, a 700 px wide display gives 7 x 80 = 560. Since 560 + 150 = 710 exceeds
            // 700, the width becomes 700 - 150 = 550.
            dialogWidth = displayWidth - pad;
        }

        if (dialogHeight + pad > displayHeight) {
            dialogHeight = displayHeight - pad;
        }

        window.setLayout(dialogWidth, dialogHeight);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Builds the whole dialog in a fixed order: the filter first, then the Apply button, then the
     * amount, date, status and type sections. After that it generates the status and type rows,
     * hides one top divider, and finally syncs the widgets from the filter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.filter_dialog, container);

        // Get a local reference of the transactions available to be filtered
        transactions = App.instance.getListener().approvals.value.transactions;

        TextView tv;
        ResourceProvider rp = ResourceProvider.instance;

        // A window feature must be requested before the window's content is set, and
        // DialogFragment sets the content only after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Restore from a saved instance state, a supplied filter, or create a new one
        Bundle args = getArguments();

        // Saved state wins over the arguments, so a recreated dialog keeps the user's in-progress
        // edits instead of reverting to the filter the caller first supplied.
        if (savedInstanceState != null && savedInstanceState.getSerializable("com.dortevik.extra.FILTER") != null) {
            filter = (TransactionFilter) savedInstanceState.getSerializable("com.dortevik.extra.FILTER");
        } else if (args.containsKey("com.dortevik.extra.FILTER")) {
            filter = (TransactionFilter) args.getSerializable("com.dortevik.extra.FILTER");
        } else {
            filter = new TransactionFilter();
        }

        // Apply button.
        tv = rootView.findViewById(R.id.action_button);
        StringUtils.applyTextColor(rp, R.string.alias_filter_applybuttoncolor_txt, tv);
        tv.setText(rp.getText(R.string.alias_filter_applybutton_txt));
        // Counts the transactions the current filter matches, so the dialog stays open when the
        // filter would leave nothing to show.
        tv.setOnClickListener(v -> {
            Analytics.getReporter().logLevel(1769);
            // Check for matches
            int matches = 0;
            for (Transaction transaction : transactions) {
                if (filter.matches(transaction)) {
                    matches++;
                }
            }

            // An empty list skips the alert and goes straight to the result. For example, 5
            // transactions with 0 matches show the 400 alert, while 0 transactions return the
            // filter.
            if (matches <= 0 && !transactions.isEmpty()) {
                // Show the empty dialog
                createDialog(400);
            } else {
                Intent resultIntent = new Intent();
                resultIntent.putExtra("com.dortevik.extra.FILTER", filter);

                // Delivers the filter under the same key, with result code 1, by calling the
                // target fragment's onActivityResult directly rather than going through an
                // activity.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, resultIntent);

                AccessibilityHelper.setFocusAfterDialog(getDialog(), rootView, false,
                        AccessibilityHelper.AnchorCorner.TOP_RIGHT_CORNER);
            }
        });

        // Amount section
        {
            // The section is shown unless the caller set its SECTION_AMOUNT flag to false. A
            // missing key counts as enabled.
            amountSection = rootView.findViewById(R.id.grp_amount_range);

            if (getArguments().getBoolean("com.dortevik.extra.SECTION_AMOUNT", true)) {
                amountSection.setBackgroundColor(rp.getColor(R.string.alias_filter_cellbackgroundcolor_txt));

                // Update the divider color and height
                styleDivider(amountSection.findViewById(R.id.gen_divider_top));

                tv = amountSection.findViewById(R.id.txt_title);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, tv);
                tv.setText(rp.getText(R.string.alias_filter_title_amount_txt));

                amountToggle = amountSection.findViewById(R.id.btn_checkbox_or_switch);
                // The listener is stored in the toggle's tag before it is registered, so
                // setToggleSilently can detach it and attach it again later. The lambda reads
                // amountDetails at the time it is called, which is why assigning that field below
                // still works.
                amountToggle.setTag((CompoundButton.OnCheckedChangeListener)
                        (buttonView, isChecked) -> {
                            Analytics.getReporter().logLevel(1753);
                            filter.byAmount = isChecked;
                            amountDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        });
                amountToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)
                        amountToggle.getTag());

                amountDetails = amountSection.findViewById(R.id.grp_details);

                styleDivider(amountDetails.findViewById(R.id.gen_divider_sub_a));

                ViewGroup group = amountDetails.findViewById(R.id.grp_amount_lo);
                TextView label = group.findViewById(R.id.txt_label);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, label);
                amountLoEdit = (CurrencyEditText) StringUtils.setTextAndFind(
                        rp, R.string.alias_filter_label_amount_lo_txt, label, group, R.id.txt_value);
                amountLoEdit.setTextColor(rp.getColor(R.string.alias_filter_valuetextcolor_txt));
                // Each edit logs an analytics event only when the parsed amount differs from the
                // filter's, then always stores the amount. filter.minAmount must therefore never
                // be null, because equals is called on it.
                amountLoEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!filter.minAmount.equals(amountLoEdit.getAmount())) {
                            Analytics.getReporter().logLevel(1754);
                        }
                        filter.minAmount = amountLoEdit.getAmount();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });

                group = amountDetails.findViewById(R.id.grp_amount_hi);
                label = group.findViewById(R.id.txt_label);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, label);
                amountHiEdit = (CurrencyEditText) StringUtils.setTextAndFind(
                        rp, R.string.alias_filter_label_amount_hi_txt, label, group, R.id.txt_value);
                amountHiEdit.setTextColor(rp.getColor(R.string.alias_filter_valuetextcolor_txt));
                // This mirrors the lower-bound watcher for maxAmount. It logs only on a change and
                // always writes the parsed value.
                amountHiEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!filter.maxAmount.equals(amountHiEdit.getAmount())) {
                            Analytics.getReporter().logLevel(1755);
                        }
                        filter.maxAmount = amountHiEdit.getAmount();
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }
                });
            } else {
                amountSection.setVisibility(View.GONE);
            }
        }

        // Date section
        {
            dateSection = rootView.findViewById(R.id.grp_date_range);
            // The date section follows the same pattern as the amount section: the toggle's
            // listener is kept in its tag, and a missing SECTION_DATE flag counts as enabled.
            if (getArguments().getBoolean("com.dortevik.extra.SECTION_DATE", true)) {
                dateSection.setBackgroundColor(rp.getColor(R.string.alias_filter_cellbackgroundcolor_txt));

                // Update the divider color and height
                styleDivider(dateSection.findViewById(R.id.gen_divider_top));

                tv = dateSection.findViewById(R.id.txt_title);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, tv);
                tv.setText(rp.getText(R.string.alias_filter_title_date_txt));

                dateToggle = dateSection.findViewById(R.id.btn_checkbox_or_switch);
                dateToggle.setTag((CompoundButton.OnCheckedChangeListener)
                        (buttonView, isChecked) -> {
                            Analytics.getReporter().logLevel(1756);
                            filter.byDate = isChecked;
                            dateDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        });
                dateToggle.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener)
                        dateToggle.getTag());

                dateDetails = dateSection.findViewById(R.id.grp_details);

                styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_a));
                styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_b));
                styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_c));
                styleDivider(dateDetails.findViewById(R.id.gen_divider_sub_d));

                ViewGroup group = dateDetails.findViewById(R.id.grp_last_seven);
                // A preset row sets datePreset and asks the filter to compute its own date bounds.
                // It then updates the boxes so that this preset is the only one checked and the
                // range details are hidden.
                group.setOnClickListener(v -> {
                    Analytics.getReporter().logLevel(1757);
                    filter.datePreset = TransactionFilter.DatePreset.LAST_07_DAYS;
                    filter.setLast07Days();
                    lastSevenCheck.setChecked(true);
                    lastFourteenCheck.setChecked(false);
                    monthToDateCheck.setChecked(false);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeCheck.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                });

                tv = group.findViewById(R.id.txt_label);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, tv);
                lastSevenCheck = (CheckBox) StringUtils
                        .setTextAndFind(rp, R.string.alias_filter_title_date_one_week_txt, tv, group, R.id.img_status);
                // These initial checked states do not last. refreshViews replaces them from
                // filter.datePreset, either at the end of onCreateView or in onViewStateRestored.
                lastSevenCheck.setChecked(true);

                group = dateDetails.findViewById(R.id.grp_last_fourteen);
                group.setOnClickListener(v -> {
                    Analytics.getReporter().logLevel(1758);
                    filter.datePreset = TransactionFilter.DatePreset.LAST_14_DAYS;
                    filter.setLast14Days();
                    lastSevenCheck.setChecked(false);
                    lastFourteenCheck.setChecked(true);
                    monthToDateCheck.setChecked(false);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeCheck.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                });

                tv = group.findViewById(R.id.txt_label);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, tv);
                lastFourteenCheck = (CheckBox) StringUtils
                        .setTextAndFind(rp, R.string.alias_filter_title_date_two_week_txt, tv, group, R.id.img_status);
                lastFourteenCheck.setChecked(true);

                group = dateDetails.findViewById(R.id.grp_month_to_date);
                group.setOnClickListener(v -> {
                    Analytics.getReporter().logLevel(1759);
                    filter.datePreset = TransactionFilter.DatePreset.MONTH_TO_DATE;
                    filter.setMonthToDate();
                    lastSevenCheck.setChecked(false);
                    lastFourteenCheck.setChecked(false);
                    monthToDateCheck.setChecked(true);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeCheck.setChecked(false);
                    dateRangeDetails.setVisibility(View.GONE);
                });

                tv = group.findViewById(R.id.txt_label);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, tv);
                monthToDateCheck = (CheckBox) StringUtils
                        .setTextAndFind(rp, R.string.alias_filter_title_date_month_txt, tv, group, R.id.img_status);
                monthToDateCheck.setChecked(true);

                group = dateDetails.findViewById(R.id.grp_specific_date);
                // This only opens the picker. The preset and the dates change only when a date is
                // chosen in the 401 callback, so if no date is picked the previous selection
                // stays.
                group.setOnClickListener(v -> {
                    Analytics.getReporter().logLevel(1760);
                    createDialog(401);
                });

                tv = group.findViewById(R.id.txt_label);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, tv);
                specificDateText = (TextView) StringUtils
                        .setTextAndFind(rp, R.string.alias_filter_title_date_single_txt, tv, group, R.id.txt_value);

                StringUtils.applyTextColor(rp, R.string.alias_filter_valuetextcolor_txt, specificDateText);

                group = dateDetails.findViewById(R.id.grp_date_range);
                // Switches to DATE_RANGE without changing fromDate or toDate, so the range starts
                // from whatever bounds the filter already holds. Those bounds are shown in the two
                // labels.
                group.setOnClickListener(v -> {
                    Analytics.getReporter().logLevel(1762);
                    filter.datePreset = TransactionFilter.DatePreset.DATE_RANGE;
                    lastSevenCheck.setChecked(false);
                    lastFourteenCheck.setChecked(false);
                    monthToDateCheck.setChecked(false);
                    specificDateText.setVisibility(View.INVISIBLE);
                    dateRangeCheck.setChecked(true);
                    dateRangeDetails.setVisibility(View.VISIBLE);
                    dateLoText.setText(dateFormat.format(filter.fromDate.getTime()));
                    dateHiText.setText(dateFormat.format(filter.toDate.getTime()));
                });

                tv = group.findViewById(R.id.txt_label);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, tv);
                dateRangeCheck = (CheckBox) StringUtils
                        .setTextAndFind(rp, R.string.alias_filter_title_date_range_txt, tv, group, R.id.img_status);
                dateRangeCheck.setChecked(true);

                // The range details hold the start and end rows. They are visible only while
                // DATE_RANGE is selected.
                dateRangeDetails = dateDetails.findViewById(R.id.grp_date_range_details);

                styleDivider(dateRangeDetails.findViewById(R.id.gen_divider_sub_a));

                group = dateRangeDetails.findViewById(R.id.grp_date_range_lo);
                // Opens the picker for the range start, and the end row below opens the picker for
                // the range end. Each one updates only its own bound and label.
                group.setOnClickListener(v -> {
                    createDialog(402);
                });

                tv = group.findViewById(R.id.txt_label);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, tv);
                dateLoText = (TextView) StringUtils
                        .setTextAndFind(rp, R.string.alias_filter_label_date_lo_txt, tv, group, R.id.txt_value);

                StringUtils.applyTextColor(rp, R.string.alias_filter_valuetextcolor_txt, dateLoText);

                group = dateRangeDetails.findViewById(R.id.grp_date_range_hi);
                group.setOnClickListener(v -> {
                    createDialog(403);
                });

                tv = group.findViewById(R.id.txt_label);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, tv);
                dateHiText = (TextView) StringUtils
                        .setTextAndFind(rp, R.string.alias_filter_label_date_hi_txt, tv, group, R.id.txt_value);

                StringUtils.applyTextColor(rp, R.string.alias_filter_valuetextcolor_txt, dateHiText);
            } else {
                dateSection.setVisibility(View.GONE);
            }
        }

        // Status section
        {
            // The status section is hidden when the caller disables it or when there are no
            // transactions. The non-empty check also guarantees that at least one row is generated
            // below, which the getChildAt(0) call relies on.
            boolean isDisplayed = getArguments()
                    .getBoolean("com.dortevik.extra.SECTION_STATUS", true);

            statusSection = rootView.findViewById(R.id.grp_status);

            if (isDisplayed && !transactions.isEmpty()) {
                statusSection.setBackgroundColor(rp.getColor(R.string.alias_filter_cellbackgroundcolor_txt));

                // Update the divider color and height
                styleDivider(statusSection.findViewById(R.id.gen_divider_top));

                tv = statusSection.findViewById(R.id.txt_title);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, tv);
                tv.setText(rp.getText(R.string.alias_filter_title_status_txt));

                statusToggle = statusSection.findViewById(R.id.btn_checkbox_or_switch);
                statusToggle.setTag((CompoundButton.OnCheckedChangeListener)
                        (buttonView, isChecked) -> {
                            Analytics.getReporter().logLevel(1765);
                            filter.byStatus = isChecked;
                            statusDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        });
                statusToggle.setOnCheckedChangeListener(
                        (CompoundButton.OnCheckedChangeListener) statusToggle.getTag());

                statusDetails = statusSection.findViewById(R.id.grp_details);
            } else {
                statusSection.setVisibility(View.GONE);
            }
        }

        // Type section
        {
            // The type section uses the same rule as the status section: it is shown only when
            // enabled and when the transaction list is not empty.
            boolean isDisplayed
                    = getArguments().getBoolean("com.dortevik.extra.SECTION_TYPE", true);

            typeSection = rootView.findViewById(R.id.grp_type);

            if (isDisplayed && !transactions.isEmpty()) {
                typeSection.setBackgroundColor(rp.getColor(R.string.alias_filter_cellbackgroundcolor_txt));

                // Update the divider color and height
                styleDivider(typeSection.findViewById(R.id.gen_divider_top));

                tv = typeSection.findViewById(R.id.txt_title);
                StringUtils.applyTextColor(rp, R.string.alias_filter_labeltextcolor_txt, tv);
                tv.setText(rp.getText(R.string.alias_filter_title_type_txt));

                typeToggle = typeSection.findViewById(R.id.btn_checkbox_or_switch);
                typeToggle.setTag((CompoundButton.OnCheckedChangeListener)
                        (buttonView, isChecked) -> {
                            Analytics.getReporter().logLevel(1767);
                            filter.byType = isChecked;
                            typeDetails.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                        });
                typeToggle.setOnCheckedChangeListener(
                        (CompoundButton.OnCheckedChangeListener) typeToggle.getTag());

                typeDetails = typeSection.findViewById(R.id.grp_details);
            } else {
                typeSection.setVisibility(View.GONE);
            }
        }

        // Dynamically generate the status sub-options
        if (statusSection.getVisibility() != View.GONE) {

            // Use a map to find the unique status values among all items
            Map<Object, String> statusMap = new HashMap<>();
            // Keys are the status objects themselves, so duplicates collapse by equals and
            // hashCode. For example, statuses A, B, A give two rows labelled by toString. Row
            // order follows HashMap iteration, not the order of the transactions.
            for (Transaction t : transactions) {
                statusMap.put(t.getStatus(), t.getStatus().toString());
            }

            ViewGroup group;
            for (Map.Entry<Object, String> status : statusMap.entrySet()) {
                group = (ViewGroup) getInflater().inflate(R.layout.list_item_filter, null);
                group.setTag(status.getKey());

                tv = group.findViewById(R.id.txt_description);
                tv.setTextColor(rp.getColor(R.string.alias_filter_labeltextcolor_txt));
                tv.setText(status.getValue());

                CheckBox check = group.findViewById(R.id.img_status);
                // Clicking a row toggles its tag's membership in filter.statuses and updates the
                // row's own checkbox, which this lambda captures from the current loop iteration.
                group.setOnClickListener(v -> {
                    Analytics.getReporter().logLevel(1766);
                    boolean selected;
                    if (filter.statuses.contains(v.getTag())) {
                        filter.statuses.remove(v.getTag());
                        selected = false;
                    } else {
                        filter.statuses.add(v.getTag());
                        selected = true;
                    }

                    // Update selected indicator
                    check.setChecked(selected);
                });

                styleDivider(group.findViewById(R.id.gen_divider));

                // Rows are added after the section's toggle is wired but before refreshViews runs,
                // so refreshViews finds every row when it syncs the checkboxes.
                statusDetails.addView(group);
            }

            // Remove the top most divider
            statusDetails.getChildAt(0).findViewById(R.id.gen_divider).setVisibility(View.GONE);
        }

        // Dynamically generate the type sub-options
        if (typeSection.getVisibility() != View.GONE) {

            // Use a map to find the unique type values among all items
            Map<Object, String> typeMap = new HashMap<>();
            for (Transaction t : transactions) {
                // This builds distinct type rows the same way as the status rows: one row per
                // distinct value, labelled with toString.
                typeMap.put(t.getType(), t.getType().toString());
            }

            ViewGroup group;
            for (Map.Entry<Object, String> type : typeMap.entrySet()) {
                group = (ViewGroup) getInflater().inflate(R.layout.list_item_filter, null);
                group.setTag(type.getKey());

                tv = group.findViewById(R.id.txt_description);
                tv.setTextColor(rp.getColor(R.string.alias_filter_labeltextcolor_txt));
                tv.setText(type.getValue());

                CheckBox check = group.findViewById(R.id.img_status);

                // Start with all types selected
                check.setChecked(true);
                group.setOnClickListener(v -> {
                    Analytics.getReporter().logLevel(1768);
                    // Clicking toggles the type in filter.types. When the type is added back, the
                    // checkbox is also made visible before being checked.
                    if (filter.types.contains(v.getTag())) {
                        filter.types.remove(v.getTag());

                        check.setChecked(false);
                    } else {
                        filter.types.add(v.getTag());

                        check.setVisibility(View.VISIBLE);
                        check.setChecked(true);
                    }
                });

                styleDivider(group.findViewById(R.id.gen_divider));

                typeDetails.addView(group);
            }

            // Remove the top most divider
            typeDetails.getChildAt(0).findViewById(R.id.gen_divider).setVisibility(View.GONE);
        }

        // Remove the top most divider
        if (typeSection.getVisibility() != View.GONE) {
            // Hides the top divider of only the first visible section, checked in the order type,
            // status, date, amount. If every section is hidden, no divider is touched.
            typeSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if (statusSection.getVisibility() != View.GONE) {
            statusSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if (dateSection.getVisibility() != View.GONE) {
            dateSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        } else if (amountSection.getVisibility() != View.GONE) {
            amountSection.findViewById(R.id.gen_divider_top).setVisibility(View.GONE);
        }

        // On a fresh creation the views are synced here. On recreation this is left to
        // onViewStateRestored, which runs after the framework has restored widget state.
        if (savedInstanceState != null) {
            // When restoring, the views are refreshed in onViewStateRestored(Bundle)
        } else {
            refreshViews();
        }

        return rootView;
    }

    /**
     * Shows the dialog for the given id: 400 no matching items, 401 specific
     * date, 402 range start date, 403 range end date.
     */
    public final Dialog createDialog(int id) {
        ResourceProvider rp = ResourceProvider.instance;
        Dialog dialog = null;

        // A calendar fragment and a config are built on every call, even for the 400 alert, which
        // uses neither.
        CalendarDialogFragment calendarDialog = new CalendarDialogFragment();
        DateRangeConfig config = new DateRangeConfig();

        switch (id) {
        case 401:
            // The picker opens at the current toDate. Choosing a day sets both bounds to that date
            // and switches the preset to SPECIFIC_DATE, so both bounds equal the chosen day.
            config.setStartDate(filter.toDate.getTime());

            calendarDialog.setArguments(config.toBundle());
            calendarDialog.dateSelectedListener = date -> {
                Analytics.getReporter().logLevel(1761);
                filter.toDate.setTime(date);
                filter.fromDate.setTime(date);
                filter.datePreset = TransactionFilter.DatePreset.SPECIFIC_DATE;
                lastSevenCheck.setChecked(false);
                lastFourteenCheck.setChecked(false);
                monthToDateCheck.setChecked(false);
                specificDateText.setVisibility(View.VISIBLE);
                dateRangeCheck.setChecked(false);
                dateRangeDetails.setVisibility(View.GONE);
                specificDateText.setText(dateFormat.format(filter.toDate.getTime()));
            };
            calendarDialog.show(getFragmentManager(), CalendarDialogFragment.TAG);

            // For the calendar cases the returned value comes from the calendar fragment. The
            // local dialog variable is used only by case 400.
            return calendarDialog.getDialog();
        case 402:
            // The picker opens at the current fromDate, and a pick updates only fromDate and its
            // label. The preset is already DATE_RANGE here, because this row is visible only in
            // that state.
            config.setStartDate(filter.fromDate.getTime());

            calendarDialog.setArguments(config.toBundle());
            calendarDialog.dateSelectedListener = date -> {
                Analytics.getReporter().logLevel(1763);
                filter.fromDate.setTime(date);
                dateLoText.setText(dateFormat.format(filter.fromDate.getTime()));
            };
            calendarDialog.show(getFragmentManager(), CalendarDialogFragment.TAG);

            return calendarDialog.getDialog();
        case 403:
            // The picker opens at the current toDate, and a pick updates only toDate and the end
            // label.
            config.setStartDate(filter.toDate.getTime());

            calendarDialog.setArguments(config.toBundle());
            calendarDialog.dateSelectedListener = date -> {
                Analytics.getReporter().logLevel(1764);
                filter.toDate.setTime(date);
                dateHiText.setText(dateFormat.format(filter.toDate.getTime()));
            };
            calendarDialog.show(getFragmentManager(), CalendarDialogFragment.TAG);

            return calendarDialog.getDialog();
        case 400:
            // Build a Dialog programmatically
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(rp.getText(R.string.alias_filter_usrmsgtitlenoitems_txt));
            builder.setMessage(rp.getText(R.string.alias_filter_usrmsgnoitems_txt));

            // Add the acknowledge button, it has no action
            builder.setPositiveButton(rp.getText(R.string.alias_global_usermsgbuttonacknowledge_txt),
                    null);

            dialog = builder.create();
            dialog.show();
            break;
        }

        // Returns the alert for case 400 and null for any id outside 400 to 403.
        return dialog;
    }

    /**
     * Applies the toggle value to the given compound button without actually
     * notifying listeners of something
     */
    public final void setToggleSilently(CompoundButton button, boolean value) {
        // The button's tag must be null or an OnCheckedChangeListener, because the cast on the
        // next line throws otherwise. Every toggle in onCreateView stores its listener there for
        // this purpose.
        button.setOnCheckedChangeListener(null);
        button.setChecked(value);
        button.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) button.getTag());
    }

    public LayoutInflater getInflater() {
        // Status and type rows are inflated from the host activity, so the fragment must be
        // attached when onCreateView generates them.
        return LayoutInflater.from(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreateView checks first, so a recreated dialog resumes
        // with this filter.
        outState.putSerializable("com.dortevik.extra.FILTER", filter);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after onCreateView has assigned every widget field. Calling refreshViews after
        // the super call makes the filter, rather than the framework's restored checkbox and text
        // states, decide what is shown.
        refreshViews();
    }
}
