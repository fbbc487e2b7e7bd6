/*
 * Rx predicate that keeps a titled alert group only when its note equals the card id given at
 * construction; the action argument is not stored.
 */
package app.alerts.ui2;

import app.alerts.TitledAlertGroup;

public class CardIdFilter implements rx.functions.Func1 {
    public final String cardId;

    @Override
    public Object call(Object group) {
        return ((TitledAlertGroup)group).note.equals(cardId);
    }

    public CardIdFilter(AlertGroupsAction action, String cardId) {
        this.cardId = cardId;
    }
}
