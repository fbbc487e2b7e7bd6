package app.payments.model.prompt;

import android.net.Uri;

import java.io.Serializable;

/**
 * Image URIs with their mime type and label.
 * Note, some properties may be null
 */
public final class ImageBundle implements Serializable {
    public Uri front;
    public Uri back;
    public Uri selfie;
    public Uri signature;
    public Uri document;
    public Uri thumbnail;

    /**
     * One mime type and one label cover all six images in the bundle.
     */
    public String mimeType;
    public String label;
}
