/*
 * Base for validation rules that never block submission; subclasses supply isInvalid and
 * showError.
 */
package io.form.validation;

import android.view.View;

import calronex.row.FormRow;

public abstract class BaseValidator<T, ErrorView extends View> implements FormRow.ValidationRule<T, ErrorView> {

    @Override
    public boolean blocksSubmit() {
        return false;
    }

}
