package ui.filter.adapter;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.history.holders.HistoryItemViewHolder;
import app.payments.model.payment.Beneficiary;
import ui.filter.PayeeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a {@link HistoryAdapter} that supports creating and displaying payee
 * instances as well as searching through the original list and applying only
 * those items in the list that match the search conditions. The class is also
 * responsible for determining which data is bound to which element in the
 * adapter list.
 */
public class PayeeAdapter extends HistoryAdapter
{
	public final List <Beneficiary> payees;
	public List <Beneficiary> filteredPayees;
	public boolean isFiltered;


	/**
	 * Keeps the given list itself as payees, not a copy, so later changes to that list show up in
	 * every search.
	 */
	public PayeeAdapter(List<Beneficiary> input)
	{

		super(input);
		payees = input;
		forcedViewType = ViewType.PAYEE;
	}

	@Override
	public void bindViewHolder( RecyclerView.ViewHolder holder, Object item )
	{
		
		Beneficiary payee = (Beneficiary) item;
		HistoryItemViewHolder historyItemViewHolder = (HistoryItemViewHolder) holder;
		
		historyItemViewHolder.titleView.setText( payee.id + " " + payee.firstName);
		historyItemViewHolder.setDescription(payee.lastName);
		// A nickname that is null, or the literal text "null" in any case, shows as an empty memo.
		historyItemViewHolder.setMemo((payee.nickname != null && !payee.nickname.equalsIgnoreCase("null") ) ? payee.nickname : "");

	}

	/**
	 * Filters the payees by the given search text.
	 *
	 * @param input - the sequence of characters that is used to filter on
	 */
	public void applyFilter (CharSequence input)
	{
		// Each search snapshots the full list again, and the filter always searches payees, so a
		// new search never narrows the previous result.
		filteredPayees = new ArrayList <>(payees);
		PayeeFilter filter = new PayeeFilter(payees, this);
		filter.filter(input);
		isFiltered = true;

	}

}
