/*
 * Stateless two-argument function shared through INSTANCE: it passes a Void signal and a
 * TitledCardControl to CardControlPanel.Events.onControlEvent, then returns the control unchanged.
 * Arguments of other types throw ClassCastException.
 */
package app.cards;

import rx.functions.Func2;

public final class CardReducer
        implements Func2 {

    public static final CardReducer INSTANCE = new CardReducer();

    private CardReducer() {
    }

    @Override
    public final Object call(
            Object aVoid,
            Object titledCardControl) {
        Void v = (Void) aVoid;
        TitledCardControl control = (TitledCardControl) titledCardControl;
        CardControlPanel.Events.onControlEvent(v, control);
        return control;
    }
}
