// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.hardware;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the camera's work on a thread of its own, one task after another. */
public final class CameraExecutor {

    private static final ExecutorService thread = Executors.newSingleThreadExecutor();

    private CameraExecutor() {
    }

    public static void execute(Runnable task) {
        thread.execute(task);
    }
}
