package app.telvilia.offers.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import app.account.offer.Offer;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.util.StringUtils;

/**
 * Stores references to all the views that are needed to display an offer list row in the Offer's list view.
 */

public class OfferViewHolder {

	/**
	 * Views are looked up once per inflated row and reused each time the row is recycled.
	 */
	public final TextView expirationDate;
	public final TextView expirationLabel;
	public final TextView offerTitle;
	public final ImageView icon;
	public final TextView vendorName;
	public final ImageView savedStateIcon;
	public final DrawableLoader iconStateHelper = new DrawableLoader();
	public OfferListAdapter adapter;

	public OfferViewHolder(OfferListAdapter adapter, View rowView) {
		this.adapter = adapter;

		// cache views
		icon = (ImageView) rowView.findViewById(R.id.offer_icon);
		vendorName = (TextView) rowView.findViewById(R.id.vendor_name);
		offerTitle = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
				R.string.alias_telvilia_descriptive_text_color_txt, vendorName, rowView, R.id.offer_title);
		expirationLabel = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
				R.string.alias_telvilia_descriptive_text_color_txt, offerTitle, rowView, R.id.expiration_label);

		StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_telvilia_descriptive_text_color_txt, expirationLabel);
		expirationLabel.setText(ResourceProvider.instance
				.getText(R.string.alias_buzz_points_offers_expiration_date_label_txt));
		expirationDate = (TextView) rowView.findViewById(R.id.expiration_date);

		savedStateIcon = (ImageView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
				R.string.alias_telvilia_descriptive_text_color_txt, expirationDate, rowView, R.id.saved_state_image);
	}

	/**
	 * Binds the given offer's details to the UI
	 * 
	 * @param offer
	 *            Offer to display in this row
	 */
	public void bind(Offer offer) {
		// Image can be null. Check for null here.
		String imageUrl = offer.getImageHash();

		// With no image hash, any pending load is cleared and the icon is emptied.
		if ((imageUrl != null) && (icon != null)) {
			RequestBuilder<Drawable> request = Glide.with(adapter.fragment.getActivity()).asDrawable();
			request.load(imageUrl)
				.into(icon);
		} else if (icon != null) {
			Glide.with(adapter.fragment.getActivity()).clear(icon);
			icon.setImageDrawable(null);
		}

		// Merchant Title
		if (offer.getMerchantTitle() != null) {
			// Null fields are cleared, so a recycled row shows no text for them.
			vendorName.setText(offer.getMerchantTitle());
		} else {
			vendorName.setText("");
		}

		// Offer Title
		if (offer.getTitle() != null) {
			offerTitle.setText(offer.getTitle());
		} else {
			offerTitle.setText("");
		}

		// Optional Expiration Date
		if (offer.getExpiryDate() != null) {
			expirationDate.setText(offer.getExpiryDate());
		} else {
			expirationDate.setText("");
		}

		if (offer.isSaved()) {
			// The icon is reloaded on every bind, so it follows the offer's current saved state.
			iconStateHelper.loadImageById(savedStateIcon, R.string.alias_buzz_points_offers_saved_offer_icon_img);
		} else {
			iconStateHelper.loadImageById(savedStateIcon, R.string.alias_buzz_points_offers_unsaved_offer_icon_img);
		}
	}
}
