package app.base;

/**
 * Common base of the collection classes in app.collect; it declares no members.
 */
public abstract class CollectionBase {
}
