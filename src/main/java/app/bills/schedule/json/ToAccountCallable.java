/*
 * Deferred read of to_account_formatted from one schedule entry, giving an empty string when the
 * key is missing or null. resolveAccount uses it as its last lookup key and as the fallback text.
 */
package app.bills.schedule.json;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ToAccountCallable implements Callable {

    public final JSONObject json;

    public ToAccountCallable(JSONObject json) {
        this.json = json;
    }

    @Override
    public Object call() throws JSONException {
        return json.isNull("to_account_formatted") ? "" : json.getString("to_account_formatted");
    }
}
