/*
 * Payment is a Parcelable payment record. PaymentImpl holds category, biller details, subcategory,
 * amount, payee, account, month, year, date, index and a list of amounts, filled by setters or
 * read back from a Parcel. writeToParcel and the Parcel constructor must keep the same field
 * order, because values are read back by position.
 */
package app.payments.model.payment2;

import android.os.Parcel;
import android.os.Parcelable;

import app.account.model.Account;
import app.parcel.TypedParcelableCreator;
import bank.payments.schedule.Named;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface Payment extends Parcelable
{

	class PaymentImpl implements Payment
	{

		/**
		 * Hands the class loader to the Parcel constructor so readValue can rebuild nested values
		 * such as the Biller and the Account.
		 */
		public static final Parcelable.Creator<Payment.PaymentImpl> CREATOR = new TypedParcelableCreator<Payment.PaymentImpl>(Payment.PaymentImpl.class)
		{
			@Override
			public Payment.PaymentImpl createFromParcel(Parcel p_source, ClassLoader p_loader)
			{
				return new Payment.PaymentImpl(p_source, p_loader);
			}
		};
		/**
		 * Leaves every field at its default so setters can fill it; index has no setter and is set
		 * only directly or by unparceling.
		 */
		public PaymentImpl()
		{
		}

		public PaymentImpl(Parcel p_object, ClassLoader p_loader)
		{
			// Each readValue matches one writeValue in writeToParcel; reordering either side
			// shifts every later field onto the wrong type.
			category = (Named)(p_object).readValue(p_loader);
			details = (Biller)(p_object).readValue(p_loader);
			subcategory = (Named) p_object.readValue(p_loader);
			amount = (BigDecimal)(p_object).readValue(p_loader);
			payee = (Named)(p_object).readValue(p_loader);
			account = (Account) p_object.readValue(p_loader);
			// month, year and index are written boxed, so they are unboxed here; their order must
			// match the three writeValue calls.
			month = ((Integer) p_object.readValue(p_loader)).intValue();
			year = ((Integer) p_object.readValue(p_loader)).intValue();
			date = (Date) p_object.readValue(p_loader);
			index = ((Integer) p_object.readValue(p_loader)).intValue();
			// readArrayList always yields an ArrayList, whatever List type was written.
			amounts = p_object.readArrayList(p_loader);

		}

		public void setMonth(int p_month)
		{
			this.month = p_month;
		}

		public void setAccount(Account p_account)
		{
			this.account = p_account;
		}

		public void setCategory(Named p_category)
		{
			this.category = p_category;
		}

		public void setDetails(Biller p_details)
		{
			this.details = p_details;
		}

		public void setAmount(BigDecimal p_amount)
		{
			this.amount = p_amount;
		}

		public void setDate(Date p_date)
		{
			this.date = p_date;
		}

		public void setAmounts(List<BigDecimal> p_amounts)
		{
			this.amounts = p_amounts;
		}

		public void setYear(final int p_year)
		{
			this.year = p_year;
		}

		public void setPayee(Named p_payee)
		{
			this.payee = p_payee;
		}

		public void setSubcategory(Named p_subcategory)
		{
			this.subcategory = p_subcategory;
		}

		@Override
		public int describeContents()
		{
			// No file descriptors are written, so no content flags are reported.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			dest.writeValue(category);
			dest.writeValue(details);
			dest.writeValue(subcategory);
			dest.writeValue(amount);
			dest.writeValue(payee);
			dest.writeValue(account);
			dest.writeValue(month);
			dest.writeValue(year);
			dest.writeValue(date);
			dest.writeValue(index);
			dest.writeList(amounts);
		}

		public Named category;
		public Biller details;
		public Named subcategory;
		public BigDecimal amount;
		public Named payee;
		public Account account;
		public int month;
		public int year;
		public Date date;
		public int index;
		public List<BigDecimal> amounts;
	}
}
