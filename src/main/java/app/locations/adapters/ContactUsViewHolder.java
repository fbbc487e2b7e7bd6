package app.locations.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

/**
 * A View Holder to show options for contacting our organization
 **/
public class ContactUsViewHolder {

    /**
     * contact icon
     **/
    public final ImageView icon;

    /**
     * contact label
     **/
    public final TextView label;

    /**
     * Views are found and the label is tinted once per inflated row. Recycled rows keep the color
     * without applying it again.
     */
    public ContactUsViewHolder(View base) {
        icon = base.findViewById(R.id.i_1);
        label = base.findViewById(R.id.tv_label);
        StringUtils.applyTextColor(
            ResourceProvider.instance,
            R.string.alias_contactus_contactnamecolor_txt,
            label);
    }
}
