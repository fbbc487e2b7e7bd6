/*
 * Sends log messages to native methods and tags each with the class and method name of the code
 * that called the logger. Each public logger reads the current thread's stack trace and passes one
 * frame's class name and method name, plus the message, to a single native method. The levels map
 * as follows: logVerbose to b, logDebug to c, logInfo to d, logWarning to e and logError to a.
 */
package com.talratia.otrf.device;

public final class NativeLog {

	public static void logVerbose(String message) {
		// Frame index 3 is taken as the calling site, so these loggers must be called directly by
		// the code being tagged; a wrapper method placed in between would be tagged instead of its
		// caller.
		StackTraceElement currentMethod = Thread.currentThread().getStackTrace()[3];
		b(currentMethod.getClassName(), currentMethod.getMethodName(), message);
	}

	public static native void a(String tag, String mehod, String message);

	public static void logDebug(String message) {
		StackTraceElement currentMethod = Thread.currentThread().getStackTrace()[3];
		c(currentMethod.getClassName(), currentMethod.getMethodName(), message);
	}

	public static native void b(String tag, String mehod, String message);

	public static void logInfo(String message) {
		StackTraceElement currentMethod = Thread.currentThread().getStackTrace()[3];
		d(currentMethod.getClassName(), currentMethod.getMethodName(), message);
	}

	public static native void c(String tag, String mehod, String message);

	public static void logWarning(String message) {
		StackTraceElement currentMethod = Thread.currentThread().getStackTrace()[3];
		e(currentMethod.getClassName(), currentMethod.getMethodName(), message);
	}

	public static native void d(String tag, String mehod, String message);

	public static void logError(String message) {
		StackTraceElement currentMethod = Thread.currentThread().getStackTrace()[3];
		a(currentMethod.getClassName(), currentMethod.getMethodName(), message);
	}

	public static native void e(String tag, String mehod, String message);
}
