/*
 * Returns Boolean true only when the argument, cast to BigDecimal, is strictly above zero.
 */
package io.form.validation;

import rx.functions.Func1;

import java.math.BigDecimal;

public final class PositiveNumberPredicate implements Func1 {

    @Override
    public Object call(Object arg) {
        return ((BigDecimal)arg).compareTo(BigDecimal.ZERO) > 0;
    }

}
