/*
 * Orders payment items by name without regard to case, so the payee list can be sorted
 * alphabetically.
 */
package app.fenberia.batch;

import app.users.PaymentItem;

import java.util.Comparator;

/**
 * Comparator for the PayeeList
 */
public class PayeeNameComparator implements Comparator<PaymentItem> {

	public PayeeNameComparator(PayeeListAdapter adapter) {}

	@Override
	public int compare(PaymentItem paymentItem1, PaymentItem paymentItem2) {
		// "alice" sorts before "Bob" here, though plain compareTo would put "Bob" first; a null
		// name throws NullPointerException.
		return String.CASE_INSENSITIVE_ORDER.compare(paymentItem1.name, paymentItem2.name);
	}
}
