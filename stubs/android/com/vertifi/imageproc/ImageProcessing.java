// Stand-in for the Vertifi image processing library (com.vertifi.imageproc), which no registry here
// serves. Written from this project's calls (VertifiCameraActivity); only the members it calls.
package com.vertifi.imageproc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * Finds a check in a photo, crops it and makes the black and white image of it. The check is
 * taken to be lighter than the surface it lies on. Problems are added to the issue list under the
 * names of the deposit's error tables (FrontRecognition or Recognition, TooDark, TooLight).
 */
public class ImageProcessing {

    /** Width of the copy in which the check is looked for. */
    private static final int SAMPLE_WIDTH = 200;

    private final boolean isFront;
    private int brightness = 50;
    private int[] gray;
    private int width;
    private int height;

    public ImageProcessing(boolean isFront) {
        this.isFront = isFront;
    }

    /**
     * Looks for the check: the rows and columns in which most pixels are lighter than the photo's
     * mean. Sets corners (top left, top right, bottom right, bottom left) and returns a copy of the
     * photo, or null with an issue when no check is found. The last three arguments are not read.
     */
    public Bitmap locateDocument(Bitmap photo, Point[] corners, List<String> issues, Object options,
                                 RectF frontRect, Rect backRect) {
        int sampleHeight = Math.max(1, photo.getHeight() * SAMPLE_WIDTH / photo.getWidth());
        Bitmap sample = Bitmap.createScaledBitmap(photo, SAMPLE_WIDTH, sampleHeight, true);
        int[] luma = luma(sample);
        sample.recycle();
        long sum = 0;
        for (int value : luma) {
            sum += value;
        }
        int mean = (int) (sum / luma.length);
        int[] columns = new int[SAMPLE_WIDTH];
        int[] rows = new int[sampleHeight];
        for (int i = 0; i < luma.length; i++) {
            if (luma[i] > mean) {
                columns[i % SAMPLE_WIDTH]++;
                rows[i / SAMPLE_WIDTH]++;
            }
        }
        int left = first(columns, sampleHeight / 2, true);
        int right = first(columns, sampleHeight / 2, false);
        int top = first(rows, SAMPLE_WIDTH / 2, true);
        int bottom = first(rows, SAMPLE_WIDTH / 2, false);
        if (mean < 40) {
            issues.add("TooDark");
        } else if (mean > 230) {
            issues.add("TooLight");
        }
        // a check covers at least a quarter of the photo
        if (left < 0 || top < 0 || (right - left + 1) * (bottom - top + 1) * 4 < luma.length) {
            issues.add(isFront ? "FrontRecognition" : "Recognition");
            return null;
        }
        float scale = (float) photo.getWidth() / SAMPLE_WIDTH;
        int x0 = (int) (left * scale);
        int y0 = (int) (top * scale);
        int x1 = Math.min(photo.getWidth() - 1, (int) ((right + 1) * scale));
        int y1 = Math.min(photo.getHeight() - 1, (int) ((bottom + 1) * scale));
        corners[0] = new Point(x0, y0);
        corners[1] = new Point(x1, y0);
        corners[2] = new Point(x1, y1);
        corners[3] = new Point(x0, y1);
        return photo.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Crops the photo to the box around the corners. The fourth argument is not read. */
    public Bitmap cropDocument(Bitmap photo, Point[] corners, List<String> issues, Object options) {
        int left = Math.min(corners[0].x, corners[3].x);
        int top = Math.min(corners[0].y, corners[1].y);
        int right = Math.max(corners[1].x, corners[2].x);
        int bottom = Math.max(corners[2].y, corners[3].y);
        return Bitmap.createBitmap(photo, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    /** Keeps the gray values of the cropped check for the black and white image. */
    public void setColorImage(Bitmap check) {
        width = check.getWidth();
        height = check.getHeight();
        gray = luma(check);
    }

    /** Sets the brightness (0 to 100) and makes the black and white image again. */
    public Bitmap adjustBrightness(int brightness, List<String> issues) {
        this.brightness = brightness;
        return makeBlackAndWhite(issues);
    }

    /**
     * Makes the black and white image: a pixel is white when its gray value is above the threshold,
     * which falls from 255 to 0 as the brightness goes from 0 to 100.
     */
    public Bitmap makeBlackAndWhite(List<String> issues) {
        int threshold = (100 - brightness) * 255 / 100;
        int[] pixels = new int[gray.length];
        int black = 0;
        for (int i = 0; i < gray.length; i++) {
            boolean white = gray[i] > threshold;
            pixels[i] = white ? Color.WHITE : Color.BLACK;
            black += white ? 0 : 1;
        }
        // a check is mostly paper with some ink on it
        if (black * 2 > gray.length) {
            issues.add("TooDark");
        } else if (black * 200 < gray.length) {
            issues.add("TooLight");
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public int getBrightness() {
        return brightness;
    }

    /** Whether a check image is held for processing. */
    public boolean hasImage() {
        return gray != null;
    }

    public void release() {
        gray = null;
    }

    private static int[] luma(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
        }
        return pixels;
    }

    /** The first (or last) index whose count is above the limit, or -1. */
    private static int first(int[] counts, int limit, boolean fromStart) {
        for (int n = 0; n < counts.length; n++) {
            int i = fromStart ? n : counts.length - 1 - n;
            if (counts[i] > limit) {
                return i;
            }
        }
        return -1;
    }
}
