package app.alias;

import android.net.Uri;

import image.ImageKind;

/**
 * Identifies the source for an image resource and provides the data needed to decode the image.
 */
public class ImageSource {
    /**
     * Both fields are final; format selects how the data at uri is decoded.
     */
    public final Uri uri;
    public final ImageKind format;

    public ImageSource(Uri uri, ImageKind format) {
        this.uri = uri;
        this.format = format;
    }
}
