// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.parameter;

/** A range of preview frame rates, in frames per 1000 seconds as Camera.Parameters gives them. */
public final class FpsRange {

    public final int min;
    public final int max;

    public FpsRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FpsRange && ((FpsRange) other).min == min && ((FpsRange) other).max == max;
    }

    @Override
    public int hashCode() {
        return 31 * min + max;
    }

    @Override
    public String toString() {
        return min + "-" + max;
    }
}
