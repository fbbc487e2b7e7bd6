/*
 * Option keyed by a caller-supplied code that keeps only the addenabled flag; name, addenabled and
 * futureenabled must all be present, or JSONException is thrown.
 */
package bank.payments.p2p;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferOption implements Serializable {

    public final boolean addEnabled;
    public final String code;

    public TransferOption(final String code, final JSONObject jsonObject) throws JSONException {
        this.code = code;
        String name = jsonObject.getString("name");
        addEnabled = jsonObject.getBoolean("addenabled");
        boolean futureEnabled = jsonObject.getBoolean("futureenabled");
    }
}
