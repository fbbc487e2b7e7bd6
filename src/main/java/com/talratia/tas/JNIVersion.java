package com.talratia.tas;

public class JNIVersion {
	public static native long nativeVersion();
	/**
	 * Returns true only when the native value equals exactly 93001; false for any other value or
	 * when the native method is unbound.
	 */
	public static boolean checkJNIVersion() {
		boolean ret = false;
		try {
			if (nativeVersion() == 93001) {
				ret = true;
			}
		} catch (UnsatisfiedLinkError e) {
			// Native library not loaded: report a mismatch.
		}
		return ret;
	}
}
