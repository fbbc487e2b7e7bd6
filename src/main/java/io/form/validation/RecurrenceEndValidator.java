/*
 * Checks the end condition of a recurring schedule and shows the error on the matching field of a
 * RecurrenceView. isInvalid records in state which branch ran, and showError reads it, so
 * showError must follow isInvalid on the same instance. A null condition leaves state unchanged.
 */
package io.form.validation;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.calronex.button.DateComponent;

import app.alias.ResourceProvider;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import app.ui.recurrence.RecurrenceFragment;

import java.util.Date;

public class RecurrenceEndValidator extends BaseValidator<FrequencySchedule, View> {

    // 1 when the payment count was checked, 2 when the end date was checked
    public int state;
    public DateComponent dateComponent;

    public RecurrenceEndValidator(DateComponent dateComponent) {
        this.dateComponent = dateComponent;
    }

    @Override
    public boolean isInvalid(FrequencySchedule value) {
        final TerminateCondition condition = value.terminateCondition;
        if (condition != null) {
            if (condition.condition == TerminateCondition.TerminateOption.NUMBER) {
                state = 1;
                final Number count = (Number) condition.value;
                // A null count, or any count of one or less, fails: 1 is rejected, 2 passes.
                if (count == null || count.longValue() <= 1L) {
                    return true;
                }
            } else if (condition.condition == TerminateCondition.TerminateOption.END_DATE) {
                state = 2;
                final Date endDate = (Date) condition.value;
                if (endDate == null) {
                    return true;
                }
            }
        }
        // A null condition, or an option other than NUMBER or END_DATE, is valid.
        return false;
    }

    @Override
    public void showError(View view) {
        // The view must be a RecurrenceView, or this cast throws ClassCastException.
        RecurrenceFragment.RecurrenceView endView = (RecurrenceFragment.RecurrenceView) view;
        if (state == 1) {
            TextInputLayout countField = endView.getNumberValueComponent();
            countField.setError(ResourceProvider.instance.getText(R.string.alias_io_form_number_of_payments_error_message_txt));
        } else if (state == 2) {
            if (dateComponent != null) {
                // The date component given to the constructor gets an empty message, and the
                // end-date field of the view gets the real one.
                dateComponent.setErrorMessage("");
            }
            endView.getDateValueComponent().setErrorMessage(ResourceProvider.instance.getText(R.string.alias_io_form_end_date_error_message_txt));
        }
    }

}
