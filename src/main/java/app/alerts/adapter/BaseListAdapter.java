package app.alerts.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * {@link BaseAdapter} that makes no assumptions about the layout, it stays as abstract as possible
 * so the implementation can remain representative of the views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /** Data set that was provided */
    public final List<T> items;

    /**
     * The list is kept by reference, so a caller that changes it must call notifyDataSetChanged()
     * itself.
     */
    public BaseListAdapter(List<T> items) {

        this.items = items;
    }

    /** Creates a new instance of the list item view */
    abstract public View createView(LayoutInflater inflater, ViewGroup parent);

    /** Binds model's data to view */
    abstract public void bindView(View view, T object);

    @Override
    final public int getCount() {

        return this.items.size();
    }

    @Override
    final public T getItem(int position) {

        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup parent) {

        // A view is inflated only when none is recycled. bindView runs on every call, so it must
        // reset every field it touches.
        if(view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = this.createView(inflater, parent);
        }
        this.bindView(view, this.items.get(index));
        return view;
    }
}
