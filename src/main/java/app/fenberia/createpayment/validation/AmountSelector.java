package app.fenberia.createpayment.validation;

import rx.functions.Func1;
import app.res.MinHolder;

import java.math.BigDecimal;

public final class AmountSelector implements Func1 {
    public static final AmountSelector INSTANCE = new AmountSelector();

    // Picks the best value held by a MinHolder as a BigDecimal
    @Override
    public final Object call(final Object value) {
        // The cast lets a null best through as null; a best of any other type throws
        // ClassCastException.
        return (BigDecimal)((MinHolder)value).best;
    }

    private AmountSelector() {}
}
