package app.cards;

import rx.Observable;
import rx.functions.Func1;

/**
 * Singleton {@link Func1} which hands each observable to
 * {@link CardObservables.Tracker} and returns it unchanged.
 */
public final class ObservableAssemblyHook implements Func1
{
    public static final ObservableAssemblyHook INSTANCE =
            new ObservableAssemblyHook();

    private ObservableAssemblyHook()
    {
    }

    @Override
    public final Object call(final Object observable)
    {
        CardObservables.Tracker.track((Observable) observable);
        return observable;
    }
}
