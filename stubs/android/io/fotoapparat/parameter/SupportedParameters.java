// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.parameter;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.ranges.ClosedRange;
import kotlin.ranges.IntRange;

/** What a camera's parameters list as supported, each value read once, when it is first asked for. */
public class SupportedParameters {

    /** The range Camera.Parameters.setJpegQuality takes. */
    private static final IntRange JPEG_QUALITY = new IntRange(1, 100);

    public final Lazy<List<String>> flashModes;
    public final Lazy<List<String>> focusModes;
    public final Lazy<List<Camera.Size>> previewSizes;
    public final Lazy<List<Camera.Size>> pictureSizes;
    public final Lazy<List<int[]>> fpsRanges;
    public final Lazy<List<Integer>> sensorSensitivities;
    public final Lazy<Zoom> zoom;
    public final Lazy<Boolean> smoothZoomSupported;
    public final Lazy<List<String>> antiBandingModes;
    public final Lazy<ClosedRange<Integer>> jpegQualityRange;
    public final Lazy<ClosedRange<Integer>> exposureCompensationRange;
    public final Lazy<Integer> maxNumFocusAreas;
    public final Lazy<Integer> maxNumMeteringAreas;

    public SupportedParameters(final Camera.Parameters parameters) {
        flashModes = LazyKt.lazy(() -> orEmpty(parameters.getSupportedFlashModes()));
        focusModes = LazyKt.lazy(() -> orEmpty(parameters.getSupportedFocusModes()));
        previewSizes = LazyKt.lazy(() -> orEmpty(parameters.getSupportedPreviewSizes()));
        pictureSizes = LazyKt.lazy(() -> orEmpty(parameters.getSupportedPictureSizes()));
        fpsRanges = LazyKt.lazy(() -> orEmpty(parameters.getSupportedPreviewFpsRange()));
        sensorSensitivities = LazyKt.lazy(() -> readSensitivities(parameters));
        zoom = LazyKt.lazy(() -> parameters.isZoomSupported()
                ? new Zoom(parameters.getMaxZoom(), parameters.getZoomRatios())
                : new Zoom(0, Collections.singletonList(100)));
        smoothZoomSupported = LazyKt.lazy(parameters::isSmoothZoomSupported);
        antiBandingModes = LazyKt.lazy(() -> orEmpty(parameters.getSupportedAntibanding()));
        jpegQualityRange = LazyKt.lazy(() -> JPEG_QUALITY);
        exposureCompensationRange = LazyKt.lazy(() -> new IntRange(parameters.getMinExposureCompensation(),
                parameters.getMaxExposureCompensation()));
        maxNumFocusAreas = LazyKt.lazy(parameters::getMaxNumFocusAreas);
        maxNumMeteringAreas = LazyKt.lazy(parameters::getMaxNumMeteringAreas);
    }

    /** A list the camera does not give (a feature it lacks) is empty. */
    private static <T> List<T> orEmpty(List<T> values) {
        return values == null ? Collections.<T>emptyList() : values;
    }

    /** The ISO values of the camera's "iso-values" parameter (such as "auto,ISO100,200"), numbers only. */
    private static List<Integer> readSensitivities(Camera.Parameters parameters) {
        List<Integer> values = new ArrayList<>();
        String listed = parameters.get("iso-values");
        if (listed != null) {
            for (String value : listed.split(",")) {
                String digits = value.trim().replaceFirst("(?i)^iso", "");
                if (digits.matches("\\d+")) {
                    values.add(Integer.valueOf(digits));
                }
            }
        }
        return values;
    }
}
