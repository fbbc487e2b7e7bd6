/*
 * Runs a full-screen camera screen for photographing a check: Fotoapparat shows a live preview, a
 * capture freezes the frame into an ImageView, and the user then retakes or accepts. Button state
 * 1 (ready), 2 (capturing) and any other value (review) decide which actions are possible, and the
 * capture button's enabled flag also guards the hardware shutter key. The captured encoded bytes
 * are kept in imageBytes between the capture callback and the accept click, which saves them and
 * returns the file name to the caller. Camera errors show either a retry dialog that restarts the
 * preview or a persistent general error.
 */
package com.dortevik.app.check;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import androidx.appcompat.app.AlertDialog;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.FotoapparatBuilder;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.PendingResult;
import io.fotoapparat.result.Photo;
import io.fotoapparat.selector.FocusModeSelectorsKt;
import io.fotoapparat.selector.ResolutionSelectorsKt;
import io.fotoapparat.selector.SelectorsKt;
import io.fotoapparat.view.CameraRenderer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.ui.base.BaseActivity;
import app.ui.base.SpringboardClickHandler;
import app.res.Analytics;
import app.alias.ResourceProvider;

/**
 * Camera preview activity.
 */
public class CameraPreview extends BaseActivity implements
        View.OnClickListener, Camera.ErrorCallback {
    /**
     * Dialog IDs.
     */
    private static final int CAMERA_ERROR_DIALOG = 1;
    /**
     * Holds the image bytes.
     */
    public byte[] imageBytes;
    /**
     * Name of the saved image file.
     */
    public String imageFileName;
    /**
     * Camera management object.
     */
    public Fotoapparat cameraController;
    /**
     * Preview image of the captured check.
     */
    public ImageView previewImage;
    /**
     * Container holding the camera view.
     */
    public ViewGroup cameraContainer;
    /**
     * Button bar holding the capture and other state-specific buttons.
     */
    public ViewGroup buttonBar;
    /**
     * Button for capturing a photo.
     */
    public MaterialButton captureButton;
    /**
     * Button for retaking a photo.
     */
    public MaterialButton retryButton;
    /**
     * Button for accepting the photo.
     */
    public MaterialButton acceptButton;
    /**
     * Progress indicator shown while capturing.
     */
    public ProgressBar captureProgress;
    /**
     * Text label of under-the-camera instructions
     */
    public TextView instructionsText;

    /**
     * Takes a picture and shows it in the preview once it is available.
     */
    public final void capturePhoto() {
        // Switching to state 2 first disables the capture button, so another tap or shutter-key
        // press cannot start a second capture while this one is pending.
        setButtonState(2);
        Fotoapparat controller = cameraController;
        PendingResult<Photo> pendingResult = controller.takePicture().toPendingResult();

        // Runs once the photo is ready. A null photo means no image came back, so the buttons
        // return to state 1 for another try.
        Function1<Photo, Unit> callback = output -> {
            if (output == null) {
                setButtonState(1);
                return null;
            }
            // Stopping the camera leaves the screen on the captured frame; the retry button and
            // the error dialog's actions restart it with start().
            cameraController.stop();
            previewImage.setImageBitmap(BitmapFactory.decodeByteArray(output.encodedImage, 0, output.encodedImage.length));

            // Kept for the accept click, which passes these bytes to Analytics.saveImage.
            imageBytes = output.encodedImage;

            setPreviewVisible(true);
            setButtonState(3);
            return null;
        };
        // Registering the callback returns at once; the preview and button changes happen only
        // when the result arrives.
        pendingResult.whenAvailable(callback);
    }

    /**
     * Sets the state and visibility of the buttons depending on the state.
     *
     * @param state The state of the buttons to set.
     */
    public final void setButtonState(final int state) {
        // State 1 is ready to capture, 2 is capture in progress, and every other value, in
        // practice 3, is reviewing a taken photo.
        switch (state) {
            // Only capture is usable here; accept is greyed out and retry is hidden because there
            // is no photo yet.
            case 1:
                captureButton.setVisibility(View.VISIBLE);
                captureButton.setEnabled(true);
                captureButton.setTextColor(ResourceProvider.instance.getColor(R.string.alias_camera_capture_btn_text_color_txt));

                acceptButton.setEnabled(false);
                acceptButton.setTextColor(ResourceProvider.instance.getColor(R.string.alias_camera_button_text_color_disabled_txt));
                retryButton.setVisibility(View.INVISIBLE);
                break;
            // Capture stays visible but is disabled while the picture is being taken.
            case 2:
                captureButton.setVisibility(View.VISIBLE);
                captureButton.setEnabled(false);
                captureButton.setTextColor(ResourceProvider.instance.getColor(R.string.alias_camera_button_text_color_disabled_txt));

                acceptButton.setEnabled(false);
                acceptButton.setTextColor(ResourceProvider.instance.getColor(R.string.alias_camera_button_text_color_disabled_txt));
                retryButton.setVisibility(View.INVISIBLE);
                captureProgress.setVisibility(View.VISIBLE);
                // Returning here instead of breaking skips the shared line at the end, so the
                // progress bar stays visible only in state 2; for example, setButtonState(2) shows
                // it and a later setButtonState(3) hides it.
                return;
            // Review state: capture is hidden, accept is enabled and retry is shown.
            default:
                captureButton.setVisibility(View.INVISIBLE);
                captureButton.setEnabled(false);

                acceptButton.setEnabled(true);
                acceptButton.setTextColor(ResourceProvider.instance.getColor(R.string.alias_camera_accept_btn_text_color_txt));
                retryButton.setVisibility(View.VISIBLE);
                break;
        }

        // Reached by every state except 2, hiding the progress bar.
        captureProgress.setVisibility(View.GONE);
    }


    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this call and the
        // fullscreen flag come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        /* Hide the status bar */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
    }


    @Override
    public void onContentReady(final Bundle savedInstanceState) {
        // The click, state and preview methods all use the view fields assigned here, so they
        // depend on this layout having been set first.
        setContentView(R.layout.camera_preview);
        previewImage = findViewById(R.id.preview_check_image);
        cameraContainer = findViewById(R.id.camera_preview);
        buttonBar = findViewById(R.id.buttons);
        // Colors and texts are looked up through ResourceProvider by string resource ids rather
        // than read from color resources directly.
        buttonBar.setBackgroundColor(ResourceProvider.instance.getColor(
                R.string.alias_camera_overlay_background_color_txt));

        captureButton = findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);
        // Each of the three buttons is wired to this activity's onClick and styled with its own
        // label, background color and text color.
        Analytics.styleButton(captureButton,
                ResourceProvider.instance.getText(R.string.alias_camera_capturebutton_txt),
                ResourceProvider.instance.getColor(R.string.alias_camera_capturebutton_color_txt),
                ResourceProvider.instance.getColor(R.string.alias_camera_capture_btn_text_color_txt));

        acceptButton = findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(this);
        Analytics.styleButton(acceptButton,
                ResourceProvider.instance.getText(R.string.alias_camera_acceptbutton_txt),
                ResourceProvider.instance.getColor(R.string.alias_camera_acceptbutton_color_txt),
                ResourceProvider.instance.getColor(R.string.alias_camera_accept_btn_text_color_txt));

        retryButton = findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(this);
        Analytics.styleButton(retryButton,
                ResourceProvider.instance.getText(R.string.alias_camera_retakebutton_txt),
                ResourceProvider.instance.getColor(R.string.alias_camera_retakebutton_color_txt),
                ResourceProvider.instance.getColor(R.string.alias_camera_retake_btn_text_color_txt));

        captureProgress = findViewById(R.id.capture_progress);

        instructionsText = findViewById(R.id.txt_camera_instructions);
        // The caller chooses the instruction text: the intent extra's value is what
        // ResourceProvider resolves into the displayed string.
        instructionsText.setText(ResourceProvider.instance.getString(
                getIntent().getStringExtra("com.dortevik.app.EXTRA_INSTRUCTIONS_NAME")));
        instructionsText.setTextColor(ResourceProvider.instance.getColor(R.string.alias_camera_instructions_color_txt));

        /* Set state of buttons so capture can be processed */
        setButtonState(1);

        /* Configure and build the camera controller */
        FotoapparatBuilder configurator = Fotoapparat.with(this);

        // The camera renderer is taken from the layout and is mandatory: a layout without it fails
        // here, before the controller is built.
        configurator.into((CameraRenderer) findViewById(R.id.camera_view_preview));
        // CenterCrop fills the preview area, trimming the parts of the frame that do not fit its
        // aspect ratio.
        configurator.previewScaleType(ScaleType.CenterCrop);
        configurator.photoResolution(ResolutionSelectorsKt.highestResolution());
        // firstAvailable picks the first focus mode the device supports, trying continuous picture
        // focus, then auto focus, then fixed focus.
        configurator.focusMode(SelectorsKt.firstAvailable(FocusModeSelectorsKt.continuousFocusPicture(),
                FocusModeSelectorsKt.autoFocus(), FocusModeSelectorsKt.fixed()));

        // Building does not start the camera; onResume calls start().
        cameraController = configurator.build();
    }

    /**
     * With the managed-dialog API, this builds the retry dialog the first time showDialog is
     * called with CAMERA_ERROR_DIALOG; later showings reuse it after onPrepareDialog.
     */
    @Override
    public Dialog onCreateDialog(final int id, final Bundle args) {
        switch (id) {
            case CAMERA_ERROR_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(ResourceProvider.instance.getText(
                        R.string.alias_camera_usermsgerrortitlecameraretry_txt));
                builder.setMessage(ResourceProvider.instance.getText(
                        R.string.alias_camera_usermsgerrorcameraretry_txt));
                // Acknowledging restarts the camera preview and returns the buttons to state 1 so
                // a new capture can be taken.
                builder.setPositiveButton(ResourceProvider.instance.getText(
                                R.string.alias_global_usermsgbuttonacknowledge_txt),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                cameraController.start();
                                setButtonState(1);
                            }
                        }
                );

                // Cancelling the dialog does the same as acknowledging, so it also ends with a
                // running preview and a usable capture button.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialogInterface) {
                        cameraController.start();
                        setButtonState(1);
                    }
                });
                return builder.create();
            default:
                break;
        }
        // Unknown ids fall through to the base implementation.
        return super.onCreateDialog(id, args);
    }

    /**
     * ErrorCallback implementation
     */
    @Override
    public void onError(final int error, final Camera camera) {
        // Only a dead camera service is handled with the retry dialog.
        switch (error) {
            case Camera.CAMERA_ERROR_SERVER_DIED:
                // Without a built controller, the dialog's restart actions would have nothing to
                // start, so no dialog is shown.
                if (cameraController != null) {
                    showDialog(CAMERA_ERROR_DIALOG);
                }
                break;

            // Every other error code shows a persistent general error, passing the platform string
            // as a second argument alongside the alias id.
            default:
                showPersistentError(ResourceProvider.instance.getString(
                        R.string.alias_global_usermsgerrorgeneral1_txt,
                        getString(R.string.global_usermsgerrorgeneral1)));
                break;
        }
    }

    @Override
    public void onPrepareDialog(final int id, final Dialog dialog, final Bundle args) {
        // Runs before each showing of a managed dialog and reapplies the title, message and button
        // text, so they reflect the current ResourceProvider values.
        switch (id) {
            case CAMERA_ERROR_DIALOG:
                dialog.setTitle(ResourceProvider.instance.getText(
                        R.string.alias_camera_usermsgerrortitlecameraretry_txt));
                // The cast matches the AlertDialog that onCreateDialog builds for this id.
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.setMessage(
                        ResourceProvider.instance.getText(R.string.alias_camera_usermsgerrorcameraretry_txt));
                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setText(ResourceProvider.instance.getText(R.string.alias_global_usermsgbuttonacknowledge_txt));
                break;
            default:
                break;
        }
        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * Sets the visibility of the preview frame.
     *
     * @param previewVisible The visibility of the ImageView.
     */
    public final void setPreviewVisible(final boolean previewVisible) {
        // Exactly one of the still image and the live camera container is visible at a time.
        if (previewVisible) {
            previewImage.setVisibility(View.VISIBLE);
            cameraContainer.setVisibility(View.INVISIBLE);
        } else {
            previewImage.setVisibility(View.INVISIBLE);
            cameraContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Handles regular onClick events and routes those through the
     * springboard handler. Overridden to catch button clicks for
     * camera handling.
     */
    @Override
    public void onClick(final View view) {
        // Clicks are routed by view id; any view that is not one of the three camera buttons goes
        // to the springboard handler.
        switch (view.getId()) {
            case R.id.btn_capture:
                Analytics.getReporter().logLevel(1701);

                // Capture is ignored until the controller exists.
                if (cameraController != null) {
                    capturePhoto();
                }
                break;
            case R.id.btn_accept:
                Analytics.getReporter().logLevel(1700);
                // Accept is only enabled in the review state, which a capture reaches only after
                // imageBytes has been set.
                imageFileName = Analytics.saveImage(imageBytes);
                final Intent intent = new Intent();
                intent.putExtra("IMAGE_FILE_NAME", imageFileName);
                // The launching activity receives the saved file name in the result intent, and
                // finish() closes the camera screen right after.
                setResult(1, intent);
                finish();
                break;
            case R.id.btn_retry:
                Analytics.getReporter().logLevel(1702);
                // Retry reverses a capture: buttons go back to ready, the live view is shown
                // again, and the camera stopped in the capture callback is restarted.
                setButtonState(1);
                setPreviewVisible(false);
                cameraController.start();
                break;

            default:
                new SpringboardClickHandler(this).onClick(view);
                break;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The hardware camera and focus keys are consumed here, so the system does not also handle
        // them.
        switch (keyCode) {
            // The hardware shutter key captures just as the capture button does.
            case KeyEvent.KEYCODE_CAMERA:
                // The enabled flag follows the button state, so the shutter key works only in
                // state 1, not while capturing or reviewing.
                if (captureButton.isEnabled()) {
                    capturePhoto();
                }
                return true;
            // The focus key is swallowed with no action.
            case KeyEvent.KEYCODE_FOCUS:
                return true;
            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on pause and the activity finishes, so leaving the screen
        // abandons any capture instead of resuming it later.
        cameraController.stop();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on cameraController having been built in onContentReady; this starts the live
        // preview each time the screen comes to the front.
        cameraController.start();
    }
}
