package app.value;

import android.annotation.SuppressLint;
import android.os.Parcelable;

/**
 * Lint's missing-CREATOR check is suppressed because an interface cannot declare one;
 * implementations supply their own.
 */
@SuppressLint("ParcelCreator")
public interface ParcelableKey<T> extends Parcelable {
	// thrown when no id is left or a key is no longer registered
	static class IdOverflowException extends RuntimeException {}
}
