package app.alias;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import app.net.api.ApiClient;
import app.res.SessionConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

/**
 * Opens a stream from the given URI and delegates to the subclass to decode into
 * a specific object kind.
 */
public abstract class ImageDecodeTask implements Callable {

    public final String key;
    public final Uri uri;

    /**
     * The key travels with the result so a caller collecting several task results can tell them
     * apart.
     */
    public ImageDecodeTask(String key, Uri uri) {
        this.key = key;
        this.uri = uri;
    }

    /**
     * Decodes the given stream according to the given resources
     * into a specified object type.
     * @param resources The Resources instance with which to decode the stream.
     * @param stream The stream to read from and decode.
     * @return a new object instance decoded from the stream
     * @throws IOException if a read from the stream fails
     */
    public abstract Drawable decode(Resources resources, InputStream stream) throws IOException;

    /**
     * Never throws: any failure, including a null stream, still returns a pair of the key and a
     * null drawable.
     */
    @Override
    public Object call() {
        Drawable object;
        try {
            InputStream stream = ApiClient.openCachedConnection(uri.toString()).getInputStream();
            // A null stream is turned into an exception so it takes the same catch path and yields
            // a null result.
            if (stream == null)
                throw new RuntimeException("Unable to open local input stream for " + uri.toString());
            // Resources come from the session context, so decoding depends on that context being
            // set.
            Resources resources = SessionConfig.getInstance().getContext().getResources();
            object = decode(resources, stream);
        } catch (Exception e) {
            object = null;
            String format = "failed to decode image for key '%s' at url '%s' due to exception '%s'";
            String message = String.format(format, key, uri.toString(), e);
            Log.w("ImageDecodeTask", message, e);
        }
        return Pair.create(key, object);
    }
}
