/*
 * Turns one emitted Iterable into an observable of a single List. Each element is passed through
 * the transformer's converter by way of ConverterFunc, and a failed conversion ends the stream
 * with that error.
 */
package app.value.convert;

import rx.Observable;
import rx.functions.Func1;

public class ObservableFunc implements Func1 {
	public final ObservableConverterTransformer transformer;

	public ObservableFunc(ObservableConverterTransformer transformer) {
		this.transformer = transformer;
	}

	@Override
	public Object call(Object obs) {
		return Observable
		 .from((Iterable) obs)
		 .flatMap(new Converter.ConverterFunc(transformer.converter))
		 .toList();
	}

}
