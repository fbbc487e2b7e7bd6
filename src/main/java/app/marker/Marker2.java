package app.marker;

/**
 * Marker interface without methods.
 */
public interface Marker2 {}
