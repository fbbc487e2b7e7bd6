/*
 * A Converter whose convert keeps the same signature.
 */
package app.value.convert;

public interface ThrowingConverter<F, T, Ex extends Throwable> extends Converter<F, T, Ex> {
	@Override
	public T convert(F from);
}
