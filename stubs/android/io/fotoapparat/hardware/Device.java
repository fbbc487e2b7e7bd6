// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.hardware;

import java.util.List;

import io.fotoapparat.characteristic.LensPosition;
import io.fotoapparat.log.Logger;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.view.CameraRenderer;
import io.fotoapparat.view.FocalPointSelector;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

/** The device's cameras, the one chosen by lens position, and where its preview is shown. */
public class Device {

    public final Logger logger;
    public final List<CameraDevice> cameras;
    /** Picks the lens position to use from those the cameras have. */
    public final Function1<Iterable<LensPosition>, LensPosition> lensPositionSelector;
    public final CameraRenderer cameraRenderer;
    public final ScaleType scaleType;
    /** Where the user picks a point to focus on, or null. */
    public final FocalPointSelector focalPointSelector;
    /** The chosen camera, or the exception of a choice no camera has, once chosen. */
    public final CompletableDeferred<CameraDevice> selectedCamera = CompletableDeferredKt.CompletableDeferred((Job) null);

    public Device(Logger logger, List<CameraDevice> cameras, Function1<Iterable<LensPosition>, LensPosition> lensPositionSelector,
                  CameraRenderer cameraRenderer, ScaleType scaleType, FocalPointSelector focalPointSelector) {
        this.logger = logger;
        this.cameras = cameras;
        this.lensPositionSelector = lensPositionSelector;
        this.cameraRenderer = cameraRenderer;
        this.scaleType = scaleType;
        this.focalPointSelector = focalPointSelector;
    }

    /**
     * The chosen camera. Throws the exception the choice was completed with (no camera has the
     * chosen lens position), or IllegalStateException before a camera is chosen.
     */
    public CameraDevice getSelectedCamera() {
        return selectedCamera.getCompleted();
    }
}
