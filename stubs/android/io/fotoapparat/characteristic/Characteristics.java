// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.characteristic;

import io.fotoapparat.hardware.orientation.Orientation;

/** What Camera.getCameraInfo tells of one camera. */
public final class Characteristics {

    public final int cameraId;
    public final LensPosition lensPosition;
    /** How far the camera's image is turned from the screen's natural orientation. */
    public final Orientation cameraOrientation;
    /** Whether the preview shows the image mirrored, as a front camera's does. */
    public final boolean isMirrored;

    public Characteristics(int cameraId, LensPosition lensPosition, Orientation cameraOrientation, boolean isMirrored) {
        this.cameraId = cameraId;
        this.lensPosition = lensPosition;
        this.cameraOrientation = cameraOrientation;
        this.isMirrored = isMirrored;
    }
}
