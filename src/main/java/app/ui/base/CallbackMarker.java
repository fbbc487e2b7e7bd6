package app.ui.base;

/**
 * Declares no methods, so implementing it adds no behaviour.
 */
public interface CallbackMarker {

    // Marker interface
}
