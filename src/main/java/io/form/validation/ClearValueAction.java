package io.form.validation;

import app.ui.entry.CurrencyEntry;
import rx.functions.Action1;

/**
 * An action that clears the error of the given CurrencyEntry.
 */
public final class ClearValueAction implements Action1 {

    public final CurrencyEntry target;

    public ClearValueAction(CurrencyEntry target) {
        this.target = target;
    }

    /**
     * Ignores the argument and removes any error shown on target.
     */
    @Override
    public void call(Object arg) {
        target.setError(null);
    }
}
