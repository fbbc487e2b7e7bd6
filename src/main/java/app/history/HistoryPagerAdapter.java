package app.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dortevik.pioneer.R;

import app.history.model.HistorySection;

import java.util.ArrayList;

/**
 * Manages a set of recycler views from several sections. Includes functionality for paging
 * in more items as the user scrolls.
 */
public class HistoryPagerAdapter extends PagerAdapter
{

  /**
   * One section per page; a page position indexes this list directly, so list order is tab order.
   */
  public ArrayList<HistorySection> sections;
  /**
   * Appended in instantiation order, which can differ from page order, so an index here need not
   * match a page position.
   */
  public ArrayList<SwipeRefreshLayout> refreshLayouts;
  /**
   * Read when a page is instantiated; pages created before this is set get no scroll listener for
   * it.
   */
  public FloatingActionButton fab;

  public HistoryPagerAdapter(ArrayList<HistorySection> sections) {
    this.sections = sections;
    this.refreshLayouts = new ArrayList<>();
  }

  @Override
  public int getCount()
  {
    return sections.size();
  }

  @Override
  public CharSequence getPageTitle(final int position) {
    return sections.get(position).title;
  }

  @Override
  public boolean isViewFromObject(final View view, final Object object) {
    // instantiateItem returns the inflated view itself as the page key, so identity comparison is
    // enough.
    return object == view;
  }

  @Override
  public Object instantiateItem(final ViewGroup container, final int position) {
    // Inflate the history_tab view
    final LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot is false because the view is added explicitly below and also returned as the
    // page key.
    final View view = inflater.inflate(R.layout.history_tab, container, false);
    if (view != null) {
      container.addView(view);
    }

    final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) view.findViewById(
        R.id.swiperefresh);
    if (refreshLayout != null) {
      refreshLayout.setColorSchemeResources(R.color.global_tintcolor_txt);
      refreshLayouts.add(refreshLayout);

      // Set the on-refresh listener for the view.
      if (sections.get(position).refreshListener != null) {
        refreshLayout.setOnRefreshListener(sections.get(position).refreshListener);
      }
      else {
        // A section without a refresh listener gets pull-to-refresh disabled rather than a gesture
        // that does nothing.
        refreshLayout.setEnabled(false);
      }
    }

    final RecyclerView recyclerView = (RecyclerView) view.findViewById(
        R.id.recycler_view);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
    recyclerView.setItemAnimator(new HistoryItemAnimator());

    // Set the recyclerView's adapter to the section's adapter
    recyclerView.setAdapter(sections.get(position).adapter);

    if (fab != null) {
      // Toggle the FAB when dragging starts and when scrolling stops
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
          if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            fab.hide();
          }
          else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            fab.show();
          }
        }
      });
    }

    // Paging listeners are attached only when a loader is set.
    if (sections.get(position).loader != null) {

      // Add a scroll listener to the recyclerView to check for paging.
      recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          super.onScrolled(recyclerView, dx, dy);

          // Only downward scrolls (dy > 0) can trigger paging; upward and purely horizontal
          // scrolls are ignored.
          if (dy <= 0) {
            return; // Only check for loading on bottom scrolls
          }

          if (!sections.get(position).pagingState.loadPending &&
              (refreshLayout.isRefreshing() || sections.get(position).pagingState.loadComplete)) {
            return; // Exit if a load isn't pending and we're at the end of the list
          }

          // Counts must be refreshed before the comparisons below, which all read them.
          sections.get(position).pagingState.updateCounts(recyclerView.getLayoutManager());

          // If we've recorded that we're waiting for a load to complete and
          // the itemCount has increased since that the last load,
          // the load should be complete.
          if (sections.get(position).pagingState.loadPending &&
              sections.get(position).pagingState.itemCount > sections.get(position).pagingState.itemCountAtLoad) {
            // A pending load counts as finished once the item count grows. For example, 20 items
            // at load and 40 now clears the flag, and 40 becomes the new baseline.
            sections.get(position).pagingState.loadPending = false;
            // record the current total number of items at load.
            sections.get(position).pagingState.itemCountAtLoad = sections.get(position).pagingState.itemCount;
          }

          // Past this check, the next page of 20 is requested once itemCount - childCount <=
          // lastVisiblePosition. For example, with 40 items and 8 on screen, that happens at last
          // visible position 32. nextPage then advances by one.
          if (refreshLayout.isRefreshing() || sections.get(position).pagingState.loadComplete) {
            return;  //Exit if a refresh is pending or the load has been marked complete.
          }

          // If the load is pending or all downloaded items have not been displayed
          // then don't continue to check for infinite scroll paging.
          if (!sections.get(position).pagingState.loadPending &&
              (sections.get(position).pagingState.itemCount - sections.get(position).pagingState.childCount
                  <= (sections.get(position).pagingState.lastVisiblePosition + 0))) {

            //Mark that the loading is in process.
            sections.get(position).pagingState.loadPending = true;

            // Show the Progress loader.
            sections.get(position).adapter.setLoading(true);

            // LOAD THE NEXT ITEM PAGE
            sections.get(position).loader.loadPage(sections.get(position).pagingState.nextPage, 20);

            //Increment the next page
            sections.get(position).pagingState.nextPage++;
          } else if ( !sections.get(position).pagingState.loadPending) {
            // No load is in flight and the trigger point is not reached, for example last visible
            // position 20 against 32, so the progress row is turned off.
            sections.get(position).adapter.setLoading(false);
          }
        }
      });

      // Add an onLayout change listener to the recyclerView to check for paging.
      recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
        // This runs the same checks as onScrolled, but after every layout pass and with no
        // direction filter. A list too short to scroll can therefore still request its next page.
        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
          if (!sections.get(position).pagingState.loadPending &&
              (refreshLayout.isRefreshing() || sections.get(position).pagingState.loadComplete)) {
            return; // Exit if a load isn't pending and we're at the end of the list
          }

          sections.get(position).pagingState.updateCounts(recyclerView.getLayoutManager());

          // If we've recorded that we're waiting for a load to complete and
          // the itemCount has increased since that the last load,
          // the load should be complete.
          if (sections.get(position).pagingState.loadPending &&
              sections.get(position).pagingState.itemCount > sections.get(position).pagingState.itemCountAtLoad) {
            sections.get(position).pagingState.loadPending = false;
            // record the current total number of items at load.
            sections.get(position).pagingState.itemCountAtLoad = sections.get(position).pagingState.itemCount;
          }

          if (refreshLayout.isRefreshing() || sections.get(position).pagingState.loadComplete) {
            return;  //Exit if a refresh is pending or the load has been marked complete.
          }

          // If the load is pending or all downloaded items have not been displayed
          // then don't continue to check for infinite scroll paging.
          if (!sections.get(position).pagingState.loadPending &&
              (sections.get(position).pagingState.itemCount - sections.get(position).pagingState.childCount
                  <= (sections.get(position).pagingState.lastVisiblePosition + 0))) {

            //Mark that the loading is in process.
            sections.get(position).pagingState.loadPending = true;

            // Show the Progress loader.
            sections.get(position).adapter.setLoading(true);

            // LOAD THE NEXT ITEM PAGE
            sections.get(position).loader.loadPage(sections.get(position).pagingState.nextPage, 20);

            //Increment the next page
            sections.get(position).pagingState.nextPage++;
          } else if ( !sections.get(position).pagingState.loadPending) {
            sections.get(position).adapter.setLoading(false);
          }
        }
      });
    }
    // This view is the key that isViewFromObject compares against.
    return view;
  }

  @Override
  public void destroyItem(final ViewGroup container, final int position, final Object object) {
    // The view is removed and detached from the section's adapter; the adapter and paging state
    // remain and are reused when the page is instantiated again.
    final View view = (View) object;
    refreshLayouts.remove(view.findViewById(R.id.swiperefresh));
    final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    recyclerView.setAdapter(null);
    container.removeView(view);
  }


}
