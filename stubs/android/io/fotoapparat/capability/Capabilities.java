// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.capability;

import java.util.Set;

import io.fotoapparat.parameter.AntiBandingMode;
import io.fotoapparat.parameter.Flash;
import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.FpsRange;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.Zoom;
import kotlin.ranges.ClosedRange;

/** What a camera can do, as its parameters list it. */
public final class Capabilities {

    public final Zoom zoom;
    public final Set<Flash> flashModes;
    public final Set<FocusMode> focusModes;
    public final boolean canSmoothZoom;
    public final int maxFocusAreas;
    public final int maxMeteringAreas;
    public final ClosedRange<Integer> jpegQualityRange;
    public final ClosedRange<Integer> exposureCompensationRange;
    public final Set<FpsRange> previewFpsRanges;
    public final Set<AntiBandingMode> antiBandingModes;
    public final Set<Resolution> pictureResolutions;
    public final Set<Resolution> previewResolutions;
    /** ISO values. */
    public final Set<Integer> sensorSensitivities;

    /**
     * Unlike the library's data class, this stub defines no equals, hashCode or toString, so two
     * instances holding the same values are unequal.
     */
    public Capabilities(Zoom zoom, Set<Flash> flashModes, Set<FocusMode> focusModes, boolean canSmoothZoom,
                        int maxFocusAreas, int maxMeteringAreas, ClosedRange<Integer> jpegQualityRange,
                        ClosedRange<Integer> exposureCompensationRange, Set<FpsRange> previewFpsRanges,
                        Set<AntiBandingMode> antiBandingModes, Set<Resolution> pictureResolutions,
                        Set<Resolution> previewResolutions, Set<Integer> sensorSensitivities) {
        this.zoom = zoom;
        this.flashModes = flashModes;
        this.focusModes = focusModes;
        this.canSmoothZoom = canSmoothZoom;
        this.maxFocusAreas = maxFocusAreas;
        this.maxMeteringAreas = maxMeteringAreas;
        this.jpegQualityRange = jpegQualityRange;
        this.exposureCompensationRange = exposureCompensationRange;
        this.previewFpsRanges = previewFpsRanges;
        this.antiBandingModes = antiBandingModes;
        this.pictureResolutions = pictureResolutions;
        this.previewResolutions = previewResolutions;
        this.sensorSensitivities = sensorSensitivities;
    }
}
