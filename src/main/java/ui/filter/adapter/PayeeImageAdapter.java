package ui.filter.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.history.HistoryAdapter;
import app.history.holders.MerchantHistoryViewHolder;
import app.payments.model.payment.Bill;
import app.res.Analytics;
import ui.filter.PayeeImageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a {@link HistoryAdapter} that supports creating and displaying payee
 * instances as well as searching through the original list and applying only
 * those items in the list that match the search conditions. The class is also
 * responsible for determining which data is bound to which element in the
 * adapter list.
 */
public class PayeeImageAdapter extends HistoryAdapter<Bill>
{
	public final List <Bill> payees;
	public boolean isFiltered;
	public List<Bill> filteredPayees;


	public PayeeImageAdapter(List<Bill> input)
	{

		super(input);
		forcedViewType = ViewType.PAYEE_WITH_IMAGE;
		payees = input;
		// Starts as a copy of the full list, so filteredPayees is non-null before the first
		// search.
		filteredPayees = new ArrayList <>(payees);
	}

	@Override

	public void bindViewHolder( RecyclerView.ViewHolder holder, Bill item )
	{
		
		Bill payee = item;
		MerchantHistoryViewHolder vh = (MerchantHistoryViewHolder) holder;
		
		// Store the payee text and image information
		String id = payee.id;
		String name = payee.name;
		// The nickname field carries the image reference passed to loadImage.
		String image = payee.nickname;
		
		// Set the title of the view holder.
		vh.titleView.setText( id );
		
		// Visibility is set on both branches because a recycled holder may still have the
		// description hidden or shown from an earlier row.
		if(name == null)
		{
			vh.descriptionView.setVisibility(View.GONE);
		}
		else
		{
			// Show the payee name
			vh.descriptionView.setVisibility( View.VISIBLE );
			vh.descriptionView.setText( name );
			
		}
		
		// Show the merchant image
		vh.merchantImage.setVisibility( View.VISIBLE );
		
		// Load the image, or an empty one when there is none
		if ( image != null )
		{
			Analytics.loadProfileImage( vh.merchantImage, image );
		}
		else
		{
			Analytics.loadProfileImage( vh.merchantImage, "" );
		}
		
		vh.optionsButton.setVisibility( View.VISIBLE );
		vh.favoriteIcon.setVisibility( payee.enabled ? View.VISIBLE : View.GONE );
	}

	/**
	 * This method is called to filter a list of Payee objects based on the input
	 * search text. The members of the list that contain that contain the given
	 * sequence of characters are combined and set as the new list of items for the adapter.
	 *
	 * @param text - the sequence of characters that is used to filter on
	 */
	public void applyFilter (CharSequence text)
	{
		// Each search copies and filters the whole payees list. Results arrive asynchronously, so
		// isFiltered is true before the items change.
		filteredPayees = new ArrayList <>(payees);
		PayeeImageFilter filter = new PayeeImageFilter(this, payees);
		filter.filter(text);
		isFiltered = true;

	}
}
