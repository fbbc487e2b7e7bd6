/*
 * Binds a list of ContactMedia entries to list rows. getView reuses the ContactUsViewHolder stored
 * as a recycled row's tag, or inflates a new row and attaches a holder. It then fills the title
 * from state, the optional description from postalCode and the icon from line2.
 */
package app.contactus2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.payments.model.offer.ContactMedia;
import app.ui.image.DrawableLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import app.util.StringUtils;

/**
 * Adapter for a list of ContactMedia rows. Each row shows a title, an optional description and an
 * icon chosen by the row's type.
 */
public class ContactUsAdapter extends BaseAdapter implements Serializable {
    
    /**
     * The constructor stores the caller's list itself, so getCount, getItem and getView always
     * read the caller's current contents.
     */
    public ArrayList<ContactMedia> items;

    public ContactUsAdapter(ArrayList<ContactMedia> items) {
        this.items = items;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it follows the slot rather than the ContactMedia in it.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        
        // If the views weren't already created and saved, create them.
        final ContactUsViewHolder holder;
        // A recycled row already carries the holder attached by setTag below, so no views need to
        // be looked up again.
        if (view != null) {
            holder = (ContactUsViewHolder) view.getTag();
        }
        else {
            view = StringUtils.inflate(viewGroup, R.layout.contactus_row, viewGroup, false);
            // The background is set only when a row is created; recycled rows keep the color they
            // were given then.
            view.setBackgroundColor(
                    ResourceProvider.instance.getColor(R.string.alias_global_primarycellbackgroundcolor_txt)
            );
            holder = new ContactUsViewHolder(view);
            view.setTag(holder);
        }

        final ContactMedia item = items.get(position);

        holder.title.setText(item.state);

        final DrawableLoader loader = new DrawableLoader();

        // GONE removes the description from the layout. The VISIBLE branch has to restore
        // visibility explicitly, because a recycled row may have been hidden by an earlier item.
        if (item.postalCode == null) {
            holder.description.setVisibility(View.GONE);
        }
        else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(item.postalCode);
        }

        // Visibility is reset first because the default branch below may have made a recycled
        // row's icon INVISIBLE.
        holder.icon.setVisibility(View.VISIBLE);
        // Lowercasing with Locale.US makes the match ignore case no matter what the device locale
        // is, so "E-Mail" becomes "e-mail" and gets the email icon.
        switch (item.line2.toLowerCase(Locale.US)) {
            case "phone":
                loader.loadImageById(holder.icon, R.string.alias_contactus_iconphone_img);
                break;

            case "e-mail":
                loader.loadImageById(holder.icon, R.string.alias_contactus_iconemail_img);
                break;

            case "url":
                loader.loadImageById(holder.icon, R.string.alias_contactus_iconweb_img);
                break;

            default:
                // INVISIBLE hides the icon but keeps its space in the row layout.
                holder.icon.setVisibility(View.INVISIBLE);
                break;
        }

        return view;
    }

}
