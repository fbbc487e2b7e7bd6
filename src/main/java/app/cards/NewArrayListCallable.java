package app.cards;

import h.o.n;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies a new mutable ArrayList on each call. The converter argument is not stored.
 */
public class NewArrayListCallable
        implements n<List> {

    public NewArrayListCallable(CardListData.CardListConverter cardListConverter) {
    }

    @Override
    public List call() {
        return new ArrayList();
    }
}
