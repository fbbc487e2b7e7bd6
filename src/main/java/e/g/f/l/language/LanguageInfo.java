/*
 * An immutable language code and name read from a JSON object.
 */
package e.g.f.l.language;

import org.json.JSONException;
import org.json.JSONObject;

public class LanguageInfo {

    public final String languageCode;

    public final String name;

    public LanguageInfo(JSONObject json) throws JSONException {
        languageCode = json.getString("language_code");
        name = json.getString("name");
        // is_default_language is required as well: a missing key makes getString throw
        // JSONException.
        json.getString("is_default_language").equalsIgnoreCase("T");
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getName() {
        return name;
    }
}
