package ui.filter;

import android.widget.Filter;

import app.payments.model.payment.Bill;
import ui.filter.adapter.PayeeImageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a filtering class that takes a set of text from a user's input. It then looks through a 
 * list of items and builds up a new list of items that contain the matching characters from the user's
 * text.
 */
public class PayeeImageFilter extends Filter
{
	public final List <Bill> payees;


	public PayeeImageAdapter adapter;

	public PayeeImageFilter(PayeeImageAdapter incomingAdapter, List <Bill> incomingPayees)
	{
		payees = incomingPayees;
		adapter = incomingAdapter;

	}

	/**
	 * This method filters out a list of items that contain the given chars from the users input.
	 * @param input
	 * @return a Filter.FilterResults object that is a combined list of matching items
	 */
	@Override
	public FilterResults performFiltering(CharSequence input)
	{
		FilterResults results = new FilterResults();
		List<Bill> contains = new ArrayList<>();

		for (Bill payee : payees)
		{
			// The id match ignores case. The name match is case-sensitive and skips a null name.
			// An empty input matches every bill.
			if (payee.id.toLowerCase().contains(input.toString().toLowerCase()) ||
			 (payee.name != null && payee.name.contains(input)))
			{
				contains.add(payee);
			}
		}
		results.count = contains.size();
		results.values = contains;
		return results;
	}


	@Override
	public void publishResults(CharSequence input, FilterResults results)
	{
		List<Bill> castedList = (List<Bill>) results.values;
		// Runs on the main thread after performFiltering and replaces the adapter items with the
		// matches.
		adapter.setItems(castedList);
	}
}
