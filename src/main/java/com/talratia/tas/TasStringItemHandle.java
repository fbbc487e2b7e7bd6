/*
 * Owns a native string item through a long handle, forwarding each public setter to TasInitNative
 * with the handle, this object and the new text. finalize() frees the native side once through
 * release(), which clears ownsNative before freeing and zeroes the handle afterwards; a handle not
 * marked as owned is only dropped.
 */
package com.talratia.tas;

public final class TasStringItemHandle {

	public long nativeHandle;
	public boolean ownsNative = true;

	public TasStringItemHandle() {
		this(TasInitNative.a());
	}

	public TasStringItemHandle(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	/**
	 * Returns 0 for a null wrapper.
	 */
	public static long getHandle(TasStringItemHandle obj) {
		return (obj == null) ? 0 : obj.nativeHandle;
	}

	private synchronized void release() {
		if (nativeHandle != 0) {
			if (ownsNative) {
				ownsNative = false;
				TasInitNative.a(nativeHandle);
			}
			nativeHandle = 0;
		}
	}

	private void setIntValue(int intValue) {
		TasInitNative.a(nativeHandle, this, intValue);
	}

	private int getIntValue() {
		return TasInitNative.a(nativeHandle, this);
	}

	
	private String getItemName() {
		return TasInitNative.b(nativeHandle, this);
	}

	private String getAdditionalData() {
		return TasInitNative.c(nativeHandle, this);
	}

	private String getItemString() {
		return TasInitNative.d(nativeHandle, this);
	}

	private String getItemLabel() {
		return TasInitNative.e(nativeHandle, this);
	}


	public final void setItemName(String itemName) {
		TasInitNative.a(nativeHandle, this, itemName);
	}

	public final void setAdditionalData(String additionalData) {
		TasInitNative.b(nativeHandle, this, additionalData);
	}

	public final void setItemString(String itemValueString) {
		TasInitNative.c(nativeHandle, this, itemValueString);
	}

	public final void setItemLabel(String itemLabel) {
		TasInitNative.d(nativeHandle, this, itemLabel);
	}

	@Override
	public final void finalize() {
		release();
	}
}
