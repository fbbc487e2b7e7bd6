/*
 * Supplies a ViewPager with two reward pages, purchased rewards at position 0 and redeemed rewards
 * at position 1, each with its own pull-to-refresh layout and ListView. Both pages read their data
 * from lists held by App.instance.getListener(), copying them into new List<Reward> lists for a
 * RewardsAdapter. instantiateItem creates the adapters, and refreshData later re-reads both source
 * lists and swaps them into those adapters, so refreshData needs both pages to have been
 * instantiated. Pulling to refresh on either page calls refreshRewards on the hosting
 * RewardsFragment.
 */
package app.telvilia.rewards2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import androidx.viewpager.widget.PagerAdapter;

import app.account.reward.RedeemedReward;
import app.account.reward.RedemptionReward;
import app.account.reward.Reward;
import app.alias.ResourceProvider;
import app.telvilia.rewards.RewardsFragment;
import app.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyRewardsPagerAdapter extends PagerAdapter {

    public final RewardsFragment fragment;
    public int pageCount = 2;

    public List<RedeemedReward> purchasedRewards;
    public RewardsAdapter purchasedAdapter;
    /**
     * Holds the refresh layout of whichever page was instantiated last, since both pages write to
     * this one field.
     */
    public SwipeRefreshLayout refreshLayout;
    public ListView purchasedList;

    public List<RedemptionReward> redeemedRewards;
    public RewardsAdapter redeemedAdapter;
    public ListView redeemedList;

    /**
     * Re-reads both source lists, gives each adapter a new copy and notifies it so visible rows
     * redraw. The loops add each RedeemedReward or RedemptionReward to a List<Reward>, the type
     * RewardsAdapter takes.
     */
    public void refreshData() {
        purchasedRewards = App.instance.getListener().purchasedRewards.value;
        List<Reward> rewards = new ArrayList<>();
        for (RedeemedReward r : purchasedRewards) {
            rewards.add(r);
        }
        // Empties the adapter's previous copy, made here or in instantiateItem, not the source
        // list, before the field is pointed at the new copy.
        purchasedAdapter.items.clear();
        purchasedAdapter.items = rewards;
        purchasedAdapter.notifyDataSetChanged();

        redeemedRewards = App.instance.getListener().redeemedRewards.value;
        rewards = new ArrayList<>();
        for (RedemptionReward r : redeemedRewards) {
            rewards.add(r);
        }
        redeemedAdapter.items.clear();
        redeemedAdapter.items = rewards;
        redeemedAdapter.notifyDataSetChanged();
    }

    /**
     * pageCount is taken from count; getPageTitle only names positions 0 and 1.
     */
    public MyRewardsPagerAdapter(int count, RewardsFragment host) {
        super();
        this.pageCount = count;
        this.fragment = host;
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Shown for any position other than 0 or 1.
        CharSequence pageTitle = "Default Key is missing!!!";

        switch (position) {
            case 0:
                pageTitle = ResourceProvider.instance.getText(R.string
                        .alias_buzz_points_my_rewards_purchased_title);
                break;
            case 1:
                pageTitle = ResourceProvider.instance.getText(R.string
                        .alias_buzz_points_my_rewards_redeemed_title);
                break;
        }

        return pageTitle;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        switch (position) {
            case 0:
                view = inflater.inflate(R.layout.buzz_points_purchased_rewards, container, false);
                view.setTag("purchasedRewardsView");
                break;
            case 1:
                view = inflater.inflate(R.layout.buzz_points_redeeemed_rewards, container, false);
                view.setTag("redeemedRewardsView");
                break;
        }

        if (view != null) {
            container.addView(view);
        }

        refreshLayout = view.findViewById(R.id.swiperefresh);
        // Refresh colors are applied only when the page layout contains a swiperefresh view.
        if (refreshLayout != null) {
            ((BaseActivity) fragment.getActivity()).applyRefreshColors(refreshLayout);
        }

        switch (position) {
            case 0:
                // Both pages refresh through the fragment rather than this adapter; the adapters
                // only see new values when refreshData is called.
                refreshLayout.setOnRefreshListener(() -> fragment.refreshRewards());
                purchasedList = (ListView) view.findViewById(R.id.list_buzz_points_rewards_purchased);
                purchasedList.setDivider(new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));
                purchasedList.setDividerHeight(container.getResources().getDimensionPixelSize(R
                        .dimen.divider_height));

                // Initial rows come from the same source refreshData reads; for example three
                // purchased rewards become a three-row list.
                purchasedRewards = App.instance.getListener().purchasedRewards.value;
                List<Reward> rewards = new ArrayList<>();
                for (RedeemedReward r : purchasedRewards) {
                    rewards.add(r);
                }
                purchasedAdapter = new RewardsAdapter(rewards, fragment);
                purchasedList.setAdapter(purchasedAdapter);

                break;
            case 1:
                refreshLayout.setOnRefreshListener(() -> fragment.refreshRewards());
                redeemedList = (ListView) view.findViewById(R.id.list_buzz_points_rewards_redeemed);
                redeemedList.setDivider(new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));
                redeemedList.setDividerHeight(container.getResources().getDimensionPixelSize(R
                        .dimen.divider_height));

                redeemedRewards = App.instance.getListener().redeemedRewards.value;
                rewards = new ArrayList<>();
                for (RedemptionReward r : redeemedRewards) {
                    rewards.add(r);
                }
                redeemedAdapter = new RewardsAdapter(rewards, fragment);
                redeemedList.setAdapter(redeemedAdapter);

                break;
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes only the view; the adapter and list fields keep pointing at the last page
        // created.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return object == view;
    }
}
