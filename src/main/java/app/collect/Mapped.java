/*
 * Declares a generic interface with no members, which ListImpl and AbstractList implement for
 * their element type.
 */
package app.collect;

public interface Mapped<E> {

}
