package app.value.convert;

import rx.Observable;

public final class ObservableConverterTransformer<F, T, Th extends Throwable> implements Observable.Transformer {
	public final Converter<F, T, Th> converter;

	public ObservableConverterTransformer(Converter<F, T, Th> converter) {
		this.converter = converter;
	}

	@Override
	public Object call(Object from) {
		// each emitted iterable is converted element by element into a list
		return ((Observable) from).flatMap(new ObservableFunc(this));
	}
}
