package app.history.listeners;

/**
 * Loads one page of a history section; HistoryPagerAdapter calls it when the list scrolls near
 * its end.
 */
public interface PageLoader<T> {
    void loadPage(int pageId, int limit);
}
