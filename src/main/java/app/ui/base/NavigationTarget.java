package app.ui.base;

/**
 * Marker interface implemented by {@link Navigator}.
 */
public interface NavigationTarget {
	// Empty; just acts as a marker of a common type
}
