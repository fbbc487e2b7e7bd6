/*
 * Builds an authentication challenge from a section: its header becomes the page config, its label
 * becomes the type, and each identified item becomes an AuthMethodItem. As a request config, it
 * supplies the user's parsed answers as parameters. parseAnswers must run first; until then
 * getParams returns only an empty map.
 */
package app.weldazo.model;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import account.model.IdentifiedItem;
import account.model.PageState;
import account.model.Section;
import app.service.request.config.RequestConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class, for parsing out the auth challenge type information.
 */

public class AuthChallenge implements Serializable, RequestConfig {

    public final PageState           config;
    public final String              type;
    public final List<AuthMethodItem> items = new ArrayList<>();
    public final int                 attempts;
    public       Map<String, String> answers;

    public AuthChallenge(Section header, int attempts) {
        // Items are wrapped one to one, in the section's order.
        for (IdentifiedItem item : header.items) {
            this.items.add(new AuthMethodItem(item));
        }
        this.config = header.header;
        this.type = header.label;
        this.attempts = attempts;
    }

    public Integer getMaxAttempts() {
        Integer value = ResourceProvider.instance.getInteger(R.string.alias_hrt_hard_token_max_attempts);
        // Falls back to two attempts when the resource has no integer value.
        if (value == null) {
            value = 2;
        }
        return value;
    }

    @Override
    public Map<String, String> getParams() {
        // Before parseAnswers runs, each call returns a fresh empty map, so changes made to it are
        // lost.
        return answers != null ? answers : new HashMap<String, String>();
    }

    // Keeps the non-empty "answer", "type" and "button_id" values of the given JSON.
    public void parseAnswers(String rawAnswer) throws JSONException {

        // The map is replaced first, so a null or empty input clears any earlier answers.
        answers = new HashMap<>();
        if (rawAnswer != null && !rawAnswer.isEmpty()) {
            JSONObject json = new JSONObject(rawAnswer);
            // Values that are empty or hold the literal text null are skipped.
            if (json.has("answer") && !json.getString("answer").isEmpty()
                    && !json.getString("answer").equals(JSONObject.NULL.toString())) {
                // The answer string must itself hold a JSON object. It is parsed and stored
                // re-serialized, and anything else throws JSONException.
                JSONObject answer = new JSONObject(json.getString("answer"));
                answers.put("answer", answer.toString());
            }
            if (json.has("type") && !json.getString("type").isEmpty()
                    && !json.getString("type").equals(JSONObject.NULL.toString())) {
                answers.put("type", json.getString("type"));
            }
            if (json.has("button_id") && !json.getString("button_id").isEmpty()
                    && !json.getString("button_id").equals(JSONObject.NULL.toString())) {
                answers.put("button_id", json.getString("button_id"));
            }
        }
    }

    @Override
    public int getTimeout() {
        return attempts;
    }
}
