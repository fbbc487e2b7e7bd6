/*
 * Shows the member-to-member payment history as one tab of a history screen and starts new
 * payments from the main floating button. Payments come from a cached value held by the app
 * listener. onResume either applies that cache or, when it is stale, sends a load request, and
 * onResult applies the cache again when a request-code-1 result reports code 200.
 * requestInProgress keeps loads from overlapping, and lastUpdate stops an older snapshot from
 * replacing a newer one. New payments start through launchIfEligible, whose screen result comes
 * back through onActivityResult.
 */
package app.p2p;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageButton;

import com.dortevik.App;
import com.dortevik.app.p2p.m2m.activity.MemberToMemberCreatePayment;
import com.dortevik.app.p2p.m2m.activity.MemberToMemberReviewPayment;
import com.dortevik.pioneer.R;

import app.res.Analytics;
import app.alias.ResourceProvider;
import app.api.request.LoadP2pPaymentsRequest;
import app.ui.image.DrawableLoader;
import app.payments.model.CachedValue;
import app.account.model.TransactionType;
import app.payments.model.alerts.Alert;
import bank.payments.p2p.P2pPayment;
import bank.payments.p2p.P2pPaymentList;
import app.ui.base.BaseActivity;
import app.history.transfer.TransferHistoryAdapter;
import app.history.BaseHistoryFragment;
import app.history.model.HistorySection;

import java.util.ArrayList;

public class MemberToMemberFragment extends BaseHistoryFragment {
    public static final String TAG = MemberToMemberFragment.class.getCanonicalName();

    /**
     * Loads the images for the floating buttons; its context also resolves the image names from
     * string resources.
     */
    public final DrawableLoader imageHelper = new DrawableLoader();

    /**
     * initTabs hands this adapter to its section, so initPages must have built it first.
     */
    public TransferHistoryAdapter adapter;
    /**
     * Used to track whether our request is outstanding.  If it is, we do not allow additional
     * refresh requests to occur until the call has been completed.
     */
    public boolean requestInProgress;
    /**
     * Keeps track of the last set of transactions updated.
     */
    public long lastUpdate = Long.MIN_VALUE;

    @Override
    public void initPages() {
        adapter = new TransferHistoryAdapter(new ArrayList<P2pPayment>());
        // Tapping a row opens the review screen with the tapped payment as an extra.
        adapter.clickListener = (payments, position) -> {
            P2pPayment item = (P2pPayment) payments.get(position);
            Intent intent = new Intent(getActivity(), MemberToMemberReviewPayment.class);
            intent.putExtra("com.dortevik.extra.PAYMENT", item);
            startActivity(intent);
        };
        // The overflow menu offers one details entry, which opens the same review screen as a row
        // tap.
        adapter.optionsListener = (popupMenu, payments, position) -> {

            popupMenu.getMenu().add(ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt)).setOnMenuItemClickListener(menuItem -> {
                // The user wants details to be displayed.
                P2pPayment item = (P2pPayment) payments.get(position);
                Intent intent = new Intent(getActivity(), MemberToMemberReviewPayment.class);
                intent.putExtra("com.dortevik.extra.PAYMENT", item);
                startActivity(intent);
                return true;
            });
            popupMenu.show();
        };
    }

    @Override
    public void initTabs() {
        HistorySection section = new HistorySection<>("activity", adapter);
        // Pull-to-refresh on this tab calls loadPayments, so it shares the in-flight guard.
        section.refreshListener = this::loadPayments;
        pages.add(section);
    }

    public final void loadPayments() {
          // Only onResult with request code 1 clears the flag; until such a result arrives,
          // further calls send nothing.
          if (!requestInProgress) {
              requestInProgress = true;
              getCallManager().loadRequest(false, new LoadP2pPaymentsRequest(), false);
          }
    }

    public final void addPage(CachedValue<P2pPaymentList> page) {
        // Only strictly newer timestamps pass: with lastUpdate at 500, a page stamped 500 is
        // ignored, while one stamped 600 replaces the items and moves lastUpdate to 600.
        if (page.timestamp > lastUpdate) {
            adapter.setItems(page.value.payments);
            lastUpdate = page.timestamp;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CachedValue<P2pPaymentList> payments = App.instance.getListener().p2pPayments;
        // A stale cache triggers a fetch and leaves the list as it is until the result arrives;
        // otherwise the cached page is applied at once, subject to the timestamp check in addPage.
        if (payments.stale) {
            loadPayments();
        } else {
            addPage(payments);
        }
    }

    @Override
    public final int getHeaderColor() {
        return R.string.alias_background_p2p_button_img;
    }

    @Override
    public final String getTitle() {
        return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlep2p_txt);
    }

    @Override
    public final void setupParallaxButton(ImageButton primaryFab) {
        // The main button shows the make-payment image, and a tap goes through the eligibility
        // check before any screen opens.
        imageHelper.loadImage(primaryFab, imageHelper.context.getString(R.string.alias_p2p_makepaymentbutton_img));
        primaryFab.setOnClickListener(view -> launchIfEligible(createPaymentIntent()));
    }

    public final void launchIfEligible(Intent intent) {
        Analytics.getReporter().logLevel(1719);

        // Ensure we have eligible accounts to P2P with.
        if (App.instance.getListener().getItemsByType(TransactionType.PERSON_TO_PERSON_FROM).isEmpty()) {
            showSnackbar(ResourceProvider.instance.getText(R.string.alias_p2p_erroraccounteligibility_txt));
        } else {
            // Request code 1 routes this screen's result to onActivityResult, a path separate from
            // the request-code-1 results handled in onResult.
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle resultData) {
        super.onResult(requestCode, resultCode, resultData);
        // Runs for every result, whatever its code, before any dispatch.
        resetRefreshing();
        // This is read before the request code is checked, so every result delivered here needs a
        // non-null bundle.
        String message = resultData.getString(Intent.EXTRA_TEXT);

        if (requestCode == 1) {
            requestInProgress = false;
            switch (resultCode) {
                case 200:
                    // On success the payments come from the app listener's cache, not from
                    // resultData, and then the C2C alert placement is passed to
                    // handleMessageAction.
                    addPage(App.instance.getListener().p2pPayments);
                    handleMessageAction(Alert.Placement.C2C);
                    break;
                case 201:
                    showErrorDialog(message, true);
                    break;
                default:
                    break;
            }
        }
    }

    public Intent createPaymentIntent() {
        return new Intent(getActivity(), MemberToMemberCreatePayment.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only RESULT_OK is acted on; other results for code 1 stop here and do not reach
                // the superclass. The cast needs the host activity to be a BaseActivity.
                if (resultCode == Activity.RESULT_OK) {
                    showSnackbar(data.getStringExtra(Intent.EXTRA_TEXT));
                    ((BaseActivity) getActivity()).sendSessionRequest();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
