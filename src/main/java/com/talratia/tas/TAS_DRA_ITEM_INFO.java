/*
 * Wraps a native record through a long handle, and every getter and setter forwards to a static
 * TasNative method with the handle and this object. delete() frees the handle at most once, only
 * when ownsNative is true, then zeroes it; finalize() calls it as a fallback.
 */
package com.talratia.tas;

import java.util.Date;

public class TAS_DRA_ITEM_INFO {
	public long nativeHandle;
	/**
	 * Cleared before the free call so a second delete cannot free again; both constructors leave
	 * it true.
	 */
	public boolean ownsNative = true;

	public TAS_DRA_ITEM_INFO() {
		this(TasNative.a());
	}
	
	public TAS_DRA_ITEM_INFO(long nativeHandle){
		this.nativeHandle = nativeHandle;
	}
	
	public  static long getHandle(TAS_DRA_ITEM_INFO obj) {
	    return (obj == null) ? 0 : obj.nativeHandle;
	 }
	 
	public synchronized void delete() {
		if (nativeHandle != 0) {
			if (ownsNative) {
				ownsNative = false; 
				TasNative.a(nativeHandle);
			}
			nativeHandle = 0; 
		}
	}

	@Override
	public void finalize() {
		delete();
	}
	
	public String getAdditionalData() {
		return TasNative.e(nativeHandle, this);
	}

	
	public String getItemName() {
		return TasNative.a(nativeHandle, this);
	}

	
	public TAS_OBJECT getItemObject() {
		return new TAS_OBJECT(TasNative.f(nativeHandle, this));
	}

	
	public int getItemValue() {
		return TasNative.b(nativeHandle, this);
	}

	
	public int getItemValueTag() {
		return TasNative.c(nativeHandle, this);
	}

	
	public Date getLastCalculated() {
		// Native seconds are scaled by 1000L, a long, so 2,000,000,000 s becomes 2,000,000,000,000
		// ms without int overflow.
		return new Date(TasNative.d(nativeHandle, this) * 1000L);
	}

	
	public void setAdditionalData(String additionalData) {
		TasNative.b(nativeHandle, this, additionalData);
	}

	
	public void setItemName(String itemName) {
		TasNative.a(nativeHandle, this, itemName);
	}

	
	public void setItemObject(TAS_OBJECT itemObject) {
		// A null object is sent as handle 0.
		TasNative.a(nativeHandle, this, (itemObject == null) ? 0 : itemObject.getNativeHandle());
	}

	
	public void setItemValue(int itemValue) {
		TasNative.a(nativeHandle, this, itemValue);
	}

	
	public void setItemValueTag(int itemValueTag) {
		TasNative.b(nativeHandle, this, itemValueTag);
	}

	
	public void setLastCalculated(Date lastCalculated) {
		// Milliseconds are truncated to whole seconds and cast to int, so 1,500 ms becomes 1; a
		// null date throws NullPointerException.
		TasNative.c(nativeHandle, this, (int) (lastCalculated.getTime() / 1000L));
	}
}
