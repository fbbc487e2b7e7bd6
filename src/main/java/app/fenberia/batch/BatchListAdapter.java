package app.fenberia.batch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.users.Batch;

import java.util.Collections;
import java.util.List;

/**
 * Implements a BaseAdapter for individual Batch entries in the batch list.
 */
public class BatchListAdapter extends BaseAdapter implements Filterable, SectionIndexer {

	//One section for '#' and one for each letter
	private static final int SORT_MODE_1 = 1;

	//Fewer sections, each covering a range of letters
	private static final int SORT_MODE_2 = 2;

	// list data
	public List<Batch> batches;
	/**
	 * Made once in getFilter. It keeps the batches list as it is at that first call.
	 */
	public BatchListFilter batchFilter;

	// The current sort mode
	public final int sortMode;

	/**
	 * Constructor
	 *
	 * @param batchList list of Batch objects
	 * @param sortMode The mode to use when when sorting.
	 */
	public BatchListAdapter(List<Batch> batchList, int sortMode) {
		// The caller's list is sorted in place. Names sharing a first letter end up together, and
		// getPositionForSection relies on this when it returns the first match.
		Collections.sort(batchList, new BatchNameComparator(this));

		this.batches = batchList;
		this.sortMode = sortMode;
	}

	/**
	 * Get the number of Batches in the list
	 */
	@Override
	public int getCount() {
		return batches.size();
	}

	/**
	 * Get the Batch represented by the provided index
	 *
	 * @param position the position index to match Batch
	 * @return the matching Batch
	 */
	public Batch getBatch(int position) {
		return batches.get(position);
	}

	/**
	 * Get the Batch represented by the provided index
	 *
	 * @param position the position index to matching Batch
	 * @return the matching Batch
	 */
	@Override
	public Object getItem(int position) {
		return batches.get(position);
	}

	/**
	 * Get the id of the Batch represented by the provided index
	 *
	 * @param position the position index to matching Batch
	 * @return the position itself
	 */
	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the filter swaps the list.
		return position;
	}

	/**
	 * Get the View associated with the provided Batch index.
	 *
	 * @param position    the position index to matching Batch
	 * @param convertView provided view that can be used for the list
	 * @param parent      parent ViewGroup for the list
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// get the ViewHolder to reduce findViewById calls and allow for view reuse
		BatchViewHolder holder;

		// Recycled rows carry their holder in the tag set below, and only inflated rows get the
		// background color.
		if (convertView != null) {   //Try to use recycling view

			// swap in a new view (skip layout inflation)
			holder = (BatchViewHolder)convertView.getTag();

		} else {    //Do it the hard way

			// inflate the new row layout
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_batch, null);
			convertView.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));

			// create the new ViewHolder
			holder = new BatchViewHolder(convertView);

			// store the BatchViewHolder on the convert view
			convertView.setTag(holder);
		}

		// get the Batch for the current position
		final Batch batch = batches.get(position);

		// update the holder subviews to represent the current Batch
		
		//Batch name and description
		holder.nameText.setText(batch.name.toString());
		holder.descriptionText.setText(batch.description);


		//Return the view for actual display items
		return convertView;
	}

	/**
	 * Performs filtering using the BatchListFilter instance
	 */
	@Override
	public Filter getFilter() {
		if (batchFilter == null) {
			// The filter's source is the list present at this first call. Later searches start
			// from that list, not from the filtered one.
			batchFilter = new BatchListFilter(this, batches);
		}
		return batchFilter;
	}

	/**
	 * Get the position index from the provided section.
	 * (Required for the SectionIndexer Interface)
	 *
	 * @param sectionIndex the applicable section index with the filtered list
	 */
	@Override
	public int getPositionForSection(int sectionIndex) {

		// Sort mode 2 (8 sections) uses different indices than sort mode 1 (27 sections)
		// Section index is an index into the sectionText String, but those are not equivalent
		// since the sections in mode 2 represent a range (ie. E-H)
		// So we simply change the passed in section here to match mode 1
		if(sortMode == SORT_MODE_2){
			// Maps a mode 2 section to the same letter's index in mode 1. For example, index 2 is
			// 'E', which is index 5 in the 27-character string.
			String sectionText = "#AEHLOVZ";
			String sortMode1Sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
			sectionIndex = sortMode1Sections.indexOf(String.valueOf(sectionText.charAt(sectionIndex)));
		}

		int position = 0;

		//Loop down through indexes from sectionIndex (match to section index position)
		for (int i = sectionIndex; i >= 0; i--) {
			// If no name starts with the section's letter, the search moves back through earlier
			// sections. If nothing matches at all, the result is 0.
			for (int j = 0; j < getCount(); j++) {
				//the '#' section matches names starting with a digit
				if (i == 0) {
					for (int k = 0; k <= 9; k++) {
						// charAt(0) throws on an empty batch name.
						if (Analytics.matchesMask(String.valueOf(getBatch(j).name.charAt(0)), String.valueOf(k))) {
							position = j;
							return position;
						}
					}
					//Letter sections are straight forward
				} else {
					if (Analytics.matchesMask(String.valueOf(getBatch(j).name.charAt(0)),
							String.valueOf("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i)))) {
						position = j;
						return position;
					}
				}
			}
		}
		return position;
	}

	/**
	 * Get the section index from the provided position.
	 * (Required for the SectionIndexer Interface)
	 *
	 * @param position the applicable position index in the filtered list
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	/**
	 * Returns the array of Strings that represent the relevant sections.
	 * (Required for the SectionIndexer Interface)
	 */
	@Override
	public Object[] getSections() {

		// in sort mode 1, we return a string array of sections with 27 elements ('#' & letters)
		// in all other modes, we return a string array of sections with 8 elements (letter ranges)
		if(sortMode == SORT_MODE_1) {
			// 27 entries: '#' plus 26 letters. getPositionForSection reads these indices against
			// the same string.
			String[] strings = new String[27];

			for (int i = 0; i < strings.length; i++) {
				strings[i] = String.valueOf("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i));
			}

			return strings;
		} else {
			// Any sortMode other than 1 gets these 8 labels.
			String[] strings = new String[8];

			for (int i = 0; i < strings.length; i++) {
				strings[i] = String.valueOf("#AEHLOVZ".charAt(i));
			}

			return strings;
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
}
