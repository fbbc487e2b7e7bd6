// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.view;

import android.graphics.Point;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** A view where the user picks the point of the preview to focus on. */
public interface FocalPointSelector {

    /**
     * Sets the listener told of each point picked, in the camera's own coordinates (-1000 to 1000
     * on each axis, as Camera.Area takes them).
     */
    void setFocalPointListener(Function1<? super Point, Unit> listener);
}
