package app.account.model;

/**
 * Marker interface.
 */

public interface Summarizable {
}
