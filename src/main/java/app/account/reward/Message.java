package app.account.reward;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a message.
 */
public class Message implements Serializable {

    /**
     * Content of the message.
     */
    public String message;

    /**
     * Creates a message from a JSON object.
     * @param json JSON object with the content of the message.
     * @throws JSONException
     */
    public Message(JSONObject json) throws JSONException {
        // Required; a missing key throws JSONException.
        this.message = json.getString("message");
    }

    /**
     * Gets the content of the message.
     * @return Content of the message.
     */
    public String getMessage() {
        return this.message;
    }

    /**
     * Builds a message from plain text, with no JSON involved.
     */
    public Message(String message) {
        this.message = message;
    }

    /**
     * Leaves message null.
     */
    public Message() {

    }

}
