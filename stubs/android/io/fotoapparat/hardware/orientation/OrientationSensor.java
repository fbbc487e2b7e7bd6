// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.hardware.orientation;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Follows the screen's orientation (its display's rotation) as the device turns. */
public class OrientationSensor {

    /** Told of each new orientation of the screen, if set. */
    public Function1<? super Orientation, Unit> listener;
    /** The screen's orientation when last read. */
    public Orientation screenOrientation;
    /** Reads the screen's orientation again whenever the device turns, once it is enabled. */
    public final OrientationEventListener orientationEventListener;

    public OrientationSensor(Context context) {
        final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenOrientation = Orientation.of(display.getRotation() * 90);
        orientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int deviceDegrees) {
                if (deviceDegrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                Orientation now = Orientation.of(display.getRotation() * 90);
                if (now != screenOrientation) {
                    screenOrientation = now;
                    if (listener != null) {
                        listener.invoke(now);
                    }
                }
            }
        };
    }
}
