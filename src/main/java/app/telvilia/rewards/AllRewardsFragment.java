/*
 * Shows the full reward catalog in three tabs under a points-balance bar, and handles buying a
 * chosen reward. onCreate starts a location lookup. When LocationTask finishes, it either requests
 * the catalog for that location or shows a dialog whose button retries through
 * LocationRetryListener. onResult routes the call manager's replies by request code: a catalog
 * reply fills the three tab adapters, a detail reply opens TelviLiaDetailDialog, and a successful
 * request 6 deducts activeReward's points and asks RewardsFragment to reload. activeReward is read
 * by RedeemRewardListener and by the detail and purchase replies, and it survives recreation
 * through the saved-state bundle.
 */
package app.telvilia.rewards;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.SlidingTabLayout;

import androidx.appcompat.app.AlertDialog;

import app.ui.base.CallManagerFragment;
import app.api.request.LoyaltyRewardsRequest;
import app.res.Analytics;
import app.alias.ResourceProvider;
import app.account.reward.Message;
import app.account.reward.Reward;
import app.account.reward.RewardCatalog;
import app.telvilia.detail.TelviLiaDetailDialog;
import app.telvilia.rewards2.AllRewardsPagerAdapter;
import app.telvilia.rewards2.RewardsAdapter;
import web.LastLocationTask;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;

public class AllRewardsFragment extends CallManagerFragment implements Serializable {
    public static final String TAG = AllRewardsFragment.class.getCanonicalName();
    /**
     * onResult dismisses this when request 6 returns 200, but nothing in this class assigns it, so
     * the code that opens that dialog must store it here first.
     */
    public TelviLiaDetailDialog detailDialog;
    /**
     * Holds the catalog from the last successful request 3; setRetainInstance keeps it on the same
     * instance across configuration changes.
     */
    public RewardCatalog allRewards;
    /**
     * Supplies the points that are charged and the cost label shown in the detail dialog; it is
     * written to the saved-state bundle and read back in onCreateView.
     */
    public Reward activeReward;
    /**
     * Holds the catalog's national list, which feeds the nationalAdapter tab.
     */
    public List<Reward> pastRewards;
    /**
     * Holds the catalog's charity list, which feeds the charityAdapter tab.
     */
    public List<Reward> expiredRewards;
    /**
     * Holds the catalog's merchant list, which feeds the localAdapter tab.
     */
    public List<Reward> rewards;
    public ViewPager viewPager;
    public AllRewardsPagerAdapter pagerAdapter;
    public SlidingTabLayout tabLayout;
    /**
     * Refers to the lookup in flight: LocationTask.onPostExecute reads its bestLocation through
     * this field, and onDestroy cancels it.
     */
    public LastLocationTask locationTask;
    public TextView balanceLabel;
    public TextView balanceValue;
    public TextView balanceUnit;
    public ViewGroup balanceBar;
    public int primaryIndex;
    public int secondaryIndex;

    /**
     * Location lookup bound to this fragment: on completion it requests the catalog or offers a
     * retry.
     */
    public class LocationTask extends LastLocationTask {
        @Override
        public void onPostExecute(Object obj) {
            super.finishLocation((Location) obj);
            // bestLocation is read through the outer field, which fetchLocation set to this same
            // task because AsyncTask.execute returns the task it was called on.
            if (AllRewardsFragment.this.locationTask.bestLocation != null) {
                AllRewardsFragment.this.getCallManager().loadRequest(false, new LoyaltyRewardsRequest(AllRewardsFragment.this.locationTask.bestLocation, "ALL"), false);
                return;
            }
            // With no location, the user gets an explanation dialog instead of an empty catalog.
            String message_title = ResourceProvider.instance.getString(R.string.alias_buzz_points_no_location_message_title_txt);
            String message = ResourceProvider.instance.getString(R.string.alias_buzz_points_no_location_message_txt);
            AlertDialog.Builder builder = new AlertDialog.Builder(AllRewardsFragment.this.getActivity());
            builder.setTitle(message_title);
            builder.setMessage(message);
            // This acknowledge button is the dialog's only button, and pressing it starts another
            // lookup rather than just closing.
            builder.setNegativeButton(ResourceProvider.instance.getString(R.string.alias_global_usermsgbuttonacknowledge_txt), new LocationRetryListener(AllRewardsFragment.this));
            builder.create().show();
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Needs getActivity(), so a task can only be built while the fragment is attached, as it
         * is in onCreate and in the retry listener.
         */
        public LocationTask() {
            super(AllRewardsFragment.this.getActivity());
        }
    }

    /**
     * Lets LocationRetryListener run the same showProgressDialog(104) step that onCreate runs before
     * each lookup.
     */
    public static void showProgressDialog(AllRewardsFragment fragment, int progressDialogType) {
        fragment.showProgressDialog(progressDialogType);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        super.onResult(requestCode, resultCode, bundle);
        // Results are handled per request code. A 201 result shows the bundle's EXTRA_TEXT as an
        // error, with the second argument true for requests 3 and 4 and false for request 6. Any
        // other result code, or any other request code, is ignored.
        if (requestCode != 6) {
            if (requestCode == 3) {
                if (resultCode == 200) {
                    // The cast adapter is the one onViewCreated attached, so this branch assumes
                    // the view exists.
                    this.allRewards = (RewardCatalog) bundle.getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_REWARDS_BUNDLE");
                    // Swap each tab's list for the freshly loaded one and refresh its list adapter
                    this.rewards = this.allRewards.getMerchant();
                    AllRewardsPagerAdapter adapter = (AllRewardsPagerAdapter) this.viewPager.getAdapter();
                    List list = adapter.localRewards = this.rewards;
                    RewardsAdapter rewardsAdapter = adapter.localAdapter;
                    rewardsAdapter.items.clear();
                    rewardsAdapter.items = list;
                    adapter.localAdapter.notifyDataSetChanged();
                    // pastRewards takes the national list and expiredRewards the charity list,
                    // despite their names.
                    this.pastRewards = this.allRewards.getNational();
                    AllRewardsPagerAdapter nationalPagerAdapter = (AllRewardsPagerAdapter) this.viewPager.getAdapter();
                    List nationalList = nationalPagerAdapter.nationalRewards = this.pastRewards;
                    RewardsAdapter nationalRewardsAdapter = nationalPagerAdapter.nationalAdapter;
                    nationalRewardsAdapter.items.clear();
                    nationalRewardsAdapter.items = nationalList;
                    nationalPagerAdapter.nationalAdapter.notifyDataSetChanged();
                    this.expiredRewards = this.allRewards.getCharity();
                    AllRewardsPagerAdapter charityPagerAdapter = (AllRewardsPagerAdapter) this.viewPager.getAdapter();
                    List charityList = charityPagerAdapter.charityRewards = this.expiredRewards;
                    RewardsAdapter charityRewardsAdapter = charityPagerAdapter.charityAdapter;
                    charityRewardsAdapter.items.clear();
                    charityRewardsAdapter.items = charityList;
                    charityPagerAdapter.charityAdapter.notifyDataSetChanged();
                    return;
                }
                if (resultCode != 201) {
                    return;
                }
            } else if (requestCode != 4) {
                return;
            } else {
                if (resultCode == 200) {
                    // Shows the detail text together with the index pair and activeReward's cost,
                    // so activeReward must be set before this reply arrives.
                    Message rewardDetails = (Message) bundle.getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_REWARD_DETAILS");
                    TelviLiaDetailDialog dialog = new TelviLiaDetailDialog(this, rewardDetails.getMessage(), this.primaryIndex, this.secondaryIndex);
                    dialog.setRewardCost(String.valueOf(this.activeReward.getPointsValue()));
                    dialog.show(getActivity().getSupportFragmentManager(), "buzz_points_reward_detail_dialog");
                    return;
                }
                if (resultCode != 201) {
                    return;
                }
            }
            // Shared error path, reached only with result 201 from request 3 or 4.
            showErrorDialog(bundle.getString(Intent.EXTRA_TEXT), true);
        } else if (resultCode != 200) {
            if (resultCode == 201) {
                showErrorDialog(bundle.getString(Intent.EXTRA_TEXT), false);
            }
        } else {
            // Result 200 for request 6 deducts the reward's points locally (the balance shown and the
            // account the detail dialog checks) and redraws the balance without fetching it again.
            detailDialog.dismiss();
            App.instance.getListener().pointsBalance -= this.activeReward.getPointsValue();
            app.account.Account.getInstance().points -= this.activeReward.getPointsValue();
            Toast.makeText(App.instance.getApplicationContext(), "Purchased!", Toast.LENGTH_SHORT).show();
            ((RewardsFragment) getFragmentManager().findFragmentByTag(RewardsFragment.TAG)).refreshRewards();
            int points = App.instance.getListener().pointsBalance;
            // Example: a balance of 12500 minus a 2000-point reward leaves 10500, which is shown
            // as "10,500".
            DecimalFormat decimalFormat = new DecimalFormat("#,###");
            this.balanceValue.setText(decimalFormat.format((long) points));
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Restores the reward only when the fragment is recreated with saved state; on a first
        // creation activeReward is left as it was.
        if (bundle != null) {
            this.activeReward = (Reward) bundle.getSerializable("com.dortevik.intent.extra.EXTRA_ACTIVE_REWARD");
        }
        View rootView = layoutInflater.inflate(R.layout.buzz_points_rewards, viewGroup, false);
        Analytics.setupActionBar(getActivity(), ResourceProvider.instance.getString(R.string.alias_dashboard_screen_title_buzz_point_all_rewards_txt), true);
        // This hides the all-rewards button that the shared layout holds;
        // RewardsFragment shows and wires that button.
        rootView.findViewById(R.id.all_rewards).setVisibility(View.GONE);
        // This index pair is passed to TelviLiaDetailDialog; RewardsFragment uses 2 and 3.
        this.primaryIndex = 1;
        this.secondaryIndex = 2;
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
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The adapter attached here was built once in onCreate. Because the instance is retained,
        // a recreated view gets the same adapter and the lists it already loaded.
        this.viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        this.tabLayout.setSelectedIndicatorColors(ResourceProvider.instance.getColor(R.string.alias_telvilia_tabbartintcolorselected_txt).intValue());
        this.tabLayout.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_tabbarbackgroundcolor_txt).intValue());
        this.tabLayout.setDividerColors(ResourceProvider.instance.getColor(R.string.alias_telvilia_tabbartintcolor_txt).intValue());
        this.tabLayout.setViewPager(this.viewPager);
        // Reads the same balance that request 6 decrements. Example: 1234567 is shown as
        // "1,234,567".
        int points = App.instance.getListener().pointsBalance;
        DecimalFormat decimalFormat = new DecimalFormat("#,###");
        this.balanceValue.setText(decimalFormat.format((long) points));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this instance across configuration changes, so onCreate, and with it the first
        // location lookup, runs once per instance rather than on each rotation.
        setRetainInstance(true);
        // Sized for three pages: the merchant, national and charity lists.
        this.pagerAdapter = new AllRewardsPagerAdapter(3, this);
        // showProgressDialog(104) always comes before a lookup, both here and in
        // LocationRetryListener.
        showProgressDialog(104);
        fetchLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LastLocationTask lastLocationTask = this.locationTask;
        // Cancels only a lookup that is still running, so that onPostExecute cannot fire against a
        // destroyed fragment; a cancelled AsyncTask skips onPostExecute.
        if (lastLocationTask != null && lastLocationTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            this.locationTask.cancel(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Pairs with the restore in onCreateView, so the reward chosen before recreation is still
        // the one charged.
        bundle.putSerializable("com.dortevik.intent.extra.EXTRA_ACTIVE_REWARD", this.activeReward);
    }

    public final void fetchLocation() {
        // Passes the timeout in milliseconds from resources as the only argument. The returned
        // task is stored so that onPostExecute and onDestroy can reach it.
        this.locationTask = (LocationTask) new LocationTask().execute(new Integer[]{Integer.valueOf(getResources().getInteger(R.integer.location_timeout_millis))});
    }
}
