// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.parameter;

import java.util.List;

/** How far a camera zooms: its highest zoom index and the ratio (times 100) of each index. */
public final class Zoom {

    public final int maxZoom;
    public final List<Integer> zoomRatios;

    public Zoom(int maxZoom, List<Integer> zoomRatios) {
        this.maxZoom = maxZoom;
        this.zoomRatios = zoomRatios;
    }
}
