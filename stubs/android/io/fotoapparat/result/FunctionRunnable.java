// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.result;

import kotlin.jvm.functions.Function0;

/** Runs a function where a Runnable is asked for. */
public final class FunctionRunnable implements Runnable {

    private final Function0<?> function;

    public FunctionRunnable(Function0<?> function) {
        this.function = function;
    }

    @Override
    public void run() {
        function.invoke();
    }
}
