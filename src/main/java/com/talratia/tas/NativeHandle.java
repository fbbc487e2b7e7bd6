/*
 * Holds a raw native handle as a long; 0 means none, and getHandle maps a null wrapper to 0.
 */
package com.talratia.tas;

public final class NativeHandle {

    public long handle;

    public NativeHandle() {
        handle = 0;
    }

    public NativeHandle(long handle) {
        this.handle = handle;
    }

    public static long getHandle(NativeHandle object) {
        return (object == null) ? 0 : object.handle;
    }
}
