package app.value.convert;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Converts a json array into a value
 */
public interface JsonArrayConverter<T> extends Converter<JSONArray, T, JSONException> {}
