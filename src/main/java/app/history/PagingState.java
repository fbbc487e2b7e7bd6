package app.history;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Data structure with the state of paging for a RecyclerView.
 */
public class PagingState
{
  // Index of the next page to load.
  public int nextPage;

  // Number of items on-screen
  public int childCount;

  // The total number of items in the data set, includes Progresses.
  public int itemCount;

  // The last position on display
  public int lastVisiblePosition;

  // The total number of items at the time the load was called
  public int itemCountAtLoad;

  // A flag indicating there is a load pending
  public boolean loadPending = true;

  // A flag indicating there is nothing else to load
  public boolean loadComplete;

  public PagingState() {
  }

  /**
   * A new instance starts with loadPending true; reset clears it and returns to page 0.
   */
  public void reset() {
    nextPage = 0;
    childCount = 0;
    itemCount = 0;
    lastVisiblePosition = 0;
    itemCountAtLoad = 0;
    loadPending = false;
    loadComplete = false;
  }

  /**
   * The layout manager must be a LinearLayoutManager, or the cast below throws ClassCastException.
   */
  public void updateCounts(RecyclerView.LayoutManager layoutManager) {
    // Get the total number of items on display including Progresses
    childCount = layoutManager.getChildCount();

    // Get the total number of items from the DataSet including Progresses
    itemCount = layoutManager.getItemCount();

    // Get the last item's position
    lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
  }

  /**
   * This always clears loadPending, whether or not the section is marked complete.
   */
  public void setLoadComplete(boolean complete) {
    loadComplete = complete;
    loadPending = false;
  }
}
