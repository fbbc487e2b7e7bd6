/*
 * Declares a generic interface with no members, which MutableList extends, passing on its element
 * type.
 */
package app.collect;

public interface Traversable<E> {

}
