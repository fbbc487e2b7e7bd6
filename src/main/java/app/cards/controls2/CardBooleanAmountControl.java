/*
 * Pairs an on/off flag with one nested amount control, built from JSON by the nested converter.
 * The converter reads the flag, then runs the "controls" array through CardControl's converter, so
 * nested entries are decoded with the same type dispatch as top-level controls.
 */
package app.cards.controls2;

import app.value.convert.JsonListConverter;
import app.value.convert.JsonListConverter.JsonElementReader.JsonObjectReader;
import app.value.convert.JsonObjectConverter;
import lombok.SneakyThrows;

import org.json.JSONObject;

public final class CardBooleanAmountControl implements CardControl.CardControlValue {

    public final boolean value;

    public final CardControl<CardAmountControl> control;

    public CardBooleanAmountControl(boolean value, CardControl<CardAmountControl> control) {
        this.value = value;
        this.control = control;
    }

    public static final class CardBooleanAmountControlConverter implements JsonObjectConverter {

        @Override
        @SneakyThrows
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object convert(Object pSource) {
            JSONObject data = (JSONObject) pSource;

            // A missing "value" field reads as false rather than failing.
            boolean value = data.optBoolean("value", false);

            // Only the first nested control carries the amount.
            CardControl<CardAmountControl> control;
            {
                CardControl.CardControlConverter elementConverter = new CardControl.CardControlConverter();

                JsonObjectReader elementReader = JsonObjectReader.getInstance();

                // The array must be present and non-empty or get(0) throws, and entries after the
                // first are converted but dropped. The generic cast is erased at run time, so a
                // first entry of another type is not rejected here.
                control = (CardControl<CardAmountControl>) new JsonListConverter<>(elementReader, elementConverter).convert(data.getJSONArray("controls")).get(0);
            }

            return new CardBooleanAmountControl(value, control);
        }

    }

}
