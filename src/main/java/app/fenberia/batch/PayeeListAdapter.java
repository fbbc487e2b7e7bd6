package app.fenberia.batch;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.users.PaymentItem;

import java.util.Collections;
import java.util.List;

/**
 * Implements a BaseAdapter for individual Payee entries in the payee list.
 */
public class PayeeListAdapter extends BaseAdapter {

	// PaymentItem list data
	public List<PaymentItem> payees;

	// when unset, payees with a zero amount are forced to selected
	public boolean prenote;

	// Subjects receiving the payees whose amount is tapped and whose selection changes
	public final rx.subjects.PublishSubject<PaymentItem> activeSubscribers =  rx.subjects.PublishSubject.create();
	/**
	 * Shared by all rows. getView links each row's fresh subjects to these after every bind.
	 */
	public final rx.subjects.PublishSubject<PaymentItem> inactiveSubscribers =  rx.subjects.PublishSubject.create();

	/**
	 * Sets the data objects into the adapter and sorts them
	 */
	public void setPayees(List<PaymentItem> payees) {
		// The list is kept by reference and sorted in place, so the caller's list is reordered
		// too.
		this.payees = payees;

		Collections.sort(this.payees, new PayeeNameComparator(this));

		notifyDataSetChanged();
	}

	/**
	 * Constructor
	 * @param payees the list of Payees to display
	 */
	public PayeeListAdapter(List<PaymentItem> payees) {
		this.payees = payees;

		Collections.sort(this.payees, new PayeeNameComparator(this));
	}

	/**
	 * Get the number of Payees in the list
	 */
	@Override
	public int getCount() {
		return payees.size();
	}

	/**
	 * Get the Payee represented by the provided index
	 */
	@Override
	public Object getItem(int position) {
		return payees.get(position);
	}

	/**
	 * Get the id of the Payee represented by the provided index
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Get the View associated with the provided Payee index.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final PayeeViewHolder holder;

		if (convertView != null) {
			// swap in a new view (skip layout inflation)
			holder = (PayeeViewHolder) convertView.getTag();

		} else { //Do it the hard way

			// inflate the row layout
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_config_payee, null);
			convertView.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_global_primarycellbackgroundcolor_txt));

			// create the new ViewHolder
			holder = new PayeeViewHolder(convertView);

			// store the PayeeViewHolder on the convert view
			convertView.setTag(holder);
		}

		// bind replaces the holder's subjects, so the two links below must come after it.
		holder.bind(payees.get(position), prenote);

		// forward the holder's events to the adapter's subjects
		holder.activeListener.subscribe((rx.Observer) activeSubscribers);
		holder.inactiveListener.subscribe((rx.Observer) inactiveSubscribers);

		return convertView;
	}

	/**
	 * Replaces a Payee with a new Payee object with the same ID
	 * @param payee - The Payee to use to replace an existing Payee with the same ID.
	 */
	public void updatePayee(PaymentItem payee) {
		int index = -1;
		// A payee without an id is ignored. When no id matches, the list is unchanged and no
		// refresh happens.
		if (payee.payeeId == null) {
			return;
		}

		for (int i = 0; i < payees.size(); i++) {
			PaymentItem p = payees.get(i);
			if (payee.payeeId.equals(p.payeeId)) {
				index = i;
				break;
			}
		}
		if (index > -1) {
			// Replaced at the same index without re-sorting, so a renamed payee keeps its old
			// position.
			payees.set(index, payee);
			notifyDataSetChanged();
		}
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}
}
