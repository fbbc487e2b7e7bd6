/*
 * Records int key/value pairs in a SparseIntArray and passes each put on to a listener that is
 * held only through a weak reference.
 */
package app.cache.counter;

import android.util.SparseIntArray;

import java.lang.ref.WeakReference;

public class SparseIntObserver {
    public final SparseIntArray counts = new SparseIntArray();
    public WeakReference<OnValueChangeListener> listener;
    public void put(int key, int value) {
        // append is fastest when keys arrive in rising order, and for any other key it behaves
        // like put.
        counts.append(key, value);
        // The referent may already be collected, so a null result simply skips the callback.
        OnValueChangeListener current = listener != null ? listener.get() : null;
        if (current != null) {
            current.onValueChanged(key, value);
        }
    }

    public void setListener(OnValueChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }
}
