/*
 * A generic interface with no methods, whose T is unused here.
 */
package app.value;

public interface Tagged<T> {}
