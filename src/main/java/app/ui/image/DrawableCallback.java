package app.ui.image;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Used to retrieve an image that may be asynchronously loaded. Once a {@link Drawable} is selected
 * the {@link #onDrawableReady(Drawable, View)} callback will be invoked.
 */
public interface DrawableCallback<TargetView extends View> {

    /**
     * Invoked when a {@link Drawable} has been chosen for the target view. The drawable may be
     * null when none could be loaded.
     *
     * @param drawable
     * The drawable that should be used with the target view
     * @param targetView
     * The target view to apply the drawable to.
     */
    void onDrawableReady(Drawable drawable, TargetView targetView);

}
