/*
 * Provides five static logging levels. Each one looks up its caller's class and method name on the
 * current thread's stack and passes them, with the message, to a native method of its own.
 */
package com.talratia.device;

public final class Log2
{
  public static void logVerbose(String message)
  {
    // Index 3 is read as the frame of the method that called this logger, so these methods must be
    // called directly by the code being logged; an extra wrapper in between would be reported as
    // the caller instead.
    StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
    b(caller.getClassName(), caller.getMethodName(), message);
  }

  public static native void b(String paramString1, String paramString2, String paramString3);

  public static void logDebug(String message)
  {
    StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
    c(caller.getClassName(), caller.getMethodName(), message);
  }

  public static native void c(String paramString1, String paramString2, String paramString3);

  public static void logInfo(String message)
  {
    StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
    d(caller.getClassName(), caller.getMethodName(), message);
  }

  public static native void d(String paramString1, String paramString2, String paramString3);

  public static void logWarning(String message)
  {
    StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
    e(caller.getClassName(), caller.getMethodName(), message);
  }

  public static native void e(String paramString1, String paramString2, String paramString3);

  public static void logError(String message)
  {
    StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
    a(caller.getClassName(), caller.getMethodName(), message);
  }

  public static native void a(String paramString1, String paramString2, String paramString3);
}
