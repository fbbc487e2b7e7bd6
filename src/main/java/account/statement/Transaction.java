/*
 * Parses one statement entry from JSON into an object implementing the filter Transaction
 * interface, so generic filtering code can read its date, status, type and amount. Amounts and
 * running balance go through MoneyFormats, and dates through DateFormats. Most fields are final;
 * attended and reviewed can change through setters. sumByType totals the amounts of one type
 * across a collection.
 */
package account.statement;

import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import lombok.SneakyThrows;

public class Transaction implements e.g.f.l.filter.Transaction
{
	public static enum TransactionStatus
	{
		PENDING, SETTLED
	};

	public static enum TransactionType
	{
		CREDIT, DEBIT
	};

	@SneakyThrows
	public Transaction(JSONObject input)
	{
		id = Analytics.getString(input, "id");
		description = input.getString("transaction_description");
		description2 = input.getString("transaction_description2");
		amount = MoneyFormats.parseDecimal(input.getString("transaction_amount4calculation"));
		pending = input.getBoolean("is_pending");
		// Exactly one of date and displayDate is set: pending items keep only the display string,
		// so getDate() returns null for them.
		if (pending)
		{
			displayDate = input.getString("transaction_date4display");
			date = null;
		}
		else
		{
			date = DateFormats.toCalendar(DateFormats.parseDate(input.getString("transaction_date4calculation")));
			displayDate = null;
		}
		runningBalance = MoneyFormats.parseDecimal(input.getString("runningbalance4calculation"));
		// Only the code "D" gives DEBIT; any other value is treated as CREDIT.
		type = Analytics.getString(input, "transaction_type").equals("D") ? TransactionType.DEBIT : TransactionType.CREDIT;
		checkNumber = Analytics.getString(input, "check_number");
		checkImage = Analytics.getString(input, "check_image");
		// optBoolean yields false when "attended" is missing or not boolean-like.
		attended = input.optBoolean("attended");
		// details stays null when the key is absent or JSON null; otherwise each element becomes a
		// TransactionDetail, in order.
		if (input.has("details") && !input.isNull("details"))
		{
			JSONArray jsonDetails = input.getJSONArray("details");
			List<TransactionDetail> trxDetails = null;
			if (jsonDetails != null)
			{
				trxDetails = new ArrayList<TransactionDetail>(jsonDetails.length());
				for (int index = 0; index < jsonDetails.length(); index++)
				{
					trxDetails.add(new TransactionDetail(jsonDetails.getJSONObject(index)));
				}
			}
			this.details = trxDetails;
		}
		// Only the key's presence is recorded; the image name itself is not stored.
		if (input.has("image_name"))
			this.hasImageName = true;
	}

	/**
	 * Starts from ZERO and adds the amount of each matching transaction. For example, debits of
	 * 10.00 and 5.50 plus a credit of 3 give 15.50 for DEBIT. An empty collection returns ZERO.
	 */
	public static BigDecimal sumByType(Collection<Transaction> transactions, TransactionType type)
	{
		BigDecimal amount = BigDecimal.ZERO;
		for (Transaction transaction : transactions)
		{
			if (transaction.getType().equals(type))
			{
				amount = amount.add(transaction.getAmount2());
			}
		}
		return amount;
	}

	public BigDecimal getAmount2()
	{
		return amount;
	}

	public void setAttended(boolean attended)
	{
		this.attended = attended;
	}

	public String getCheckImage()
	{
		return checkImage;
	}

	public void setReviewed(boolean reviewed)
	{
		this.reviewed = reviewed;
	}

	public String getCheckNumber()
	{
		return checkNumber;
	}

	public String getDisplayDate()
	{
		return displayDate;
	}

	public String getDescription()
	{
		return description;
	}

	public String getDescription2()
	{
		return description2;
	}

	public String getId()
	{
		return id;
	}

	@Override
	public Calendar getDate()
	{
		return date;
	}

	@Override
	public TransactionStatus getStatus()
	{
		// Status is derived from the pending flag rather than stored.
		return isPending() ? TransactionStatus.PENDING : TransactionStatus.SETTLED;
	}

	@Override
	public TransactionType getType()
	{
		return type;
	}

	public BigDecimal getRunningBalance()
	{
		return runningBalance;
	}

	public List<TransactionDetail> getDetails()
	{
		return details;
	}

	public boolean hasCheckImage()
	{
		// checkImage must be non-null here; an empty string means there is no check image.
		return this.checkImage.length() > 0;
	}

	public boolean hasImage()
	{
		return this.hasImageName;
	}

	public boolean isAttended()
	{
		return attended;
	}

	public boolean isPending()
	{
		return pending;
	}

	public boolean isReviewed()
	{
		return reviewed;
	}

	@Override
	public BigDecimal getAmount()
	{
		return this.getAmount2();
	}

	@Override
	public BigDecimal getFee()
	{
		// No fee is read from the JSON, so this returns null.
		return null;
	}

	public List<TransactionDetail> details;
	public boolean hasImageName;
	public final String checkImage;
	public final String checkNumber;
	public boolean attended;
	public final BigDecimal amount;
	public final BigDecimal runningBalance;
	public final String description;
	public final String description2;
	public final String displayDate;
	public final String id;
	public final boolean pending;
	public final TransactionType type;
	public final Calendar date;
	public boolean reviewed;
}
