package app.fenberia.batch;

import app.users.Batch;

import java.util.Comparator;

/**
 * Implementation of Comparator that compares based on Batch name,
 * to be used with a call to Collections.sort()
 */
public class BatchNameComparator implements Comparator<Batch> {

	public BatchNameComparator(BatchListAdapter adapter) {}

	@Override
	public int compare(Batch batch1, Batch batch2) {
		// Case-insensitive order by name; a null name throws. The adapter passed to the
		// constructor is not kept.
		return batch1.name.compareToIgnoreCase(batch2.name);
	}
}
