/*
 * Feeds an array of Offer objects to an Android list as rows inflated from directory_list_row. A
 * DirectoryRowHolder is stored in each row's tag when the row is first inflated, and caches the
 * child views so recycled rows skip the lookups. getView copies four Offer fields into the
 * holder's text views. When the image view is not GONE, it then loads the offer's image with
 * Glide, or clears it.
 */
package app.directory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.payments.model.offer.Offer;

import com.bumptech.glide.Glide;

/**
 * BaseAdapter for showing Offers in the directory list
 */
public class DirectoryAdapter
		extends
		BaseAdapter {

	public final Offer[] items;
	public final boolean showImages;

	/**
	 * Constructor.
	 */
	public DirectoryAdapter(Offer[] items, boolean showImages) {
		this.items = items;
		this.showImages = showImages;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an item's id changes whenever its place in the array
		// changes.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		View view;
		DirectoryRowHolder holder;

		// A row passed back for reuse carries the holder set in the else branch, so this cast
		// holds as long as the list only recycles rows this adapter created.
		if (convertView != null) {
			holder = (DirectoryRowHolder) convertView.getTag();
		} else {
			// With a null root, the layout's own root layout parameters are not applied. The
			// background color is set once here, not on every bind.
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.directory_list_row, null);
			view.setBackgroundColor(ResourceProvider.instance
					.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));
			holder = new DirectoryRowHolder(view, this.showImages, parent.getContext());
			view.setTag(holder);
			convertView = view;
		}

		// Fields are mapped as coded: currency to name, title to address, endDate to cityStateZip,
		// identifier to phone.
		Offer item = this.items[position];
		// Most of these need to be stripped off, otherwise getView returns
		// the view it was just previously given and is composed of out-dated
		// data
		holder.customerImage.setImageBitmap(null);
		holder.name.setText(item.currency);
		holder.address.setText(item.title);
		holder.cityStateZip.setText(item.endDate);
		holder.phone.setText(item.identifier);

		// Load the customer image when images are shown
		if (holder.customerImage.getVisibility() != View.GONE) {
			if (item.imageUrl != null && item.imageUrl.length() > 0) {
				Glide.with(holder.context)
						.load(
								ResourceProvider.instance.getImageUri(item.imageUrl)
						)
						.into(holder.customerImage);
			} else {
				// Clearing cancels any load still pending on a recycled view, so an earlier
				// offer's image cannot arrive on this row later.
				Glide.with(holder.context).clear(holder.customerImage);
			}
		}

		return convertView;
	}
}
