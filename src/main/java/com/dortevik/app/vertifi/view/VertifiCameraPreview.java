package com.dortevik.app.vertifi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.dortevik.app.vertifi.activity.VertifiCameraActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import deposit.check.DepositSession;

/**
 * Live camera preview of the check capture screen. A focus request focuses on the given area and,
 * once the camera is in focus, takes the picture: the JPEG goes into the deposit session and the
 * activity shows it for review. A failed focus is reported to the activity.
 */
public class VertifiCameraPreview extends SurfaceView implements SurfaceHolder.Callback,
        Camera.AutoFocusCallback, Camera.PictureCallback, Camera.PreviewCallback {

    public final VertifiCameraActivity activity;
    public final DepositSession session = DepositSession.SessionHolder.instance;
    public Camera camera;
    public boolean surfaceReady;
    public boolean capturing;

    public VertifiCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The view must sit in a VertifiCameraActivity, which takes the results.
        this.activity = (VertifiCameraActivity) context;
        getHolder().addCallback(this);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The overlay is sized from this rectangle.
        session.frontRect = new Rect(0, 0, w, h);
        // The part of it the check is to fill (fractions of frontRect): the overlay shades the rest.
        session.backRectF = new RectF(0.05f, 0.05f, 0.95f, 0.95f);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        stopPreview();
    }

    /**
     * Opens the camera if needed and starts the preview.
     *
     * @param continuousFocus whether the camera keeps focusing by itself until a focus area is set
     */
    public void startPreview(boolean continuousFocus) {
        if (!surfaceReady) {
            return;
        }
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            int rotation = displayRotation();
            camera.setDisplayOrientation(rotation);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(rotation);
            if (continuousFocus && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            camera.setPreviewDisplay(getHolder());
            camera.setPreviewCallback(this);
            camera.startPreview();
            capturing = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void stopPreview() {
        if (camera != null) {
            camera.cancelAutoFocus();
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * @return true when the camera supports the mode ("off", "auto", "on", "torch") and it was set
     */
    public boolean setFlashMode(String mode) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes == null || !modes.contains(mode)) {
            return false;
        }
        parameters.setFlashMode(mode);
        camera.setParameters(parameters);
        return true;
    }

    /**
     * Focuses on the area, given in the camera's -1000..1000 coordinates, then takes the picture.
     */
    public void setFocusArea(Rect area) {
        if (camera == null || capturing) {
            return;
        }
        capturing = true;
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
            if (parameters.getMaxNumFocusAreas() > 0) {
                parameters.setFocusAreas(areas);
            }
            if (parameters.getMaxNumMeteringAreas() > 0) {
                parameters.setMeteringAreas(areas);
            }
            camera.setParameters(parameters);
            camera.cancelAutoFocus();
            camera.autoFocus(this);
        } catch (Exception ex) {
            capturing = false;
            activity.showFocusFailure();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera focused) {
        if (success) {
            focused.takePicture(null, null, this);
        } else {
            capturing = false;
            activity.showFocusFailure();
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera taken) {
        capturing = false;
        session.imageData = data;
        activity.showCapturedPreview();
    }

    /**
     * Finds the check in a frame's gray (Y) plane, which the preview's NV21 format puts first, and hands its
     * corners, in the overlay's coordinates, to it, which captures in auto mode once they hold still.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
        if (activity.cameraOverlay == null || !activity.cameraOverlay.isDetecting() || capturing) {
            return;
        }
        Camera.Size size = frameCamera.getParameters().getPreviewSize();
        int[] pixels = new int[size.width * size.height];
        for (int i = 0; i < pixels.length && i < data.length; i++) {
            pixels[i] = Color.rgb(data[i] & 0xff, data[i] & 0xff, data[i] & 0xff);
        }
        Point[] corners = new Point[4];
        Bitmap frame = Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888);
        if (activity.imageProcessor.locateDocument(frame, corners, new ArrayList<String>(), null, null, null) == null) {
            return;
        }
        for (Point corner : corners) {
            corner.set(corner.x * activity.cameraOverlay.viewWidth / size.width, corner.y * activity.cameraOverlay.viewHeight / size.height);
        }
        activity.setOverlayCorners(corners[0], corners[1], corners[3], corners[2]);
    }

    /**
     * The angle that turns the back camera's image upright on the current display.
     */
    public int displayRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(0, info);
        int degrees;
        switch (((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:  degrees = 90;  break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default:                   degrees = 0;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
