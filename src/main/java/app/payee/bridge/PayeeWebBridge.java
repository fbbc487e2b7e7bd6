package app.payee.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.dortevik.app.fenberia.standard.activity.FenbeRiaCreatePayee;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods are called from page JavaScript, not on the UI thread. context must be a
 * FenbeRiaCreatePayee, or the casts throw ClassCastException.
 */
public class PayeeWebBridge {

    /*
     * Members
     */

    public final Context context;

    /*
     * Constructor
     */

    public PayeeWebBridge(Context context) {
        this.context = context;
    }

    /*
     * JavaScript Interface
     */

    @JavascriptInterface
    public void addPayeeResponse(String responseString) {
          // Unparseable JSON is dropped without effect.
          try {
              JSONObject responseObj = new JSONObject(responseString);

              ((FenbeRiaCreatePayee) context).handleResponse(responseObj);
          } catch (JSONException e) {
             // Malformed responses are ignored
          }
    }

    @JavascriptInterface
    public void addBatchResponse(String responseString) {
        // Same handling as addPayeeResponse.
        try {
            JSONObject responseObj = new JSONObject(responseString);

            ((FenbeRiaCreatePayee) context).handleResponse(responseObj);
        } catch (JSONException e) {
            // Malformed responses are ignored
        }
    }

    @JavascriptInterface
    public void closeScreen(String responseString) {
        // Unlike the other methods, unparseable input here marks success and finishes the screen.
        // Parseable input goes to handleResponse.
        try {
            JSONObject responseObj = new JSONObject(responseString);

            ((FenbeRiaCreatePayee) context).handleResponse(responseObj);
        } catch (JSONException e) {
            ((FenbeRiaCreatePayee) context).markSuccessAndFinish();
        }
    }
}
