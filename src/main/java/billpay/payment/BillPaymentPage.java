/*
 * Parses one bill-pay page response into lists of payments, payees and funding accounts, plus
 * display options, and offers lookups over them. The three arrays are required, so a missing one
 * throws JSONException. The no-argument constructor gives an empty page whose options stay null.
 */
package billpay.payment;

import app.account.model.Transaction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillPaymentPage
{
	/**
	 * Not final. It is null for a page made by the no-argument constructor.
	 */
	public BillPayOptions options;
	public final List<BillPayment> payments;
	public final List<Payee> payees;
	public final List<Account> accounts;

	public BillPaymentPage() {
		payments = new ArrayList<>(0);
		payees = new ArrayList<>(0);
		accounts= new ArrayList<>(0);
	}

	public BillPaymentPage(JSONObject json) throws JSONException
	{
		JSONArray array;

		array = json.getJSONArray("billpaymentHistory");
		// Presized to the array length. An element that fails to parse aborts the whole page.
		payments = new ArrayList<BillPayment>(array.length());
		for (int i=0; i<array.length(); i++)
			payments.add(new BillPayment(array.getJSONObject(i)));

		array = json.getJSONArray("payeeInfo");
		payees = new ArrayList<Payee>(array.length());
		for (int i=0; i<array.length(); i++)
			payees.add(new Payee(array.getJSONObject(i)));

		array = json.getJSONArray("acctInfo");
		accounts = new ArrayList<Account>(array.length());
		for (int i=0; i<array.length(); i++)
			accounts.add(new Account(array.getJSONObject(i)));

		// has is true even for an explicit JSON null. In that case getJSONObject throws
		// JSONException.
		if (json.has("options"))
		{
			JSONObject opt = json.getJSONObject("options");
			BillPayOptions options = new BillPayOptions();

			options.displayStandardDeliveryOption = opt.optBoolean("displayStandardDeliveryOption");

			options.useDeliverByDateModel = opt.optBoolean("useDeliverByDateModel");

			JSONArray fields = opt.optJSONArray("paymentModificationFields");
			List<String> modFields = new ArrayList<>(0);
			if (fields != null)
				for (int i = 0; i < fields.length(); i++) {
					// optString gives an empty string for a missing entry and turns non-string
					// entries into their text.
					modFields.add(fields.optString(i));
				}
			options.paymentModificationFields = modFields;

			this.options = options;
		}
		else
		{
			// Without options, both flags are false and the field list is empty rather than null.
			this.options = new BillPayOptions();
			this.options.displayStandardDeliveryOption = false;
			this.options.useDeliverByDateModel = false;
			this.options.paymentModificationFields = new ArrayList<>();
		}
	}

	/**
	 * Returns the accounts that no cancellable transaction points to. Account numbers of
	 * transactions whose cancellable flag is set are collected, and any account with one of those
	 * numbers is dropped, keeping the original order. For example, a cancellable transaction on
	 * account A and a non-cancellable one on B remove only A.
	 */
	public List<Account> filterAccounts(List<Transaction> cancellableTransactions)
	{
		Set<String> servicedAccounts = new HashSet<>();
		for (Transaction transaction : cancellableTransactions) {
			if (transaction.cancellable) {
				servicedAccounts.add(transaction.accountNumber);
			}
		}
		List<Account> filteredAccounts = new ArrayList<>();
		for (Account account : accounts) {
			if (!servicedAccounts.contains(account.getAccountNumber())) {
				filteredAccounts.add(account);
			}
		}

		return filteredAccounts;
	}

	/**
	 * Linear search that returns the first payee with an equal id, or null. A null argument
	 * matches nothing.
	 */
	public Payee findPayee(String payeeId)
	{
		for (Payee payee : payees)
			if (payee.getPayeeId().equals(payeeId))
				return payee;
		return null;
	}

	public BillPayOptions getOptions()
	{
		return options;
	}

	public List<Payee> getPayees() { return payees; }

	public List<BillPayment> getPayments() { return payments; }
}
