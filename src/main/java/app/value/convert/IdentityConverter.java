/*
 * Returns its input unchanged. A single instance is kept behind a SoftReference, rebuilt after the
 * garbage collector clears it, and cast unchecked so it serves any T and Ex.
 */
package app.value.convert;

import java.lang.ref.SoftReference;

public final class IdentityConverter<T, Ex extends Throwable> implements ThrowingConverter<T, T, Ex> {
	public static SoftReference<IdentityConverter> instance;
	@SuppressWarnings("unchecked")
	public static <T, Ex extends Throwable> IdentityConverter<T, Ex> getInstance() {
		if (instance == null || instance.get() == null) instance = new SoftReference<>(new IdentityConverter<T, Ex>());
		return (IdentityConverter<T, Ex>) instance.get();
	}
	@Override public T convert(T from) { return from;
	}
}
