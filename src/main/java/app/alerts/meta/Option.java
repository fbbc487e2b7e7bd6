package app.alerts.meta;

import java.util.Map;

/**
 * A name with generic key/value fields.
 */
public class Option
{
    /**
     * Display name of the option; values holds its other fields by key.
     */
    public String name;
    public Map<String, String> values;
}
