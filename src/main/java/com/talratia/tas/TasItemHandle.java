/*
 * Owns a native item through a long handle: setters forward to TasInitNative with the handle and
 * this object, and finalize() frees the handle through release().
 */
package com.talratia.tas;

public final class TasItemHandle {

	public long nativeHandle;
	public boolean ownsNative = true;

	public TasItemHandle() {
		this(TasInitNative.b());
	}

	public TasItemHandle(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	public static long getHandle(TasItemHandle obj) {
		return (obj == null) ? 0 : obj.nativeHandle;
	}

	/**
	 * Synchronized and idempotent: ownsNative is cleared before freeing and the handle zeroed
	 * after, so a second call does nothing.
	 */
	private synchronized void release() {
		if (nativeHandle != 0) {
			if (ownsNative) {
				ownsNative = false;
				TasInitNative.b(nativeHandle);
			}
			nativeHandle = 0;
		}
	}

	
	private int getValue() {
		return TasInitNative.a(nativeHandle, this);
	}

	private TAS_OBJECT getObject() {
		return new TAS_OBJECT(TasInitNative.b(nativeHandle, this));
	}

	public final void setValue(int value) {
		TasInitNative.a(nativeHandle, this, value);
	}

	public final void setObject(TAS_OBJECT object) {
		// A null object throws NullPointerException instead of being passed as 0.
		TasInitNative.a(nativeHandle, this, object.getNativeHandle());
	}
	
	@Override
	public final void finalize() {
		release();
	}
}
