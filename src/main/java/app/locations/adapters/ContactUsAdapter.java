package app.locations.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.payments.model.offer.Section;

import java.util.ArrayList;

/**
 * A ListAdapter to show options for contacting our organization
 **/
public class ContactUsAdapter extends BaseAdapter {
    /**
     * The collection of contact sections to bind
     **/
    public final ArrayList<Section> items;

    /**
     * Constructs the adapter
     *
     * @param items the collection of sections to present
     */
    public ContactUsAdapter(ArrayList<Section> items) {
        this.items = items;
    }

    /**
     * always returns true
     */
    @Override
    public boolean areAllItemsEnabled() {
        // Every row can be tapped; there are no disabled rows.
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return (long) position;
    }

    /**
     * {@inheritDoc}
     * Configure a row view for contacting the organization
     **/
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        ContactUsViewHolder holder;
        // Recycled rows carry their holder in the tag. Inflation, background color and the holder
        // lookup happen only for new rows.
        if (row != null) {
            //recycled row
            holder = (ContactUsViewHolder) row.getTag();
        } else {
            //new row
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(R.layout.contactus_row, null);
            row.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));
            holder = new ContactUsViewHolder(row);
            row.setTag(holder);
        }
        // The label is looked up from the section's name through ResourceProvider, and the
        // description supplies the icon.
        Section info = items.get(position);

        //populate row data
        holder.label.setText(
            ResourceProvider.instance.getString(info.name));
        new DrawableLoader().loadImage(holder.icon, info.description);

        return row;
    }

}
