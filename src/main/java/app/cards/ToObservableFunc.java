package app.cards;

import rx.Observable;

import rx.functions.Func1;

/**
 * Singleton identity function: it only casts to Observable, so any other argument throws
 * ClassCastException.
 */
public final class ToObservableFunc
        implements Func1 {

    public static final ToObservableFunc INSTANCE = new ToObservableFunc();

    private ToObservableFunc() {
    }

    @Override
    public final Object call(
            Object observable) {
        return (Observable) observable;
    }

}
