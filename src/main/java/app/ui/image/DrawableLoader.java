package app.ui.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.alias.ResourceProvider;
import app.res.SessionConfig;

import androidx.core.util.Pair;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Loads drawables for views, either directly from the resource provider or through Glide.
 * The cases below are the ordinals of the resource kind reported for a key.
 */
public class DrawableLoader {

    public final Context context;
    public final ResourceProvider source = ResourceProvider.instance;


    /**
     * The context is read once from SessionConfig, so a loader keeps that context for its whole
     * lifetime.
     */
    public DrawableLoader() {
        SessionConfig config = SessionConfig.getInstance();
        this.context = config.getContext();
    }

    /**
     * Loads a drawable. If no corresponding drawable for the key exists, it will be null. Remote
     * drawables are downloaded.
     *
     * @param target
     *        The view that the drawable will be applied to.
     * @param callback
     *        The callback to be executed when the drawable is available.
     * @param key
     *        The sami key for a drawable.
     */
    public <T extends View> void loadDrawable(final T target, final DrawableCallback<T> callback,
                                              final String key) {
        // Load the resource by its kind
        switch (source.samiResources.getResourceSource(key).ordinal()) {
            // Branches follow the ordinal of the kind, so reordering that enum changes which
            // branch runs. Kinds 0 and 3 read with true, kind 1 with false.
            case 0:
                callback.onDrawableReady(source.getDrawable(key, true), target);
                break;
            case 2:
                // remote resource, loaded through Glide
                final Uri webUrl = source.getUri(key, true);
                // A new request is built per call, and the options from createTransform, each with
                // a fresh spinner, are set before the request is created.
                RequestManager binding = Glide.with(context);
                binding.applyDefaultRequestOptions(createTransform());

                RequestBuilder<Drawable> request = binding.load(webUrl);

                // If the view is collected before the load ends, the callback is never called.
                ViewTargetCallback<T> animationTarget = new ViewTargetCallback<T>(target, callback);
                request.into(animationTarget);
                break;
            case 1:
                callback.onDrawableReady(source.getDrawable(key, false), target);
                break;
            case 3:
                callback.onDrawableReady(source.getDrawable(key, true), target);
                break;
            case 4:
                // no drawable for this key
                callback.onDrawableReady(null, target);
                break;
            // Any other kind leaves the callback uncalled.
            default:
                break;
        }
    }

    /**
     * Loads a collection of drawables into a {@link StateListDrawable}.
     *
     * @param target
     *        The view the drawable will be applied to.
     * @param callback
     *        The callback to be executed when the drawable is available.
     * @param stateConfigurations
     *        The states that should be used for application of the drawables.
     * @param drawableKeys
     *        The keys that correspond to the drawable to be used with the state. This should be of
     *        the same length as the state configurations.
     *
     * @throws IllegalArgumentException
     * If the lengths of the state configurations and drawable keys are not the same length.
     */
    public <T extends View> void loadStateDrawable(final T target, final DrawableCallback<T> callback,
                                                   final int[][] stateConfigurations, final List<String> drawableKeys) {
        // Keys and configurations pair by index, so the counts must match. For example, three
        // configurations with two keys throws before anything loads.
        if (stateConfigurations.length != drawableKeys.size()) {
            StringBuilder explanation = new StringBuilder();
            explanation.append("The number of state configurations should match the number of ")
                    .append("drawable keys. ");
            explanation.append(stateConfigurations.length).append(" configurations were provided ")
                    .append("with ").append(drawableKeys.size()).append(" keys");
            throw new IllegalArgumentException(explanation.toString());
        }

        // States are matched in the order they are added. Remote drawables are added only after
        // every local one, so a remote entry ranks below the local ones whatever its index.
        StateListDrawable stateListDrawable = new StateListDrawable();

        // Load the drawable by its kind
        final List<Pair<String, int[]>> webDrawables = new ArrayList<>();
        // Holds every drawable applied to the list. A null here makes the remote path report
        // failure for the whole batch.
        final List<Drawable> activeDrawables = new ArrayList<>();
        for (int i = 0; i < drawableKeys.size(); i ++) {
            String key = drawableKeys.get(i);
            Drawable toApply;
            switch (source.getResourceKind(key).ordinal()) {
                case 0:
                    toApply = source.getDrawable(key, true);
                    stateListDrawable.addState(stateConfigurations[i], toApply);
                    break;
                case 2:
                    // remote drawables are fetched together afterwards
                    webDrawables.add(new Pair<>(drawableKeys.get(i), stateConfigurations[i]));
                    // continue skips activeDrawables, so a remote entry is counted only once it
                    // has been fetched.
                    continue;
                case 1:
                    toApply = source.getDrawable(key, false);
                    stateListDrawable.addState(stateConfigurations[i], toApply);
                    break;
                case 3:
                    toApply = source.getDrawable(key, true);
                    stateListDrawable.addState(stateConfigurations[i], toApply);
                    break;
                // Kind 4 and unknown kinds add no state and are not counted.
                default:
                    continue;
            }

            activeDrawables.add(toApply);
        }

        if (webDrawables.isEmpty()) {
            // no network resources
            Drawable toApply = activeDrawables.isEmpty() ? null : stateListDrawable;
            callback.onDrawableReady(toApply, target);
        } else {
            // web resources need to be downloaded
            final StateListDrawable drawableToApply = stateListDrawable;

            // Delivery goes through the weak view reference, so nothing is delivered once the view
            // is gone.
            final ViewTargetCallback<T> targetCallback =
                    new ViewTargetCallback<>(target, callback);

            // Collects just the keys of the remote entries, in list order, for the prefetch.
            rx.Single drawableKeyExtractor =
                    rx.Observable.from(webDrawables).map(FieldExtractor.INSTANCE).toList().toSingle();

            final List<String> allWebKeys =
                    (List<String>) drawableKeyExtractor.toBlocking().value();

            // Prefetches all remote keys in one call before any is read. It then adds a state for
            // each key that yields a drawable; a null adds nothing.
            Callable<Drawable> prefetchCall = new Callable<Drawable>() {
                @Override
                public Drawable call() {
                    source.prefetchWebResources(allWebKeys);
                    for (Pair<String, int[]> web : webDrawables) {
                        if (web.first != null) {
                            Drawable nextDrawable = source.getDrawable(web.first, true);
                            if (nextDrawable != null) {
                                drawableToApply.addState(web.second, nextDrawable);
                                activeDrawables.add(nextDrawable);
                            }
                        }
                    }

                    return drawableToApply;
                }
            };


            final rx.Observable<Drawable> drawableLoader =
                    rx.Observable.fromCallable(prefetchCall);


            drawableLoader
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(loaded -> {
                        // A null entry from a local key fails the batch. removeAll drops the
                        // nulls, so a change in size detects it.
                        int initialSize = activeDrawables.size();
                        activeDrawables.removeAll(Collections.singleton(null));
                        if (initialSize == activeDrawables.size()) {
                            // everything loaded correctly, deliver it to the listener
                            targetCallback.deliverDrawable(loaded);
                        } else {
                            // something failed to load, kill the whole batch
                            targetCallback.onLoadFailed((Drawable) null);
                        }
                    });

        }
    }

    /**
     * Gets the options used to show a loading indicator while images load asynchronously.
     *
     * @return The options with the loading indicator as placeholder.
     */
    public final RequestOptions createTransform() {
        // Each call makes and starts its own spinner, so spinners are never shared between
        // requests.
        BaseRequestOptions<RequestOptions> options = new RequestOptions();
        // Create a loading indicator used as placeholder while the image is being loaded
        CircularProgressDrawable spinner = new CircularProgressDrawable(context);
        // configure the progress indicator
        spinner.setStrokeWidth(5.0F);
        spinner.setCenterRadius(50.0F);
        // Started here so it animates as soon as it is shown.
        spinner.start();

        return options.placeholder(spinner);
    }

    /**
     * Loads an image and applies it to the given image view. A failed download is not retried.
     *
     * @param target
     *        The image view that should receive the image.
     * @param key
     *        The key for the image (either a local asset or sami key).
     */
    public void loadImage(final ImageView target, final String key) {
        // Load the drawable by its kind
        switch (source.samiResources.getResourceSource(key).ordinal()) {
            case 0:
                target.setImageDrawable(source.getDrawable(key, true));
                break;
            case 2:
                final Uri webUrl = source.getUri(key, true);

                RequestManager binding = Glide.with(context);
                binding.applyDefaultRequestOptions(createTransform());

                RequestBuilder<Drawable> request = binding.load(webUrl);

                // A failed load is left to Glide, which shows the placeholder in the view.
                request.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> glideTarget, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> glideTarget,
                                     DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });

                request.into(target);
                break;
            case 1:
                target.setImageDrawable(source.getDrawable(key, false));
                break;
            case 3:
                target.setImageDrawable(source.getDrawable(key, true));
                break;
            // Kind 4 and unknown kinds leave the image view unchanged.
            default:
                break;
        }
    }

    /**
     * Loads an image and applies it to the given image view.
     *
     * @param target
     *        The image view that should receive the image.
     * @param id
     *        The id of the string resource holding the image key.
     */
    public void loadImageById(final ImageView target, final int id) {
        // The key is resolved from a string resource first; an unknown id throws from getString.
        loadImage(target, context.getString(id));
    }


    /**
     * Loads a drawable. If no corresponding drawable for the key exists, it will be null. Remote
     * drawables are downloaded.
     *
     * @param target the view that the drawable will be applied to.
     * @param callback the callback to be executed when the drawable is available.
     * @param id The id of the string resource holding the drawable key.
     */
    public <T extends View> void loadDrawableById(final T target, final DrawableCallback<T> callback,
                                                  final int id) {

        loadDrawable(target, callback, context.getString(id));
    }

    /**
     * Loads an image and applies it as the background for a view. A failed download is not retried.
     *
     * @param target
     *        The view that should receive the image.
     * @param id
     *        The id of the string resource holding the image key.
     * @param placeHolder
     * A drawable used when the key has no image.
     */
    public void loadBackground(final View target, final int id, final Drawable placeHolder) {
        final String key = context.getString(id);

        Drawable toApply = null;
        // Load the resource by its kind
        switch (source.getResourceKind(key).ordinal()) {
            case 0:
                toApply = source.getDrawable(key, true);
                target.setBackground(toApply);
                break;
            case 2:
                final Uri webUrl = source.getUri(key, true);

                final RequestManager binding = Glide.with(context);
                binding.applyDefaultRequestOptions(createTransform());

                CustomViewTarget backgroundTarget = new CustomViewTarget(target) {
                    @Override
                    public void onResourceReady(Object resource, Transition glideAnimation) {
                        Drawable toApply = (Drawable) resource;
                        view.setBackground(toApply);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed load leaves the background as it was.
                    }

                    @Override
                    protected void onResourceCleared(Drawable drawable) {}
                };

                binding.load(webUrl)
                        .into(backgroundTarget);
                break;
            case 1:
                toApply = source.getDrawable(key, false);
                target.setBackground(toApply);
                break;
            case 3:
                toApply = source.getDrawable(key, true);
                target.setBackground(toApply);
                break;
            case 4:
                // A null placeholder clears the background.
                if (placeHolder != null) {
                    target.setBackground(placeHolder);
                } else {
                    target.setBackground(null);
                }
                break;
            // Unknown kinds leave the background unchanged.
            default:
                break;
        }
    }

}
