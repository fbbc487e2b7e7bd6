package app.history.model;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.history.HistoryAdapter;
import app.history.PagingState;
import app.history.listeners.PageLoader;

/**
 * Simple model holding distinct details about a section for the HistoryPagerAdapter
 */
public class HistorySection<T>
{
  /**
   * Defaults to empty so getPageTitle returns a non-null title unless a caller assigns null.
   */
  public String title = "";
  public PagingState pagingState;
  /**
   * A null loader disables paging; when set, it must be a PageLoader.
   */
  public PageLoader loader;
  public HistoryAdapter<T> adapter;
  public SwipeRefreshLayout.OnRefreshListener refreshListener;

  /**
   * Each section gets its own PagingState, starting with loadPending true.
   */
  public HistorySection(HistoryAdapter<T> adapter) {
    this.adapter = adapter;
    pagingState = new PagingState();
  }
  public HistorySection(String title, HistoryAdapter<T> adapter) {
    this.title = title;
    this.adapter = adapter;
    pagingState = new PagingState();
  }
}
