// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview); only the members it calls.
package io.fotoapparat.result;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A result that is computed on a background thread and handed over on the main thread. */
public class PendingResult<T> {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Callable<T> work;

    PendingResult(Callable<T> work) {
        this.work = work;
    }

    /** Computes the result and then calls the callback with it on the main thread. */
    public void whenAvailable(final Function1<? super T, Unit> callback) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            try {
                final T result = work.call();
                mainThread.post(() -> callback.invoke(result));
            } catch (Exception e) {
                android.util.Log.e("Fotoapparat", "no result", e);
            }
        });
    }
}
