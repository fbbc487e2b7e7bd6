package io.form.validation;

import app.ui.entry.CurrencyEntry;
import h.o.b_2;

/**
 * An action that clears the error of the given CurrencyEntry.
 */
public final class ClearValueAction implements b_2 {

    public final CurrencyEntry target;

    public ClearValueAction(CurrencyEntry target) {
        this.target = target;
    }

    /**
     * Ignores the argument and removes any error shown on target.
     */
    @Override
    public void a(Object arg) {
        target.setError(null);
    }
}
