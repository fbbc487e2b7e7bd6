package app.fenberia.batch;

import android.widget.Filter;

import app.users.Batch;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom Filter implementation for Batches matching the search text.
 */
public class BatchListFilter extends Filter {
	public final BatchListAdapter adapter;
	public final List<Batch> batches;
	/**
	 * Each run builds a new list here, so a list already handed to the adapter is never changed
	 * by a later run. After publishing, the adapter's batches is this object.
	 */
	public List<Batch> filteredBatches = new ArrayList<>();

	/**
	 * Constructor
	 *
	 * @param adapter the associated BatchListAdapter
	 * @param batches the original unfiltered Batches
	 */
	public BatchListFilter(BatchListAdapter adapter, List<Batch> batches) {
		this.adapter = adapter;
		this.batches = batches;
	}

	/**
	 * Perform the actual filtering.
	 */
	@Override
	public FilterResults performFiltering(CharSequence constraint) {

		final FilterResults filterResults = new FilterResults();

		filteredBatches = new ArrayList<>();

		// if the filter is empty, use the entire list
		if (constraint.toString().isEmpty()) {
			filteredBatches.addAll(batches);
		} else {
			// otherwise filter the list based on the search text
			for (Batch batch: batches) {
				// The name is tried in all-lower and all-upper case, so the search ignores case.
				String lowerSearchText = batch.name.toLowerCase();
				String upperSearchText = batch.name.toUpperCase();

				if (upperSearchText.contains(constraint) ||
						lowerSearchText.contains(constraint.toString().toLowerCase())) {
					filteredBatches.add(batch);
				}
			}
		}

		filterResults.values = filteredBatches;
		filterResults.count = filteredBatches.size();

		return filterResults;
	}

	/**
	 * Push the filtered items into the adapter's displayed list
	 * so it can rebind with the new data.
	 */
	@Override
	public void publishResults(CharSequence constraint, FilterResults result) {
		// The cast holds because values is always filteredBatches.
		adapter.batches = (List<Batch>) result.values;
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}
}
