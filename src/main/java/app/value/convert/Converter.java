package app.value.convert;

import rx.Observable;
import rx.functions.Func1;

/**
 * Converts a value of one type into another.
 */
public interface Converter <F, T, Ex extends Throwable> {

	/**
	 * Wraps the converted value in an observable, or the thrown exception in a failing one.
	 */
	public static class ConverterFunc<F, T, Ex extends Throwable> implements Func1 {
		public final Converter<F, T, Ex> converter;

		public ConverterFunc(Converter<F, T, Ex> converter) {
			this.converter = converter;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object call(Object from) {

			T to;

			// Catching Throwable returns errors as well as exceptions as the failing result
			// instead of throwing.
			try {
				to = converter.convert((F) from);
			} catch (Throwable ex) {
				return Observable.error(ex);
			}

			return Observable.just(to);
		}

	}

	T convert(F from);
}
