/*
 * Holds the views of one reward row and fills them from a Reward, loading the image through Glide
 * with the host fragment's activity. RewardsAdapter creates one per inflated row, stores it as the
 * row's tag and calls bind each time it shows a row.
 */
package app.telvilia.rewards2;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.account.reward.Reward;
import app.alias.ResourceProvider;
import app.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class RewardViewHolder {
    public final TextView rewardDescription, vendorName, rewardCost;
    public final ImageView rewardImage;
    /**
     * Gives bind access to the adapter's host, whose activity Glide is started with.
     */
    public RewardsAdapter adapter;

    public RewardViewHolder(RewardsAdapter adapter, View itemView) {
        super();
        this.adapter = adapter;
        rewardImage = (ImageView) itemView.findViewById(R.id.reward_image);
        rewardDescription = (TextView) itemView.findViewById(R.id.reward_description);
        // vendorName and rewardCost are both looked up through StringUtils.applyTextColorAndFind
        // with the descriptive text color key, each given the previously found text view;
        // rewardCost then has the cost color key applied on top.
        vendorName = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
                R.string.alias_telvilia_descriptive_text_color_txt, rewardDescription, itemView, R
                        .id.vendor_name);
        rewardCost = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
                R.string.alias_telvilia_descriptive_text_color_txt, vendorName, itemView, R.id.reward_cost);

        StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_telvilia_reward_cost_text_color_txt, rewardCost);
    }

    public void bind(Reward item) {
        String imageUri = item.getImageUri();
        // When the reward has no image URI, the image view is cleared so a recycled row never keeps
        // an earlier reward's image. Layouts without an image view are skipped.
        if (imageUri != null && rewardImage != null) {
            RequestBuilder<Drawable> imageLoader = Glide.with(adapter.host.getActivity()).asDrawable();
            imageLoader.load(imageUri)
                .into(rewardImage);
        } else if (rewardImage != null) {
            Glide.with(adapter.host.getActivity()).clear(rewardImage);
            rewardImage.setImageDrawable(null);
        }
        rewardDescription.setText(item.getTitle());
        // vendorName is blanked on every bind, so a recycled row shows no vendor text. The cost is
        // the points value plus " pts", e.g. 150 becomes "150 pts".
        vendorName.setText("");
        rewardCost.setText(String.valueOf(item.getPointsValue()) + " pts");
    }
}
