// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.exception.camera;

/** A camera that could not be opened or used as asked. */
public class CameraException extends RuntimeException {

    public CameraException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The form a call with default arguments takes: each bit of defaults names an argument left
     * out, 2 the cause, which is then none.
     */
    public CameraException(String message, Throwable cause, int defaults) {
        this(message, (defaults & 2) != 0 ? null : cause);
    }
}
