// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview and app.res.Analytics' camera helpers);
// only the members they call.
package io.fotoapparat.parameter;

/** A picture size in pixels. */
public final class Resolution {

    public final int width;
    public final int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getArea() {
        return width * height;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Resolution && ((Resolution) other).width == width && ((Resolution) other).height == height;
    }

    @Override
    public int hashCode() {
        return 31 * width + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
