package ui.filter;

import android.os.Bundle;

import app.form.filter.AmountRangeFilterFragment;
import app.form.filter.DateRangeFilterFragment;
import app.form.filter.FilterDialog;
import app.form.filter.SpinnerFilterFragment;
import app.form.filter.TextFilterFragment;
import app.payments.model.payment.PaymentLimits;
import app.payments.model.payment.PaymentSettings;

import java.io.Serializable;

/**
 * Dialog used to filter transfer items list.
 */
public class TransferFilterFragment extends FilterDialog
{
	public SpinnerFilterFragment referenceFilter;
	public TextFilterFragment nameText;
	public TextFilterFragment numberText;
	public TextFilterFragment accountText;
	public DateRangeFilterFragment dateFilter;
	public AmountRangeFilterFragment searchText;


	/**
	 * Builds a new Filter object based on the current state of the Filter fields
	 *
	 * @return The new Filter object
	 */

	@Override
	public Serializable buildFilter()
	{
		// Each switched-on field fills one slot, and a missing or switched-off field leaves it
		// null so filterTransfers skips that criterion. Name goes to rule, email to weeklyLimit,
		// phone to monthlyLimit, status to dailyLimit, amount to perTransactionLimit and dates to
		// policy.
		PaymentLimits newFilter = new PaymentLimits();

		// Save the amount range to the filter
		if ( searchText != null && searchText.isSwitchOn() )
		{
			newFilter.perTransactionLimit = searchText.getValue();
		}

		// Save the name to the filter
		if ( nameText != null && nameText.isSwitchOn() )
		{
			newFilter.rule = nameText.getValue();
		}

		// Save the email to the filter
		if ( accountText != null && accountText.isSwitchOn() )
		{
			newFilter.weeklyLimit = accountText.getValue();
		}

		// Save the phone to the filter
		if ( numberText != null && numberText.isSwitchOn() )
		{
			newFilter.monthlyLimit = numberText.getValue();
		}

		// Save the status to the filter
		if ( referenceFilter != null && referenceFilter.isSwitchOn() )
		{
			newFilter.dailyLimit = referenceFilter.getValue();
		}

		// Save the date to the filter
		if ( dateFilter != null && dateFilter.isSwitchOn() )
		{
			newFilter.policy = dateFilter.dateRange;
		}
		return newFilter;
	}

	/**
	 * Creates the filter fragment.
	 */
	public static TransferFilterFragment newInstance(PaymentLimits filter, PaymentSettings settings)
	{
		Bundle args = new Bundle();
		// Stored under the keys "filter" and "bundle"; readers must use the same keys.
		args.putSerializable("filter", filter);
		args.putSerializable("bundle", settings);
		
		// Values go through arguments so they survive fragment re-creation, which constructor
		// parameters would not.
		TransferFilterFragment fragment = new TransferFilterFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
}
