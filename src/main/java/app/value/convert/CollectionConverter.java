/*
 * Builds a fresh collection from the supplier on each call and adds every element of the Iterable
 * input after passing it through function, keeping iteration order.
 */
package app.value.convert;

import rx.functions.Func0;

import java.util.Collection;

public final class CollectionConverter<F, T, I extends Iterable<? extends F>, C extends Collection<? super T>, Th extends Throwable>
 implements ThrowingConverter
{
	public final ThrowingConverter<? super F, ? extends T, Th> function;
	public final Func0<C>             supplier;

	public CollectionConverter(ThrowingConverter<? super F, ? extends T, Th> function, Func0<C> into) {
		this.function = function;
		this.supplier = into;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object convert(Object element) {
		C collection = supplier.call();
		// An empty iterable yields an empty collection. Input that is not an Iterable fails the
		// cast with a ClassCastException.
		for (Object from : (Iterable<?>) element) collection.add(function.convert((F) from));
		return collection;
	}

}
