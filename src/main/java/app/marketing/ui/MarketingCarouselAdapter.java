/*
 * Shows one full-width image per marketing alert in a RecyclerView, each loaded with Glide from a
 * file URI resolved from the alert's type. Binding also sets an accessibility description numbered
 * by position. When the URI resolved from the alert's title passes Analytics.isValidUrl, binding
 * also attaches a MarketingClickListener that opens that URI.
 */
package app.marketing.ui;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.payments.model.alerts.Alert;
import app.res.Analytics;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Adapter that shows the images of marketing messages in a RecyclerView.
 */
public final class MarketingCarouselAdapter extends RecyclerView.Adapter {

    public List<Alert> messages;

    @Override
    public final int getItemCount() {
        return this.messages.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ImageViewHolder imageHolder = (ImageViewHolder) holder;
        Alert alert = this.messages.get(i);
        ImageView imageView = (ImageView) imageHolder.itemView;
        Context context = imageView.getContext();
        // Positions are shown counting from 1, so index 0 with body "Spring offer" is described as
        // "Spring offer 1".
        int displayIndex = i + 1;
        String description = alert.body;
        if (!TextUtils.isEmpty(description)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(description);
            stringBuilder.append(" ");
            stringBuilder.append(displayIndex);
            imageView.setContentDescription(stringBuilder.toString());
        } else {
            // Clearing it keeps a recycled view from reading out the previous alert's text.
            imageView.setContentDescription(null);
        }
        Glide.with(context).load(ResourceProvider.instance.getFileUri(alert.type)).into(imageView);
        Uri uri = ResourceProvider.instance.getStringUri(alert.title);
        // A null listener removes one left on a recycled view when this alert's link is not valid.
        imageView.setOnClickListener(Analytics.isValidUrl(uri.toString()) ? new MarketingClickListener(this, alert, uri, context) : null);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored; every item is a plain image view created in code.
        return new ImageViewHolder(new AppCompatImageView(viewGroup.getContext(), null));
    }

    public MarketingCarouselAdapter(List<Alert> list) {
        this.messages = list;
    }

    public static final class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageViewHolder(ImageView imageView) {
            super(imageView);
            imageView.setAdjustViewBounds(true);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the image fills the width and, with
            // adjusted bounds, takes its height from the image's aspect ratio.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        }
    }
}
