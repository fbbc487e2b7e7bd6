/*
 * Display model for an amount control, built from a CardAmountControl by CardBalanceConverter. The
 * converter puts the control's maxAmount in balance and its amount in pendingAmount. It resolves
 * the prompt and display text keys into label and description through one AliasResolver.
 */
package app.cards;

import app.cards.controls2.CardAmountControl;
import app.res.AliasResolver;
import app.value.convert.ThrowingConverter;

import java.math.BigDecimal;

public final class CardBalanceControl
        implements CardResult {

    public final CharSequence label;
    public final CharSequence description;
    public final BigDecimal balance;
    /**
     * Unlike the other fields it is not final, so it can be changed after conversion.
     */
    public BigDecimal pendingAmount;

    public CardBalanceControl(
            BigDecimal balance,
            CharSequence label,
            CharSequence description,
            BigDecimal pendingAmount
    ) {
        this.label = label;
        this.description = description;
        this.balance = balance;
        this.pendingAmount = pendingAmount;
    }

    public static final class CardBalanceConverter
            implements ThrowingConverter<CardAmountControl, CardBalanceControl, Throwable> {

        public final AliasResolver textConverter = new AliasResolver();

        @Override
        public CardBalanceControl convert(
                CardAmountControl in
        ) {
            return new CardBalanceControl(
                    in.maxAmount,
                    textConverter.convert(in.promptTextKey),
                    textConverter.convert(in.displayTextKey),
                    in.amount
            );
        }

    }

}
