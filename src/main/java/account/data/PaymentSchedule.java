/*
 * Collects a payment schedule's past and future payments together with lookup maps for accounts
 * and payees and lists of eligible and ineligible accounts. It also holds frequency tags that
 * decide whether the schedule has a next occurrence or is a series. The enums define payment
 * types, end conditions and transfer eligibility outcomes.
 */
package account.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaymentSchedule {
	public List<ScheduledPayment> pastPayments;
	public List<ScheduledPayment> futurePayments;
	public HashMap<String, Account> accountsById;
	public HashMap<String, PaymentPayee> payees;
	public ArrayList<Account> eligibleAccounts;
	public ArrayList<Account> ineligibleAccounts;
	public HashMap<String, Account> accountsByNumber;

	public boolean isSeries;
	public ArrayList<String> frequencyTags;
	public final List<Options> changes = new ArrayList<>();

	/**
	 * Returns true when every account's eligible flag equals target; an empty list yields true.
	 * With target true, a single ineligible account returns false.
	 */
	public boolean allMatch(ArrayList<Account> accounts, boolean target) {
		for (Account account : accounts) {
			if (target && !account.eligible || !target && account.eligible) {
				return false;
			}
		}
		return true;
	}

	public enum PaymentType {
		regular, principal_only, escrow, percent_of_balance, minimum_payment,
		payoff_loan, bring_loan_current, dividend, pay_finance_charge,
		/**
		 * label and enabled are mutable fields on the shared enum constants, so a change is seen
		 * everywhere that type is used.
		 */
		pay_only_over_limit_amount, flat, pay_to_zero, unsupported;
		public String label;
		public boolean enabled=true;
	}

	/**
	 * Creates the map on first use and keys each payee by its type name, so a second call with the
	 * same type replaces the earlier payee; key becomes the payee's name.
	 */
	public void putPayee(PaymentType type, String key) {
		if (payees == null) {
			payees = new HashMap<>();
		}
		final PaymentPayee payee = new PaymentPayee(type, key);
		payees.put(type.toString(), payee);
	}

	public enum EndCondition {
		until_date, until_intances, until_canceled;
	}

	public enum TransferEligibility {
		TRANSFERS_UNSUPPORTED, INSUFFICIENT_ELIGIBLE_ACCOUNTS, LOAN_ACCOUNTS_ONLY, NON_LOAN_ACCOUNTS_ONLY, TRANSFERS_ELIGIBLE
	}

	public boolean hasNextOccurrence() {
		// A null or empty tag list counts as not having a next occurrence.
		return frequencyTags != null && !frequencyTags.isEmpty() && frequencyTags.contains("next_occurrence");
	}

	public boolean isSeriesFrequency() {
		return frequencyTags != null && !frequencyTags.isEmpty() && frequencyTags.contains("series");
	}

	/**
	 * Lists future payments before past ones; both lists must be non-null or addAll throws.
	 */
	public List<ScheduledPayment> getAllPayments() {
		List<ScheduledPayment> all = new ArrayList<>();
		all.addAll(futurePayments);
		all.addAll(pastPayments);
		return all;
	}
}
