/*
 * Chooses the display result for a control value by its runtime class: group controls become
 * CardListData, boolean controls CardStatus, and boolean-amount controls CardDetailsState, each
 * through a converter held in a field. Any other class throws IllegalArgumentException naming that
 * class. A null value matches none of the instanceof checks and then throws NullPointerException
 * at getClass().
 */
package app.cards;

import app.cards.controls2.CardBooleanAmountControl;
import app.cards.controls2.CardBooleanControl;
import app.cards.controls2.CardControl;
import app.cards.controls2.CardGroupControl;
import app.value.convert.ThrowingConverter;

public final class CardControlConverter
        implements ThrowingConverter<CardControl.CardControlValue, CardResult, Throwable> {

    public final ThrowingConverter<CardGroupControl, CardListData, Throwable> groupConverter =
            new CardListData.CardListConverter();

    public final ThrowingConverter<CardBooleanControl, CardStatus, Throwable> booleanConverter =
            new CardStatus.CardStatusConverter();

    public final ThrowingConverter<CardBooleanAmountControl, CardDetailsState, Throwable> booleanAmountConverter =
            new CardDetailsState.CardDetailsConverter();

    @Override
    public CardResult convert(
            CardControl.CardControlValue in
    ) {
        // The checks run in this order, so a value matching more than one type goes to the first
        // match.
        if (in instanceof CardGroupControl) {
            return groupConverter.convert((CardGroupControl) in);
        } else if (in instanceof CardBooleanControl) {
            return booleanConverter.convert((CardBooleanControl) in);
        } else if (in instanceof CardBooleanAmountControl) {
            return booleanAmountConverter.convert((CardBooleanAmountControl) in);
        }

        // Throw an error if the instance doesn't have a converter.
        throw new IllegalArgumentException("unhandled card control conversion type - " + in
                .getClass());
    }

}
