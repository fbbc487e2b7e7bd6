// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview); only the members it calls.
package io.fotoapparat.view;

import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;

/** Where the camera shows its preview. */
public interface CameraRenderer {

    void setScaleType(ScaleType scaleType);

    /** Shows the preview of a camera taking pictures of this size, or none when it is null. */
    void setPreview(Resolution resolution, FocusMode focusMode);
}
