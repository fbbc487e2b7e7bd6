// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview and app.res.Analytics' camera helpers);
// only the members they call.
package io.fotoapparat.parameter;

/** A focus mode that a camera may offer. */
public enum FocusMode {
    CONTINUOUS_FOCUS_PICTURE, AUTO, FIXED, CONTINUOUS_FOCUS_VIDEO, EDOF, INFINITY, MACRO
}
