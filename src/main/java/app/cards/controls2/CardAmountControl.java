/*
 * Holds an amount control's current and maximum amounts plus two text keys, built from a JSON
 * object by the nested converter. The converter reads four required fields and fails with the JSON
 * library's exception when any is absent. CardControl's converter hands it the same object that
 * carries the control's id and type.
 */
package app.cards.controls2;

import app.value.convert.JsonObjectConverter;
import lombok.SneakyThrows;

import java.math.BigDecimal;

import org.json.JSONObject;

public final class CardAmountControl implements CardControl.CardControlValue {

    public final BigDecimal amount;

    public final BigDecimal maxAmount;

    public final String promptTextKey;

    public final String displayTextKey;

    public CardAmountControl(BigDecimal amount, BigDecimal maxAmount, String promptTextKey, String displayTextKey) {
        this.amount = amount;
        this.maxAmount = maxAmount;
        this.promptTextKey = promptTextKey;
        this.displayTextKey = displayTextKey;
    }

    public static final class CardAmountControlConverter implements JsonObjectConverter {

        @Override
        @SneakyThrows
        public Object convert(Object pSource) {
            JSONObject data = (JSONObject) pSource;

            // getInt reads whole numbers and BigDecimal.valueOf gives them scale zero, so a
            // "value" of 250 becomes 250 with no fraction digits.
            BigDecimal amount = BigDecimal.valueOf(data.getInt("value"));

            BigDecimal maxAmount = BigDecimal.valueOf(data.getInt("value_max"));

            String promptTextKey = data.getString("prompt_text_key");

            String displayTextKey = data.getString("display_text_key");

            return new CardAmountControl(amount, maxAmount, promptTextKey, displayTextKey);
        }

    }

}
