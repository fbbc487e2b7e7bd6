// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (app.res.Analytics' camera helpers); only the members it calls.
package io.fotoapparat.hardware.orientation;

/** A turn of the screen or of a camera's image: upright or upside down (vertical), or on its side. */
public abstract class Orientation {

    /** Degrees turned clockwise from the natural orientation. */
    public final int degrees;

    Orientation(int degrees) {
        this.degrees = degrees;
    }

    /** The orientation of 0, 90, 180 or 270 degrees. */
    public static Orientation of(int degrees) {
        switch (degrees) {
            case 0:
                return Vertical.Portrait.INSTANCE;
            case 90:
                return Horizontal.Landscape.INSTANCE;
            case 180:
                return Vertical.ReversePortrait.INSTANCE;
            case 270:
                return Horizontal.ReverseLandscape.INSTANCE;
            default:
                throw new IllegalArgumentException(degrees + " degrees is no orientation.");
        }
    }

    public abstract static class Vertical extends Orientation {

        Vertical(int degrees) {
            super(degrees);
        }

        public static final class Portrait extends Vertical {
            public static final Portrait INSTANCE = new Portrait();

            private Portrait() {
                super(0);
            }
        }

        public static final class ReversePortrait extends Vertical {
            public static final ReversePortrait INSTANCE = new ReversePortrait();

            private ReversePortrait() {
                super(180);
            }
        }
    }

    public abstract static class Horizontal extends Orientation {

        Horizontal(int degrees) {
            super(degrees);
        }

        public static final class Landscape extends Horizontal {
            public static final Landscape INSTANCE = new Landscape();

            private Landscape() {
                super(90);
            }
        }

        public static final class ReverseLandscape extends Horizontal {
            public static final ReverseLandscape INSTANCE = new ReverseLandscape();

            private ReverseLandscape() {
                super(270);
            }
        }
    }
}
