package app.ui.base;

/**
 * Interface for message launchers
 */
public interface MessageLauncher {

}
