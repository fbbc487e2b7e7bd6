/*
 * Shows the stored image for one payment. On first creation, onContentReady saves the current
 * requested orientation, locks the screen to portrait and starts a PaymentImageTask for the ID
 * extra. A successful result for request code 8 supplies a file name, and showCheckImage turns it
 * into a path, decodes a rotated bitmap, loads it with Glide and puts the saved orientation back.
 * The file name and orientation are saved and restored across recreation, so the image is drawn
 * again without sending a new request.
 */
package com.dortevik.app.torvavik.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.api.request.PaymentImageTask;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import com.bumptech.glide.Glide;

public class TorvaVikReviewImageActivity extends BaseActivity {

    /** UI Elements*/
    public TextView instructionsView;
    public ImageView checkImageView;

    /** Model Variables */
    public String imageFileName;
    public int defaultOrientation;

    /**
     *  Shows Check Image
     */
    public final void showCheckImage() {

        // Puts back the orientation that onContentReady recorded before it forced portrait, so the
        // lock only lasts while the image is loading.
        setRequestedOrientation(defaultOrientation);
        final String fileName = Analytics.getFilePath(imageFileName);

        // Glide loads the already decoded and rotated bitmap into the view, not the file path
        // itself.
        Glide.with(this).asDrawable()
            .load(Analytics.decodeRotatedBitmap(fileName))
            .into(checkImageView);

        instructionsView.setText(ResourceProvider.instance.getText(R.string.alias_allied_billpay_review_checkimage_txt));
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {

        setContentView(R.layout.activity_allied_billpay_review_check);
        instructionsView = (TextView) findViewById(R.id.instructions);
        checkImageView = (ImageView) findViewById(R.id.check_image);

        // On recreation the request is not sent again; onRestoreInstanceState supplies the file
        // name and orientation and redraws the image.
        if (savedInstanceState != null) return;

        // This must run before the portrait lock on the next line, or the saved value would be
        // portrait rather than the orientation the screen had before.
        defaultOrientation = getRequestedOrientation();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        String paymentId = getIntent().getStringExtra("com.dortevik.extra.ID");
        getCallManager()
                .loadRequest(false, new PaymentImageTask(paymentId), false);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle bundle) {
        super.onResult(requestCode, resultCode, bundle);

        switch (requestCode) {
            case 8:
                // Status 200 carries the image file name and 201 carries an error text; any other
                // status for code 8 is ignored.
                if (resultCode == 200) {

                    imageFileName = bundle.getString("com.dortevik.intent.extra.IMAGE_FILE_NAME");
                    showCheckImage();

                } else if (resultCode == 201) {

                    String msg = bundle.getString(Intent.EXTRA_TEXT);
                    showPersistentError(msg);
                }

                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        imageFileName = savedInstanceState.getString("com.dortevik.extra.IMAGE_FILE_NAME");
        defaultOrientation = savedInstanceState.getInt("com.dortevik.extra.DEFAULT_ORIENTATION");

        // A null name means no image had arrived before the state was saved, so nothing is drawn
        // yet.
        if (imageFileName != null) showCheckImage();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // These keys must match the ones read in onRestoreInstanceState.
        savedInstanceState.putString("com.dortevik.extra.IMAGE_FILE_NAME", imageFileName);
        savedInstanceState.putInt("com.dortevik.extra.DEFAULT_ORIENTATION", defaultOrientation);
    }

}
