package app.ui.list;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.pioneer.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items. While a {@link RowHostBase} is set in loading mode, a last
 * row with a progress bar follows the items; when it comes into view the host is asked for the
 * next items. With no items and no host, the empty view is the only row.
 */
public abstract class ItemListAdapter extends BaseAdapter {

    /**
     * Loads further items for the list when its loading row comes into view.
     */
    public static class RowHostBase {
        /**
         * Mode in which the loading row is shown.
         */
        public static final int MODE_LOADING = 2;

        public final Activity activity;
        public ItemListAdapter adapter;
        public int mode;
        /**
         * True once the requested items have been delivered.
         */
        public boolean complete;

        public RowHostBase(final Activity activity) {
            this.activity = activity;
        }

        public void setMode(final int mode) {
            this.mode = mode;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Called when the loading row at the position comes into view.
         */
        public void onRowAction(final int position) {
            complete = false;
            loadMore();
        }

        /**
         * Requests the next items; they arrive through {@link ItemListAdapter#setItems}.
         */
        public void loadMore() {
        }
    }

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_LOADING = 1;
    public static final int TYPE_EMPTY = 2;

    public List items = new ArrayList();
    public RowHostBase host;
    public View emptyView;
    /**
     * Set while the host loads, so the loading row asks only once.
     */
    public boolean loadRequested;
    /**
     * Set when the host answered the loading row without loading (its account is already loaded),
     * so the row goes until the items or the host change.
     */
    public boolean declined;

    public void setItems(final List items) {
        this.items = items == null ? new ArrayList() : items;
        loadRequested = false;
        declined = false;
        notifyDataSetChanged();
    }

    public RowHostBase getHost() {
        return host;
    }

    public void setHost(final RowHostBase host) {
        this.host = host;
        loadRequested = false;
        declined = false;
        if (host != null) {
            host.adapter = this;
        }
        notifyDataSetChanged();
    }

    public boolean showsLoadingRow() {
        return host != null && host.mode == RowHostBase.MODE_LOADING && !declined;
    }

    @Override
    public int getCount() {
        int count = items == null ? 0 : items.size();
        if (showsLoadingRow()) {
            return count + 1;
        }
        return count == 0 && emptyView != null ? 1 : count;
    }

    @Override
    public Object getItem(final int position) {
        return items != null && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(final int position) {
        int count = items == null ? 0 : items.size();
        if (position < count) {
            return TYPE_ITEM;
        }
        return showsLoadingRow() ? TYPE_LOADING : TYPE_EMPTY;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_LOADING:
                if (!loadRequested) {
                    loadRequested = true;
                    // A host that loads clears complete; one that declines leaves it as set here.
                    final boolean complete = host.complete;
                    host.complete = true;
                    host.onRowAction(position);
                    if (host.complete) {
                        host.complete = complete;
                        // The row goes after this layout pass, which still counts it.
                        final RowHostBase asked = host;
                        final List shown = items;
                        parent.post(() -> {
                            if (host == asked && items == shown) {
                                declined = true;
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
                return convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(R.layout.history_loading_item, parent, false);
            case TYPE_EMPTY:
                return emptyView;
            default:
                return getItemView(position, convertView, parent);
        }
    }

    /**
     * The row of the item at the position.
     */
    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
