// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.exception.camera;

import kotlin.ranges.ClosedRange;

/** A selector chose none of the values a camera supports for a setting. */
public class UnsupportedConfigurationException extends CameraException {

    public UnsupportedConfigurationException(String configurationName, ClosedRange<?> supported) {
        super(configurationName + ": the selector chose none of the supported values " + supported + ".", null);
    }
}
