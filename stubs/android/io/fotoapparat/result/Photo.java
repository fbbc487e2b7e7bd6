// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview); only the members it calls.
package io.fotoapparat.result;

/** A picture taken by the camera. */
public class Photo {

    /** The picture as JPEG. */
    public final byte[] encodedImage;

    public Photo(byte[] encodedImage) {
        this.encodedImage = encodedImage;
    }
}
