/*
 * Holds one bill-pay transaction in public mutable fields and exposes the subset the filter
 * interface asks for. The fee comes from extraAmount, and type and status are returned as Object.
 */
package billpay.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;

public class Transaction implements e.g.f.l.filter.Transaction
{
	public ArrayList<NameValue> attributes;
	public java.math.BigDecimal amount;
	public java.math.BigDecimal extraAmount;
	public java.math.BigDecimal totalAmount;
	public java.util.Calendar date;
	public String type;
	public String status;
	public String reference;
	public String payeeName;

	public String getPayee() {
	   return payeeName;
   }

	@Override
	public BigDecimal getFee() {
		return extraAmount;
	}

	@Override
	public Object getType() {
		return type;
	}

	@Override
	public Calendar getDate() {
		return date;
	}

	@Override
	public Object getStatus() {
		return status;
	}

	@Override
	public BigDecimal getAmount() {
		return amount;
	}
}
