package app.ui.list;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler adapter over a list of items; each view holder binds its own item through
 * {@link Binder}.
 */
public abstract class BindableListAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * A view holder that shows one item.
     */
    public interface Binder {
        void bind(Object item);
    }

    public final List<T> items = new ArrayList<>();

    /**
     * Replaces the items and redraws the list.
     */
    public void setItems(final Iterable<? extends T> newItems) {
        items.clear();
        if (newItems != null) {
            for (T item : newItems) {
                items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public T getItem(final int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(final VH holder, final int position) {
        ((Binder) holder).bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
