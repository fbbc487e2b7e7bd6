package app.value.convert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts a json object into a value
 */
public interface JsonObjectConverter<T> extends Converter<JSONObject, T, JSONException> {}
