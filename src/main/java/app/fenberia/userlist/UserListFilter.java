package app.fenberia.userlist;

import android.widget.Filter;

import app.users.User;

import java.util.ArrayList;
import java.util.List;

/**
 * A custom Filter implementation for users matching the search text.
 */
public class UserListFilter extends Filter {
	/**
	 * results is reused across runs. After publishing, the adapter's items is this same list
	 * object.
	 */
	public final UserListAdapter adapter;
	public final List<User> items;
	public final List<User> results = new ArrayList<>();

	/**
	 * Constructor
	 *
	 * @param adapter the associated UserListAdapter
	 * @param items the original unfiltered items
	 */
	public UserListFilter(UserListAdapter adapter, List<User> items) {
		this.adapter = adapter;
		this.items = items;
	}

	/**
	 * Perform the actual filtering.
	 */
	@Override
	public FilterResults performFiltering(CharSequence constraint) {

		final FilterResults filterResults = new FilterResults();

		results.clear();

		// if the filter is empty, use the entire list
		if (constraint.toString().isEmpty()) {
			results.addAll(items);
		} else {
			// otherwise filter the list based on the search text
			for (User user : items) {
				// The match is a case-sensitive substring test on first name, last name or email. constraint
				// must be non-null, because toString is called on it above.
				if (    (user.firstName.contains(constraint)) ||
						(user.lastName.contains(constraint)) ||
						(user.email.contains(constraint))) {
					results.add(user);
				}
			}
		}

		filterResults.values = results;
		filterResults.count = results.size();

		return filterResults;
	}

	/**
	 * Push the filtered items into the adapter's displayed list
	 * so it can rebind with the new data.
	 */
	@Override
	public void publishResults(CharSequence constraint, FilterResults result) {
		// The cast holds because values is always set to results in performFiltering.
		adapter.items = (List<User>) result.values;
		adapter.notifyDataSetChanged();
	}
}
