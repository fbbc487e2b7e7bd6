package app.ui.base;

/**
 * Interface for session related handlers.
 */
public interface SessionHandler {

}
