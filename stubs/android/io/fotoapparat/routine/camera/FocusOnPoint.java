// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.routine.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.Collections;
import java.util.List;

import io.fotoapparat.hardware.Device;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Focuses the device's chosen camera, and meters its light, on a point the user picked. */
public final class FocusOnPoint implements Function1<Point, Unit> {

    /** Half the side of the square area around the point, in the camera's coordinates. */
    private static final int HALF_SIDE = 100;

    private final Device device;

    public FocusOnPoint(Device device) {
        this.device = device;
    }

    @Override
    public Unit invoke(Point point) {
        Camera camera = device.getSelectedCamera().camera;
        Rect area = new Rect(Math.max(point.x - HALF_SIDE, -1000), Math.max(point.y - HALF_SIDE, -1000),
                Math.min(point.x + HALF_SIDE, 1000), Math.min(point.y + HALF_SIDE, 1000));
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
        Camera.Parameters parameters = camera.getParameters();
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        camera.setParameters(parameters);
        camera.autoFocus(null);
        return Unit.INSTANCE;
    }
}
