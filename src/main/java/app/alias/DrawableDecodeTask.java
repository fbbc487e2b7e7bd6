/*
 * Decodes a fetched image stream into a Drawable, choosing the decoder from the ImageKind ordinal
 * given at construction; ImageDecodeTask.call opens the stream, calls decode and logs any failure.
 */
package app.alias;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.caverock.androidsvg.SVGParseException;

import app.res.Analytics;
import errors.EnumCaseError;
import image.ImageKind;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Regardless of source kind, decodes resource data as a Drawable.
 */
public final class DrawableDecodeTask extends ImageDecodeTask {

    public final int density;
    public final ImageKind format;

    public DrawableDecodeTask(String key, Uri uri, int density, ImageKind format) {
        super(key, uri);
        this.density = density;
        this.format = format;
    }

    @Override
    public Drawable decode(Resources resources, InputStream stream) throws IOException {
        Drawable drawable;
        // Closing the buffered wrapper also closes the stream passed in, on both normal return and
        // exception.
        try (BufferedInputStream buffered = new BufferedInputStream(stream)) {
            // The first two kinds are raster images, the third is SVG
            switch (format.ordinal()) {
                case 0:
                case 1:
                    drawable = Analytics.decodeDrawable(density, resources, format, buffered);
                    break;
                case 2:
                    try {
                        drawable = Analytics.decodeSvgDrawable(buffered);
                    } catch (SVGParseException e) {
                        // Rewrapping keeps decode within its IOException signature.
                        throw new IOException(e);
                    }
                    break;
                default:
                    // An ordinal above 2 fails here instead of returning a null Drawable.
                    throw new EnumCaseError(format);
            }
        }
        return drawable;
    }
}
