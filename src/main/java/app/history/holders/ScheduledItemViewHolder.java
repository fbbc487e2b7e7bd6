/*
 * Prepares a row for a scheduled item, which adds a group icon and date, date info and amount
 * lines and has no action button. The constructor looks up each child, applies themed colors,
 * makes the description and memo bold and requests icon images through a DrawableLoader that lives
 * only for the constructor. The setters hide a view for null and show it with the given text
 * otherwise. setMemo also switches the description between bold and normal weight, and setStatus
 * writes to the same view as setDateInfo, so the later of the two calls wins.
 */
package app.history.holders;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.util.StringUtils;

public class ScheduledItemViewHolder extends RecyclerView.ViewHolder {

    // Views
    public final View itemView;
    public final RelativeLayout frameLayout;
    public TextView titleView;
    public TextView descriptionView;
    public TextView memoView;
    public ImageView favoriteIcon;
    public ImageView imageIcon;
    public ImageView attachmentIcon;
    public ImageView groupIcon;
    public ImageView autoRenewIcon;
    public TextView statusInfo;
    public TextView dateView;
    public TextView dateInfoView;
    public ImageButton optionsButton;
    public TextView amountView;

    // Constructor that initializes the views
    public ScheduledItemViewHolder(View view) {
        super(view);
        itemView = view;

        frameLayout = itemView.findViewById(R.id.main_view_frame);
        titleView = itemView.findViewById(R.id.title);
        descriptionView = itemView.findViewById(R.id.description);
        memoView = itemView.findViewById(R.id.memo);
        favoriteIcon = itemView.findViewById(R.id.favorite_icon);
        imageIcon = itemView.findViewById(R.id.image_icon);
        attachmentIcon = itemView.findViewById(R.id.attachment_icon);
        groupIcon = itemView.findViewById(R.id.group_icon);
        autoRenewIcon = itemView.findViewById(R.id.auto_renew_icon);
        statusInfo = itemView.findViewById(R.id.status_info);
        dateView = itemView.findViewById(R.id.date);
        dateInfoView = itemView.findViewById(R.id.date_info);
        optionsButton = itemView.findViewById(R.id.options_button);
        amountView = itemView.findViewById(R.id.amount);

        // A local, unlike the other holders' public field, so no loader is kept once construction
        // ends; every image here goes through loadImageById rather than loadBackground.
        DrawableLoader styler = new DrawableLoader();

        // Alias Changes
        frameLayout.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_history_item_background_col));

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_primary_col, titleView);

        descriptionView.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_secondary_col, descriptionView);
        // Passing the current typeface keeps its family and only adds bold; the memo gets the same
        // treatment, and setMemo later undoes it for the description when a memo is shown.
        descriptionView.setTypeface(descriptionView.getTypeface(), Typeface.BOLD);

        memoView.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_secondary_col, memoView);
        memoView.setTypeface(memoView.getTypeface(), Typeface.BOLD);

        favoriteIcon.setVisibility(View.GONE);
        styler.loadImageById(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img);

        imageIcon.setVisibility(View.GONE);
        styler.loadImageById(imageIcon, R.string.alias_history_item_picture_icon_img);

        attachmentIcon.setVisibility(View.GONE);
        styler.loadImageById(attachmentIcon, R.string.alias_history_item_paperclip_icon_img);

        groupIcon.setVisibility(View.GONE);
        styler.loadImageById(groupIcon, R.string.alias_history_item_group_icon_img);

        autoRenewIcon.setVisibility(View.GONE);
        styler.loadImageById(autoRenewIcon, R.string.alias_history_item_auto_renew_icon_img);

        statusInfo.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_tertiary_col, statusInfo);

        // The date shares the tertiary color with statusInfo, while the date info line has its own
        // date color key.
        dateView.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_tertiary_col, dateView);

        dateInfoView.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_date_col, dateInfoView);

        optionsButton.setVisibility(View.GONE);
        styler.loadImageById(optionsButton, R.string.alias_history_item_extended_menu_button_img);

        // Uses the transfer variant of the second accessibility string, joined with no separator.
        optionsButton.setContentDescription(ResourceProvider.instance.getText(R.string.alias_history_table_extended_menu_button_accessibility_txt) +
                                                    ResourceProvider.instance.getText(R.string.alias_history_table_extended_menu_transfer_button_accessibility_txt));

        // The amount starts hidden with its own amount color; setAmount shows it.
        amountView.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_amount_col, amountView);

    }

    /**
     * Takes a CharSequence, unlike the other setters, so styled text can be passed as is; null
     * hides the line, and an empty string still shows an empty one.
     */
    public void setDescription(CharSequence text) {
        if (text == null) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(text);
        }
    }

    public void setAmount(String text) {
        if (text == null) {
            amountView.setVisibility(View.GONE);
        } else {
            amountView.setVisibility(View.VISIBLE);
            amountView.setText(text);
        }
    }

    public void setAutoRenewIconVisible(boolean show) {
        autoRenewIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setDate(String text) {
        if (text == null) {
            dateView.setVisibility(View.GONE);
        } else {
            dateView.setVisibility(View.VISIBLE);
            dateView.setText(text);
        }
    }

    public void setOptionsButtonVisible(boolean show) {
        optionsButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The same view backs setStatus, so calling either replaces the other's text; null hides it.
     */
    public void setDateInfo(String text) {
        if (text == null) {
            dateInfoView.setVisibility(View.GONE);
        } else {
            dateInfoView.setVisibility(View.VISIBLE);
            dateInfoView.setText(text);
        }
    }

    public void setImageIconVisible(boolean show) {
        imageIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The item's own status ("Scheduled", "Canceled") goes in the date info slot, which the rows
     * that show it leave free; they fill the date or description and the status info line
     * themselves. Null hides it.
     */
    public void setStatus(String text) {
        setDateInfo(text);
    }

    public void setStatusInfo(String text) {
        if (text == null) {
            statusInfo.setVisibility(View.GONE);
        } else {
            statusInfo.setVisibility(View.VISIBLE);
            // A trailing space is appended, so "Due" is shown as "Due ".
            statusInfo.setText(text + " ");
        }
    }

    /**
     * The description's weight follows the memo: with no memo it is bold, with a memo it is
     * normal. This happens whether or not a description is shown, and the normal branch also
     * resets the description to the default family, since it passes null instead of the current
     * typeface.
     */
    public void setMemo(String text) {
        if (text == null) {
            memoView.setVisibility(View.GONE);
            // Restores the bold set in the constructor, so a recycled row that earlier showed a
            // memo gets its bold description back.
            descriptionView.setTypeface(descriptionView.getTypeface(), Typeface.BOLD);
        } else {
            descriptionView.setTypeface(null, Typeface.NORMAL);
            memoView.setVisibility(View.VISIBLE);
            memoView.setText(text);
        }
    }
}
