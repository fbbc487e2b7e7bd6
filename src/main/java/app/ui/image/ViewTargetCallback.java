package app.ui.image;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.lang.ref.WeakReference;

/**
 * A target that hands a loaded Drawable to a callback for the desired view.
 */
public class ViewTargetCallback<TargetView extends View> extends CustomViewTarget {

    /**
     * Held weakly so a pending load does not keep the view alive; once the view is collected,
     * nothing is delivered.
     */
    public final WeakReference<TargetView> viewRef;
    public final DrawableCallback<TargetView> callback;

    public ViewTargetCallback(TargetView targetView, DrawableCallback<TargetView> callback) {
        super(targetView);
        viewRef = new WeakReference<>(targetView);
        this.callback = callback;
    }

    /**
     * The resource is cast to Drawable, so any other resource type throws here.
     */
    @Override
    public void onResourceReady(Object resource, Transition glideAnimation) {
        deliverDrawable((Drawable) resource);
    }

    /**
     * Reports null to the callback; DrawableLoader uses this to fail a whole state batch.
     */
    @Override
    public void onLoadFailed(Drawable drawable) {
        TargetView target = this.viewRef.get();
        if (target != null) {
            callback.onDrawableReady(null, target);
        }
    }

    @Override
    protected void onResourceCleared(Drawable drawable) {

    }

    /**
     * Hands a loaded {@link Drawable} to the callback if the view is still available.
     *
     * @param drawable
     * The decoded drawable that is ready for use.
     */
    public void deliverDrawable(Drawable drawable) {
        TargetView target = this.viewRef.get();
        String message = "Got a drawable from glide, view is " + target;
        if (target != null) {
            callback.onDrawableReady(drawable, target);
        }
    }
}
