// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.characteristic;

/** Where a camera's lens faces (Camera.CameraInfo's facing). */
public enum LensPosition {
    BACK, FRONT, EXTERNAL
}
