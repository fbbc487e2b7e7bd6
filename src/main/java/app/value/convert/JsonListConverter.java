/*
 * Turns a JSONArray into a List by reading each index with a JsonElementReader and then converting
 * that element with a Converter. The nested readers supply the element step for JSON objects or
 * strings. Each reader keeps one instance behind a SoftReference and rebuilds it after it is
 * cleared.
 */
package app.value.convert;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonListConverter<E, T> implements JsonArrayConverter<List<T>> {
	public final Converter<E, T, JSONException> converter;
	public final JsonElementReader<E> reader;

	public JsonListConverter(JsonElementReader<E> reader, Converter<E, T, JSONException> converter) {
		this.converter = converter;
		this.reader = reader;
	}

	@Override
	public List<T> convert(JSONArray data) {
		List<T> list = new ArrayList<>(data.length());

		// Reads index 0 upward, so the list keeps array order, and it is pre-sized to
		// data.length(). An empty array yields an empty list. An exception from reader or
		// converter ends the call with no list returned.
		for (int i = 0, items = data.length(); i < items; i++)
			list.add(converter.convert(reader.read(data, i)));

		return list;
	}

	/**
	 * Reads one element of a {@link JSONArray}.
	 * @param <E> Element type
	 */
	public static abstract interface JsonElementReader<E> {

		abstract E read(JSONArray array, int position);

		/**
		 * Reads elements as JSON objects
		 */
		static class JsonObjectReader implements JsonElementReader {
			public static SoftReference<JsonObjectReader> instance;

			public static JsonObjectReader getInstance() {
				if (instance == null || instance.get() == null)
					instance = new SoftReference<JsonObjectReader>(new JsonObjectReader());
				return instance.get();
			}

			@Override public Object read(JSONArray array, int position) {
				try {
					return array.getJSONObject(position);
				} catch (Throwable thrown) {
					// getJSONObject throws a JSONException when the slot is missing or is not an
					// object. rethrow lets that checked exception escape a method that does not
					// declare it. The throw keyword here only satisfies the compiler, because
					// rethrow never returns.
					throw rethrow(thrown);
				}
			}

			// Rethrows a checked exception without declaring it
			@SuppressWarnings("unchecked")
			private static <X extends Throwable> RuntimeException rethrow(Throwable thrown) throws X {
				// X is inferred as RuntimeException at the call site, and the cast is erased, so
				// the original exception is thrown unchanged.
				throw (X) thrown;
			}
		}


		/**
		 * Reads elements as strings
		 */
		static class JsonStringReader implements JsonElementReader {
			public static SoftReference<JsonStringReader> instance;

			public static JsonStringReader getInstance() {
				if (instance == null || instance.get() == null)
					instance = new SoftReference<JsonStringReader>(new JsonStringReader());
				return instance.get();
			}

			@Override public Object read(JSONArray array, int position) {
				try {
					return array.getString(position);
				} catch (Throwable thrown) {
					// A missing index throws a JSONException, and it propagates undeclared through
					// rethrow, as in JsonObjectReader.
					throw rethrow(thrown);
				}
			}

			// Rethrows a checked exception without declaring it
			@SuppressWarnings("unchecked")
			private static <X extends Throwable> RuntimeException rethrow(Throwable thrown) throws X {
				throw (X) thrown;
			}
		}


	}

}
