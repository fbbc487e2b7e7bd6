package app.alias;

/**
 * Marker interface implemented by the resource provider.
 */
public interface ImageTarget {}
