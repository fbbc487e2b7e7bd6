package e.g.f.l.filter;

import app.res.CalendarComparator;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The TransactionFilter holds the current selections for filtering
 * transactions.
 */

public class TransactionFilter implements Serializable {

	/**
	 * Enumeration for date ranges
	 */
	public enum DatePreset {
		LAST_07_DAYS, LAST_14_DAYS, MONTH_TO_DATE, SPECIFIC_DATE, DATE_RANGE
	}

	/**
	 * The comparator used to do date filtering
	 */
	public final CalendarComparator dateComparator = new CalendarComparator();

	/**
	 * Whether to filter by type
	 */
	public boolean byType;

	/**
	 * Whether to filter by status
	 */
	public boolean byStatus;

	/**
	 * Whether to filter by date
	 */
	public boolean byDate;

	/**
	 * Whether to filter by amount
	 */
	public boolean byAmount;

	/**
	 * The active types we are filtering
	 */
	public final Set<Object> types = new HashSet<Object>();

	/**
	 * The statuses to filter
	 */
	public final Set<Object> statuses = new HashSet<Object>();

	/**
	 * The from date filtering
	 */
	public Calendar fromDate = Calendar.getInstance();

	/**
	 * The to date
	 */
	public Calendar toDate = Calendar.getInstance();

	/**
	 * The min amount
	 */
	public BigDecimal minAmount = new BigDecimal("0.00");

	/**
	 * The max amount
	 */
	public BigDecimal maxAmount = new BigDecimal("0.00");

	/**
	 * The date preset used to determine the dates
	 */
	public DatePreset datePreset = DatePreset.SPECIFIC_DATE;

	/**
	 * Copies the filter
	 * 
	 * @return The copied filter
	 */
	public TransactionFilter copy() {
		// The comparator is not copied; the new filter builds its own.
		TransactionFilter result = new TransactionFilter();
		result.byAmount = byAmount;
		result.byDate = byDate;
		result.byStatus = byStatus;
		result.byType = byType;

		// The copy gets new sets with the same elements, so changing its types or statuses leaves
		// this filter unchanged.
		for (Object o : types) {
			result.types.add(o);
		}
		for (Object o : statuses) {
			result.statuses.add(o);
		}

		// BigDecimal is immutable, so the values can be shared without losing precision
		result.minAmount = minAmount;
		result.maxAmount = maxAmount;
		// Each preset maps to itself. A null preset throws NullPointerException here. A constant
		// added without a case leaves the copy at SPECIFIC_DATE.
		switch (datePreset) {
		case LAST_07_DAYS:
			result.datePreset = DatePreset.LAST_07_DAYS;
			break;
		case LAST_14_DAYS:
			result.datePreset = DatePreset.LAST_14_DAYS;
			break;
		case MONTH_TO_DATE:
			result.datePreset = DatePreset.MONTH_TO_DATE;
			break;
		case SPECIFIC_DATE:
			result.datePreset = DatePreset.SPECIFIC_DATE;
			break;
		case DATE_RANGE:
			result.datePreset = DatePreset.DATE_RANGE;
			break;
		}
		// Calendars are mutable, so they are cloned and moving the copy's dates cannot shift this
		// filter's range.
		result.fromDate = (Calendar) fromDate.clone();
		result.toDate = (Calendar) toDate.clone();
		return result;
	}

	/**
	 * Performs the filter action on a transaction. Returns true if the
	 * transaction is included.
	 */
	public boolean matches(Transaction transaction) {
		if (byType) {
			if (!types.contains(transaction.getType())) {
				return false;
			}
		}
		if (byStatus) {
			if (!statuses.contains(transaction.getStatus())) {
				return false;
			}
		}
		if (byAmount) {

			// Both amount and fee must lie within minAmount..maxAmount, ends inclusive. A null
			// amount or fee skips only its own check. Example: with a range of 10.00 to 50.00, an
			// amount of 20.00 with a fee of 2.00 is excluded.
			if ((transaction.getAmount() != null
					&& (transaction.getAmount().compareTo(minAmount) < 0 || transaction.getAmount().compareTo(
							maxAmount) > 0))
					|| (transaction.getFee() != null && (transaction.getFee().compareTo(minAmount) < 0 || transaction
							.getFee().compareTo(maxAmount) > 0))) {
				return false;
			}
		}
		// A transaction without a date always passes. Both ends of the range are inclusive.
		if (byDate && transaction.getDate() != null) {
			if (dateComparator.compare(transaction.getDate(), fromDate) < 0
					|| dateComparator.compare(transaction.getDate(), toDate) > 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns true of the transaction filter is filtering.
	 * 
	 * @return True if the filter is filtering
	 */
	public boolean isFiltering() {
		return byType || byStatus || byDate || byAmount;
	}

	/**
	 * Sets the month to date filter
	 */
	public void setMonthToDate() {
		// toDate becomes a new instance at the current moment, and fromDate is set from it so both
		// start at the same instant.
		toDate = Calendar.getInstance();
		fromDate.setTime(toDate.getTime());
		// Moves to the first day of the current month and keeps the time of day.
		fromDate.set(Calendar.DATE, 1);
	}

	/**
	 * Sets up the 14 day filter.
	 */
	public void setLast14Days() {
		toDate = Calendar.getInstance();
		fromDate.setTime(toDate.getTime());
		// Minus 13 gives 14 days counting today, for example from the 7th to the 20th.
		fromDate.add(Calendar.DATE, -13);
	}

	/**
	 * Sets up a 7 day filter
	 */
	public void setLast07Days() {
		toDate = Calendar.getInstance();
		fromDate.setTime(toDate.getTime());
		// Minus 6 gives 7 days counting today, for example from the 14th to the 20th.
		fromDate.add(Calendar.DATE, -6);
	}
}
