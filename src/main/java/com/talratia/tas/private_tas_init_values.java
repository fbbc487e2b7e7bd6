/*
 * Wraps a native pointer together with an ownership flag. The no-argument constructor gets the
 * pointer from TasInitNative.c() and owns it.
 */
package com.talratia.tas;

public class private_tas_init_values {
    public boolean swigCMemOwn;
    public long swigCPtr;
    
    public private_tas_init_values() {
        this(TasInitNative.c() , true);
    }
    
    public private_tas_init_values(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }
    
    public static long getCPtr(private_tas_init_values init_values) {
        // A null wrapper maps to pointer 0.
        return (init_values == null) ? 0l : init_values.swigCPtr;
    }
    
    /**
     * Synchronized so that only one call frees an owned pointer. The pointer is then zeroed, so
     * later calls and finalize do nothing, and a non-owned pointer is zeroed without being freed.
     */
    public synchronized void delete() {
        if(swigCPtr != 0) {
            if(swigCMemOwn) {
                swigCMemOwn = false;
                TasInitNative.c(swigCPtr);
            }
            swigCPtr = 0l;
        }
    }
    
    @Override
    public void finalize() {
        delete();
    }

    public void setTag(String tag)
    {
	TasInitNative.a(swigCPtr, this, tag);
    }

    public String getTag()
    {
	String tag;
	tag = TasInitNative.a(swigCPtr, this);
	return tag;
    }
}
