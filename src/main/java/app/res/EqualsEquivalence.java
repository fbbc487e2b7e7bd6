package app.res;

import androidx.annotation.NonNull;

import app.value.NullSafeEquator;

/**
 * An {@link NullSafeEquator} which compares its values using the {@code equals} method.
 *
 */
public final class EqualsEquivalence extends NullSafeEquator {
    
    /**
     * Both arguments are non-null here, and the result is a.equals(b), so argument order matters
     * when an equals is asymmetric.
     */
    @Override
    public boolean equateNonNull(@NonNull final Object a, @NonNull final Object b) {
        return a.equals(b);
    }
}
