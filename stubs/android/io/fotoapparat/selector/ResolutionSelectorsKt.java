// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview); only the members it calls.
package io.fotoapparat.selector;

import io.fotoapparat.parameter.Resolution;
import kotlin.jvm.functions.Function1;

/** Selectors of a picture size. */
public final class ResolutionSelectorsKt {

    private ResolutionSelectorsKt() {
    }

    /** Picks the size with the most pixels. */
    public static Function1<Iterable<Resolution>, Resolution> highestResolution() {
        return available -> {
            Resolution highest = null;
            for (Resolution resolution : available) {
                if (highest == null || resolution.getArea() > highest.getArea()) {
                    highest = resolution;
                }
            }
            return highest;
        };
    }
}
