/*
 * Wraps a native handle without freeing it; nothing here releases the native object.
 */
package com.talratia.tas;

public class TAS_OBJECT {

	public long nativeHandle;
	
	public TAS_OBJECT(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}
	
    public final long getNativeHandle(){
    	return nativeHandle;
    }
}
