/*
 * Shows the point balance bar above a date-sectioned list of point activity, and is retained
 * across configuration changes. It starts with an empty SectionedAdapter and issues
 * LoyaltyActivitiesTask on first creation and on every pull-to-refresh. For call id 12, result
 * code 200 replaces the adapter with one built from the returned feed, and code 201 shows an error
 * dialog. The balance comes from App.instance's listener and is formatted with thousands grouping.
 */
package app.telvilia.list;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.account.activity.ActivityFeed;
import app.alias.ResourceProvider;
import app.api.request.LoyaltyActivitiesTask;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import app.ui.base.CallManagerFragment;

import java.text.DecimalFormat;

/**
 * This screen displays the Buzz Points activity list and the current point balance.
 */

public class TelviLiaActivityFragment extends CallManagerFragment
{
    public static final String TAG = TelviLiaActivityFragment.class.getCanonicalName();

    public TextView balanceValue;
    public TextView balanceUnit;
    public TextView balanceLabel;
    public ViewGroup balanceBar;
    public ListView listView;
    public ActivityFeed allOffers;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Built with a null feed in onCreate, so it has zero rows until the first successful result.
     */
    public SectionedAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the adapter and feed across configuration changes, so onCreateView can
        // reattach them without a new request.
        setRetainInstance(true);

        adapter = new SectionedAdapter(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.buzz_points_activity, container, false);

        Analytics.setupActionBar(
                getActivity(),
                ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlebuzzpointsactivity_txt),
                true);

        refreshLayout = view.findViewById(R.id.swiperefresh);
        ((BaseActivity)getActivity()).applyRefreshColors(refreshLayout);

        balanceBar = view.findViewById(R.id.activity_balance_bar);
        balanceLabel = balanceBar.findViewById(R.id.activity_balance_bar_label);
        balanceValue = balanceBar.findViewById(R.id.activity_balance_bar_value);
        balanceUnit = balanceBar.findViewById(R.id.activity_balance_bar_unit);

        balanceBar.setBackgroundColor(
                ResourceProvider.instance.getColor(R.string.alias_telvilia_activitypointbalancebackgroundcolor_txt));
        balanceLabel.setTextColor(
                ResourceProvider.instance.getColor(R.string.alias_telvilia_activitypointbalancecolor_txt));
        balanceLabel.setText(
                ResourceProvider.instance.getText(R.string.alias_telvilia_activitypointbalancelabel_txt));

        balanceUnit.setTextColor(
                ResourceProvider.instance.getColor(R.string.alias_telvilia_activitypointbalancecolor_txt));
        balanceUnit.setText(
                ResourceProvider.instance.getText(R.string.alias_telvilia_activitypointbalanceunits_txt));

        balanceValue.setTextColor(
                ResourceProvider.instance.getColor(R.string.alias_telvilia_activitypointbalancecolor_txt));
        listView = view.findViewById(R.id.activity_list);

        listView.setDivider(new ColorDrawable(
                ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt).intValue()));

        listView.setDividerHeight(getActivity().getResources().getDimensionPixelSize(R.dimen.divider_height));

        // An empty adapter is not attached; the list gets an adapter when one has rows or when a
        // result arrives.
        if(adapter.getCount() > 0) {
            listView.setAdapter(adapter);
        }


        // If this is a fresh startup, call to see if we have any activities to display
        if (savedInstanceState == null) {
            // Only runs when there is no saved state. A recreated view reuses the retained adapter
            // instead of issuing a new request.
            getCallManager().loadRequest(false, new LoyaltyActivitiesTask(), false);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A refresh redraws the balance from the listener's current value and reloads the
        // activities. onComplete stops the refresh indicator.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showBalance(App.instance.getListener().pointsBalance);
                getCallManager().loadRequest(false, new LoyaltyActivitiesTask(), false);
            }
        });

        // "#,###" groups thousands, so 12345 shows as "12,345" and -1500 as "-1,500".
        DecimalFormat myFormatter = new DecimalFormat("#,###");
        int mPointsBalance = App.instance.getListener().pointsBalance;
        balanceValue.setText(myFormatter.format(mPointsBalance));
    }

    @Override
    public void onComplete() {
        super.onComplete();

        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showRequestProgress(int requestCode, int progressDialogType) {
        // While the swipe indicator is showing, the default progress display is skipped, so only
        // one indicator is visible.
        if (!refreshLayout.isRefreshing()) {
            super.showRequestProgress(requestCode, progressDialogType);
        }
    }

    @Override
    public void onResult(int asyncCallId, int code, Bundle extras) {
        super.onResult(asyncCallId, code, extras);

        // Results for any other call id are handled only by super.
        switch (asyncCallId) {

            // loyalty activities call
            case 12:
                switch (code) {
                    case 200:
                        allOffers = (ActivityFeed) extras
                                .getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_OFFERS");

                        // Each successful result builds a new adapter from the full feed rather
                        // than updating the old one.
                        adapter = new SectionedAdapter(allOffers);
                        listView.setAdapter(adapter);
                        break;
                    case 201:
                        showErrorDialog(extras.getString(Intent.EXTRA_TEXT), true);
                        break;
                }
                break;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Uses the same "#,###" grouping as onViewCreated; called from the refresh listener.
     */
    public void showBalance(int points) {
        DecimalFormat myFormatter = new DecimalFormat("#,###");
        balanceValue.setText(myFormatter.format(points));
    }
}
