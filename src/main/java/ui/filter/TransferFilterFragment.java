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
	public SpinnerFilterFragment statusFilter;
	public TextFilterFragment nameFilter;
	public TextFilterFragment phoneFilter;
	public TextFilterFragment emailFilter;
	public DateRangeFilterFragment dateFilter;
	public AmountRangeFilterFragment amountFilter;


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
		if ( amountFilter != null && amountFilter.isSwitchOn() )
		{
			newFilter.perTransactionLimit = amountFilter.getValue();
		}

		// Save the name to the filter
		if ( nameFilter != null && nameFilter.isSwitchOn() )
		{
			newFilter.rule = nameFilter.getValue();
		}

		// Save the email to the filter
		if ( emailFilter != null && emailFilter.isSwitchOn() )
		{
			newFilter.weeklyLimit = emailFilter.getValue();
		}

		// Save the phone to the filter
		if ( phoneFilter != null && phoneFilter.isSwitchOn() )
		{
			newFilter.monthlyLimit = phoneFilter.getValue();
		}

		// Save the status to the filter
		if ( statusFilter != null && statusFilter.isSwitchOn() )
		{
			newFilter.dailyLimit = statusFilter.getValue();
		}

		// Save the date to the filter
		if ( dateFilter != null && dateFilter.isSwitchOn() )
		{
			newFilter.policy = dateFilter.getValue();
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
