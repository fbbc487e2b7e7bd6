/*
 * Declares a generic interface that adds no members of its own to Collection2.
 */
package app.collect;

public interface IndexedList<E> extends Collection2<E> {

}
