/*
 * Maps int ids, shared across the whole process, to objects in one static SparseArray, so that
 * only the id crosses a Parcel. The registering constructors take the next id. CREATOR rebuilds a
 * key from the id alone. get, put, remove and isRemoved then look that id up, all while holding
 * the registry lock.
 */
package app.value;

import android.os.Parcel;
import android.util.SparseArray;

/**
 * Keeps objects in a static registry and parcels only their integer key.
 */
public class ObjectKey<T> implements ParcelableKey<T> {
	public static final SparseArray<Object> registry          = new SparseArray<>();
	public static       int                 nextId            = Integer.MIN_VALUE;
	public final static  Creator<ObjectKey<?>> CREATOR           = new Creator<ObjectKey<?>>() {
		@Override public ObjectKey createFromParcel(Parcel source) { return new ObjectKey(source.readInt()); }
		@Override public ObjectKey[] newArray(int size) { return new ObjectKey[size]; }
	};
	public final         int keyId;

	// Used by the creator
	public ObjectKey(int id) {
		this.keyId = id;
	}

	// Registers a null value
	public ObjectKey() {
		this(null);
	}

	public ObjectKey(T object) {
		synchronized (registry) {
			// Ids run from Integer.MIN_VALUE to MAX_VALUE - 1, so 2^32 - 1 keys can be made before
			// every further registration throws.
			if (nextId >= Integer.MAX_VALUE) throw new IdOverflowException();
			registry.put(keyId = nextId++, object);
		}
	}

	public static void clearAll() {
		synchronized (registry) {
			registry.clear();
		}
	}

	public void remove() {
		synchronized (registry) {
			registry.delete(keyId);
		}
	}

	public void put(T object) {
		synchronized (registry) {
			// A key that was removed or cleared cannot be filled again. A key that holds null
			// still counts as registered.
			if (registry.indexOfKey(keyId) < 0) throw new IdOverflowException();
			registry.append(keyId, object);
		}
	}

	@SuppressWarnings("unchecked")
	public T get() {
		synchronized (registry) {
			if (registry.indexOfKey(keyId) < 0) throw new IdOverflowException();
			return (T) registry.get(keyId);
		}
	}

	public boolean isRemoved() {
		synchronized (registry) {
			return registry.indexOfKey(keyId) < 0;
		}
	}

	/* ╭─────────────────────────────────────────╮
	 * │                                         │
	 * │             P A R C E L I N G           │
	 * │                                         │
	 * ╰─────────────────────────────────────────╯ */

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		// Only the id is written, and the object stays in the registry. If this parcel is read
		// where the registry lacks the id, get throws.
		dest.writeInt(keyId);
	}

}
