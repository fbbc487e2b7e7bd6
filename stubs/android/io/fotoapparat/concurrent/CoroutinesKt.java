// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.concurrent;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;

/** kotlinx.coroutines calls in the form the camera code makes them. */
public final class CoroutinesKt {

    private CoroutinesKt() {
    }

    /**
     * Runs the suspending block on this thread until it completes, through kotlinx.coroutines'
     * runBlocking, in the form of a call with default arguments (runBlocking$default, which Java
     * cannot name): bit 1 of defaults leaves the context out, so the block runs in an empty one.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Object runBlocking(CoroutineContext context, Function2 block, int defaults, Object unused) {
        try {
            return BuildersKt.runBlocking((defaults & 1) != 0 ? EmptyCoroutineContext.INSTANCE : context, block);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while the camera's block ran", e);
        }
    }
}
