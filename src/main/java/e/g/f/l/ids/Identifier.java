package e.g.f.l.ids;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An Identifier holds a string identity that generally as meaning in the
 * business logic/code.
 */
public final class Identifier implements Parcelable, Comparable, Serializable {

	/**
	 * The creator used to create new parcels
	 */
	public static final Parcelable.Creator<Identifier> CREATOR = new Parcelable.Creator<Identifier>() {

		@Override
		public Identifier createFromParcel(Parcel source) {
			return new Identifier(source);
		}

		@Override
		public Identifier[] newArray(int size) {
			return new Identifier[size];
		}

	};

	/**
	 * The value
	 */
	public final String value;

	@Override
	public int compareTo(Object another) {
		// Throws ClassCastException for a non-Identifier and NullPointerException for null.
		Identifier anotherIdentifier = (Identifier) another;
		return value.compareTo(anotherIdentifier.value);
	}

	/**
	 * The identifier
	 * 
	 * @param value
	 */
	public Identifier(String value) {
		this.value = value;
	}

	/**
	 * Creates an identity from a parcel source
	 * 
	 * @param source
	 *            The parcel source
	 */
	private Identifier(Parcel source) {
		// Reads the single string written by writeToParcel, so the two must stay in step.
		value = source.readString();
	}

	/**
	 * Compares the values of this and the given identifier.
	 */
	public int compareWith(Identifier id) {
		return value.compareTo(id.value);
	}

	@Override
	public int describeContents() {
		// The parcel holds no file descriptors.
		return 0;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The class is final, so instanceof keeps equals symmetric.
		if (!(o instanceof Identifier)) {
			return false;
		}

		Identifier that = (Identifier) o;
		return value.equals(that.value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}

	/**
	 * Writes the content to a parcel
	 * 
	 * @param dest
	 *            The destination parcel
	 * @param flags
	 *            The flags associated with the writing of the parcel
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(value);
	}
}
