// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.exception.camera;

import kotlin.ranges.ClosedRange;

/** A selector chose a value that the camera does not support for a setting. */
public class InvalidConfigurationException extends CameraException {

    public InvalidConfigurationException(Object value, Class<?> type, ClosedRange<?> supported) {
        super(type.getSimpleName() + " value " + value + " is not among the supported values " + supported + ".", null);
    }
}
