/*
 * Turns a list of Activity entries into rows, reusing row views through a view holder stored in
 * each view's tag. The holder constructor does the setup that is the same for every row: the icon
 * image, the description colour and the unit label. bind then sets the per-item icon visibility,
 * title, point value and point colour.
 */
package app.telvilia.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.account.activity.Activity;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;

import com.dortevik.pioneer.R;

import java.util.List;

/**
 * The adapter responsible for rendering a list of Buzz Points activity items.
 */

public class ActivityListAdapter extends BaseAdapter
{
    /**
     * Read directly on every count and row request, so changes to the list show up the next time
     * rows are drawn.
     */
    public List<Activity> items;

    public ActivityListAdapter(List<Activity> items) {
        this.items = items;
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
        // The row position serves as the id, so ids follow positions rather than items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ActivityViewHolder holder;

        // Only a newly inflated row gets the background colour and a new holder. A recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buzz_points_activity_list_item, null);
            convertView.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));

            holder = new ActivityViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ActivityViewHolder) convertView.getTag();
        }

        // bind runs for both new and recycled rows, so it must reset every per-item field a
        // previous item may have set.
        holder.bind(items.get(position));

        return convertView;
    }


    public class ActivityViewHolder
    {
        public final ImageView icon;
        public final TextView descriptionView;
        public final TextView pointsView;
        public final TextView labelView;
        public final DrawableLoader iconLoader = new DrawableLoader();

        public ActivityViewHolder(View itemView) {
            icon = itemView.findViewById(R.id.activity_icon);
            // The icon image is loaded once per holder; bind only toggles its visibility.
            iconLoader.loadImageById(icon, R.string.alias_telvilia_activityrewardicon_img);
            descriptionView = itemView.findViewById(R.id.description);

            descriptionView.setTextColor(
                    ResourceProvider.instance.getColor(R.string.alias_telvilia_descriptive_text_color_txt));
            pointsView = itemView.findViewById(R.id.points_value);

            labelView = itemView.findViewById(R.id.points_label);
            labelView.setText(
                    ResourceProvider.instance.getText(R.string.alias_telvilia_activitypointbalanceunits_txt));
        }


        public void bind(Activity item) {

            // The icon is shown only when the item's icon string equals the configured validator
            // text. INVISIBLE keeps the icon's space so rows stay aligned.
            if (item.getIcon().equals(
                    ResourceProvider.instance.getText(R.string.alias_telvilia_activity_gift_icon_validator_txt))) {

                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }

            if (item.getTitle() != null) {
                descriptionView.setText(item.getTitle());
            } else {
                descriptionView.setText(null);
            }

            pointsView.setText(Integer.toString((item.getPoints())));

            TextView target;
            int[] targetThemeKeys;
            ResourceProvider resourceProvider = ResourceProvider.instance;
            // update point value text color based on points +/-
            if (item.getPoints() < 0) {
                target = pointsView;
                targetThemeKeys = new int[]{R.string.alias_telvilia_activity_points_lost_color_txt};
            } else {
                target = pointsView;
                targetThemeKeys = new int[]{R.string.alias_telvilia_activity_points_gained_color_txt};
            }
            target.setTextColor(resourceProvider.getColor(targetThemeKeys[0]));
            labelView.setTextColor(resourceProvider.getColor(targetThemeKeys[0]));
        }
    }
}
