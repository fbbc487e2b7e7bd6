// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview); only the members it calls.
package io.fotoapparat.result;

import java.util.concurrent.Callable;

/** The result of taking a picture. */
public class PhotoResult {

    private final Callable<Photo> capture;

    public PhotoResult(Callable<Photo> capture) {
        this.capture = capture;
    }

    public PendingResult<Photo> toPendingResult() {
        return new PendingResult<>(capture);
    }
}
