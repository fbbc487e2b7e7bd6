// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.hardware;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.characteristic.Characteristics;
import io.fotoapparat.hardware.orientation.Orientation;
import io.fotoapparat.log.Logger;
import io.fotoapparat.preview.PreviewStream;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

/** One camera of the device, and the android.hardware.Camera it is opened as. */
public class CameraDevice {

    public final Logger logger;
    public final Characteristics characteristics;
    /** What the camera can do, known once it is opened. */
    public final CompletableDeferred<Capabilities> capabilities = CompletableDeferredKt.CompletableDeferred((Job) null);
    /** The opened camera, null before. */
    public Camera camera;
    public PreviewStream previewStream;
    /** How far the preview is turned on the screen, set by setDisplayOrientation. */
    public Orientation previewOrientation;

    public CameraDevice(Logger logger, Characteristics characteristics) {
        this.logger = logger;
        this.characteristics = characteristics;
    }

    /**
     * Turns the preview so that it stands upright on a screen of this orientation, given how the
     * camera's image is turned (and mirrored, for a front camera).
     */
    public void setDisplayOrientation(Orientation screenOrientation) {
        logger.recordMethod();
        int cameraDegrees = characteristics.cameraOrientation.degrees;
        int degrees = characteristics.isMirrored
                ? (360 - (cameraDegrees + screenOrientation.degrees) % 360) % 360
                : (cameraDegrees - screenOrientation.degrees + 360) % 360;
        camera.setDisplayOrientation(degrees);
        previewOrientation = Orientation.of(degrees);
    }

    public void setDisplaySurface(SurfaceTexture preview) throws IOException {
        logger.recordMethod();
        camera.setPreviewTexture(preview);
    }

    public void startPreview() {
        logger.recordMethod();
        camera.startPreview();
    }
}
