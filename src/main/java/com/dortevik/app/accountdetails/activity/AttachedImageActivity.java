/*
 * Shows one transaction image kept in the app's private files and lets the user either close the
 * screen or ask the server to remove the image. buildRows reads the file name from the intent and
 * hands the file to Glide. The delete button sends a removal request for the transaction id in the
 * intent, and onResult turns the outcome into a result intent before finishing. The success and
 * samiMessage fields carry that outcome from onResult to finishWithResult, and the defaults set in
 * buildRows cover result codes other than 200 and 201.
 */
package com.dortevik.app.accountdetails.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.alias.ResourceProvider;
import app.api.request.RemoveTransactionImageRequest;
import calronex.row.CalroNexActivity;
import app.res.Analytics;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import java.io.FileInputStream;

/**
 * Shows attached image from transaction.
 */
public class AttachedImageActivity
    extends CalroNexActivity {
    /*******************************************************************************
     * Fields
     ******************************************************************************/
    /*
     * Image view to render the image from disk.
     */
    public ImageView imageView;

    /**
     * Outcome of the removal request; it becomes true only on result code 200 and is sent back as
     * the text "true" or "false".
     */
    public Boolean success;
    public String samiMessage;

    /*
     * Filename of the image displayed.
     */
    public String imageFileName;

    /*******************************************************************************
     * Life Cycle
     ******************************************************************************/

    /**
     * Sets up the view and loads the image.
     */
    @Override
    public void buildRows() {

        // The content view must be set before the lookups below and before getDoneButton or
        // getDeleteButton, which find their buttons in this layout.
        setContentView(R.layout.attached_image_view);

        //
        // Load the image.
        //
        this.imageView = (ImageView) this.findViewById(R.id.attached_image);
        // Both openFileInput and getFileStreamPath below resolve this name inside the app's
        // private files directory.
        this.imageFileName = this.getIntent().getStringExtra("com.dortevik.extra.IMAGE_FILE_NAME");
        try {
            // Opening the file first makes a missing or unreadable file throw here, so Glide is
            // never asked to load it and the view stays empty; the stream only serves as this
            // check and is closed once the load has been started.
            FileInputStream fis = this.openFileInput(this.imageFileName);
            RequestBuilder<Drawable> request = Glide.with(this).load(getFileStreamPath(imageFileName));
            // Shared request options, created once: Glide keeps them in a static field, so later
            // instances of this screen reuse the same options object.
            request.apply(RequestOptions.fitCenterTransform()).into(imageView);
            fis.close();
        }
        catch (final Exception e) {
            // Any failure, including a missing extra or a missing file, is only printed, and the
            // screen still opens with its buttons.
            e.printStackTrace();
        }

        // These defaults give finishWithResult a non-null value to call toString on even when the
        // result code is neither 200 nor 201.
        this.success = false;
        this.samiMessage = "";
    }

    /*******************************************************************************
     * Button Actions
     ******************************************************************************/

    @Override
    public boolean shouldShowDelete(MaterialButton b) {
        Analytics.styleNegativeButton(b, ResourceProvider.instance.getText(R.string.alias_accountdetails_image_preview_remove_button_txt));
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                Analytics.getReporter().logLevel(2117);
                AttachedImageActivity.this.removeImage();
            }
        });
        return true;
    }

    @Override
    public void bindDoneButton(MaterialButton b) {
        Analytics.stylePositiveButton(b, ResourceProvider.instance.getText(R.string.alias_accountdetails_image_preview_done_button_txt));
        b.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                AttachedImageActivity.this.finish();
            }
        });
    }

    /** Remove the image */
    public void removeImage() {
        // The transaction id comes from the launching intent; the outcome arrives later in
        // onResult, and the screen stays open until then.
        final String id = this.getIntent().getStringExtra("com.dortevik.extra.TRANSACTION_ID");
        final RemoveTransactionImageRequest request = new RemoveTransactionImageRequest(id);
        this.getCallManager().loadRequest(false, request, false);
    }


    /*******************************************************************************
     * Call Manager handling
     ******************************************************************************/
    @Override
    public void onRowsReady(boolean isTransactionFeedEnabled) {
    }

    @Override
    public MaterialButton getDoneButton() {
        // Both button getters depend on the layout set in buildRows; called before it,
        // findViewById returns null.
        return findViewById(R.id.leave_viewer_btn);
    }

    @Override
    public MaterialButton getDeleteButton() {
        return findViewById(R.id.delete_image_btn);
    }

    /**
     * Handle results from the remove image request.
     */
    @Override
    public void onResult(final int requestCode, final int resultCode, final Bundle data) {
        super.onResult(requestCode, resultCode, data);

        this.dismissAllProgressDialogs();

        switch (requestCode) {
            case 7607: {
                switch (resultCode) {
                    case 200: {
                        success = true;
                        // On success the server's message is read from the result bundle and is
                        // later passed on under the caller-facing key in finishWithResult.
                        samiMessage = data.getString("com.dortevik.intent.extra.MESSAGE_FROM_SAMI");
                        break;
                    }
                    case 201: {
                        success = false;
                        // a refusal's text comes under EXTRA_TEXT, as for every refused call
                        samiMessage = data.getString(Intent.EXTRA_TEXT);
                        break;
                    }
                }
                // This runs for any result code of request 7607; for a code other than 200 or 201
                // the earlier values are sent, which after buildRows means "false" and an empty
                // message.
                finishWithResult(success.toString(), samiMessage);
            }
        }
    }

    public void finishWithResult(String text, String samiMessage) {
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("com.dortevik.extra.MESSAGE_FROM_SAMI", samiMessage);
        // The result code is always RESULT_OK, so the caller learns the outcome only from the
        // "true" or "false" text in EXTRA_TEXT.
        setResult(RESULT_OK, intent);
        finish();
    }
}
