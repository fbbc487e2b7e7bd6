// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview); only the members it calls.
package io.fotoapparat.parameter;

/** How the preview fills its view. */
public enum ScaleType {
    /** Fills the whole view, cutting off what does not fit. */
    CenterCrop
}
