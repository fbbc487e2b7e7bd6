package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

/**
 * Parcelable creator for one class: a plain createFromParcel reads with that class's loader, and
 * newArray makes an array of that class.
 */
public abstract class TypedParcelableCreator<T> implements Parcelable.ClassLoaderCreator<T> {

    public final Class<T> type;

    public TypedParcelableCreator(Class<T> type) {
        this.type = type;
    }

    @Override
    public T createFromParcel(Parcel source) {
        return createFromParcel(source, type.getClassLoader());
    }

    @SuppressWarnings("unchecked")
    @Override
    public T[] newArray(int size) {
        return (T[]) Array.newInstance(type, size);
    }
}
