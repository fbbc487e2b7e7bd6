/*
 * Renders a flat list of location details in which each item is either a section header or a
 * name/value row, choosing the layout from the item's concrete type. The ArrayAdapter superclass
 * holds the list, and getView inflates a new view on every call and styles it with
 * ResourceProvider colors. Rows flagged for linking turn phone numbers in their value into links,
 * and this adapter then listens for taps on that value so onClick can report them to analytics.
 */
package app.locations.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.image.DrawableLoader;
import app.util.StringUtils;

import java.util.List;

/**
 * Provides a view used to display location details
 **/
public class DetailsAdapter extends ArrayAdapter<DetailsAdapter.DetailItem>
    implements View.OnClickListener {
    /**
     * Construct a new Location details adapter
     *
     * @param info the location details to bind to the row layout
     **/
    public DetailsAdapter(Context context, List<DetailItem> info) {
        // Passes 0 as the layout resource because getView below inflates its own layouts; the
        // superclass only keeps the item list.
        super(context, 0, info);
    }

    /**
     * {@inheritDoc}
     * Populate a view with location info
     *
     * @param position the current adapter position we're working on
     * @param itemView the view to populate
     * @param parent   the parent view
     **/
    @Override
    public View getView(int position, View itemView, ViewGroup parent) {

        // The passed-in itemView is never reused: each branch inflates a fresh view, so a recycled
        // header can never be bound as a detail row or the reverse.
        if (getItem(position) instanceof SectionHeader) {

            SectionHeader header = (SectionHeader) getItem(position);

            itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.list_item_section, null);

            // The header background comes from the configured header image, with a ColorDrawable
            // in the header background color passed alongside it.
            new DrawableLoader()
                .loadBackground(itemView,
                                R.string.alias_dashboard_headerbackground_img,
                                new ColorDrawable(
                                        ResourceProvider.instance
                                                .getColor(R.string.alias_dashboard_headerbackgroundcolor_txt)));

            // Clearing both listeners and long-clickability means the header view itself does not
            // react to taps or long presses.
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
            itemView.setLongClickable(false);
            TextView nameTextView = itemView
                .findViewById(R.id.list_item_section_text);

            StringUtils
                .applyTextColor(ResourceProvider.instance,
                                R.string.alias_dashboard_headerfontcolor_txt,
                                nameTextView);

            nameTextView.setText(header.title);

            return itemView;

        } else if (getItem(position) instanceof DetailRow) {
            DetailRow rowData = (DetailRow) getItem(position);

            itemView = LayoutInflater
                .from(parent.getContext()).inflate(
                    R.layout.locations_detail_row,
                    null);

            itemView.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));
            // The same clearing is done for detail rows, so only a linked value view can be
            // tapped.
            itemView.setOnClickListener(null);
            itemView.setOnLongClickListener(null);
            itemView.setLongClickable(false);
            TextView nameTextView = itemView
                .findViewById(R.id.name);
            nameTextView.setText(rowData.name);

            // The helper is given the name view, the row and the value id, and its result is cast
            // to TextView and used as the value label.
            TextView valueTextView =
                (TextView) StringUtils.applyTextColorAndFind(
                    ResourceProvider.instance,
                    R.string.alias_locationdetail_storefeatureitemcolor_txt,
                    nameTextView,
                    itemView,
                    R.id.value);

            valueTextView.setText(rowData.value);

            StringUtils
                .applyTextColor(ResourceProvider.instance,
                                R.string.alias_locationdetail_storefeaturedatacolor_txt,
                                valueTextView);

            // Only rows flagged linkify go further; all other rows are returned with plain text.
            if (!rowData.linkify)
                return itemView;

            // Linkify sets a LinkMovementMethod on the view only when it actually adds a link, so
            // the check below tells whether the value held a phone number. A value with no number
            // stays plain and gets no click listener.
            Linkify.addLinks(valueTextView, Linkify.PHONE_NUMBERS);

            if (valueTextView.getMovementMethod() == null
                    || !(valueTextView.getMovementMethod() instanceof LinkMovementMethod))
                return itemView;

            // A tap on the linked value then reaches onClick, which only logs the event; the
            // dialing itself is handled by the link.
            valueTextView.setOnClickListener(this);

        }

        return itemView;
    }

    /**
     * {@inheritDoc}
     * log that we placed a phone call
     **/
    @Override
    public void onClick(View v) {
        Analytics.getReporter().logLevel(1195);
    }

    /**
     * Marker type for list items; getView handles only SectionHeader and DetailRow.
     */
    public interface DetailItem {
    }

    /**
     * a struct to display a title
     **/
    public static class SectionHeader implements DetailItem {

        public final String title;

        public SectionHeader(String title) {
            this.title = title;
        }
    }

    /**
     * a struct that represents the data contained in a detail row
     **/
    public static class DetailRow implements DetailItem {

        public final String name;

        public final String value;

        public final boolean linkify;

        public DetailRow(String name, String value, boolean linkify) {
            this.name = name;
            this.value = value;
            this.linkify = linkify;
        }

    }

}
