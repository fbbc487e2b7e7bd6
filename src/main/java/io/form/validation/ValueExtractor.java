package io.form.validation;

import app.ui.entry.CurrencyEntry;
import rx.functions.Func1;

/**
 * A function that ignores its argument and returns the current value of the given CurrencyEntry.
 */
public final class ValueExtractor implements Func1 {

    public final CurrencyEntry target;

    public ValueExtractor(CurrencyEntry target) {
        this.target = target;
    }

    @Override
    public Object call(Object arg) {
        // Ignores the argument and reads target's value at call time.
        return target.getValue();
    }
}
