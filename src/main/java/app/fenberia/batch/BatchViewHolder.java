package app.fenberia.batch;

import android.view.View;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.util.StringUtils;

/**
 * Simple ViewHolder used to represent a single Batch list item to limit the number of findViewById calls.
 */
public class BatchViewHolder {

	//Batch name and description
	public final TextView nameText, descriptionText;

	/**
	 * Constructor
	 *
	 * @param view the View to use for the list row
	 */
	public BatchViewHolder(View view) {

		// populate the local View references with subviews
		nameText = view.findViewById(R.id.batch_name);
		// This call colors nameText and returns the description view.
		descriptionText = (TextView) StringUtils.applyTextColorAndFind(ResourceProvider.instance, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt,
							nameText, view, R.id.description);

		// descriptionText is last, so no find call colors it. It needs its own call.
		StringUtils.applyTextColor(ResourceProvider.instance, R.string.alias_dashboard_scheduletransfersdisplaytextcolor_txt, descriptionText);
	}
}
