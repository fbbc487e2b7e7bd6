// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.preview;

import android.hardware.Camera;

/** The preview frames of an opened camera. */
public class PreviewStream {

    /** The camera whose frames these are. */
    public final Camera camera;

    public PreviewStream(Camera camera) {
        this.camera = camera;
    }
}
