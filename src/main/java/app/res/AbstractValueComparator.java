package app.res;

import androidx.annotation.Nullable;

import app.locator.Branch;

import java.util.Comparator;

/**
 * An abstract {@link Comparator} implementation which handles {@code null} values of {@code T}.
 * Non-null values are compared as {@link Branch} items by their id.
 *
 * @param <T> The type which will be compared.
 */
public abstract class AbstractValueComparator<T> implements Comparator<T> {

    @Override
    public final int compare (@Nullable final T a, @Nullable final T b) {
        // Nulls sort before every non-null value. Non-null values must be Branch instances,
        // otherwise the cast throws ClassCastException.
        if (null == a && null == b) {
            return 0;
        } else if (null == a) {
            return -1;
        } else if (null == b) {
            return 1;
        } else {
            return ((Branch) a).id.compareWith (((Branch) b).id);
        }
    }
}
