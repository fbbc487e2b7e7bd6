// Stand-in for Fotoapparat (io.fotoapparat), which no registry here serves. Written from this
// project's calls (com.dortevik.app.check.CameraPreview); only the members it calls.
// The camera here is a plain stand-in for the device: it offers two picture sizes and two focus
// modes, and each picture it takes is drawn here, a light card on a dark surface.
package io.fotoapparat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import io.fotoapparat.parameter.FocusMode;
import io.fotoapparat.parameter.Resolution;
import io.fotoapparat.result.Photo;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.view.CameraRenderer;

/** Runs the camera's preview on its renderer and takes pictures. */
public class Fotoapparat {

    private static final List<Resolution> RESOLUTIONS = Arrays.asList(new Resolution(640, 480), new Resolution(1600, 1200));
    private static final List<FocusMode> FOCUS_MODES = Arrays.asList(FocusMode.AUTO, FocusMode.FIXED);

    private final CameraRenderer renderer;
    private final Resolution resolution;
    private final FocusMode focusMode;

    Fotoapparat(FotoapparatBuilder builder) {
        renderer = builder.renderer;
        renderer.setScaleType(builder.scaleType);
        resolution = builder.photoResolution.invoke(RESOLUTIONS);
        focusMode = builder.focusMode.invoke(FOCUS_MODES);
    }

    public static FotoapparatBuilder with(Context context) {
        return new FotoapparatBuilder(context);
    }

    public void start() {
        renderer.setPreview(resolution, focusMode);
    }

    public void stop() {
        renderer.setPreview(null, null);
    }

    public PhotoResult takePicture() {
        return new PhotoResult(() -> new Photo(drawPicture(resolution)));
    }

    private static byte[] drawPicture(Resolution size) {
        Bitmap bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(size.width * 0.1f, size.height * 0.3f, size.width * 0.9f, size.height * 0.7f, paint);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(size.height / 200f);
        for (float y = 0.4f; y < 0.7f; y += 0.1f) {
            canvas.drawLine(size.width * 0.15f, size.height * y, size.width * 0.6f, size.height * y, paint);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        bitmap.recycle();
        return jpeg.toByteArray();
    }
}
