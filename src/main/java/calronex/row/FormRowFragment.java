package calronex.row;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstracts common values between row fragments and makes it easy to iterate all rows on a form.
 *
 * @param <T> the type of the payload
 */
public abstract class FormRowFragment<T extends Serializable, V extends View> extends Fragment implements FormRow<T, V> {

    /**
     * Holds the optional list of validators
     */
    public List<ValidationRule> validators;

    /**
     * Every row starts with a non-null arguments bundle, so the setters below can write to it
     * without a null check. A later setArguments call replaces this bundle and drops anything
     * written to it before. The validators list starts empty, so getValidator() applies until
     * addValidator is called.
     */
    public FormRowFragment () {
        validators = new LinkedList<ValidationRule>();
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    /**
     * Reapplies the visibility and background stored in the arguments. The arguments outlive the
     * view, so state set before the view existed, or before it was recreated, is shown again.
     */
    @Override
    public void onStart () {
        super.onStart();
        if (getView() != null && getArguments() != null) {
            // -12937917 marks that no visibility was stored
            int visibility = getArguments().getInt("visibility", -12937917);
            if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
                getView().setVisibility(visibility);
            }
            // With no stored color, the resource row background is applied, so every start sets
            // the view's background.
            setBackgroundColor(getArguments().getInt("background_color",
                    ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt).intValue()));
        }
    }

    /**
     * Adds a validator to a form row. Once any validator has been added, the default
     * validator is no longer used.
     *
     * @see #getValidator()
     */
    public void addValidator (ValidationRule<T, V> validator) {
        this.validators.add(validator);
    }

    /**
     * If a label is set, it will override the default value returned by {@link #getDefaultLabel()}
     */
    public String label;

    /** Stores an optional payload on the row fragment */
    public void setPayload (T payload) {
        // Overwrites any earlier payload. It is kept in the arguments, so it is independent of the
        // view.
        getArguments().putSerializable("payload", payload);
    }

    /** @see #getValue() */
    public abstract void setValue (T payload);

    /** Returns the current value of the row. */
    public abstract T getValue ();

    /** Stores the widget label in the arguments. */
    public void setLabel (String label) {
        getArguments().putString("widget_label", label);
    }

    /**
     * Sets whether this form row's {@link #validate()} method will do validation.
     *
     * @param doValidation true to do validation.
     */
    public void setValidationEnabled (boolean doValidation) {
        getArguments().putBoolean("do_validation", doValidation);
    }

    /**
     * Stored first so onStart can reapply it. With no view yet, only the stored value takes
     * effect.
     */
    @Override
    public void setRowVisibility (int visibility) {
        getArguments().putInt("visibility", visibility);
        if (getView() != null) {
            getView().setVisibility(visibility);
        }
    }

    /**
     * Stored for onStart in the same way as visibility, so the color survives view recreation.
     */
    public void setBackgroundColor (int color) {
        getArguments().putInt("background_color", color);
        if (getView() != null) {
            getView().setBackgroundColor(color);
        }
    }

    /**
     * False before the view exists. isShown also needs every ancestor to be visible, so a row
     * inside a hidden container counts as hidden and passes validate.
     */
    @Override
    public boolean isRowShown () {
        return getView() != null && getView().isShown();
    }

    /**
     * @return the value of {@link #label}. If not set, this will return the value returned by
     * {@link #getDefaultLabel()}.
     */
    public String getLabel () {
        // The label field wins. setLabel writes to the arguments and does not change this result.
        return label == null ? getDefaultLabel() : label;
    }

    /** @see #getLabel() */
    public abstract String getDefaultLabel ();

    /** Returns a specific view that contains the error for this row. */
    public abstract V getErrorView ();

    /**
     * Returns null when no payload was stored.
     */
    public T getPayload () {
        try {
            return (T) getArguments().getSerializable("payload");
        }
        catch (ClassCastException e) {
            return null;
        }
    }

    /** The row's answer; rows that read it another way override this. */
    public T getAnswer () {
        return getValue();
    }

    public abstract ValidationRule<T, V> getValidator ();

    @Override
    public boolean validate () {
        // Hidden rows, and rows with validation switched off, pass. Validation is on unless
        // setValidationEnabled(false) was called.
        boolean validationPassed = true;
        // don't validate hidden rows
        if (isRowShown() && getArguments().getBoolean("do_validation", true)) {

            T value = getValue();
            V errorView = getErrorView();
            ValidationRule<T, V> validator = getValidator();

            // Added validators replace the default. With none added and getValidator() returning
            // null, the empty loop leaves the row passing.
            if (!validators.isEmpty() || validator == null) {
                for (ValidationRule<T, V> validationRule : validators) {
                    // Every failing rule shows its error, and a failure that does not block submit
                    // still makes the result false. The first failing rule that blocks submit ends
                    // the loop, so later rules are not checked.
                    if (validationRule.isInvalid(value)) {
                        validationRule.showError(errorView);
                        validationPassed = false;
                        if (validationRule.blocksSubmit()) {
                            return validationPassed;
                        }
                    }
                }
            }
            else {
                // A failure returns false whether or not it blocks submit.
                if (validator.isInvalid(value)) {
                    validator.showError(errorView);
                    validationPassed = false;
                    if (validator.blocksSubmit()) {
                        return false;
                    }
                }
            }
        }
        return validationPassed;
    }

    /**
     * Without a view, returns the stored value, or 0 (View.VISIBLE) when none was stored.
     */
    public int getRowVisibility () {
        if (getView() != null) {
            return getView().getVisibility();
        }
        else {
            return getArguments().getInt("visibility");
        }
    }

    /**
     * Hides the bottom separator if there is one.
     */
    public void hideSeparator () {
        // Does nothing before the view exists. Nothing is stored in the arguments, so a recreated
        // view shows the separator again.
        if (getView() == null) return;

        View separator = getView().findViewById(R.id.l_separator);
        if (separator != null) {
            separator.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the left icon if there is one.
     */
    public void hideLeftIcon () {
        // Same as hideSeparator: not stored, so it must be called again after the view is
        // recreated.
        if (getView() == null) return;

        View leftIcon = getView().findViewById(R.id.left_icon);
        if (leftIcon != null) {
            leftIcon.setVisibility(View.GONE);
        }
    }
}
