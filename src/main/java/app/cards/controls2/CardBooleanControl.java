/*
 * Wraps a single on/off value read from a control's JSON object, where a missing "value" field
 * yields false instead of an error.
 */
package app.cards.controls2;

import app.value.convert.JsonObjectConverter;

import org.json.JSONObject;

public final class CardBooleanControl implements CardControl.CardControlValue {

    public final boolean value;

    public CardBooleanControl(boolean value) {
        this.value = value;
    }

    public static final class CardBooleanControlConverter implements JsonObjectConverter {

        @Override
        public Object convert(Object pSource) {
            JSONObject data = (JSONObject) pSource;

            boolean value = data.optBoolean("value", false);

            return new CardBooleanControl(value);
        }

    }

}
