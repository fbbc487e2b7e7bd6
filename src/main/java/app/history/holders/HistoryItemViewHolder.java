/*
 * Holds the child views of one history list row and styles them once, when the holder is created,
 * so that binding only has to supply content. The constructor looks up each child by id, colors
 * the frame and text from ResourceProvider keys, requests the icon and button images through the
 * holder's DrawableLoader, and hides every optional view. Callers then use the setters, which show
 * a view only for a non-null value. A view that a binding does not touch keeps whatever visibility
 * and text the recycled holder last had.
 */
package app.history.holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.image.DrawableLoader;
import app.util.StringUtils;

public class HistoryItemViewHolder extends RecyclerView.ViewHolder {

    // Views
    public final View itemView;
    public final RelativeLayout frameLayout;
    public MaterialButton actionButton;
    public TextView descriptionView;
    public ImageView attachmentIcon;
    public ImageView autoRenewIcon;
    public ImageView imageIcon;
    public ImageButton optionsButton;
    public TextView statusInfo;
    public TextView titleView;
    public TextView memoView;
    public ImageView reminderIcon;

    /**
     * Created with the holder and public; in this class it is used only in the constructor, to
     * request the four icon images and the options button image.
     */
    public final DrawableLoader styler = new DrawableLoader();

    // Constructor that initializes the views
    public HistoryItemViewHolder(View view) {
        // The base constructor also stores view in the inherited itemView; the field assigned next
        // hides that one, and both refer to the same view afterwards.
        super(view);
        itemView = view;

        // Each id looked up here must exist in the inflated layout, because every resulting view
        // is dereferenced below and findViewById returns null for a missing id.
        frameLayout = itemView.findViewById(R.id.main_view_frame);

        titleView = itemView.findViewById(R.id.title);
        descriptionView = itemView.findViewById(R.id.description);
        memoView = itemView.findViewById(R.id.memo);
        imageIcon = itemView.findViewById(R.id.image_icon);
        attachmentIcon = itemView.findViewById(R.id.attachment_icon);
        reminderIcon = itemView.findViewById(R.id.reminder_icon);
        autoRenewIcon = itemView.findViewById(R.id.auto_renew_icon);
        statusInfo = itemView.findViewById(R.id.status_info);
        actionButton = itemView.findViewById(R.id.action_button);
        optionsButton = itemView.findViewById(R.id.options_button);

        // Alias Changes
        frameLayout.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_history_item_background_col));

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_primary_col, titleView);

        // Optional views start GONE so they take no space until a setter supplies content;
        // coloring them now means a setter only has to set text and visibility.
        descriptionView.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_secondary_col, descriptionView);

        memoView.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_secondary_col, memoView);

        imageIcon.setVisibility(View.GONE);
        styler.loadBackground(imageIcon, R.string.alias_history_item_picture_icon_img, null);

        attachmentIcon.setVisibility(View.GONE);
        styler.loadBackground(attachmentIcon, R.string.alias_history_item_paperclip_icon_img, null);

        reminderIcon.setVisibility(View.GONE);
        styler.loadBackground(reminderIcon, R.string.alias_history_item_reminder_icon_img, null);

        autoRenewIcon.setVisibility(View.GONE);
        styler.loadBackground(autoRenewIcon, R.string.alias_history_item_auto_renew_icon_img, null);

        statusInfo.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_tertiary_col, statusInfo);

        actionButton.setVisibility(View.GONE);
        // Passes an empty label with the themed background and text colors; setActionText supplies
        // the real label and makes the button visible.
        Analytics.styleButton(actionButton, "",
                ResourceProvider.instance.getColor(R.string.alias_history_item_action_button_background_col),
                ResourceProvider.instance.getColor(R.string.alias_history_item_action_button_text_col));

        optionsButton.setVisibility(View.GONE);
        styler.loadImageById(optionsButton, R.string.alias_history_item_extended_menu_button_img);

        // The two accessibility strings are joined with no separator, so any space between them
        // has to be in the strings; this holder uses the payee variant.
        optionsButton.setContentDescription(ResourceProvider.instance.getText(R.string.alias_history_table_extended_menu_button_accessibility_txt) +
                                                    ResourceProvider.instance.getText(R.string.alias_history_table_extended_menu_payee_button_accessibility_txt));
    }

    /**
     * Null hides the button but leaves its previous label in place; any non-null string, even an
     * empty one, makes it visible, so "" yields a visible button with no text.
     */
    public void setActionText(String text) {
        if (text == null) {
            actionButton.setVisibility(View.GONE);
        } else {
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(text);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden icon frees its space for the views beside it.
     */
    public void setAutoRenewIconVisible(boolean show) {
        autoRenewIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Same rule as setActionText: null only hides the line, and an empty string still shows an
     * empty line that takes space.
     */
    public void setDescription(String text) {
        if (text == null) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(text);
        }
    }

    public void setOptionsButtonVisible(boolean show) {
        optionsButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setStatusInfo(String text) {
        if (text == null) {
            statusInfo.setVisibility(View.GONE);
        } else {
            statusInfo.setVisibility(View.VISIBLE);
            statusInfo.setText(text);
        }
    }
    public void setReminderIconVisible(boolean show) {
        reminderIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setMemo(String text) {
        if (text == null) {
            memoView.setVisibility(View.GONE);
        } else {
            memoView.setVisibility(View.VISIBLE);
            memoView.setText(text);
        }
    }
}
