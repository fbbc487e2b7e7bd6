/*
 * Supplies a ViewPager with reward list pages, each a ListView backed by its own RewardsAdapter
 * for local, national or charity rewards. The constructor creates the three backing lists and
 * their adapters once, so the same adapters are reused whenever a page view is created again;
 * filling those lists happens outside this class. The page count comes from the constructor, so
 * with a count of 2 only the local and national pages are shown.
 */
package app.telvilia.rewards2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dortevik.pioneer.R;

import androidx.viewpager.widget.PagerAdapter;

import app.account.reward.Reward;
import app.alias.ResourceProvider;
import app.ui.base.CallManagerFragment;

import java.util.ArrayList;
import java.util.List;

public class AllRewardsPagerAdapter extends PagerAdapter {

    /**
     * Each adapter is built over the matching list field below and keeps that list object, so
     * content should be changed inside those lists; reassigning a field would not reach its
     * adapter.
     */
    public final RewardsAdapter localAdapter;
    public final RewardsAdapter nationalAdapter;
    public final RewardsAdapter charityAdapter;

    /**
     * Overwritten by the constructor before any read.
     */
    public int pageCount = 2;
    public final CallManagerFragment host;

    public List<Reward> localRewards;
    public List<Reward> nationalRewards;
    public List<Reward> charityRewards;

    public AllRewardsPagerAdapter(int count, CallManagerFragment host) {
        super();
        this.pageCount = count;
        this.host = host;

        localRewards = new ArrayList<>();
        nationalRewards = new ArrayList<>();
        charityRewards = new ArrayList<>();

        localAdapter = new RewardsAdapter(localRewards, host);
        nationalAdapter = new RewardsAdapter(nationalRewards, host);
        charityAdapter = new RewardsAdapter(charityRewards, host);
    }

    @Override
    public int getCount() {
        return this.pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returned for any position outside 0 to 2.
        CharSequence pageTitle = "Default Key is missing!!!";

        switch (position) {
            case 0:
                pageTitle = ResourceProvider.instance.getText(R.string.alias_buzz_points_all_rewards_local_title);
                break;
            case 1:
                pageTitle = ResourceProvider.instance.getText(R.string.alias_buzz_points_all_rewards_national_title);
                break;
            case 2:
                pageTitle = ResourceProvider.instance.getText(R.string.alias_buzz_points_all_rewards_charity_title);
                break;
        }

        return pageTitle;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = null;
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);

        // Positions 0 to 2 share one layout; they differ only in which adapter the list receives
        // below.
        if (position == 0 || position == 1 || position == 2) {
            view = inflater.inflate(R.layout.buzz_points_all_rewards, container, false);
        }
        if (view != null) {
            container.addView(view);
        }

        ListView list;
        // The divider color comes from ResourceProvider and its height from the divider_height
        // dimension, identical for all three pages.
        if (position == 0) {
            list = (ListView) view.findViewById(R.id.list_buzz_points_all_rewards);
            list.setDivider(new ColorDrawable(ResourceProvider.instance.getColor(R.string
                    .alias_global_cellseparatorcolor_txt)));
            list.setDividerHeight(container.getResources().getDimensionPixelSize(R.dimen
                    .divider_height));
            list.setAdapter(localAdapter);
        } else if (position == 1) {
            list = (ListView) view.findViewById(R.id.list_buzz_points_all_rewards);
            list.setDivider(new ColorDrawable(ResourceProvider.instance.getColor(R.string
                    .alias_global_cellseparatorcolor_txt)));
            list.setDividerHeight(container.getResources().getDimensionPixelSize(R.dimen
                    .divider_height));
            list.setAdapter(nationalAdapter);
        } else if (position == 2) {
            list = (ListView) view.findViewById(R.id.list_buzz_points_all_rewards);
            list.setDivider(new ColorDrawable(ResourceProvider.instance.getColor(R.string
                    .alias_global_cellseparatorcolor_txt)));
            list.setDividerHeight(container.getResources().getDimensionPixelSize(R.dimen
                    .divider_height));
            list.setAdapter(charityAdapter);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed in is the page view returned by instantiateItem, so it is removed
        // directly; the adapters and their lists stay alive for the next instantiation.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself serves as the key object, so an identity comparison is enough.
        return object == view;
    }


}
