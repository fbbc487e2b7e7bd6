package app.net;

/**
 * Marks a screen (fragment or activity) that carries its own title.
 */
public interface TitledScreen {
}
