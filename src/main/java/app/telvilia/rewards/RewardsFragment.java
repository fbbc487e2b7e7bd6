/*
 * Shows the user's own rewards in two tabs under the points-balance bar, with a button that opens
 * the all-rewards screen once location access is granted. Replies from the call manager reach
 * onResult, which first stops both pull-to-refresh spinners. It then either reloads the pager's
 * data or opens TelviLiaDetailDialog with the reward's detail text. refreshRewards empties the
 * cached purchased and redeemed lists and requests fresh loyalty data; AllRewardsFragment calls it
 * after a purchase. showRequestProgress holds back the base progress handling while a refresh
 * spinner is already showing.
 */
package app.telvilia.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.SlidingTabLayout;

import app.ui.base.BaseActivity;
import app.ui.base.CallManagerFragment;
import app.ui.base.PermissionType;
import app.api.request.LoyaltyDataRequest;
import app.res.Analytics;
import app.alias.ResourceProvider;
import app.account.reward.Message;
import app.telvilia.detail.TelviLiaDetailDialog;
import app.telvilia.rewards2.MyRewardsPagerAdapter;

import java.text.DecimalFormat;

public class RewardsFragment extends CallManagerFragment {
    public static final String TAG = RewardsFragment.class.getCanonicalName();
    public TextView balanceUnit;
    public ViewPager viewPager;
    public MyRewardsPagerAdapter pagerAdapter;
    public SlidingTabLayout tabLayout;
    public TextView balanceLabel;
    public TextView balanceValue;
    public ViewGroup balanceBar;
    public int primaryIndex;
    public int secondaryIndex;

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        // Pages are found by view tag, so both tagged pages must be in the pager's hierarchy when
        // any result arrives. The spinners are stopped on every result, success or failure.
        SwipeRefreshLayout purchasedRewardsRefreshLayout =
                (SwipeRefreshLayout) viewPager.findViewWithTag("purchasedRewardsView").findViewById(R.id.swiperefresh);
        SwipeRefreshLayout redeemedRewardsRefreshLayout =
                (SwipeRefreshLayout) viewPager.findViewWithTag("redeemedRewardsView").findViewById(R.id.swiperefresh);
        purchasedRewardsRefreshLayout.setRefreshing(false);
        redeemedRewardsRefreshLayout.setRefreshing(false);

        // Runs before the base handling, on every result.
        dismissIfVisible();
        super.onResult(requestCode, resultCode, bundle);
        // Request 2 with result 200 reloads the pager, and request 5 with result 200 shows the
        // detail dialog. Result 201 on either request falls through to the error dialog, and
        // everything else is dropped.
        if (requestCode == 2) {
            if (resultCode != 200) {
                if (resultCode != 201) {
                    return;
                }
            } else {
                ((MyRewardsPagerAdapter) viewPager.getAdapter()).refreshData();
                return;
            }
        } else if (requestCode != 5) {
            return;
        } else {
            if (resultCode == 200) {
                // Passes the index pair 2 and 3 set in onCreate.
                new TelviLiaDetailDialog(this, ((Message) bundle.getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_REWARD_DETAILS")).getMessage(), this.primaryIndex, this.secondaryIndex).show(getActivity().getSupportFragmentManager(), "buzz_points_reward_detail_dialog");
                return;
            } else if (resultCode != 201) {
                return;
            }
        }
        showErrorDialog(bundle.getString(Intent.EXTRA_TEXT), true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Uses the same layout as AllRewardsFragment, but here the all-rewards button stays
        // visible and is wired up.
        View rootView = layoutInflater.inflate(R.layout.buzz_points_rewards, viewGroup, false);
        Analytics.setupActionBar(getActivity(), ResourceProvider.instance.getString(R.string.alias_dashboard_screen_title_buzz_point_rewards_txt), true);
        this.balanceBar = (ViewGroup) rootView.findViewById(R.id.activity_balance_bar);
        this.balanceLabel = (TextView) this.balanceBar.findViewById(R.id.activity_balance_bar_label);
        this.balanceValue = (TextView) this.balanceBar.findViewById(R.id.activity_balance_bar_value);
        this.balanceUnit = (TextView) this.balanceBar.findViewById(R.id.activity_balance_bar_unit);
        this.balanceBar.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_telvilia_activitypointbalancebackgroundcolor_txt).intValue());
        this.balanceLabel.setTextColor(ResourceProvider.instance.getColor(R.string.alias_telvilia_activitypointbalancecolor_txt).intValue());
        this.balanceLabel.setText(ResourceProvider.instance.getString(R.string.alias_telvilia_activitypointbalancelabel_txt));
        this.balanceUnit.setTextColor(ResourceProvider.instance.getColor(R.string.alias_telvilia_activitypointbalancecolor_txt).intValue());
        this.balanceUnit.setText(ResourceProvider.instance.getString(R.string.alias_telvilia_activitypointbalanceunits_txt));
        this.balanceValue.setTextColor(ResourceProvider.instance.getColor(R.string.alias_telvilia_activitypointbalancecolor_txt).intValue());
        MaterialButton materialButton = (MaterialButton) rootView.findViewById(R.id.all_rewards);
        materialButton.setText(ResourceProvider.instance.getString(R.string.alias_buzz_points_all_rewards_button_title_txt));
        materialButton.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_buzz_points_fullwidthbuttonbackgroundcolor1_txt));
        materialButton.setTextColor(ResourceProvider.instance.getColor(R.string.alias_telvilia_fullwidthbuttonlabelcolor1_txt).intValue());
        materialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes only when checkAccess returns true for location, which the all-rewards
                // screen needs because it starts a location lookup as soon as it is created.
                if (((BaseActivity) RewardsFragment.this.getActivity()).checkAccess(PermissionType.LOCATION, R.id.btn_buzz_points_all_rewards)) {
                    ((BaseActivity) RewardsFragment.this.getActivity()).routeToNamedScreen(AllRewardsFragment.TAG, null, true);
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // Builds a new two-page adapter each time the view is created, unlike AllRewardsFragment,
        // which builds its adapter once in onCreate.
        this.pagerAdapter = new MyRewardsPagerAdapter(2, this);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        this.tabLayout.setSelectedIndicatorColors(ResourceProvider.instance.getColor(R.string.alias_telvilia_tabbartintcolorselected_txt).intValue());
        this.tabLayout.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_tabbarbackgroundcolor_txt).intValue());
        this.tabLayout.setDividerColors(ResourceProvider.instance.getColor(R.string.alias_telvilia_tabbartintcolor_txt).intValue());
        this.tabLayout.setViewPager(this.viewPager);
        int points = App.instance.getListener().pointsBalance;
        // Example: a balance of 9876 is shown as "9,876".
        this.balanceValue.setText(new DecimalFormat("#,###").format((long) points));
    }

    public void refreshRewards() {
        // Clears the cached list objects in place, so anything else holding these same lists sees
        // them empty until new data is loaded.
        App.instance.getListener().purchasedRewards.value.clear();
        App.instance.getListener().redeemedRewards.value.clear();
        // Called by AllRewardsFragment after a purchase succeeds, so both tabs reflect the spent
        // points' reward.
        getCallManager().loadRequest(false, new LoyaltyDataRequest(), false);
    }

    /**
     * Request code 2 is never handed to the base handling, whatever the spinners show.
     */
    @Override
    public void showRequestProgress(int requestCode, int progressDialogType) {
        // Only defer to the base handling while no pull-to-refresh spinner is showing
        if (!((SwipeRefreshLayout) viewPager.findViewWithTag("myOffersView").findViewById(R.id.swiperefresh)).isRefreshing()
                && !((SwipeRefreshLayout) viewPager.findViewWithTag("allOffersView").findViewById(R.id.swiperefresh)).isRefreshing()
                && requestCode != 2) {
            super.showRequestProgress(requestCode, progressDialogType);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this instance across configuration changes; the index pair below is therefore set
        // once per instance.
        setRetainInstance(true);
        // This index pair is passed to TelviLiaDetailDialog; AllRewardsFragment uses 1 and 2.
        this.primaryIndex = 2;
        this.secondaryIndex = 3;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Makes the same dismissIfVisible call that onResult makes, here whenever the fragment
        // pauses.
        dismissIfVisible();
    }
}
