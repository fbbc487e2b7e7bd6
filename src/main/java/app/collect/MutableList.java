/*
 * Declares a generic interface that joins Collection2 and Traversable under one element type and
 * adds no members.
 */
package app.collect;

public interface MutableList<E> extends Collection2<E>, Traversable<E> {

}
