package app.widget.form.field.base;

import com.trello.rxlifecycle.components.support.RxFragment;

/**
 * Base of the form field fragments; their subscriptions follow the fragment's lifecycle.
 */
public abstract class BaseFormField extends RxFragment {
}
