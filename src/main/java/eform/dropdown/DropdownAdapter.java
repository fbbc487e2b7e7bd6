/*
 * Backs a dropdown of strings. Given more than one choice, it prepends a placeholder that is shown
 * as the closed dropdown's text but collapses to a zero-height row in the open list. Positions
 * index the combined list, placeholder included.
 */
package eform.dropdown;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;

import java.util.ArrayList;
import java.util.List;

public class DropdownAdapter extends BaseAdapter {

    /**
     * List of items for this dropdown
     */
    public final List<String> items = new ArrayList<>();

    /**
     * With ["A","B"], items becomes [placeholder,"A","B"] and getCount is 3. With one or zero
     * choices no header is added, so positions map straight onto the input.
     */
    public DropdownAdapter(List items) {

        if (items.size() > 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE) {
                this.items.add(ResourceProvider.getInstance().getText(R.string.alias_io_form_dropdown_empty_text_txt));
            }
            hasEmptyHeader = true;
        } else {
            hasEmptyHeader = false;
        }

        this.items.addAll(items);
    }

    /**
     * Whether this dropdown has a hidden header item
     */
    public final boolean hasEmptyHeader;

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * This is a linear equals search. A miss returns 0, which selects the placeholder if there is
     * one, or else the first choice. For example, indexOf("B") is 2 and indexOf("Z") is 0.
     */
    public int indexOf(Object o) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).equals(o)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // The header row has zero height, so it can't be picked from the open list.
        if (position == 0 && hasEmptyHeader) {
            View emptyView = new View(parent.getContext());
            emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return emptyView;
        }

        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public Object getItem(int position) {
        // The placeholder reports null, so callers can tell "no choice" from a real item.
        return position == 0 && hasEmptyHeader ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DropdownViewHolder holder;

        // The tag check also rejects a recycled, untagged zero-height header view and inflates a
        // fresh row instead.
        if (convertView == null || !(convertView.getTag() instanceof DropdownViewHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_medium_choices, null);
            convertView.setBackgroundColor(ResourceProvider.getInstance().getColor(R.string.alias_global_eformbackgroundcolor_txt));

            holder = new DropdownViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DropdownViewHolder) convertView.getTag();
        }

        String item = items.get(position);
        holder.label.setText(item);

        return convertView;
    }
}
