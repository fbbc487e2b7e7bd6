package app.collect;

import app.base.CollectionBase;

/**
 * Extendible base for collections.
 */
public abstract class AbstractList<E> extends CollectionBase implements Mapped<E> {

}
