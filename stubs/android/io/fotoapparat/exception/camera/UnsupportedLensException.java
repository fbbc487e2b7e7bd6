// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.exception.camera;

/** No camera of the device has the lens position that the selector chose. */
public class UnsupportedLensException extends CameraException {

    public UnsupportedLensException() {
        super("No camera of the device has the selected lens position.", null);
    }
}
