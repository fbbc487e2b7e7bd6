/*
 * Lists rewards in a ListView with one RewardViewHolder per row, and a tap on a row requests
 * details for that reward. What the tap requests depends on the host fragment's type, and the
 * request goes through the host's call manager.
 */
package app.telvilia.rewards2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.pioneer.R;

import app.account.reward.Reward;
import app.alias.ResourceProvider;
import app.api.request.LoyaltyRedemptionDetailsRequest;
import app.api.request.LoyaltyRewardDetailsRequest;
import app.telvilia.rewards.AllRewardsFragment;
import app.telvilia.rewards.RewardsFragment;
import app.ui.base.CallManagerFragment;
import app.sami.task.RequestFragment;

import java.util.List;

/**
 * This is the class that will be used to show a list of rewards in the all
 * rewards and my rewards sections
 *
 * @see AllRewardsFragment
 * @see MyRewardsPagerAdapter
 */
public class RewardsAdapter extends BaseAdapter {

    /**
     * Public and reassigned directly by MyRewardsPagerAdapter.refreshData; whoever changes it must
     * call notifyDataSetChanged afterwards.
     */
    public List<Reward> items;
    public final CallManagerFragment host;

    public RewardsAdapter(List<Reward> items, CallManagerFragment host) {
        this.items = items;
        this.host = host;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    public Reward getRewardAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids are not tied to a particular reward once the
        // list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RewardViewHolder rewardHolder;

        if (convertView != null) {
            // A recycled row already carries its RewardViewHolder as its tag, so its views are not
            // looked up again.
            rewardHolder = (RewardViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Inflated without a parent; the ListView attaches the returned row itself.
            convertView = inflater.inflate(R.layout.buzz_points_rewards_list_item, null);
            convertView.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));

            rewardHolder = new RewardViewHolder(this, convertView);

            convertView.setTag(rewardHolder);
        }

        // The listener is replaced on every call, so a recycled row acts on its current position
        // rather than the one it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an AllRewardsFragment host the tapped reward is stored as activeReward
                // before its details request is sent; for a RewardsFragment host only the reward's
                // id is sent. Any other host ignores the tap.
                if (host instanceof AllRewardsFragment) {
                    AllRewardsFragment allRewards = (AllRewardsFragment) host;

                    Reward activeReward = getRewardAt(position);
                    allRewards.activeReward = activeReward;

                    RequestFragment mgr = allRewards.getCallManager();
                    mgr.loadRequest(false, new LoyaltyRewardDetailsRequest(activeReward), false);
                } else if (host instanceof RewardsFragment) {
                    RewardsFragment myRewards = (RewardsFragment) host;

                    RequestFragment mgr = myRewards.getCallManager();
                    Reward activeReward = getRewardAt(position);
                    String rewardID = activeReward.getId();
                    mgr.loadRequest(false, new LoyaltyRedemptionDetailsRequest(rewardID), false);
                }
            }
        });
        rewardHolder.bind(items.get(position));

        return convertView;
    }
}
