/*
 * Singleton Rx function that takes a Void and a DisplayType, passes both to
 * CardsFragment.selectDisplayType, and then returns the same DisplayType.
 */
package app.cards;

import rx.functions.Func2;

public final class CardStateReducer
    implements Func2 {

    public static final CardStateReducer instance = new CardStateReducer();

    private CardStateReducer() {
    }

    @Override
    public final Object call(final Object first, final Object second) {
        final Void ignored = (Void) first;
        final CardsFragment.DisplayType displayType = (CardsFragment.DisplayType) second;
        CardsFragment.selectDisplayType(ignored, displayType);
        return displayType;
    }
}
