/*
 * Wraps a native version record by a long handle, forwarding each getter and setter to TasNative
 * with the handle and this object. delete() frees the handle once when owned and then zeroes it,
 * so repeat calls, including the one from finalize(), do nothing.
 */
package com.talratia.tas;

import java.util.Date;

public class TAS_VERSION_INFO {
	public long nativeHandle;
	public boolean ownsNative = true;

	public TAS_VERSION_INFO() {
		this(TasNative.b());
	}
	
	public TAS_VERSION_INFO(long nativeHandle){
		this.nativeHandle = nativeHandle;
	}
	
	public  static long getHandle(TAS_VERSION_INFO obj) {
	    return (obj == null) ? 0 : obj.nativeHandle;
	 }
	 
	public synchronized void delete() {
		if (nativeHandle != 0) {
			if (ownsNative) {
				ownsNative = false; 
				TasNative.b(nativeHandle);
			}
			nativeHandle = 0; 
		}
	}

	@Override
	public void finalize() {
		delete();
	}
	
	public int getApiLevel() {
		return TasNative.d(nativeHandle, this);
	}

	
	public int getBuild() {
		return TasNative.c(nativeHandle, this);
	}

	
	public Date getConfLastUpdated() {
		// Seconds from native are multiplied by 1000L in long arithmetic to give the milliseconds
		// Date expects.
		return new Date(TasNative.f(nativeHandle, this) * 1000L);
	}

	
	public int getConfVer() {
		return TasNative.e(nativeHandle, this);
	}

	
	public int getMajor() {
		return TasNative.a(nativeHandle, this);
	}

	
	public int getMinor() {
		return TasNative.b(nativeHandle, this);
	}

	
	public void setApiLevel(int apiLevel) {
		TasNative.d(nativeHandle, this, apiLevel);
	}

	
	public void setBuild(int build) {
		TasNative.c(nativeHandle, this, build);
	}

	
	public void setConfLastUpdated(Date confLastUpdated) {
		// Sub-second precision is dropped and the seconds are cast to int; a null date throws
		// NullPointerException.
		TasNative.f(nativeHandle, this, (int) (confLastUpdated.getTime() / 1000L));
	}

	
	public void setConfVer(int confVer) {
		TasNative.e(nativeHandle, this, confVer);
	}

	
	public void setMajor(int major) {
		TasNative.a(nativeHandle, this, major);
	}

	
	public void setMinor(int minor) {
		TasNative.b(nativeHandle, this, minor);
	}

}
