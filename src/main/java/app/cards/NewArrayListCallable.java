/*
 * Supplies a new empty ArrayList on each call; the constructor argument is not kept.
 */
package app.cards;

import rx.functions.Func0;

import java.util.ArrayList;
import java.util.List;

public class NewArrayListCallable
        implements Func0 {

    public NewArrayListCallable(CardListData.CardListConverter cardListConverter) {
    }

    @Override
    public List call() {
        return new ArrayList();
    }
}
