package app.telvilia.offers.list;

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

import app.account.offer.Offer;
import app.alias.ResourceProvider;
import app.api.request.LoyaltyDataRequest;
import app.ui.base.BaseActivity;
import app.telvilia.offers.TelviLiaOffersFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the initialization of current pages and saves off the views for a potential refresh.
 */
public class OffersPagerAdapter extends PagerAdapter {

	/** Number of pages in this Adapter */
	public final int pageCount;

	/** Parent Fragment */
	public final TelviLiaOffersFragment fragment;

	/** Last instantiated page */
	public View currentPage = null;

	/** SwipeLayout object */
	public SwipeRefreshLayout refreshLayout;

	/** All Offers membership */
	public List<Offer> allOffers;
	/** My offers membership */
	public List<Offer> myOffers;

	/** All offers list */
	public ListView allOffersList;
	/** MY Offers List */
	public ListView myOffersList;

	/** All offers adapter */
	public OfferListAdapter allOffersAdapter;
	/** My offers adapter */
	public OfferListAdapter myOffersAdapter;

	/**
	 * Constructor: Initializes the adapter for the offer pages to display.
	 * 
	 * @param count
	 *            The number of pages this adapter contains.
	 * @param parent
	 *            Parent fragment
	 */
	public OffersPagerAdapter(int count, TelviLiaOffersFragment parent) {
		// Only positions 0 and 1 build pages with lists.
		pageCount = count;
		fragment = parent;

		// Empty lists let both adapters report zero rows before any server data arrives.
		allOffers = new ArrayList<Offer>();
		myOffers = new ArrayList<Offer>();

		allOffersAdapter = new OfferListAdapter(fragment, allOffers);
		myOffersAdapter = new OfferListAdapter(fragment, myOffers);
	}

	/** Number of pages */
	@Override
	public int getCount() {
		return pageCount;
	}

	/** Whether the page view belongs to the given page object */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is its view, so an identity check is enough.
		return object == view;
	}

	/** Title of the page at the given position */
	@Override
	public CharSequence getPageTitle(int position) {

		int resId;
		switch (position) {
		case 0:
			resId = R.string.alias_buzz_points_offers_my_offers_title;
			break;
		case 1:
			resId = R.string.alias_buzz_points_offers_all_offers_title;
			break;
		default:
			resId = R.string.alias_global_tab_title_error_txt;
			break;
		}

		return ResourceProvider.instance.getText(resId);
	}

	/** Creates the page at the given position */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// The tags set here are how the fragment finds each page's refresh layout.
		switch (position) {
		case 0:
			// My Offers Page
			currentPage = inflater.inflate(R.layout.buzz_points_my_offers, container, false);
			currentPage.setTag("myOffersView");
			break;

		case 1:
			// All Offers Page
			currentPage = inflater.inflate(R.layout.buzz_points_all_offers, container, false);
			currentPage.setTag("allOffersView");
			break;
		}

		if (currentPage != null) {
			container.addView(currentPage);
		}

		refreshLayout = (SwipeRefreshLayout) currentPage.findViewById(R.id.swiperefresh);
		((BaseActivity) fragment.getActivity()).applyRefreshColors(refreshLayout);

		if (position == 0) {

			// Pulling on My Offers reloads loyalty data. Pulling on All Offers reruns the location
			// lookup, which then requests offers.
			refreshLayout.setOnRefreshListener(() -> fragment.getCallManager().loadRequest(false, new LoyaltyDataRequest(), false));

			// Populate with user my managed offers.
			myOffersList = (ListView) currentPage.findViewById(R.id.list_buzz_points_my_offers);

			ColorDrawable line = new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt));
			myOffersList.setDivider(line);
			myOffersList.setDividerHeight(container.getResources().getDimensionPixelSize(R.dimen.divider_height));
			myOffersList.setAdapter(myOffersAdapter);

			// This must run after myOffersList is set above, because setMyOffers installs the
			// adapter on that list.
			setMyOffers(App.instance.getListener().myOffers.value);

		} else if (position == 1) {

			refreshLayout.setOnRefreshListener(fragment::startLocationTask);

			allOffersList = (ListView) currentPage.findViewById(R.id.list_buzz_points_all_offers);
			ColorDrawable line = new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt));
			allOffersList.setDivider(line);
			allOffersList.setDividerHeight(container.getResources().getDimensionPixelSize(R.dimen.divider_height));
			// All Offers stays empty until the location lookup's offers call returns.
			allOffersList.setAdapter(allOffersAdapter);
		}

		return currentPage;
	}

	/**
	 * Sets the list of All Offers and updates the view.
	 * 
	 * @param allOffers
	 *            List of All Offers offers
	 */
	public void setAllOffers(List<Offer> allOffers) {
		this.allOffers = allOffers;

		// A new adapter replaces the old one, so the list returns to its top. Page 1 must already
		// exist, since allOffersList is only set there.
		allOffersAdapter = new OfferListAdapter(this.fragment, this.allOffers);
		allOffersList.setAdapter(allOffersAdapter);
	}

	/**
	 * Sets the list of My Offers and updates the view.
	 * 
	 * @param myOffers
	 *            List of My Offers offers
	 */
	public void setMyOffers(List<Offer> myOffers) {
		this.myOffers = myOffers;

		// Page 0 must already exist, since myOffersList is only set there.
		myOffersAdapter = new OfferListAdapter(this.fragment, this.myOffers);
		myOffersList.setAdapter(myOffersAdapter);
	}

	/** Removes the page view from the container */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// object is the page view returned when the page was created.
		container.removeView((View) object);
	}
}
