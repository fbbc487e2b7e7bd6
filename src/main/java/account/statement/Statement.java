/*
 * Builds one page of account transactions from a JSON response, with its transaction-type filters
 * and date range. The constructor parses "transactions" into Transaction objects and sets
 * hasMorePages from the page size. It can prepend the account's upcoming items from the global
 * AccountDataStore, then reads the filters and dates.
 */
package account.statement;

import app.core.AppGlobals;
import app.model.store.AccountDataStore;
import text.format.DateFormats;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class Statement implements Serializable
{
	
	@SneakyThrows
	public Statement(JSONObject input, boolean append, String accountId)
	{
		List<Transaction> incoming = new ArrayList<Transaction>();
		hasMorePages = false;

		JSONArray trxArray = null;

		if (input != null)
		{
			if (input.has("transactions"))
			{

				// The value is re-parsed from its string form, so a non-array value throws,
				// rethrown unchecked through SneakyThrows.
				trxArray = new JSONArray(input.get("transactions").toString());

				if (trxArray != null)
				{
					incoming = new ArrayList<Transaction>(trxArray.length());
					for (int i = 0; i < trxArray.length(); i++)
					{
						incoming.add(new Transaction(trxArray.getJSONObject(i).getJSONObject("transaction")));
					}
				}
			}
		}
		// True for any count other than exactly 20: a full page of 20 leaves it false, while 0 or
		// 7 set it true.
		if (incoming.size() == 0 || incoming.size() != 20)
		{
			hasMorePages = true;
		}
		if (append)
		{
			this.transactions = new ArrayList<Transaction>();
			// AppGlobals.hook must be an AccountDataStore and findItem must return the account,
			// since the result is dereferenced directly; upcoming items go ahead of the new page.
			if (((AccountDataStore) AppGlobals.hook).findItem(accountId).upcomingItems != null)
				for (Transaction transaction : ((AccountDataStore) AppGlobals.hook).findItem(accountId).upcomingItems.value)
				{
					this.transactions.add(transaction);
				}
			this.transactions.addAll(incoming);
		}
		else
		{
			this.transactions = incoming;
		}

		JSONArray trxTypesArray = null;
		// transactionTypes stays null when input is null or has no "transaction_types" key.
		if (input != null)
		{
			if (input.has("transaction_types"))
			{
				trxTypesArray = input.getJSONArray("transaction_types");

				if (trxTypesArray != null)
				{
					this.transactionTypes = new ArrayList<TransactionTypeFilter>(trxTypesArray.length());
					for (int index = 0; index < trxTypesArray.length(); index++)
					{
						this.transactionTypes.add(new TransactionTypeFilter(trxTypesArray.getJSONObject(index).getJSONObject("transaction_type")));
					}
				}
			}
		}
		// A null input, or an absent or JSON-null date, falls back to Calendar.getInstance(), the
		// current time.
		this.startDate = (input == null) || !(input.has("start_date") && !input.isNull("start_date")) ? Calendar.getInstance() : DateFormats.toCalendar(DateFormats.parseDate(input.getString("start_date")));
		this.endDate = (input == null) || !(input.has("end_date") && !input.isNull("end_date")) ? Calendar.getInstance() : DateFormats.toCalendar(DateFormats.parseDate(input.getString("end_date")));
	}

	public List<Transaction> getTransactions()
	{
		return transactions;
	}

	public List<TransactionTypeFilter> transactionTypes;
	public boolean hasMorePages;
	public final List<Transaction> transactions;
	public final Calendar startDate;
	public final Calendar endDate;
}
