/*
 * Lets JavaScript in a WebView pass the add-account result back to the native screen, as a JSON
 * string parsed and handed to the hosting activity.
 */
package app.a2a.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dortevik.app.a2a.activity.AccountToAccountCreateExternalAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBridge {

    public final Context context;

    public AccountBridge(Context context) {
        this.context = context;
    }

    /**
     * The context must be an AccountToAccountCreateExternalAccount, or the cast throws.
     */
    @JavascriptInterface
    public void addAccountResponse(String message) {
        try
        {
            JSONObject jsonObj = new JSONObject(message);
            ((AccountToAccountCreateExternalAccount) context).handleResponse(jsonObj);
        }
        catch (JSONException e)
        {
            // Malformed JSON is rethrown unchecked rather than ignored.
            throw new RuntimeException(e);
        }
    }
}
