package ui.filter.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.alias.ResourceProvider;
import app.history.HistoryAdapter;
import app.history.holders.ScheduledItemViewHolder;
import app.payments.model.payment.Payer;
import app.payments.model.payment.Payment;
import app.payments.model.payment.PaymentLimits;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import app.util.StringUtils;
import text.format.DateFormats;
import text.format.MoneyFormats;
import ui.filter.TransferFilter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a {@link HistoryAdapter} that supports creating and displaying Payment
 * instances as well as searching through the original list and applying only
 * those items in the list that match the search conditions. The class is also
 * responsible for determining which data is bound to which element in the
 * adapter list.
 */
public class TransferAdapter extends HistoryAdapter
{
	public final List <Payment> transfers;
	public boolean searchApplied;
	public List<Payment> filteredTransfers;
	public boolean criteriaApplied;
	public List <Payment> matchingTransfers;

	public TransferAdapter(List<Payment> listItems)
	{
		super(listItems);
		forcedViewType = ViewType.TRANSFER;
		transfers = listItems;
	}

	/**
	 * Called to filter a list of transfers based on a provided set of parameters. These parameters are encapsulated
	 * in the PaymentLimits object, that contain a set of conditions that a transfer object must satisfy to be
	 * contained in the adapter list.
	 * @param filter - a PaymentLimits object that contains the set of conditions.
	 */
	public void filterTransfers(PaymentLimits filter)
	{
		boolean matchesRule;

		// searchApplied is set only by applyFilter, so this copy is skipped once a text search has
		// run.
		if (!searchApplied)
		{
			filteredTransfers = new ArrayList <>(transfers);
		}

		matchingTransfers = new ArrayList <>();

		// Every pass starts from the full transfers list, so new criteria replace an earlier
		// result rather than narrow it. Each criterion is ANDed in, and a null criterion is
		// skipped.
		for (Payment eachTransfer : transfers)
		{

			// Payer name filter criteria.
			matchesRule = ((filter.rule == null) || eachTransfer.payer.firstName.contains(filter.rule.text) ||
					eachTransfer.payer.lastName.contains(filter.rule.text) ||
					(eachTransfer.payer.firstName + " " + eachTransfer.payer.lastName).contains(filter.rule.text));

			// Payer's email filter criteria.
			if (filter.weeklyLimit != null)
			{
				// weeklyLimit holds the email search text. The match is case-sensitive, and a
				// payer with no email never matches while this criterion is set.
				matchesRule &= ((eachTransfer.payer.email != null) && (eachTransfer.payer.email.contains(filter.weeklyLimit.text)));
			}

			// Payer's phone filter criteria.
			if (filter.monthlyLimit != null)
			{
				// Both sides are reduced to digits, so "(555) 123-4567" matches a search of
				// "555-123". A payer with no phone never matches.
				matchesRule &= ((eachTransfer.payer.phone != null) && eachTransfer.payer.phone.replaceAll("[^\\d]", "").contains(filter.monthlyLimit.text.replaceAll("[^\\d]", "")));
			}

			// amount filter criteria.
			if (filter.perTransactionLimit != null)
			{
				matchesRule = matchesRule &
						((filter.perTransactionLimit.minimum.compareTo(BigDecimal.ZERO) == 0) || (eachTransfer.amount.compareTo(filter.perTransactionLimit.minimum) <= 0)) &
								eachTransfer.amount.compareTo(filter.perTransactionLimit.maximum) >= 0;
			}

			// status filter criteria.
			if (filter.dailyLimit != null)
			{
				// Status must equal the whole text, ignoring case; a partial status does not
				// match.
				matchesRule &= (filter.dailyLimit.text.equalsIgnoreCase(eachTransfer.status));
			}

			// Date filter criteria.
			if (filter.policy != null)
			{
				// A start date matches by calendar day and takes precedence. The updatedDate to
				// endDate range applies only when no start date is set and both ends are present.
				if (filter.policy.startDate != null)
				{
					matchesRule &= (DateFormats.isSameDay(filter.policy.startDate, eachTransfer.paymentDate));
				}
				else if ((filter.policy.updatedDate != null) && (filter.policy.endDate != null))
				{
					// The range is inclusive, so a payment dated exactly on updatedDate or endDate
					// is kept.
					boolean result = !((filter.policy.updatedDate.compareTo(eachTransfer.paymentDate) > 0) || filter.policy.endDate.compareTo(eachTransfer.paymentDate) < 0);
					matchesRule &= result;
				}

			}

			if (matchesRule)
			{
				matchingTransfers.add(eachTransfer);
			}
		}
		// Replaces the items immediately, unlike applyFilter, whose results arrive later through
		// the Filter publish step.
		setItems(matchingTransfers);
		criteriaApplied = true;
	}

	@Override
	public void bindViewHolder( RecyclerView.ViewHolder holder, Object item )
	{
		
		Payment transfer = (Payment) item;
		// Read from app settings on every bind. When scheduled is set, the title is the payer's
		// full name; otherwise it is the payee id.
		boolean scheduled = App.instance.getListener().tip.value.scheduled;
		Payer payer = transfer.payer;
		String value = scheduled ? String.format("%s %s", payer.firstName, payer.lastName) : transfer.payee.id;
		
		// Map data to the list UI.
		ScheduledItemViewHolder scheduledItemViewHolder = ( ScheduledItemViewHolder) holder;
		scheduledItemViewHolder.titleView.setText( value );

		scheduledItemViewHolder.setDescription( transfer.status + " " + transfer.getTypeName() );
		scheduledItemViewHolder.setAmount( MoneyFormats.formatAmount( transfer.amount ) );
		scheduledItemViewHolder.setDate( DateFormats.formatMedium( transfer.paymentDate ) );
		
		// Populate the memo field with the invoice number, or the memo if there is no invoice
		String memo;
		// payeeName must be non-null. A non-empty value is shown after the invoice label, and only
		// an empty one falls back to the memo.
		if ( !transfer.payeeName.isEmpty() )
		{
			StringBuilder memoText = new StringBuilder();
			StringUtils.appendText( ResourceProvider.instance,
					R.string.alias_ralrovel_makepaymentinvoicelabel_txt,
					memoText,
					" " );
			memoText.append( transfer.payeeName );
			memo = memoText.toString();
		}
		else
		{
			memo = transfer.memo;
		}
		scheduledItemViewHolder.setMemo( memo );
		
		// Show the favorite icon for enabled payees
		scheduledItemViewHolder.favoriteIcon.setVisibility( transfer.payee.enabled ? View.VISIBLE : View.GONE );
		
		// If the payment is not a one time payment
		if ( !transfer.recurrence.frequency.oneTime )
		{
			// Both branches set the icon and status text, so a recycled holder never keeps the
			// previous row's values.
			scheduledItemViewHolder.setAutoRenewIconVisible( true );
			scheduledItemViewHolder.setStatusInfo( transfer.recurrence.frequency.itemName );
		}
		else
		{
			scheduledItemViewHolder.setAutoRenewIconVisible( false );
			scheduledItemViewHolder.setStatusInfo( "" );
		}

		scheduledItemViewHolder.setOptionsButtonVisible( true );

	}

	/**
	 * This method is called to filter a list of Payment objects based on the input
	 * search text. The members of the list that contain that contain the given
	 * sequence of characters are combined and set as the new list of items for the adapter.
	 *
	 * @param text - the sequence of characters that is used to filter on
	 */
	public void applyFilter (CharSequence text)
	{
		// The copy is made only before the first criteria pass; once filterTransfers has run,
		// filteredTransfers is left as is.
		if (!criteriaApplied)
		{
			filteredTransfers = new ArrayList <>(transfers);
		}
		// Searches the full transfers list, so a text search replaces any criteria result.
		// Filter.filter publishes asynchronously, so searchApplied is set before the items change.
		TransferFilter filter = new TransferFilter(this, transfers);
		filter.filter(text);
		new ArrayList<>(transfers);
		searchApplied = true;
	}
}
