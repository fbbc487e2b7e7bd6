package app.history.listeners;

/**
 * Declares no methods; HistoryPagerAdapter casts it to HistoryFragment.HistoryPageLoader before
 * loading.
 */
public interface PageLoader<T> {
}
