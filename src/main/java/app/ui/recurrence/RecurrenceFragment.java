package app.ui.recurrence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;
import com.dortevik.widgets.calronex.number.NumberComponent;
import com.dortevik.widgets.calronex.spinner.SpinnerComponent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.jakewharton.rxbinding.view.RxView;

import app.alias.ResourceProvider;
import bank.payments.network.DateRangeConfig;
import e.g.f.l.ids.Identifier;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.Named;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import app.calendar.ui.CalendarDialogFragment;
import calronex.row.RowType;
import app.ui.spinner.items.NamedSpinnerItem;
import io.form.validation.ValidatedFormField;
import app.res.Analytics;
import errors.EnumCaseError;
import text.format.DateFormats;
import app.value.ProxyEquator;

import rx.subjects.PublishSubject;

import java.util.Date;

/**
 * Form row which lets the user choose how often a scheduled transfer repeats and when the
 * repetition ends.
 */
public final class RecurrenceFragment extends ValidatedFormField {

    /**
     * Keys for the end-date state written in onSaveInstanceState and read back in onCreateView.
     * Both sides must use the same constant.
     */
    private static final String ARG_MIN_END_DATE = "com.dortevik.intent.extra.ARG_MIN_END_DATE";
    private static final String ARG_SELECTED_END_DATE =
            "com.dortevik.intent.extra.ARG_SELECTED_END_DATE";
    private static final String ARG_SELECTED_END_NUMBER =
            "com.dortevik.intent.extra.ARG_SELECTED_END_NUMBER";

    /**
     * Component used to display the currently available schedule frequencies
     */
    public SpinnerComponent<FrequencyOption> frequencyComponent;

    /**
     * Component used to display the currently available termination conditions
     */
    public SpinnerComponent<TerminateCondition.TerminateOption> terminationTypeComponent;

    /**
     * Animator used to switch between the termination condition value views.
     */
    public ViewAnimator terminationValueSwitcher;

    /**
     * Component used to allow the user to select the date when the schedule transfer should end
     */
    public DateComponent endDateComponent;

    /**
     * Minimum date which can be selected as the end date for the schedule transfer
     */
    public Date minEndDate;

    /**
     * Boolean indicating whether components in this fragment should be hidden automatically if
     * there is fewer than 2 options available to them
     */
    public boolean autoHideSingleOption = true;

    /**
     * Subject used to provide access to the most recently selected value for this field.
     *
     * @see #getValue()
     */
    public final PublishSubject<FrequencySchedule> valueSubject = PublishSubject.create();

    /**
     * Shortcut method for looking up and configuring one of the spinner components of this row.
     *
     * @param manager Fragment manager which holds the component
     *
     * @param componentId Id of the component
     *
     * @param resourceProvider Provider used to resolve the label alias
     *
     * @param labelRes String resource of the label alias
     *
     * @param selectionCallback An action callback which will run every time the spinner's value
     *         changes
     *
     * @param type Entry type applied to the component
     *
     * @param <T> The type of items which will be stored in the spinner's dataset
     *
     * @return The configured component
     */
    @SuppressWarnings ( "SameParameterValue" )
    public final <T extends Named> SpinnerComponent<T> createSpinner(final FragmentManager manager,
            final int componentId,
            final ResourceProvider resourceProvider,
            final int labelRes,
            final rx.functions.Action1<T> selectionCallback,
            final RowType type) {

        // Unchecked cast: nothing here verifies that the component's items are of type T.
        final SpinnerComponent<T> component = (SpinnerComponent<T>) manager.findFragmentById(componentId);

        component.setDataLoader(new NamedSpinnerItem());
        // labelRes names an alias. Its string is passed to the provider, which resolves the label
        // text shown on the row.
        component.setLabelText(resourceProvider.getString(resourceProvider.context.getString(labelRes)));
        // Subscribe the callback to the selection changes
        component.getSelectionObservable().subscribe(selectionCallback);
        component.setEntryType(type);
        return component;
    }

    /**
     * Helper used to toggle the visibility of extra data entry row that is used based on what was
     * just selected in {@link #terminationTypeComponent}.
     *
     * @param selectedOption The termination condition option that was just selected
     */
    public final void updateTerminationVisibility(final TerminateCondition.TerminateOption selectedOption) {
        // The switcher's children must follow the declaration order of TerminateOption, because
        // the ordinal picks the child. Ordinal 1 shows the second child.
        terminationValueSwitcher.setDisplayedChild(selectedOption.ordinal());

        // Requires a selected frequency, since oneTime is read without a null check.
        final FrequencyOption frequency = frequencyComponent.getValue();
        // The value views appear only for recurring schedules whose terminating option is not
        // NONE.
        final boolean show = !frequency.oneTime && selectedOption != TerminateCondition.TerminateOption.NONE;

        terminationValueSwitcher.setVisibility(show ? View.VISIBLE : View.GONE);

        // Re-measures the row so its height follows the value views being shown or hidden.
        getView().requestLayout();
    }

    /**
     * Rebuilt from the current selections and child field contents on every call.
     */
    @Override
    public FrequencySchedule getValue() {
        final FrequencyOption frequency = frequencyComponent.getValue();
        final TerminateCondition.TerminateOption conditionType = terminationTypeComponent.getValue();

        // With no frequency selected, a one-time option with the id "OneTime" is built, so callers
        // always receive a frequency.
        if (frequency == null) {
            final NamedItem.NamedItemBuilder namedBuilder = new NamedItem.NamedItemBuilder();
            namedBuilder.itemId = new Identifier("OneTime");
            final FrequencyOption.FrequencyOptionBuilder optionBuilder =
                    new FrequencyOption.FrequencyOptionBuilder(namedBuilder);
            optionBuilder.oneTime = true;
            return new FrequencySchedule(
                    new FrequencyOption(optionBuilder),
                    null
            );
        } else if (frequency.oneTime || conditionType == null) {
            // One-time schedules, and recurring ones with no chosen condition, carry a null
            // terminate condition.
            return new FrequencySchedule(frequency, null);
        } else {
            final Object conditionValue;

            // Ordinal 0 carries no value, 1 an iteration count and 2 an end date
            switch (conditionType.ordinal()) {
                case 0:
                    conditionValue = null;
                    break;
                case 1:
                    conditionValue =
                            ((NumberComponent) getChildFragmentManager().findFragmentById(R.id.number_entry))
                                    .getValue();
                    break;
                case 2:
                    conditionValue =
                            ((DateComponent) getChildFragmentManager().findFragmentById(R.id.end_date_button))
                                    .getValue();
                    break;

                // Reached only if TerminateOption gains a constant. Such a constant needs a case
                // here and in the combining function in onCreateView.
                default:
                    throw new EnumCaseError(conditionType);
            }

            return new FrequencySchedule(
                    frequency,
                    new TerminateCondition(
                            conditionType,
                            conditionValue
                    )
            );
        }
    }

    @Override
    public View createErrorView() {
        return new RecurrenceView(getActivity());
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {

        final LinearLayout rootLayout =
                (LinearLayout) inflater.inflate(R.layout.io_form_row_recurrence, container, false);

        terminationValueSwitcher = (ViewAnimator) rootLayout.findViewById(R.id.terminationConditionValueEntry);

        final FragmentManager manager = getChildFragmentManager();

        final NumberComponent myNumberComponent = (NumberComponent) manager.findFragmentById(R.id.number_entry);
        myNumberComponent.setLabelResource(R.string.alias_scheduletransfer_recurrence_repeat_value_label_txt);
        myNumberComponent.setEntryType(RowType.BLANK);

        endDateComponent = (DateComponent) manager.findFragmentById(R.id.end_date_button);

        // Set the button text for this button component.
        endDateComponent.setLabelResource(R.string.alias_scheduletransfer_end_date_txt);
        endDateComponent.setEntryType(RowType.BLANK);

        // Set the on-click listener for the text pane
        endDateComponent.getLayoutWrapper().setEndIconOnClickListener(v -> {
            showDatePicker();
        });

        // Clicks on the text field open the date picker while the fragment is alive
        RxView.clicks(endDateComponent.getEditText())
                .compose(bindToLifecycle())
                .subscribe(click -> showDatePicker());

        // The callback reads terminationTypeComponent, which is assigned only by the next
        // createSpinner call. A selection reaching the callback before then would find that field
        // null.
        frequencyComponent = createSpinner(
                manager,
                R.id.frequencyEntry,
                ResourceProvider.instance,
                R.string.alias_scheduletransfer_frequency_label_txt,
                selectedFrequency -> {
                    // The selection callback for the frequency component. This will be executed every time a new
                    // option is selected in that component. Here we will either show or hide the affected views for
                    // the various termination conditions
                    if (selectedFrequency == null) {
                        return;
                    }

                    Analytics.getReporter().logLevel(1838);

                    final FragmentTransaction transaction = manager.beginTransaction();

                    // One-time schedules have no end, so the termination row is hidden.
                    if (selectedFrequency.oneTime) {
                        if (!terminationTypeComponent.isHidden()) {
                            // Hide the termination type row
                            transaction.hide(terminationTypeComponent);
                            transaction.commit();
                        }
                    } else {
                        // With a single option and auto-hiding on, the row is set to GONE and that
                        // option is selected, so a terminate condition is still produced. With no
                        // options, nothing is selected.
                        if (terminationTypeComponent.getItems().size() > 1 || !autoHideSingleOption) {
                            // Show the termination type row
                            transaction.show(terminationTypeComponent);
                            transaction.commit();
                        } else {
                            terminationTypeComponent.setRowVisibility(View.GONE);

                            // If there is one item, then lets select that item explicitly. We will still
                            // need to do the visibility checks because there may not be any items in the
                            // spinner
                            if (!terminationTypeComponent.getItems().isEmpty()) {
                                terminationTypeComponent.setValue(terminationTypeComponent.getItems().get(0));
                            }
                        }
                    }
                    // Run the pending transactions right away
                    manager.executePendingTransactions();

                    // The value views change only when a condition is selected. An empty spinner
                    // leaves them as they were.
                    if (terminationTypeComponent.getValue() != null) {
                        updateTerminationVisibility(terminationTypeComponent.getValue());
                    }
                }, RowType.RECURRENCE
        );
        // Options are matched by comparing their named part rather than by instance.
        frequencyComponent.setValueMatcher(new ProxyEquator<FrequencyOption, Object>() {
            @Override
            public Object proxy(final FrequencyOption frequency) {
                return frequency.getId();
            }
        });
        terminationTypeComponent = createSpinner(
                manager,
                R.id.terminationConditionTypeEntry,
                ResourceProvider.instance,
                R.string.alias_scheduletransfer_recurrence_label_txt,
                selectedTerminateCondition -> {
                    // This is the callback that will run when the selection changes for the
                    // terminateConditionTypeComponent.
                    if (selectedTerminateCondition == null) {
                        return;
                    }

                    updateTerminationVisibility(selectedTerminateCondition);
                }, RowType.BLANK);

        // Hide the termination type row by default.
        // Perform the transaction on the child fragment manager of this row.
        if(!terminationTypeComponent.isHidden()){
            // The termination row starts hidden. It is shown only once a recurring frequency is
            // selected and there is more than one option, or auto-hiding is off.
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.hide(terminationTypeComponent);
            transaction.commit();
            manager.executePendingTransactions();
        }

        // Combine the latest non-null selections into the value of this field
        rx.Observable.combineLatest(
                frequencyComponent.getSelectionObservable().filter(selectedFrequency -> selectedFrequency != null),
                terminationTypeComponent.getSelectionObservable().filter(terminateCondition -> terminateCondition != null),
                (frequencyOption, selectedTerminateCondition) -> {
                    // The number or date is read only when this function runs on a spinner
                    // selection. Editing those fields alone does not update valueSubject, whereas
                    // getValue reads them fresh.
                    final Object value;

                    // Uses the same ordinal mapping as getValue, so both switches must change
                    // together. Like getValue, a one-time frequency yields no terminate condition.
                    if (frequencyOption.oneTime) {
                        return new FrequencySchedule(frequencyOption, null);
                    }
                    switch (selectedTerminateCondition.ordinal()) {
                        case 0:
                            value = null;
                            break;
                        case 1:
                            value = ((NumberComponent) getChildFragmentManager().findFragmentById(R.id.number_entry))
                                    .getValue();
                            break;
                        case 2:
                            value = ((DateComponent) getChildFragmentManager().findFragmentById(R.id.end_date_button))
                                    .getValue();
                            break;

                        default:
                            throw new EnumCaseError(selectedTerminateCondition);
                    }

                    return new FrequencySchedule(
                            frequencyOption,
                            new TerminateCondition(
                                    selectedTerminateCondition,
                                    value
                            )
                    );
                }
        ).compose(bindToLifecycle()).subscribe((rx.Observer) valueSubject);

        final Date selectedEndDate;

        // On recreation the minimum date, end date and repeat count come back from the saved
        // state.
        if (savedInstanceState != null) {
            minEndDate = (Date) savedInstanceState.getSerializable(ARG_MIN_END_DATE);
            selectedEndDate = (Date) savedInstanceState.getSerializable(ARG_SELECTED_END_DATE);
            myNumberComponent.setValue((Number) savedInstanceState.getSerializable(ARG_SELECTED_END_NUMBER));
        } else {
            // Without saved state and with no minimum set through setMinEndDate before this point,
            // the minimum is the current time, not the following day as setMinEndDate computes.
            if (minEndDate == null) {
                minEndDate = new Date();
            }
            selectedEndDate = null;
        }

        endDateComponent.setValue(selectedEndDate);

        return rootLayout;
    }

    /**
     * Launches the calendar dialog to allow the user to pick the end date
     */
    public final void showDatePicker() {
        Analytics.getReporter().logLevel(1170);

        final DateRangeConfig calendarConfig = new DateRangeConfig();
        calendarConfig.setMinDate(minEndDate);
        final Date selectedDate = endDateComponent.getValue();
        // With no end date chosen, the calendar opens on the minimum date.
        calendarConfig.setStartDate(selectedDate == null ? calendarConfig.minDate : selectedDate);

        final CalendarDialogFragment dialog = new CalendarDialogFragment();
        dialog.setArguments(calendarConfig.toBundle());
        dialog.dateSelectedListener = date -> {
            Analytics.getReporter().logLevel(1175);
            endDateComponent.setValue(date);
        };
        // Shown through the fragment manager this fragment belongs to, not its child manager.
        dialog.show(getFragmentManager(), CalendarDialogFragment.TAG);
    }

    @Override
    @SuppressWarnings ( "ResourceType" )
    public void setRowVisibility(final int visibility) {
        // Each call made before the view exists registers its own deferred action instead of being
        // dropped.
        if (getView() == null) {
            // Apply the visibility once the view has been created
            lifecycle().compose(bindToLifecycle()).takeFirst(lifecycleEvent -> lifecycleEvent == com.trello.rxlifecycle.android.FragmentEvent.CREATE_VIEW)
                    .toCompletable()
                    .subscribe(() -> {
                        if (getView() != null) {
                            getView().setVisibility(visibility);
                        }
                    });
        } else {
            getView().setVisibility(visibility);
        }
    }

    /**
     * Allows the caller to set the current value for this field
     *
     * @param frequencySchedule The schedule information which will populate this view
     */
    public void setValue(final FrequencySchedule frequencySchedule) {
        // Requires a non-null schedule with a non-null frequency.
        frequencyComponent.setValue(frequencySchedule.frequency);

        // If the specified frequency option could not be found, lets default to the first item in the
        // list
        if (frequencyComponent.getValue() == null) {
            frequencyComponent.setValue(frequencyComponent.getItemAt(0));
        }

        // This check uses the frequency passed in, not the fallback item selected above.
        if (!frequencySchedule.frequency.oneTime && frequencySchedule.terminateCondition != null) {
            terminationTypeComponent.setValue(frequencySchedule.terminateCondition.condition);

            updateTerminationVisibility(frequencySchedule.terminateCondition.condition);

            // The stored value must match the ordinal, a Number for 1 and a Date for 2, or the
            // cast throws. Other ordinals leave the value fields untouched.
            switch (frequencySchedule.terminateCondition.condition.ordinal()) {
                case 0:
                    // Nothing to do
                    break;

                case 1:
                    ((NumberComponent) getChildFragmentManager().findFragmentById(R.id.number_entry)).setValue(
                            (Number) frequencySchedule.terminateCondition.value
                    );
                    break;

                case 2:
                    ((DateComponent) getChildFragmentManager().findFragmentById(R.id.end_date_button)).setValue(
                            (Date) frequencySchedule.terminateCondition.value
                    );
                    break;
            }
        }
    }

    /**
     * Allows the caller to establish the first date which will be selectable in the calendar. The
     * minimum end date is the day after the given date.
     *
     * @param date The date which should be used to generate the minimum end date.  If this is null,
     *         then the current system date will be used instead.
     */
    public void setMinEndDate(final Date date) {
        // Example: a given date on day N yields a minimum on day N+1, and an end date already on
        // day N is moved up to day N+1.
        if (date == null) {
            // With no date the minimum is one day after now.
            minEndDate = DateFormats.addDays(new Date(), 1);
        } else {
            minEndDate = DateFormats.addDays(date, 1);
        }
        // endDateComponent is null before onCreateView, so calls made earlier only record the
        // minimum.
        if (endDateComponent != null &&
                endDateComponent.getValue() != null &&
                minEndDate.after(endDateComponent.getValue())) {
            endDateComponent.setValue(minEndDate);
        }
    }

    @Override
    public boolean isRowShown() {
        // False before the view is created and after it is destroyed.
        return getView() != null && getView().isShown();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable(ARG_MIN_END_DATE, minEndDate);
        // Relies on onCreateView having run, because endDateComponent is dereferenced here.
        outState.putSerializable(ARG_SELECTED_END_DATE, endDateComponent.getValue());
        outState.putSerializable(ARG_SELECTED_END_NUMBER,
                ((NumberComponent) getChildFragmentManager().findFragmentById(R.id.number_entry)).getValue());
    }

    @Override
    public void setValue(final Object newValue) {
        // Values that are not a FrequencySchedule throw ClassCastException.
        setValue((FrequencySchedule) newValue);
    }

    /**
     * Detail view for the Recurrence Form Row
     */
    public final class RecurrenceView extends View {
        /**
         * Constructor
         *
         * @param context Context object to be used by the view
         */
        public RecurrenceView(final Context context) {
            super(context);
        }

        public SpinnerComponent<FrequencyOption> getFrequencyComponent() {
            return frequencyComponent;
        }

        public SpinnerComponent<TerminateCondition.TerminateOption> getTcTypeComponent() {
            return terminationTypeComponent;
        }

        public DateComponent getDateValueComponent() {
            return (DateComponent) getChildFragmentManager().findFragmentById(R.id.end_date_button);
        }
        public TextInputLayout getNumberValueComponent() {
            // Returns the number field's layout wrapper rather than the component itself.
            return ((NumberComponent) getChildFragmentManager().findFragmentById(R.id.number_entry)).layoutWrapper;
        }
    }
}
