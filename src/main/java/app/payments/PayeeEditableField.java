/*
 * Maps the server keys for editable payee fields to enum values, and turns a JSON array of those
 * keys into a set.
 */
package app.payments;

import java.text.ParseException;
import java.util.EnumSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Payment destination field that can be edited.
 */
public enum PayeeEditableField {
    DISPLAYNAME, ACCOUNTNUMBER, ADDRESS, PAYER;

    public static PayeeEditableField fromKey(String key) throws ParseException {
        // Matching is exact and case-sensitive. A key that matches none of them throws
        // ParseException carrying the key at offset 0.
        if (key.equals("displayname")) {
            return DISPLAYNAME;
        } else if (key.equals("paytoaccount")) {
            return ACCOUNTNUMBER;
        } else if (key.equals("paytoaddress")) {
            return ADDRESS;
        } else if (key.equals("payfrombankaccount.accountnumber")) {
            return PAYER;
        }
        throw new ParseException(key, 0);
    }

    @SuppressWarnings("MethodParameterNamingConvention")
    public static Set<PayeeEditableField> parseSet(JSONArray value) throws JSONException {
        // EnumSet drops duplicate keys, and keys that fromKey rejects are skipped, so an array of
        // only unknown keys gives an empty set.
        final Set<PayeeEditableField> fields = EnumSet.noneOf(PayeeEditableField.class);
        for (int i = 0; i < value.length(); ++i) {
            try {
                fields.add(fromKey(value.getString(i)));
            } catch (ParseException e) {
                // unknown keys are skipped
            }
        }
        return fields;
    }
}
