package app.cards;

import h.e_2;

import h.o.o;

/**
 * Singleton identity function: it only casts to e_2, so any other argument throws
 * ClassCastException.
 */
public final class ToObservableFunc
        implements o {

    public static final ToObservableFunc INSTANCE = new ToObservableFunc();

    private ToObservableFunc() {
    }

    @Override
    public final Object a(
            Object observable) {
        return (e_2) observable;
    }

}
