/*
 * Declares a generic interface with no members, which IndexedList and MutableList extend.
 */
package app.collect;

public interface Collection2<E> {

}
