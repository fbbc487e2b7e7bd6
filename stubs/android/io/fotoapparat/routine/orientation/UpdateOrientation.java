// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.routine.orientation;

import io.fotoapparat.hardware.Device;
import io.fotoapparat.hardware.orientation.Orientation;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Turns the preview of the device's chosen camera with the screen, when the screen turns. */
public final class UpdateOrientation implements Function1<Orientation, Unit> {

    private final Device device;

    public UpdateOrientation(Device device) {
        this.device = device;
    }

    @Override
    public Unit invoke(Orientation screenOrientation) {
        device.getSelectedCamera().setDisplayOrientation(screenOrientation);
        return Unit.INSTANCE;
    }
}
