/*
 * Defines a parcelable transaction and TransactionData, its public-field implementation. The
 * transaction covers the amount, payee, account, date range, description, repeat schedule and
 * reference. TransactionData writes thirteen values with writeValue and reads them back in the
 * same order in its Parcel constructor, and its CREATOR routes unparceling to that constructor.
 */
package account.api;

import android.os.Parcel;
import android.os.Parcelable;

import app.account.model.Account;
import e.g.f.l.ids.Identifier;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import app.parcel.TypedParcelableCreator;

import java.math.BigDecimal;
import java.util.Date;

public interface Transaction extends Parcelable {
	class TransactionData implements Transaction {
		public BigDecimal amount;

		/**
		 * The read order must mirror writeToParcel one for one; for example, swapping startDate
		 * and endDate in only one of the two methods would silently swap the dates.
		 */
		public TransactionData(Parcel parcel, ClassLoader loader) {
			this.transactionId = (Identifier) parcel.readValue(loader);
			this.amount = (BigDecimal) parcel.readValue(loader);
			this.payee = (Payee) parcel.readValue(loader);
			this.account = (Account) parcel.readValue(loader);
			this.startDate = (Date) parcel.readValue(loader);
			this.endDate = (Date) parcel.readValue(loader);
			this.description = (CharSequence) parcel.readValue(loader);
			this.schedule = (FrequencySchedule) parcel.readValue(loader);
			// writeToParcel boxes the int frequency as an Integer, which is unboxed here.
			this.frequency = (int) parcel.readValue(loader);
			this.memo = (String) parcel.readValue(loader);
			this.frequencyOption = (FrequencyOption) parcel.readValue(loader);
			// recurring is written as a boxed Boolean, so this unboxing succeeds on a parcel
			// produced by writeToParcel.
			this.recurring = (boolean) parcel.readValue(loader);
			this.reference = (String) parcel.readValue(loader);
		}

		public CharSequence description;
		public Date startDate;
		public Date endDate;
		public Payee payee;
		/**
		 * The creator passes the parcel's class loader so nested payee, account and schedule
		 * objects can be rebuilt.
		 */
		public static final Creator<TransactionData> CREATOR = new TypedParcelableCreator(TransactionData.class) {
			@Override
			public Object createFromParcel(Parcel parcel, ClassLoader loader) {
				return new TransactionData(parcel, loader);
			}
		};
		public Identifier transactionId;
		public FrequencySchedule schedule;
		public int frequency;
		public String memo;
		public String reference;

		/**
		 * recurring and frequency are independent fields; nothing here keeps them consistent.
		 */
		public boolean recurring;
		public FrequencyOption frequencyOption;
		public Account account;

		public TransactionData() {

		}

		public int getFrequency() {
			return frequency;
		}

		public void setTransactionId(Identifier reference) {
			transactionId = reference;
		}

		public void setReference(String reference) {
			this.reference = reference;
		}

		public Date getEndDate() {
			return endDate;
		}

		public String getMemo() {
			return memo;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel parcel, int i) {
			parcel.writeValue(this.transactionId);
			parcel.writeValue(this.amount);
			parcel.writeValue(this.payee);
			parcel.writeValue(this.account);
			parcel.writeValue(this.startDate);
			parcel.writeValue(this.endDate);
			parcel.writeValue(this.description);
			parcel.writeValue(this.schedule);
			parcel.writeValue(this.frequency);
			parcel.writeValue(memo);
			parcel.writeValue(this.frequencyOption);
			parcel.writeValue(this.recurring);
			parcel.writeValue(this.reference);
		}
	}
}
