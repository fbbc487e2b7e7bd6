/*
 * Maps "Y" to true and "N" to false, ignoring case; any other text throws JSONException, and a
 * null string throws NullPointerException.
 */
package app.payments.model.transfer.delivery;

import org.json.JSONException;

public class YesNoParser {
    public static boolean parseYesNo(String yn) throws JSONException {
        if(yn.equalsIgnoreCase("Y")) {
            return true;
        }

        if(yn.equalsIgnoreCase("N")) {
            return false;
        }

        throw new JSONException("Unexpected value that should be either Y or N");
    }
}
