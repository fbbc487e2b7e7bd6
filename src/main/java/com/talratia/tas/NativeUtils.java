/*
 * Declares one native method; calling it before its library is loaded throws UnsatisfiedLinkError.
 */
package com.talratia.tas;

public final class NativeUtils {
    public static native int a(Object obj, boolean mode);
}
