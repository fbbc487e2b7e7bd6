package app.value.convert;

import h.e_2;
import h.o.o;

public class ObservableFunc implements o {
	public final ObservableConverterTransformer transformer;

	public ObservableFunc(ObservableConverterTransformer transformer) {
		this.transformer = transformer;
	}

	@Override
	public Object a(Object obs) {
		// The argument must be Iterable; each element goes through ConverterFunc.
		return e_2
		 .a((Iterable) obs)
		 .h(new Converter.ConverterFunc(transformer.converter))
		 .l();
	}

}
