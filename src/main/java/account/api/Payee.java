/*
 * Defines a payee as a parcelable, named value and provides PayeeData, a plain field-backed
 * implementation. PayeeData is written and read through a Parcel field by field, so writeToParcel
 * and the Parcel constructor must keep the same nine values in the same order. The CREATOR hands
 * parcels to that constructor with the caller's class loader.
 */
package account.api;

import android.os.Parcel;
import android.os.Parcelable;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;
import app.parcel.TypedParcelableCreator;

public interface Payee extends Parcelable, Named {
	String getAccountNumber();

	String getFirstName();

	@Override
	Identifier getId();

	Identifiable getAccount();

	String getPhone();

	boolean isActive();

	String getAddress();

	String getEmail();

	final class PayeeData implements Payee {
		/**
		 * Unparceling goes through the Parcel constructor so the supplied class loader can resolve
		 * the nested Identifier and Identifiable values.
		 */
		public static final Creator<PayeeData> CREATOR = new TypedParcelableCreator(PayeeData.class) {
			@Override
			public Object createFromParcel(Parcel parcel, ClassLoader loader) {
				return new PayeeData(parcel, loader);
			}
		};
		/**
		 * All fields are public and unchecked; any of the object fields may be null.
		 */
		public Identifier id;
		public String phone;
		public String accountNumber;
		/**
		 * lastName travels through the parcel, but no getter returns it.
		 */
		public String lastName;
		public Identifiable account;
		public String firstName;
		public String email;
		public boolean active;
		public String address;

		public PayeeData() {

		}

		/**
		 * Reads values in exactly the order writeToParcel writes them; adding, removing or
		 * reordering a field on one side without the other shifts every later value into the wrong
		 * field and fails the casts.
		 */
		public PayeeData(Parcel parcel, ClassLoader loader) {
			this.id = (Identifier) parcel.readValue(loader);
			this.phone = (String) parcel.readValue(loader);
			this.accountNumber = (String) parcel.readValue(loader);
			this.lastName = (String) parcel.readValue(loader);
			this.account = (Identifiable) parcel.readValue(loader);
			this.firstName = (String) parcel.readValue(loader);
			this.email = (String) parcel.readValue(loader);
			// writeToParcel boxes the primitive, so the value read back here is a non-null Boolean
			// that unboxes cleanly.
			this.active = (Boolean) parcel.readValue(loader);
			this.address = (String) parcel.readValue(loader);
		}

		@Override
		public int describeContents() {
			// No file descriptors are written, so no content flags are reported.
			return 0;
		}

		@Override
		public String getAccountNumber() {
			return accountNumber;
		}

		@Override
		public String getFirstName() {
			return firstName;
		}

		@Override
		public Identifier getId() {
			return id;
		}

		@Override
		public String getName() {
			return address;
		}

		@Override
		public Identifiable getAccount() {
			return account;
		}

		@Override
		public String getPhone() {
			return phone;
		}

		@Override
		public boolean isActive() {
			return active;
		}

		@Override
		public String getAddress() {
			return address;
		}

		@Override
		public String getEmail() {
			return email;
		}

		/**
		 * The flags argument is ignored; each field goes through writeValue so nulls survive the
		 * round trip.
		 */
		@Override
		public void writeToParcel(Parcel parcel, int i) {
			parcel.writeValue(id);
			parcel.writeValue(phone);
			parcel.writeValue(accountNumber);
			parcel.writeValue(lastName);
			parcel.writeValue(account);
			parcel.writeValue(firstName);
			parcel.writeValue(email);
			parcel.writeValue(active);
			parcel.writeValue(address);
		}
	}
}
