/*
 * Caches the views of one directory row so they are looked up once per inflated row. The address,
 * city/state/zip and phone lookups go through StringUtils.applyTextColorAndFind, each given a
 * color resource, the view found just before it and the next id. The image view's visibility is
 * set from showImages, and DirectoryAdapter checks that visibility before loading an image.
 */
package app.directory;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

public class DirectoryRowHolder {
	// context used to load the customer image
	public final Context context;
	public final ImageView customerImage;
	public final TextView name;
	public final TextView address;
	public final TextView cityStateZip;
	public final TextView phone;

	public DirectoryRowHolder(View view, boolean showImages, Context context) {
		this.customerImage = (ImageView) view.findViewById(R.id.customer_image);
		this.name = (TextView) view.findViewById(R.id.name);
		this.address = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
				R.string.alias_locations_storenamecolor_txt, this.name, view, R.id
						.address1);
		this.cityStateZip = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
				R.string.alias_locations_storedatacolor_txt, this.address, view, R.id
						.city_state_zip);
		this.phone = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance,
				R.string.alias_locations_storedatacolor_txt, this.cityStateZip, view, R.id.phone);

		// Phone is the last view in the chain, so it is passed to applyTextColor on its own rather
		// than as the prior view of a further lookup.
		StringUtils.applyTextColor(ResourceProvider.instance, R.string
				.alias_locations_storedatacolor_txt, this.phone);

		// GONE rather than INVISIBLE is what DirectoryAdapter.getView tests, so this single
		// setting decides whether any image is ever loaded for the row.
		this.customerImage.setVisibility(showImages ? View.VISIBLE : View.GONE);

		this.context = context;
	}

}
