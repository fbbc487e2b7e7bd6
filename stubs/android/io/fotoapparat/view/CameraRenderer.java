// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview and app.res.Analytics' camera helpers);
// only the members they call.
package io.fotoapparat.view;

import android.graphics.SurfaceTexture;

import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;

/** Where the camera shows its preview. */
public interface CameraRenderer {

    void setScaleType(ScaleType scaleType);

    /** Shows the preview of a camera taking pictures of this size, or none when it is null. */
    void setPreview(Resolution resolution, FocusMode focusMode);

    /** The size of the frames the preview shows, as the screen sees them. */
    void setPreviewResolution(Resolution resolution);

    /** Where a device camera sends its preview frames. */
    SurfaceTexture getPreview();
}
