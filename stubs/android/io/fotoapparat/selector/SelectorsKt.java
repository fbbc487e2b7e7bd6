// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview); only the members it calls.
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

/** Selectors: functions that pick one of the values a camera offers, or null. */
public final class SelectorsKt {

    private SelectorsKt() {
    }

    /** Picks with the first selector that picks anything. */
    @SafeVarargs
    public static <T> Function1<Iterable<T>, T> firstAvailable(final Function1<Iterable<T>, T>... selectors) {
        return available -> {
            for (Function1<Iterable<T>, T> selector : selectors) {
                T picked = selector.invoke(available);
                if (picked != null) {
                    return picked;
                }
            }
            return null;
        };
    }

    /** Picks the value if it is offered. */
    static <T> Function1<Iterable<T>, T> single(final T value) {
        return available -> {
            for (T offered : available) {
                if (offered.equals(value)) {
                    return value;
                }
            }
            return null;
        };
    }
}
