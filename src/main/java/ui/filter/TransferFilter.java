package ui.filter;

import android.widget.Filter;

import app.payments.model.payment.Bill;
import app.payments.model.payment.Payment;
import text.format.DateFormats;
import text.format.MoneyFormats;
import ui.filter.adapter.TransferAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a filtering class that takes a set of text from a user's input. It then looks through a 
 * list of items and builds up a new list of items that contain the matching characters from the user's
 * text.
 */
public class TransferFilter extends Filter
{
	public final List <Payment> transfers;

	public TransferAdapter adapter;

	public TransferFilter (TransferAdapter incomingAdapter, List <Payment> incomingTransfers)
	{
		transfers = incomingTransfers;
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

		// Runs on the Filter's worker thread and only reads transfers; the adapter is changed in
		// publishResults.
		FilterResults results = new FilterResults();

		List <Payment> contains = new ArrayList<>();

		for (Payment eachTransfer : transfers)
		{
			Bill payee = eachTransfer.payee;
			// Matches a case-insensitive substring on payee id, memo, formatted amount, medium
			// date and payeeName, and a case-sensitive one on payee name. payee, id, amount, date
			// and payeeName must be non-null. Amounts and dates match the formatted text the list
			// shows.
			if ((payee.id.toLowerCase().contains(input.toString().toLowerCase())) ||
					(payee.name != null && (payee.name.contains(input))) ||
					(eachTransfer.memo != null && eachTransfer.memo.toLowerCase().contains(input.toString().toLowerCase())) ||
					MoneyFormats.formatAmount(eachTransfer.amount).toLowerCase().contains(input.toString().toLowerCase()) ||
					DateFormats.formatMedium(eachTransfer.paymentDate).toLowerCase().contains(input.toString().toLowerCase()) ||
					eachTransfer.payeeName.toLowerCase().contains(input.toString().toLowerCase()))
			{
				contains.add(eachTransfer);
			}
		}
			results.count = contains.size();
			results.values = contains;

		return results;

	}

	@Override
	public void publishResults(CharSequence input, FilterResults results)
	{
		List<Payment> castedList = (List<Payment>) results.values;
		// Items are replaced only when the results carry a list.
		if (castedList != null)
		{
			adapter.setItems(castedList);
		}
	}

}
