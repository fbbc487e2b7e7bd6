package ui.filter;

import android.widget.Filter;

import app.payments.model.payment.Beneficiary;
import ui.filter.adapter.PayeeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a filtering class that takes a set of text from a user's input. It then looks through a 
 * list of items and builds up a new list of items that contain the matching characters from the user's
 * text.
 */
public class PayeeFilter extends Filter
{
	public final List <Beneficiary> payees;


	public PayeeAdapter adapter;

	public PayeeFilter(List<Beneficiary> incomingPayees, PayeeAdapter incomingAdapter)
	{
		payees = incomingPayees;
		adapter = incomingAdapter;

	}

	/**
	 * This method filters out a list of items that contain the given chars from the users input.
	 * @return a Filter.FilterResults object that is a combined list of matching items
	 * @param input
	 */
	@Override
	public FilterResults performFiltering(CharSequence input)
	{
		// Runs on the Filter's worker thread and only reads payees; adapter changes wait for
		// publishResults. Matching is a case-insensitive substring on id, first and last name, and
		// on nickname and email when present. id and names must be non-null, and an empty input
		// matches every payee.
		FilterResults results = new FilterResults();
		List<Beneficiary> contains = new ArrayList<>();

		for (Beneficiary payee : payees)
		{

			if (payee.id.toLowerCase().contains(input.toString().toLowerCase())
					|| payee.firstName.toLowerCase().contains(input.toString().toLowerCase())
					|| payee.lastName.toLowerCase().contains(input.toString().toLowerCase())
					|| (payee.nickname != null && payee.nickname.toLowerCase().contains(input.toString().toLowerCase()))
					|| (payee.email != null && payee.email.toLowerCase().contains(input.toString().toLowerCase())))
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
		List<Beneficiary> castedList = (List<Beneficiary>) results.values;
		// Items are replaced only when the results carry a list.
		if (castedList != null)
		{
			adapter.setItems(castedList);
		}
	}
}
