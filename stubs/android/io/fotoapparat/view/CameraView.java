// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview and app.res.Analytics' camera helpers);
// only the members they call.
package io.fotoapparat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.View;

import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.parameter.ScaleType;

/**
 * The preview of the stand-in camera: while the camera runs it shows the frame of its pictures,
 * scaled to fill the view, and the picture size and focus mode; it is black otherwise.
 */
public class CameraView extends View implements CameraRenderer {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleType scaleType = ScaleType.CenterCrop;
    private Resolution resolution;
    private FocusMode focusMode;
    private SurfaceTexture texture;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(14f * getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    @Override
    public void setPreview(Resolution resolution, FocusMode focusMode) {
        this.resolution = resolution;
        this.focusMode = focusMode;
        postInvalidate();
    }

    @Override
    public void setPreviewResolution(Resolution resolution) {
        this.resolution = resolution;
        postInvalidate();
    }

    /**
     * A texture made on first use, not bound to any GL context: a device camera's frames go there,
     * and the view still draws the frame of its stand-in camera.
     */
    @Override
    public SurfaceTexture getPreview() {
        if (texture == null) {
            texture = new SurfaceTexture(false);
        }
        return texture;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        if (resolution == null) {
            return;
        }
        // CenterCrop: the frame is scaled to cover the view, so its overflow is cut off
        float scale = Math.max((float) getWidth() / resolution.width, (float) getHeight() / resolution.height);
        float w = resolution.width * scale;
        float h = resolution.height * scale;
        paint.setColor(Color.DKGRAY);
        canvas.drawRect((getWidth() - w) / 2f, (getHeight() - h) / 2f, (getWidth() + w) / 2f, (getHeight() + h) / 2f, paint);
        paint.setColor(Color.WHITE);
        canvas.drawText(scaleType + " " + resolution + " " + focusMode, 16f, getHeight() - 16f, paint);
    }
}
