package app.telvilia.offers.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.pioneer.R;

import app.account.offer.Offer;
import app.alias.ResourceProvider;
import app.api.request.LoyaltyOfferRequest;
import app.api.request.LoyaltyRemoveOfferRequest;
import app.api.request.LoyaltySaveOfferRequest;
import app.telvilia.offers.TelviLiaOffersFragment;

import java.util.List;

/** Builds the list of basic offer details in the list view for offers and viewholder is tied here to use the holder pattern */
public class OfferListAdapter extends BaseAdapter {

	/**
	 * Row clicks write activeOffer, pendingStatus and detailDialog on this fragment before
	 * starting a call.
	 */
	public final TelviLiaOffersFragment fragment;
	public List<Offer> offers;

	public OfferListAdapter(TelviLiaOffersFragment fragment, List<Offer> offers) {
		this.fragment = fragment;
		// The list is held by reference. The fragment changes it in place and then installs a new
		// adapter.
		this.offers = offers;
	}

	@Override
	public int getCount() {
		return offers.size();
	}

	@Override
	public Object getItem(int position) {
		return offers.get(position);
	}

	public Offer getOffer(int position) {
		return offers.get(position);
	}

	/** {@inheritDoc} */
	@Override
	public long getItemId(int position) {
		// The position is used as the id, so ids are not stable when the list changes.
		return position;
	}

	/** {@inheritDoc} */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		OfferViewHolder viewHolder = null;
		if (convertView != null) {
			// The tag set below links a recycled row to its holder. convertView must come from
			// this adapter's own layout.
			viewHolder = (OfferViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.buzz_points_offers_list_item, null);

			convertView.setBackgroundColor(ResourceProvider.instance
					.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));

			viewHolder = new OfferViewHolder(this, convertView);

			convertView.setTag(viewHolder);
		}

		// The saved state icon of a recycled row must act on the current position
		viewHolder.savedStateIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A saved offer is removed with call id 212, which the fragment's onResult
				// handles. Any other offer is saved.
				if (getOffer(position).isSaved()) {
					fragment.activeOffer = getOffer(position);
					fragment.getCallManager().loadRequest(
							false,
							new LoyaltyRemoveOfferRequest(212,
									fragment.activeOffer.getId()), false);
				} else {
					fragment.activeOffer = getOffer(position);
					// This is cleared so the save result does not update buttons on a detail
					// dialog left from an earlier click.
					fragment.detailDialog = null;

					// Save Offer
					fragment.getCallManager().loadRequest(false, new LoyaltySaveOfferRequest(fragment.activeOffer.getId()),
							false);
				}
			}
		});

		// Set up the onClickListener to launch the offer detail when a user
		// presses on the list view row
		// This needs to be done here because when using the holder pattern
		// we won't get new views back
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Get offer detail.
				fragment.activeOffer = getOffer(position);

				// pendingStatus is the opposite of the current state and is handed to the detail
				// dialog when its result arrives.
				if (fragment.activeOffer.isSaved()) {
					// Delete/Remove from saved offers
					fragment.pendingStatus = 0;
				} else {
					// Save Offer
					fragment.pendingStatus = 1;
				}

				// The Offer Detail to be pulled for a single offer
				fragment.getCallManager().loadRequest(false, new LoyaltyOfferRequest(fragment.activeOffer.getId()), false);
			}
		});

		viewHolder.bind(offers.get(position));

		return convertView;
	}
}
