package app.list;

import java.util.List;

import app.ui.list.ItemListAdapter;

/**
 * Hands loaded items to the adapter of a row host; posted to the UI thread.
 */
public class SetItemsRunnable implements Runnable {

    public final ItemListAdapter.RowHostBase host;
    public final List items;

    public SetItemsRunnable(final ItemListAdapter.RowHostBase host, final List items) {
        this.host = host;
        this.items = items;
    }

    @Override
    public void run() {
        host.complete = true;
        if (host.adapter != null) {
            host.adapter.loadRequested = false;
            host.adapter.setItems(items);
        }
    }
}
