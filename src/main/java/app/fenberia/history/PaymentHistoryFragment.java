package app.fenberia.history;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.app.fenberia.standard.activity.FenbeRiaReviewPayment;
import com.dortevik.app.fenberia.tax.activity.TaxPaymentReviewActivity;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.RetailPaymentsRequest;
import app.history.BaseHistoryFragment;
import app.history.HistoryAdapter;
import app.history.model.HistorySection;
import app.payments.model.alerts.Alert;
import app.res.Analytics;
import app.fenberia.list.adapter.PaymentItemBinder;
import app.users.ScheduledPayment;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * History screen with one approvals tab. The list is filled from the cached approvals, and a
 * request is sent when the cache is marked for reload or on a pull-to-refresh.
 */
public class PaymentHistoryFragment extends BaseHistoryFragment {

	public final static String TAG = PaymentHistoryFragment.class.getCanonicalName();

	public PaymentItemBinder batchAdapter;
	public boolean loadingInProgress;

	/**
	 * Override of BaseHistoryFragment.
	 * Creates our Adapter, along with its click and options listeners
	 */
	@Override
	public void initPages() {

		// initTabs hands batchAdapter to the tab page, so it is still null there if this has not
		// run first.
		batchAdapter = new PaymentItemBinder(new ArrayList<>());

		HistoryAdapter adapter = batchAdapter;

		adapter.clickListener = (list, position) -> {

			// The same event id is tracked here and from the Details menu item.
			Analytics.getReporter().logLevel(1863);

			// Items must be ScheduledPayment. Tax payments open their own review from
			// taxPaymentData. Others pass the whole payment as a Serializable extra.
			if (((ScheduledPayment) list.get(position)).isTaxPayment) {
				Intent i = TaxPaymentReviewActivity.createIntent(((ScheduledPayment) list.get(position)).sourcePayment);
				// onActivityResult here does not handle 103, so its result goes to super.
				startActivityForResult(i, 103);
			} else {
				Intent intent = new Intent(getActivity(), FenbeRiaReviewPayment.class);
				intent.putExtra("com.dortevik.extra.PAYMENT", (Serializable) list.get(position));

				startActivityForResult(intent, 103);
			}
		};

		// Adds one Details entry that does the same as a row tap. Returning true marks the menu
		// click as handled.
		adapter.optionsListener = (popupMenu, list, position) -> {
			popupMenu.getMenu().add(
					ResourceProvider.instance.getText(R.string.alias_history_item_action_details_txt)
			).setOnMenuItemClickListener(item -> {
				Analytics.getReporter().logLevel(1863);

				if (((ScheduledPayment) list.get(position)).isTaxPayment) {
					Intent i = TaxPaymentReviewActivity.createIntent(((ScheduledPayment) list.get(position)).sourcePayment);
					startActivityForResult(i, 103);
				} else {
					Intent intent = new Intent(getActivity(), FenbeRiaReviewPayment.class);
					intent.putExtra("com.dortevik.extra.PAYMENT", (Serializable) list.get(position));

					startActivityForResult(intent, 103);
				}

				return true;

			});
			popupMenu.show();
		};
	}

	/**
	 * Adds the custom adapter to the page's tabs
	 */
	@Override
	public void initTabs() {
		// Pull-to-refresh always asks for a load and ignores the reload flag. loadApprovals still
		// drops it while a request is in flight.
		SwipeRefreshLayout.OnRefreshListener approvalListener = () -> loadApprovals();
		HistorySection<ScheduledPayment> section = new HistorySection<>(
				ResourceProvider.instance.getText(R.string.alias_retail_plus_history_tab_title_txt),
				batchAdapter);
		section.refreshListener = approvalListener;
		pages.add(section);
	}

	/**
	 * Fills the adapter with the stored approvals when no reload is needed.
	 * Returns whether the approvals should be loaded.
	 */
	public final boolean isApprovalsLoadNeeded() {
		// true means approvals must be fetched. false means the cached items were just pushed into
		// the adapter.
		boolean loadNeeded = true;

		if (!App.instance.getListener().fenbeRia.stale) {
			batchAdapter.setItems(App.instance.getListener().fenbeRia.value.getDueScheduledPayments());
			loadNeeded = false;
		}

		return loadNeeded;
	}

	/**
	 * Loads the Approval list using a RetailPaymentsRequest object
	 */
	public void loadApprovals() {
		// Prevents duplicate requests. The flag is cleared only when request 3310 completes, so
		// until then every further call is dropped.
		if (!loadingInProgress) {
			loadingInProgress = true;

			// assemble our request and use it to perform the network request
			RetailPaymentsRequest request = new RetailPaymentsRequest();
			getCallManager().loadRequest(false, request, false);
		}
	}

	/**
	 * Returns the Title for this activity from the resource file.
	 */
	@Override
	public String getTitle() {
		return ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlebusinessapprovals_txt);
	}

	/**
	 * Callback for completed requests.
	 * Used to update the adapter and the screen based on the result of the request.
	 *
	 * @param requestCode Original input request code
	 * @param statusCode Result status code
	 * @param inputData Bundle containing result state
	 */
	@Override
	public void onResult(int requestCode, int statusCode, Bundle inputData) {
		// The refresh indicator is reset for every request code, not only for approvals.
		super.onResult(requestCode, statusCode, inputData);

		// Check if a refresh is active and remove it
		resetRefreshing();

		switch(requestCode) {
			// approvals request
			case 3310:
				loadingInProgress = false;

				switch (statusCode) {
					case 200:
						// Called for its side effect. If reloadNeeded is still set, the adapter is
						// left as it was.
						isApprovalsLoadNeeded();
						handleMessageAction(Alert.Placement.APPROVALS);
						break;
					case 201:
						// 201 shows the returned text as an error. Any other status only clears
						// the loading flag.
						showErrorDialog(inputData.getString(Intent.EXTRA_TEXT), true);
						break;
				}
				break;
		}
	}

	/**
	 * Main Activity callback for all Intents started
	 *
	 * @param requestCode Original Request Code
	 * @param resultCode Result status code
	 * @param data Returning Intent
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Codes 0, 1 and 1000 share this handling. Both RESULT_OK (-1) and 200 count as success.
		// In that case data must be non-null, and the approvals are reloaded.
		final int CANCEL = 1000;

		switch (requestCode) {
			case 0:
			case 1:
			case CANCEL:
				if (resultCode == Activity.RESULT_OK || resultCode == 200) {
					showSnackbar(data.getStringExtra("android.intent.extra.TEXT"));
					loadApprovals();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;

		}
	}

	/**
	 * OnResume Override.
	 * Loads the approvals when they need reloading
	 */
	@Override
	public void onResume() {
		super.onResume();
		// On resume, a request is sent only when the cache needs reloading. Otherwise the cached
		// items are shown.
		if (isApprovalsLoadNeeded()) {
			loadApprovals();
		}
	}

	@Override
	public int getHeaderColor() {
		return R.string.alias_retail_plus_screen_background_img;
	}
}
