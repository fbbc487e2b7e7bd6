/*
 * Serializable holder for a named statement's string data, extras, token and type; getValues
 * returns the data map itself.
 */
package app.limits;

import java.io.Serializable;
import java.util.Map;

public class StatementInfo implements Serializable {

    public Map<String, String> data;

    public String name;

    public String token;

    public Map<String, String> getValues() {
        return data;
    }

    public Map<String, String> extras;

    public String type;

    public StatementInfo() {}
}
