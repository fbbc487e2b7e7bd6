/*
 * Declares a final generic class that extends CollectionBase, implements Marker2 and Mapped, and
 * adds no members.
 */
package app.collect;

import app.base.CollectionBase;

public final class ListImpl<E> extends CollectionBase implements Marker2, Mapped<E> {

}
