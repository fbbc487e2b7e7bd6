package app.value;

/**
 * Tests two values for equivalence.
 */
public interface Equator<T> {
	/**
	 * Null handling is up to each implementation.
	 */
	boolean equate(T a, T b);
}
