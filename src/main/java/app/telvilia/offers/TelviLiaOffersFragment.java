package app.telvilia.offers;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.SlidingTabLayout;

import androidx.appcompat.app.AlertDialog;

import app.account.offer.Offer;
import app.account.offer.OfferList;
import app.alias.ResourceProvider;
import app.api.request.LoyaltyOffersRequest;
import app.ui.base.CallManagerFragment;
import app.telvilia.detail.TelviLiaDetailDialog;
import app.telvilia.offers.list.OffersPagerAdapter;
import app.res.Analytics;
import web.LastLocationTask;

import java.util.List;

/**
 * Offers View Controller. This manages changes and receives callback data for our View Pager fragment.
 */
public class TelviLiaOffersFragment extends CallManagerFragment {

	/** Tag of this class */
	public static final String TAG = TelviLiaOffersFragment.class.getCanonicalName();
	/** Selected Tab index */
	public int selectedTab;
	/** Adapter of the offer pages */
	public OffersPagerAdapter pagerAdapter;
	/** Holder for all offers */
	public OfferList allOffers;
	/** Sliding Tab Controller */
	public SlidingTabLayout tabLayout;
	/** View pager layout */
	public ViewPager viewPager;
	/** Last offer detail shown */
	public Offer activeOffer;
	/** The Save or Delete status the server should result in */
	public int pendingStatus;
	/** Obtains last available location */
	public LastLocationTask locationTask;
	/** Dialog of detailed offer information */
	public TelviLiaDetailDialog detailDialog;

	/** {@inheritDoc} */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setRetainInstance(true) means onCreate is not called again on rotation. The location
		// lookup and pager adapter set up below are therefore created once per fragment, not once
		// per rotation.
		super.onCreate(savedInstanceState);

		// Adding this makes the class not destroy and terminate on rotation
		setRetainInstance(true);

		// Start the LocationTask
		showProgressDialog(104);
		startLocationTask();

		// Set up the Offers View Pager; with 2 tabs
		pagerAdapter = new OffersPagerAdapter(2, this);
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Only a running lookup is cancelled. A cancelled task gets no onPostExecute, so it cannot
		// start a call or show a dialog for this destroyed fragment.
		if ((locationTask != null) && locationTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			locationTask.cancel(true);
		}
	}

	/** Handles auto rotation states */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// This key must match the one read back in onCreateView.
		outState.putSerializable("com.dortevik.intent.extra.EXTRA_ACTIVE_OFFER", activeOffer);
	}

	/** {@inheritDoc} */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// savedInstanceState is null on first creation, so activeOffer stays as it is.
		if (savedInstanceState != null) {
			this.activeOffer = (Offer) savedInstanceState.getSerializable("com.dortevik.intent.extra.EXTRA_ACTIVE_OFFER");
		}

		// Inflate the layout for this fragment
		View offersSubView = inflater.inflate(R.layout.buzz_points_offers, container, false);

		//Track us as a new page
		Analytics.setupActionBar(getActivity(),
				ResourceProvider.instance.getText(R.string.alias_dashboard_screen_title_buzz_point_offers_txt), true);

		// This is reset to the first tab (My Offers) on every view creation, even after a restore.
		// The detail dialog receives this value.
		selectedTab = 0;

		return offersSubView;
	}

	/** {@inheritDoc} */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Get the view pager and set it's adapter
		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);

		// Give the SlidingTabLayout the ViewPager
		tabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);

		// Customize the TabLayout
		tabLayout.setSelectedIndicatorColors(ResourceProvider.instance.getColor(R.string.alias_telvilia_tabbartintcolorselected_txt));
		tabLayout.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_tabbarbackgroundcolor_txt));
		tabLayout.setDividerColors(ResourceProvider.instance.getColor(R.string.alias_telvilia_tabbartintcolor_txt));
		tabLayout.setViewPager(viewPager);
	}

	/**
	 * Finds the index of offer id n the given list.
	 * 
	 * @param offers
	 *            List of offers to search
	 * @param id
	 *            Offer id
	 * @return Index of offer in the list. -1 if the offer does not exist in the list
	 */
	public int indexOfOffer(List<Offer> offers, String id) {
		// This is a linear scan by id equality. If ids repeat, the first match wins. Each offer's
		// getId() must be non-null.
		for (int i = 0; i < offers.size(); i++) {
			if (offers.get(i).getId().equals(id)) {
				return i;
			}
		}
		// Callers check the result with >= 0 before indexing.
		return -1;
	}

	/** {@inheritDoc} */
	@Override
	public void onResult(int callId, int resultCode, Bundle bundle) {
		// Stop swiperefresh animation
		SwipeRefreshLayout myOffersRefreshLayout = (SwipeRefreshLayout) viewPager.findViewWithTag("myOffersView")
				.findViewById(R.id.swiperefresh);
		// Both pages' spinners are stopped for every result, whichever tab started the call. Both
		// tagged pages must already exist in the pager.
		myOffersRefreshLayout.setRefreshing(false);

		SwipeRefreshLayout allOffersRefreshLayout = (SwipeRefreshLayout) viewPager.findViewWithTag("allOffersView")
				.findViewById(R.id.swiperefresh);
		allOffersRefreshLayout.setRefreshing(false);

		dismissIfVisible();

		super.onResult(callId, resultCode, bundle);

		switch (callId) {
		// My offers
		case 2:
			// 200 is treated as success. 201 is a failure whose message comes in EXTRA_TEXT. Any
			// other code changes nothing.
			if (resultCode == 200) {
				// Get the updated list of offers
				List<Offer> myOffers = App.instance.getListener().myOffers.value;
				((OffersPagerAdapter) viewPager.getAdapter()).setMyOffers(myOffers);
			} else if (resultCode == 201) {
				showErrorDialog(bundle.getString(Intent.EXTRA_TEXT), true);
			}
			break;
		// Offer detail
		case 8:
			if (resultCode == 200) {
				String offerDetails = bundle.getString("com.dortevik.intent.extra.BUZZ_POINTS_OFFER_DETAILS");

				// The list row click that requested this detail set pendingStatus just before the
				// call.
				TelviLiaDetailDialog offerDetailDialog = new TelviLiaDetailDialog(this, offerDetails, selectedTab, pendingStatus);

				offerDetailDialog.show(getActivity().getSupportFragmentManager(),
						"buzz_points_offers_detail_dialog");
			} else if (resultCode == 201) {
				showErrorDialog(bundle.getString(Intent.EXTRA_TEXT), true);
			}
			break;
		// All offers
		case 9:
			if (resultCode == 200) {
				allOffers = (OfferList) bundle.getSerializable("com.dortevik.intent.extra.BUZZ_POINTS_ALL_OFFERS");

				((OffersPagerAdapter) viewPager.getAdapter()).setAllOffers(allOffers.getOffers());
			} else if (resultCode == 201) {
				showErrorDialog(bundle.getString(Intent.EXTRA_TEXT), true);
			}
			break;
		// Save offer
		case 10:
			// Any code other than 200 returns before the local lists change, so the row's saved
			// icon stays as it was.
			if (resultCode == 201) {
				showErrorDialog(bundle.getString(Intent.EXTRA_TEXT), true);
				return;
			} else if (resultCode != 200) {
				return;
			}

			List<Offer> allOffers;
			List<Offer> myOffers;

			if (detailDialog != null) {
				// detailDialog is null when the save came from a row's saved icon. It is set only
				// when the save came from the dialog.
				detailDialog.updateButtons(0);
			}

			// activeOffer was taken from a row's list, so this also changes that list entry.
			// Resetting the All Offers adapter then redraws its icon.
			activeOffer.setSaved(true);

			((OffersPagerAdapter) viewPager.getAdapter()).setAllOffers(((OffersPagerAdapter) viewPager.getAdapter())
					.allOffers);

			myOffers = ((OffersPagerAdapter) viewPager.getAdapter()).myOffers;
			// The offer is appended to the end of My Offers without checking whether it is already
			// there.
			myOffers.add(activeOffer);

			((OffersPagerAdapter) viewPager.getAdapter()).setMyOffers(myOffers);

			break;
		// Send offer
		case 11:
			if (resultCode == 201) {
				showErrorDialog(bundle.getString(Intent.EXTRA_TEXT), true);
				return;
			} else if (resultCode != 200) {
				return;
			}

			// This requires the send to have been started from the detail dialog, so that
			// detailDialog is set.
			detailDialog.getDialog().dismiss();

			// Success Dialog
			showMessageDialog(
					ResourceProvider.instance.getText(R.string.alias_buzz_points_detail_offer_sent_title_txt),
					ResourceProvider.instance.getText(R.string.alias_buzz_points_detail_offer_sent_message_txt));

			// update offer lists and update lists.
			allOffers = ((OffersPagerAdapter) viewPager.getAdapter()).allOffers;
			// A sent offer loses its saved state in All Offers and leaves My Offers, the same as a
			// removal.
			int allIndex = indexOfOffer(allOffers, activeOffer.getId());
			if (allIndex >= 0) {
				allOffers.get(allIndex).setSaved(false);
				((OffersPagerAdapter) viewPager.getAdapter()).setAllOffers(allOffers);
			}

			myOffers = ((OffersPagerAdapter) viewPager.getAdapter()).myOffers;
			int myOffersIndex = indexOfOffer(myOffers, activeOffer.getId());
			if (myOffersIndex >= 0) {
				myOffers.get(myOffersIndex).setSaved(false);
				// The offer is cleared before removal, so a shared object also shows as unsaved
				// wherever else it is held.
				myOffers.remove(myOffersIndex);

				((OffersPagerAdapter) viewPager.getAdapter()).setMyOffers(myOffers);
			}
			break;
		// Remove saved offer
		case 212:
			if (resultCode == 201) {
				showErrorDialog(bundle.getString(Intent.EXTRA_TEXT), true);
				return;
			} else if (resultCode != 200) {
				return;
			}

			// update both allOffers and myOffers
			allOffers = ((OffersPagerAdapter) viewPager.getAdapter()).allOffers;
			// Matching is by id, not by reference, because the two lists may hold separate objects
			// for the same offer.
			allIndex = indexOfOffer(allOffers, activeOffer.getId());
			if (allIndex >= 0) {
				allOffers.get(allIndex).setSaved(false);
				// All Offers Fragment
				((OffersPagerAdapter) viewPager.getAdapter()).setAllOffers(allOffers);
			}

			myOffers = ((OffersPagerAdapter) viewPager.getAdapter()).myOffers;
			myOffersIndex = indexOfOffer(myOffers, activeOffer.getId());
			if (myOffersIndex >= 0) {
				myOffers.get(myOffersIndex).setSaved(false);
				myOffers.remove(myOffersIndex);

				// Managed Offers Fragment
				((OffersPagerAdapter) viewPager.getAdapter()).setMyOffers(myOffers);
			}
			break;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void showRequestProgress(int requestCode, int progressDialogType) {
		// Only report while no swiperefresh animation is running
		SwipeRefreshLayout myOffersRefreshLayout = (SwipeRefreshLayout) viewPager.findViewWithTag("myOffersView")
				.findViewById(R.id.swiperefresh);
		SwipeRefreshLayout allOffersRefreshLayout = (SwipeRefreshLayout) viewPager.findViewWithTag("allOffersView")
				.findViewById(R.id.swiperefresh);
		// When this is skipped, no progress dialog is shown for this call at all.
		if (!myOffersRefreshLayout.isRefreshing() && !allOffersRefreshLayout.isRefreshing()) {
			super.showRequestProgress(requestCode, progressDialogType);
		}
	}

	/** Restarts the location lookup after the no location dialog is acknowledged */
	public void onDialogClick(DialogInterface dialog, int which) {
		// The same order as onCreate: handle code 104 first, then start a new lookup.
		showProgressDialog(104);

		startLocationTask();
	}

	/** Executes the Location Task */
	public void startLocationTask() {
		// The timeout is an integer resource in milliseconds, passed as the task argument.
		// onDestroy cancels only the task stored here.
		locationTask = (OffersLocationTask) new OffersLocationTask().execute(getResources().getInteger(
				R.integer.location_timeout_millis));
	}

	/** Finds a last location and queries all our offers based on that location */
	public class OffersLocationTask extends LastLocationTask {

		public OffersLocationTask() {
			super(TelviLiaOffersFragment.this.getActivity());
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		// After obtaining the best location we can query for our offers
		@Override
		public void onPostExecute(Object element) {
			// bestLocation below is read from the fragment's current locationTask. That is this
			// task unless another lookup has started since.
			super.finishLocation((Location) element);

			if (TelviLiaOffersFragment.this.locationTask.bestLocation != null) {
				// query the offers near the found location
				TelviLiaOffersFragment.this.getCallManager().loadRequest(false,
						new LoyaltyOffersRequest(TelviLiaOffersFragment.this.locationTask.bestLocation), false);
			} else {
				// viewPager is null before the view exists. The dialog below is shown either way.
				if (viewPager != null) {
					// Stop swiperefresh animation
					SwipeRefreshLayout myOffersRefreshLayout = (SwipeRefreshLayout) viewPager.findViewWithTag(
							"myOffersView").findViewById(R.id.swiperefresh);
					myOffersRefreshLayout.setRefreshing(false);
					SwipeRefreshLayout allOffersRefreshLayout = (SwipeRefreshLayout) viewPager.findViewWithTag(
							"allOffersView").findViewById(R.id.swiperefresh);
					allOffersRefreshLayout.setRefreshing(false);
				}
				// display a dialog here making the user know if they want to display offers,
				// locations must be enabled
				String title = ResourceProvider.instance
						.getText(R.string.alias_buzz_points_no_location_message_title_txt);
				String message = ResourceProvider.instance.getText(R.string.alias_buzz_points_no_location_message_txt);

				// The dialog's only button calls onDialogClick, which starts another lookup. While
				// no location is found, the dialog comes back after each attempt.
				AlertDialog.Builder builder = new AlertDialog.Builder(TelviLiaOffersFragment.this.getActivity());
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setNegativeButton(
						ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt),
						(dialog, which) -> onDialogClick(dialog, which));
				final AlertDialog alert = builder.create();

				alert.show();
			} // if bestlocation
		}
	}
}
