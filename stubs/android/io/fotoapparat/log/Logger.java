// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.log;

import android.util.Log;

/** Writes the camera's steps to the log. */
public class Logger {

    private static final String TAG = "Fotoapparat";

    /** Logs the method that calls this one. */
    public void recordMethod() {
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        log(caller.getClassName() + "." + caller.getMethodName());
    }

    public void log(String message) {
        Log.d(TAG, message);
    }
}
