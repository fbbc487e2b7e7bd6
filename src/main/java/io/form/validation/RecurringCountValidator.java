/*
 * Requires a recurring schedule to carry a payment count of at least minimum, and puts any error
 * on the count field of a RecurrenceView. isInvalid sets state to 1 for a missing count and 2 for
 * a count below minimum. showError picks its message from state, so it must run after isInvalid.
 */
package io.form.validation;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import app.ui.recurrence.RecurrenceFragment;

public class RecurringCountValidator extends BaseValidator<FrequencySchedule, View> {

    public int state;
    public final int minimum;

    public RecurringCountValidator(int minimum) {
        this.minimum = minimum;
    }

    @Override
    public boolean isInvalid(FrequencySchedule value) {
        state = 1;
        if (value != null) {
            final TerminateCondition condition = value.terminateCondition;
            if (condition == null) {
                // With no end condition, only one-time schedules pass.
                return !value.frequency.oneTime;
            } else if (condition.condition == TerminateCondition.TerminateOption.NUMBER) {
                Object num = condition.value;
                // A null or non-numeric value counts as missing and keeps state at 1.
                if (!(num instanceof Number)) {
                    return true;
                }

                state = 2;
                // intValue truncates, so with minimum 2 a count of 2.9 becomes 2 and passes.
                int val = ((Number) num).intValue();
                return val < minimum;
            }
        }
        // Reached for a null schedule, which fails, or for a condition other than NUMBER, which
        // passes.
        return value == null;
    }

    @Override
    public void showError(View view) {
        RecurrenceFragment.RecurrenceView endView = (RecurrenceFragment.RecurrenceView) view;
        TextInputLayout countField = endView.getNumberValueComponent();
        if (state == 2) { // count below the minimum
            // A minimum of exactly 1 selects the edit message; any other minimum selects the
            // general one.
            int errorId = minimum == 1 ? R.string.alias_io_form_invalid_edit_recurring_count_error_message_txt : R.string.alias_io_form_invalid_recurring_count_error_message_txt;
            countField.setError(ResourceProvider.instance.getText(errorId));
        } else { // missing count
            String err = ResourceProvider.instance.getText(R.string.alias_io_form_required_field_error_message_txt);
            countField.setError(err);
        }
    }

}
