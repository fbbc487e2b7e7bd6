package image;

/**
 * Simple class to hold the width and height of an image.
 */
public class Size {

    public int width;
    public int height;

    /**
     * The Stub argument is ignored; both constructors leave width and height at zero.
     */
    public Size(@SuppressWarnings("unused") Stub stub) {
    }

    public Size() {
    }

}
