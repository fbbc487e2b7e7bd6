// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview); only the members it calls.
package io.fotoapparat.parameter;

/** A focus mode that a camera may offer. */
public enum FocusMode {
    CONTINUOUS_FOCUS_PICTURE, AUTO, FIXED
}
