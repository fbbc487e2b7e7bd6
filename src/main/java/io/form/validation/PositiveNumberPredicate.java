package io.form.validation;

import h.o.o;

import java.math.BigDecimal;

public final class PositiveNumberPredicate implements o {

    @Override
    public Object a(Object arg) {
        // True only above zero, so zero gives false. The argument must be a non-null BigDecimal.
        return ((BigDecimal)arg).compareTo(BigDecimal.ZERO) > 0;
    }

}
