/*
 * Prepares a history row that adds a merchant image and a favorite icon to the usual title, text
 * lines, icons and buttons. The constructor looks up every child, applies themed colors from
 * ResourceProvider keys and requests images through its DrawableLoader, leaving each optional
 * element hidden. There are no setters, so callers fill the public view fields and change their
 * visibility directly.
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

public class MerchantHistoryViewHolder extends RecyclerView.ViewHolder {

    // Views
    public final View itemView;
    public final RelativeLayout frameLayout;
    public ImageView merchantImage;
    public TextView titleView;
    public TextView descriptionView;
    public TextView memoView;
    public ImageView favoriteIcon;
    public ImageView imageIcon;
    public ImageView attachmentIcon;
    public ImageView reminderIcon;
    public ImageView autoRenewIcon;
    public TextView statusInfo;
    public MaterialButton actionButton;
    public ImageButton optionsButton;

    /**
     * Public, so binding code can reach the same loader; in this class it only requests the
     * favorite, icon and options button images.
     */
    public final DrawableLoader styler = new DrawableLoader();

    // Constructor that initializes the views
    public MerchantHistoryViewHolder(View view) {
        super(view);
        itemView = view;

        // Every id here must exist in the inflated layout; each view is dereferenced below, and
        // findViewById returns null for a missing id.
        frameLayout = itemView.findViewById(R.id.main_view_frame);
        merchantImage = itemView.findViewById(R.id.merchant_image);
        titleView = itemView.findViewById(R.id.title);
        descriptionView = itemView.findViewById(R.id.description);
        memoView = itemView.findViewById(R.id.memo);
        favoriteIcon = itemView.findViewById(R.id.favorite_icon);
        imageIcon = itemView.findViewById(R.id.image_icon);
        attachmentIcon = itemView.findViewById(R.id.attachment_icon);
        reminderIcon = itemView.findViewById(R.id.reminder_icon);
        autoRenewIcon = itemView.findViewById(R.id.auto_renew_icon);
        statusInfo = itemView.findViewById(R.id.status_info);
        actionButton = itemView.findViewById(R.id.action_button);
        optionsButton = itemView.findViewById(R.id.options_button);

        // Alias Changes
        frameLayout.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_history_item_background_col));

        // INVISIBLE rather than GONE: the image keeps its layout space while hidden, so the title
        // and other views beside it do not move when a caller later shows it.
        merchantImage.setVisibility(View.INVISIBLE);

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_primary_col, titleView);

        // Text lines and icons start GONE and take no space; because this class has no setters, a
        // caller that fills one must also make it VISIBLE.
        descriptionView.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_secondary_col, descriptionView);

        memoView.setVisibility(View.GONE);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_history_item_text_secondary_col, memoView);

        favoriteIcon.setVisibility(View.GONE);
        styler.loadBackground(favoriteIcon, R.string.alias_ralrovel_favorite_icon_img, null);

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
        // Empty label with the themed colors; the caller sets the real label and the visibility.
        Analytics.styleButton(actionButton, "",
                ResourceProvider.instance.getColor(R.string.alias_history_item_action_button_background_col),
                ResourceProvider.instance.getColor(R.string.alias_history_item_action_button_text_col));

        optionsButton.setVisibility(View.GONE);
        styler.loadImageById(optionsButton, R.string.alias_history_item_extended_menu_button_img);

        // Joined with no separator and using the payee variant, the same as in
        // HistoryItemViewHolder.
        optionsButton.setContentDescription(ResourceProvider.instance.getText(R.string.alias_history_table_extended_menu_button_accessibility_txt) +
                                                    ResourceProvider.instance.getText(R.string.alias_history_table_extended_menu_payee_button_accessibility_txt));
    }

}
