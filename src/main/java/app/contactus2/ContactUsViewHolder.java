package app.contactus2;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

/**
 * The view holder to contain the views of a contact us list item. An instance of this view holder is assigned as the
 * tag of a contact us list item's view. This practice enables us to quickly and easily access child views without the
 * need to revisit the view hierarchy each and every time a list item view is displayed.
 *
 */
public class ContactUsViewHolder {

    /** The location image of a list element */
    public final ImageView icon;

    /** The location title of a list element */
    public final TextView title;

    /** The optional location description of a list element */
    public final TextView description;

    /**
     * Looks up the child views once per inflated row. The title takes the contact-name colour.
     */
    public ContactUsViewHolder(View contactItemView) {

        icon = (ImageView) contactItemView.findViewById(R.id.icon);

        title = (TextView) contactItemView.findViewById(R.id.title);
        // Colors the title and looks up the description view
        description = (TextView) StringUtils.applyTextColorAndFind(
                ResourceProvider.instance, R.string.alias_contactus_contactnamecolor_txt,
                title, contactItemView, R.id.description
        );
        // The description gets its own colour, separate from the title's, because it holds
        // optional secondary text.
        StringUtils.applyTextColor(
                ResourceProvider.instance, R.string.alias_contactus_optionaltextcolor_txt,
                description
        );

    }

}
