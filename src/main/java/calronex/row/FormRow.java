package calronex.row;

import android.view.View;

/**
 * Simplifies iteration over components that work on forms.
 *
 * @param <T> the representation of the row's value
 * @param <ErrorView> a component to use for displaying an error message
 */
public interface FormRow<T, ErrorView extends View> {

    View getView ();

    boolean isRowShown ();

    T getValue ();

    void setValue (T value);

    boolean validate();

    void setRowVisibility (int visibility);

    /**
     * Whether the row has options to pick from. Only a spinner without items has none.
     */
    default boolean hasOptions () {
        return true;
    }

    /**
     * A rule fails when isInvalid returns true. In FormRowFragment, a failing rule that blocks
     * submit stops further rules.
     */
    public interface ValidationRule<T, V extends View> {
        boolean isInvalid(T value);
        void showError (V view);
        boolean blocksSubmit ();
    }
}
