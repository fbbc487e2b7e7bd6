package eform.callback;

/**
 * Marker interface.
 */
public interface EformTag {
}
