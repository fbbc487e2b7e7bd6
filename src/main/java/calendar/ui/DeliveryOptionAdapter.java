/*
 * Lists delivery options, one row per BucketEntry, reusing rows through a DeliveryOptionViewHolder
 * kept in the view's tag. Each row shows the entry's label and formatted total, plus a date line
 * whose prefix label depends on whether the entry is pending.
 */
package calendar.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.pioneer.R;

import app.util.StringUtils;
import app.alias.ResourceProvider;
import bank.payments.network.BucketEntry;
import text.format.DateFormats;

import java.text.DateFormat;
import java.util.List;

/**
 * {@link android.widget.BaseAdapter} for generating the list items
 * for valid delivery options
 */
public class DeliveryOptionAdapter extends BaseAdapter {

    /* Fields */


    /* Available delivery options */
    public List<BucketEntry> options;

    /**
     * Date format used to format the shown
     * text for the option date
     */
    public final DateFormat dateFormat = DateFormats.newMediumFormat();

    /* Constructors */
    public DeliveryOptionAdapter(List<BucketEntry> options) {
        // Keeps the caller's list itself, so later changes to it appear after
        // notifyDataSetChanged.
        this.options = options;
    }

    /* BaseAdapter overrides */


    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        // options must be non-null here and in every other method that reads it.
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as id, so ids do not follow an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeliveryOptionViewHolder holder;
        if (convertView != null) {
            // A recycled row already carries the holder set in the else branch.
            holder = (DeliveryOptionViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater
                    .from(parent.getContext()).inflate(R.layout.list_item_delivery_option, null);
            holder = new DeliveryOptionViewHolder(convertView);
            convertView.setTag(holder);
        }

        BucketEntry entry = this.options.get(position);

        holder.nameView.setText(entry.label);
        holder.costView.setText(entry.formatTotal());

        // The date line appears only if date, reference and memo are all present, reference and
        // memo are non-empty, and they differ; with reference and memo both "A" it is hidden.
        if (entry.date != null && entry.reference != null && entry.memo != null &&
                !entry.reference.isEmpty() && !entry.memo.isEmpty() && !entry.reference.equals(entry.memo)) {
            holder.dateView.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            // Pending entries get the send-date label, others the plain date label; the
            // medium-format date is appended after it.
            if (entry.pending) {
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_calendar_deliveryoptionssenddatelabel_txt, builder, "  ");
            } else {
                StringUtils.appendText(ResourceProvider.instance, R.string.alias_calendar_deliveryoptionsdatelabel_txt, builder, "  ");
            }
            holder.dateView.setText(builder.append(dateFormat.format(entry.date)).toString());
        } else {
            // GONE removes the date line's space and hides a line a recycled row showed before.
            holder.dateView.setVisibility(View.GONE);
        }

        return convertView;
    }

}
