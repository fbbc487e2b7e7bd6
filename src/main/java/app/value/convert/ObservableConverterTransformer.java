package app.value.convert;

import h.e_2;

public final class ObservableConverterTransformer<F, T, Th extends Throwable> implements e_2.c_2 {
	public final Converter<F, T, Th> converter;

	public ObservableConverterTransformer(Converter<F, T, Th> converter) {
		this.converter = converter;
	}

	@Override
	public Object a(Object from) {
		// each emitted iterable is converted element by element into a list
		return ((e_2) from).h(new ObservableFunc(this));
	}
}
