package app.collect;

/**
 * Marker interface.
 */
public interface Marker2 {

}
