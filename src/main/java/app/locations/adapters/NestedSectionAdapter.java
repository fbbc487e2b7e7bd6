/*
 * Binds each ContactGroup to a section header holder that contains a nested RecyclerView of the
 * group's contact options. Each bind gives the inner list a new layout manager and a new
 * ImageActionAdapter, resets its divider, and attaches a ContactClickListener. That listener reads
 * this adapter's context to start the dial or email activities.
 */
package app.locations.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.SectionHeaderViewHolder;
import app.locator.ContactGroup;
import app.locator.ContactOption;

import java.util.List;

/**
 * Adapter for creating and populating sections in a nested layout.
 **/
public class NestedSectionAdapter extends HistoryAdapter {

    /**
     * the context in this nested section
     **/
    public final Context context;

    /**
     * Constructs the Adapter
     *
     * @param data    the collection of nested information to render
     * @param context the Context for the nested section
     **/
    public NestedSectionAdapter(List<ContactGroup> data, Context context) {
        super(data);
        // The forced view type pairs with the SectionHeaderViewHolder cast in bindViewHolder.
        forcedViewType = ViewType.NESTED_CONTAINER;
        this.context = context;

    }

    /**
     * {@inheritDoc}
     * Binds a particular section to the provided view holder.
     **/
    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object valueToBind) {
        ContactGroup section = (ContactGroup) valueToBind;
        SectionHeaderViewHolder headerHolder = (SectionHeaderViewHolder) holder;

        headerHolder.setHeader(section.label);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        headerHolder.detailsList.setLayoutManager(layoutManager);
        // Recycled holders keep decorations from earlier binds, so existing dividers are removed
        // first. Walking from the last index down keeps the indices still to visit valid after
        // each removal.
        for (int i = headerHolder.detailsList.getItemDecorationCount() - 1; i >= 0; i--) {
            if (headerHolder.detailsList.getItemDecorationAt(i) instanceof androidx.recyclerview.widget.DividerItemDecoration) {
                headerHolder.detailsList.removeItemDecorationAt(i);
            }
        }

        androidx.recyclerview.widget.DividerItemDecoration
            itemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(context,
                                                                               layoutManager.getOrientation());
        itemDecoration.setDrawable(new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));

        ImageActionAdapter actionAdapter = new ImageActionAdapter(section.options);

        // Only the first option sets the layout. If it is an email or phone entry, the group gets
        // dividers and normal padding. Otherwise, including for an empty group, it gets large
        // padding and no divider.
        if (!section.options.isEmpty() &&
                (section.options.get(0).kind == ContactOption.ContactKind.EMAIL ||
                        section.options.get(0).kind == ContactOption.ContactKind.PHONE)) {

            headerHolder.detailsList.addItemDecoration(itemDecoration);
            headerHolder.setLargeVerticalPadding(false);
        } else {
            headerHolder.setLargeVerticalPadding(true);
        }

        // The inner adapter is also kept on the holder, and its click listener is set only after
        // it is attached.
        headerHolder.innerAdapter = actionAdapter;
        headerHolder.detailsList.setAdapter(actionAdapter);

        // A new listener is created on every bind; it reads this adapter's context when it starts
        // the dial or email activity.
        ContactClickListener contactClickListener = new ContactClickListener(this);
        if (headerHolder.innerAdapter != null) {
            headerHolder.innerAdapter.clickListener = contactClickListener;
        }
    }

}
