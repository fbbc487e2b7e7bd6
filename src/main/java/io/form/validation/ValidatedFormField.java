/*
 * Field holding an ordered list of validation rules that validate runs against the current value.
 * Rules run in insertion order, and clearValidators empties the list so validate then returns
 * true.
 */
package io.form.validation;

import android.view.View;

import calronex.row.FormRow;
import app.widget.form.field.base.BaseFormField;

import java.util.LinkedList;
import java.util.List;

public abstract class ValidatedFormField<T, ErrorView extends View> extends BaseFormField implements FormRow<T, ErrorView> {

    public final List<FormRow.ValidationRule<T, ErrorView>> validators = new LinkedList<>();

    public final void addValidator(FormRow.ValidationRule<T, ErrorView> rule) {
        validators.add(rule);
    }

    public final void clearValidators() {
        validators.clear();
    }

    public abstract ErrorView createErrorView();

    // Shows the error of every failing rule; stops at the first failing rule that blocks submission.
    @Override
    public final boolean validate() {
        // The value is read once, before any rule runs.
        T value = getValue();
        // A new error view is created on each validate call, and every failing rule writes to that
        // one view.
        ErrorView errorView = createErrorView();
        boolean result = true;
        for (FormRow.ValidationRule<T, ErrorView> rule : validators) {
            if (rule.isInvalid(value)) {
                rule.showError(errorView);
                if (rule.blocksSubmit()) {
                    return false;
                } else {
                    // A failure that does not block still lets later rules run and show their
                    // errors.
                    result = false;
                }
            }
        }
        return result;
    }

}
