package app.value;

public abstract class NullSafeEquator<T> implements Equator<T> {

	@Override public final boolean equate(T a, T b) {
		// Identical references, including two nulls, match; a single null never does.
		return a == b || a != null && b != null && equateNonNull(a, b);
	}

	/**
	 * Compares two values that are both non-null.
	 */
	public abstract boolean equateNonNull(T a, T b);
}
