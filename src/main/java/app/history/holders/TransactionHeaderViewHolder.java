/*
 * Styles a section header made of a frame and a title once, at construction, using themed colors
 * and a background image requested through a DrawableLoader; callers set the title text through
 * the public field.
 */
package app.history.holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.util.StringUtils;

public class TransactionHeaderViewHolder extends RecyclerView.ViewHolder {

    // Views
    public final View itemView;
    public final LinearLayout headerFrame;
    public TextView titleView;

    public final DrawableLoader styler = new DrawableLoader();

    // Constructor that initializes the views
    public TransactionHeaderViewHolder(View view) {
        super(view);
        itemView = view;

        headerFrame = itemView.findViewById(R.id.main_view_frame);
        titleView = itemView.findViewById(R.id.title);

        // Alias Changes
        headerFrame.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_account_details_transactions_header_title_background_color_txt));
        // Requested after the background color is set; if the loader assigns a background
        // drawable, it replaces that color as the frame's background.
        styler.loadBackground(headerFrame, R.string.alias_transactionslist_transactionsubheaderbackground_img, null);
        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_account_details_transactions_header_title_text_color_txt, titleView);
    }
}
