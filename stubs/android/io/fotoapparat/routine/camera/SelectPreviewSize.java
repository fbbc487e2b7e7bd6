// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.routine.camera;

import android.hardware.Camera;

import io.fotoapparat.capability.Capabilities;
import io.fotoapparat.hardware.CameraDevice;
import io.fotoapparat.hardware.Device;
import io.fotoapparat.parameter.Resolution;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The block run once a camera is opened, before its preview is set up: it gives the camera the
 * largest preview size its capabilities list.
 */
public final class SelectPreviewSize implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    private final Device device;
    private final CameraDevice cameraDevice;

    /**
     * completion is not kept: the block finishes within its call and never suspends, so there is
     * nothing to resume later.
     */
    public SelectPreviewSize(Device device, CameraDevice cameraDevice, Continuation<? super Unit> completion) {
        this.device = device;
        this.cameraDevice = cameraDevice;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        Capabilities capabilities = cameraDevice.capabilities.getCompleted();
        Resolution largest = null;
        for (Resolution size : capabilities.previewResolutions) {
            if (largest == null || size.getArea() > largest.getArea()) {
                largest = size;
            }
        }
        if (largest != null) {
            Camera.Parameters parameters = cameraDevice.camera.getParameters();
            parameters.setPreviewSize(largest.width, largest.height);
            cameraDevice.camera.setParameters(parameters);
            device.logger.log("Preview size set to " + largest);
        }
        return Unit.INSTANCE;
    }
}
