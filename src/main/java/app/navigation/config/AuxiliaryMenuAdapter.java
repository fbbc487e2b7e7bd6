package app.navigation.config;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.alias.ResourceProvider;
import app.cache.counter.SparseIntObserver;
import app.shortcuts.FormSlot;
import app.ui.image.DrawableLoader;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import java.util.List;
import app.util.StringUtils;

/**
 * Adapter to back the list view within the auxiliary menu.
 */
public class AuxiliaryMenuAdapter extends BaseAdapter {

    /**
     * Badge counts are keyed by item type and read on every getView.
     */
    public final SparseIntObserver badges;
    public Context context;
    public List<FormSlot> items;

    public AuxiliaryMenuAdapter(Context context, List<FormSlot> items, SparseIntObserver counts) {
        super();
        this.context = context;
        this.items = items;
        this.badges = counts;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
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
        // The id is the item type, so items of equal type share an id, and hasStableIds reports
        // false.
        return items.get(position).type;
    }

    // we need two different view types, one for headers one for body items
    @Override
    public int getItemViewType(int position) {
        // Enabled items are section rows (0) and others are body rows (1). Values must stay below
        // getViewTypeCount, so a recycled convertView carries the matching layout.
        return items.get(position).enabled ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2; // we have two different view types
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FormSlot item = items.get(position);
        View view = convertView;

        // inflate our layout depending on what kind of list item this is
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);

            // This choice must agree with getItemViewType, or recycled rows get the wrong layout.
            if (item.enabled) {
                view = inflater.inflate(R.layout.auxiliary_menu_list_section_item, null);
            } else {
                view = inflater.inflate(R.layout.auxiliary_menu_list_item, null);
            }
        }

        // alter the layout to include background image for buzz points
        if (item.type == R.id.btn_buzz_points) {
            // The buzz points row gets its background image from a resource alias on every bind.
            new DrawableLoader().loadBackground(view, R.string.alias_sidebar_menusection_telvilia_cellbackground_img, null);
        } else if (!item.enabled) {
            view.setBackground(null);
        }

        TextView nameTextview = (TextView) view.findViewById(R.id.title);
        TextView notificationView = (TextView) view.findViewById(R.id.notification);

        // our icon will be hidden if not included in item.
        ImageView icon = (ImageView) view.findViewById(R.id.icon);

        // set an icon if one is available
        if (item.sortKey != 0) {
            DrawableLoader imageLoader = new DrawableLoader();
            icon.setVisibility(View.VISIBLE);
            imageLoader.loadImageById(icon, item.sortKey);
        } else { // if not hide the imageview
            icon.setVisibility(View.GONE);
        }

        // if our item is a section and its title text is blank or its primary or secondary value is unset,
        // hide the section header
        if (item.enabled &&
                (ResourceProvider.instance.getText(item.accountId).trim().equals("")
                        || item.getPrimary() == -1
                        || item.getSecondary() == -1)) {

            // This creates a list item that is slightly smaller than usual and has no text
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) App.instance.getResources()
                    .getDimension(R.dimen.margin_small)));
            // A section whose title is blank or whose primary or secondary is -1 becomes a
            // textless spacer of margin_small height. The condition above calls trim() on the
            // title text, so that text must not be null.
            nameTextview.setText(null);

            // set background and accessibility description
            StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_auxiliarymenu_section_notext_backgroundcolor_txt, view);
            view.setContentDescription(ResourceProvider.instance.getText(R.string.alias_aux_menu_section_affix_accessibility_txt));

            // ensure this is -1
            view.setId(AdapterView.INVALID_POSITION);
        } else {   // item is a standard item
            // Only a section with type, frequency and secondary all 0 is drawn as a visible
            // header. Any other item takes the body branch.
            if (item.enabled && item.type == 0 && item.frequency == 0 && item.getSecondary() == 0) {

                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                view.setContentDescription(ResourceProvider.instance.getText(item.accountId).concat(" ")
                        .concat(ResourceProvider.instance.getText(R.string.alias_aux_menu_section_affix_accessibility_txt)));
                nameTextview.setText(ResourceProvider.instance.getText(item.accountId));
                nameTextview.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX,
                        App.instance.getResources().getDimension(R.dimen.text_size_medium));
                // Padding values are raw pixels, not dp.
                view.setPadding(20, 8, 8, 8);

                // if the section is active we need to give it special treatment
                if (item.active) {
                    StringUtils.applyBackgroundColor(ResourceProvider.instance, R.string.alias_auxiliarymenu_section_backgroundcolor_txt, view);
                    StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_auxiliarymenu_section_labelcolor_txt, nameTextview);
                } else {
                    view.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_sidebar_section_backgroundcolor_txt));
                    nameTextview.setGravity(Gravity.START);
                    StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_sidebar_headertextcolor_txt, nameTextview);
                }

                // ensure this is -1
                view.setId(AdapterView.INVALID_POSITION);
            } else {  // item is a standard non section item, we decide here if it is active or not
                nameTextview.setGravity(Gravity.START);
                nameTextview.setText(ResourceProvider.instance.getText(item.accountId));

                if (item.active) {
                    StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_auxiliarymenu_items_labelcolor_txt, nameTextview);
                    // Active body items are indented by 80 raw pixels.
                    nameTextview.setPadding(80, 0, 0, 0);

                } else {
                    // Make sure to restore the original text color
                    StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_sidebar_menubuttonlabelcolor_txt, nameTextview);
                    nameTextview.setPadding(0, 0, 0, 0);
                }

                // Body rows take item.type as view id. Section rows get -1 (INVALID_POSITION), so
                // they carry none.
                view.setId(item.type);
            }
        }

        // Show badge count if there is something to show
        int count = badges.counts.get(item.type, 0);
        // Types without an entry read as 0, so a zero or negative count hides the badge.
        if (count > 0) {
            // Text
            notificationView.setVisibility(View.VISIBLE);
            notificationView.setText(String.valueOf(count));

            // Colours
            notificationView.setTextColor(ResourceProvider.instance.getColor(R.string.alias_sidebar_notification_text_col));
            // mutate() gives this view its own drawable state, so recoloring does not spread to
            // other views sharing the same background.
            GradientDrawable circle = (GradientDrawable) notificationView.getBackground().mutate();
            circle.setColor(ResourceProvider.instance.getColor(R.string.alias_sidebar_notification_background_col));
            circle.invalidateSelf();
        } else {
            notificationView.setVisibility(View.GONE);
        }

        return view;
    }
}
