package app.cards;

import h.o.p;

public final class CardStateReducer
    implements p {

    public static final CardStateReducer instance = new CardStateReducer();

    private CardStateReducer() {
    }

    @Override
    public final Object a(final Object first, final Object second) {
        final Void ignored = (Void) first;
        final CardsFragment.DisplayType displayType = (CardsFragment.DisplayType) second;
        CardsFragment.selectDisplayType(ignored, displayType);
        return displayType;
    }
}
