/*
 * Recycler adapter for action buttons. Every action uses one row layout and is bound to its own
 * text and click listener. The actions come from a list the adapter owns and refills through
 * setItems.
 */
package app.template.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import ui.template.footer.holder.ActionTextHolder;
import app.template.model.ActionButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the footer actions
 *
 */
public class ActionAdapter extends RecyclerView.Adapter
{
    public final List<ActionButton> items = new ArrayList<>();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( @NonNull ViewGroup parent, int viewType )
    {
        return new ActionTextHolder( inflate( parent, R.layout.template_action_item ) );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder viewHolder, int position )
    {
        ActionTextHolder holder = (ActionTextHolder) viewHolder;

        final ActionButton item = items.get( position );

        holder.text.setText( item.getText() );
        holder.view.setOnClickListener( item.getClickListener() );
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    /**
     * Copies the given actions and rebinds all rows. Passing this adapter's own items list empties
     * it, because clear runs before addAll.
     */
    public void setItems( List<ActionButton> elements )
    {
        items.clear();
        items.addAll( elements );
        this.notifyDataSetChanged();
    }

    /**
     * attachToRoot is false because RecyclerView attaches each row itself; the parent only
     * supplies the layout params.
     */
    private static View inflate( ViewGroup parent, int layout )
    {
        return LayoutInflater.from( parent.getContext() ).inflate( layout, parent, false );
    }
}
