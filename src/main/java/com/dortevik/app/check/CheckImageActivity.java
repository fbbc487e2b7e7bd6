/*
 * Loads and shows the front and back images of a check identified by an intent extra, and lets the
 * user flip between them. A new instance forces portrait, creates two empty ObjectKey holders and
 * hands them, with the ID, to a CheckImageRequest. When the call manager reports result 7608 with
 * code 200, the bytes are read out of those holders, decoded and displayed, and the original
 * orientation is restored. Decoded bitmaps and the encoded keys are carried across recreation in
 * the saved-instance bundle, and the keys are removed when the activity finishes.
 */
package com.dortevik.app.check;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dortevik.pioneer.R;

import app.ui.base.BaseActivity;
import app.ui.base.SpringboardClickHandler;
import app.api.request.CheckImageRequest;
import app.value.ParcelableKey;
import app.value.ObjectKey;
import app.res.Analytics;
import app.alias.ResourceProvider;

/**
 * Check image activity
 */
public class CheckImageActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Front image view.
     */
    public ImageView frontImageView;
    /**
     * Back image view.
     */
    public ImageView backImageView;
    /**
     * View flipper.
     */
    public ViewFlipper imageFlipper;
    /**
     * Holds the default orientation
     */
    public int defaultOrientation;
    /**
     * Front bitmap.
     */
    public Bitmap frontBitmap;
    /**
     * Back bitmap.
     */
    public Bitmap backBitmap;
    /**
     * Holds the front image encoded to a byte array.
     */
    public ParcelableKey<byte[]> encodedFrontImage;
    /**
     * Holds the back image encoded to a byte array.
     */
    public ParcelableKey<byte[]> encodedBackImage;
    /**
     * Holds the front image key.
     */
    public ParcelableKey<Bitmap> frontBitmapHolder;
    /**
     * Holds the back image key.
     */
    public ParcelableKey<Bitmap> backBitmapHolder;
    /**
     * Instructions for flipping the check image.
     */
    public TextView instructionsText;

    /**
     * Builds the views on every creation but requests the images only for a new instance; a
     * recreated instance gets its images from onRestoreInstanceState instead.
     */
    @Override
    public void onContentReady(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_check_image);

        instructionsText = findViewById(R.id.instructions);
        instructionsText.setText(ResourceProvider.instance.getText(
                R.string.alias_checkimage_instructionalimageflip_txt));
        // The instructions stay hidden until showCheckImages finds a back image to flip to.
        instructionsText.setVisibility(View.INVISIBLE);

        imageFlipper = findViewById(R.id.view_flipper);

        frontImageView = findViewById(R.id.check_image_front);
        backImageView = findViewById(R.id.check_image_back);

        /* Request the images if this is a new instance */
        if (savedInstanceState == null) {
            /* Force portrait orientation */
            defaultOrientation = this.getRequestedOrientation();
            // The orientation is captured before portrait is forced, so showCheckImages can
            // restore it once the images are shown.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Both keys start empty; the result handler reads the image bytes out of them after
            // the request completes.
            encodedFrontImage = new ObjectKey<>(null);
            encodedBackImage = new ObjectKey<>(null);

            getCallManager().loadRequest(false,
                    new CheckImageRequest(encodedFrontImage, encodedBackImage,
                            getIntent().getStringExtra("com.dortevik.extra.ID")), false);
        }
    }

    /**
     * Sets the images to the ImageView objects and inits animations. Flipping is only enabled when a back image
     * exists.
     */
    public final void showCheckImages() {
        // Undoes the portrait lock taken when the request started.
        setRequestedOrientation(defaultOrientation);
        // If only a back image exists, it is shown as the front and the next check clears the
        // back. For example, front null and back B gives front B and back null: one image, no
        // flipping, hidden instructions.
        if (frontBitmap == null) {
            frontBitmap = backBitmap;
        }
        // This also catches both fields pointing at one bitmap, so the same image is not offered
        // on both sides.
        if (backBitmap == frontBitmap) {
            backBitmap = null;
        }

        frontImageView.setImageBitmap(frontBitmap);
        backImageView.setImageBitmap(backBitmap);

        imageFlipper.setInAnimation(this, R.anim.grow_from_middle);
        imageFlipper.setOutAnimation(this, R.anim.shrink_to_middle);

        // With no back image the flipper gets no click listener, so taps on it do nothing.
        imageFlipper.setOnClickListener(backBitmap != null ? this : null);
        instructionsText.setVisibility(backBitmap != null ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onResult(final int id, final int resultCode, final Bundle resultData) {
        // The base class sees every result before this activity acts on it.
        super.onResult(id, resultCode, resultData);

        switch (id) {
            case 7608:
                switch (resultCode) {
                    // On code 200 each key is read and then removed, so its bytes are taken once
                    // and not left in the holder.
                    case 200:
                        try {
                            /* Get the front image */
                            // noinspection unchecked, rawtypes
                            byte[] frontImageBytes = (byte[]) ((ObjectKey) encodedFrontImage).get();
                            // noinspection rawtypes
                            ((ObjectKey) encodedFrontImage).remove();
                            if (frontImageBytes != null) {
                                // Decoded bitmaps go into the holder keys only when those exist,
                                // which happens after a restore from saved state; on a fresh
                                // instance the holders are null and only the fields are set.
                                frontBitmap = Analytics.decodeSampledBitmap(frontImageBytes);
                                if (frontBitmapHolder != null) {
                                    // noinspection unchecked, rawtypes
                                    ((ObjectKey) frontBitmapHolder).put(frontBitmap);
                                }
                            }

                            /* Get the back image */
                            // noinspection unchecked, rawtypes
                            byte[] backImageBytes = (byte[]) ((ObjectKey) encodedBackImage).get();
                            // noinspection rawtypes
                            ((ObjectKey) encodedBackImage).remove();
                            if (backImageBytes != null) {
                                backBitmap = Analytics.decodeSampledBitmap(backImageBytes);
                                if (backBitmapHolder != null) {
                                    // noinspection unchecked, rawtypes
                                    ((ObjectKey) backBitmapHolder).put(backBitmap);
                                }
                            }
                            // Because this call sits inside the try, a failure on the back key
                            // skips display even when the front image was already decoded.
                            showCheckImages();
                        } catch (ParcelableKey.IdOverflowException ex) {
                            // The images are not shown if they cannot be read.
                        }
                        break;
                    // Code 201 shows the error text from the result data as a persistent error;
                    // other codes are ignored.
                    case 201:
                        showPersistentError(resultData.getString(Intent.EXTRA_TEXT));
                        break;
                    default:
                        break;
                }

                break;

            default:
                break;
        }
    }

    /**
     * Flips to the next image or passes other clicks to the springboard handler.
     *
     * @param view The View that was clicked.
     */
    @Override
    public void onClick(final View view) {
        // Only the flipper is handled here; other views go to the springboard handler.
        switch (view.getId()) {
            // Flip to the next image
            case R.id.view_flipper:
                Analytics.getReporter().logLevel(1703);
                // showNext wraps around, so repeated taps alternate between the front and back
                // images.
                imageFlipper.showNext();
                break;

            default:
                new SpringboardClickHandler(this).onClick(view);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Keys are cleared only when the activity is really finishing; on a configuration change
        // they stay, because the saved bundle still refers to them and the new instance reads them
        // back.
        super.onDestroy();

        if (isFinishing() && encodedFrontImage != null) {
            // noinspection rawtypes
            ((ObjectKey) encodedFrontImage).remove();
        }
        if (isFinishing() && encodedBackImage != null) {
            // noinspection rawtypes
            ((ObjectKey) encodedBackImage).remove();
        }
        if (isFinishing() && frontBitmapHolder != null) {
            // noinspection rawtypes
            ((ObjectKey) frontBitmapHolder).remove();
        }
        if (isFinishing() && backBitmapHolder != null) {
            // noinspection rawtypes
            ((ObjectKey) backBitmapHolder).remove();
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle inState) {
        super.onRestoreInstanceState(inState);

        // onSaveInstanceState writes a non-null key under both bitmap names, so both holders are
        // set here and their get() reads the saved bitmaps back.
        frontBitmapHolder = inState.getParcelable("com.dortevik.extra.BITMAP_ONE");
        // noinspection rawtypes
        frontBitmap = (Bitmap) ((ObjectKey) frontBitmapHolder).get();
        backBitmapHolder = inState.getParcelable("com.dortevik.extra.BITMAP_TWO");
        // noinspection rawtypes
        backBitmap = (Bitmap) ((ObjectKey) backBitmapHolder).get();
        // The encoded keys are restored so that onDestroy can still remove them when the recreated
        // activity finishes.
        encodedFrontImage = inState.getParcelable("com.dortevik.extra.ENCODED_BITMAP_ONE");
        encodedBackImage = inState.getParcelable("com.dortevik.extra.ENCODED_BITMAP_TWO");
        // Restoring the saved value lets showCheckImages put back the original orientation rather
        // than the forced portrait.
        defaultOrientation = inState.getInt("com.dortevik.extra.DEFAULT_ORIENTATION");

        // If neither bitmap has been loaded yet, the views stay empty until a result arrives.
        if (frontBitmap != null || backBitmap != null) {
            showCheckImages();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Before the first restore the holders are null, so the current bitmap is wrapped in a new
        // ObjectKey; after a restore the existing holder is reused, and the result handler keeps
        // it up to date.
        outState.putParcelable("com.dortevik.extra.BITMAP_ONE", frontBitmapHolder != null
                ? frontBitmapHolder : new ObjectKey<>(frontBitmap));
        outState.putParcelable("com.dortevik.extra.BITMAP_TWO", backBitmapHolder != null
                ? backBitmapHolder : new ObjectKey<>(backBitmap));
        // The encoded keys are saved as they are, even when already emptied, so the recreated
        // instance works with the same holders.
        outState.putParcelable("com.dortevik.extra.ENCODED_BITMAP_ONE", encodedFrontImage);
        outState.putParcelable("com.dortevik.extra.ENCODED_BITMAP_TWO", encodedBackImage);
        outState.putInt("com.dortevik.extra.DEFAULT_ORIENTATION", defaultOrientation);
    }
}
