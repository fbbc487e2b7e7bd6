package app.res;

import io.fotoapparat.result.FunctionRunnable;
import io.fotoapparat.characteristic.LensPosition;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Picture;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.PictureDrawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.AnyRes;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.FileProvider;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.miteksystems.misnap.misnapworkflow_UX2.MiSnapWorkflowActivity_UX2;
import com.talratia.tas.TAS_DRA_ITEM_INFO;
import com.talratia.tas.TAS_LONG_REF;
import com.talratia.tas.TAS_OBJECT;
import com.talratia.tas.TAS_STRING_REF;

import io.card.payment.CardType;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.account.model.Account;
import app.alias.ResourceProvider;
import app.dialog.DialogConfig;
import app.dialog.ErrorDialog;
import app.ui.entry.CurrencyEntry;
import io.form.validation.ClearValueAction;
import io.form.validation.PositiveNumberPredicate;
import io.form.validation.ValueExtractor;
import ui.form.widget.ReadOnlyWidget;
import app.navigation.config.NavigationMenuConfig;
import app.payments.parser.PaymentJsonParser;
import app.crypto.padding.PaddingType;
import image.ImageKind;
import image.Size;
import reporting.NoOpReporter;
import reporting.Reporter;
import app.shortcuts.FormSlot;
import app.ui.base.BaseActivity;
import app.ui.base.SpringboardClickHandler;
import app.ui.image.DrawableLoader;
import app.ui.state.FieldState;

/**
 * Common helper methods to be used across the application.
 */
public final class Analytics {

    /** Cached locale built from the language preference */
    public static Locale locale;

    /** The current global analytics reporter. */
    public static Reporter reporter;

    /**
     * Gets a TAS string value using the given key
     */
    public static int tasGetString(TAS_OBJECT tasObject, String key, TAS_STRING_REF tasStringRef) {
        // A null tasObject is passed to the native calls as handle 0. On any non-zero result
        // tasStringRef is left unchanged and the result is returned as is.
        long[] longRef = new long[1];
        longRef[0] = 0;

        // First call only queries the length of the value
        int res = com.talratia.tas.TasNative.a(tasObject == null ? 0L : tasObject.getNativeHandle(), key, null, longRef);

        if (0 == res) {
            // The length is grown by 5 in longRef itself, so the second call receives the larger
            // capacity. Only the first length - 5 bytes, the originally reported length, are
            // decoded. Example: a reported 10 gives a 15-byte buffer and a 10-byte string.
            int length = (int) (longRef[0] += 5);
            byte[] byteValue = new byte[length];
            res = com.talratia.tas.TasNative.a(tasObject != null ? tasObject.getNativeHandle() : 0L, key, byteValue, longRef);
            if (0 == res) {
                try {
                    // UTF-8 is a charset every Java platform must support, so the catch block
                    // below is not reached.
                    tasStringRef.set_value(new String(byteValue, 0, length - 5, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        return res;
    }

    /**
     * Converts the pixels of a {@link Bitmap} into an NV21 (YUV 4:2:0, interleaved V/U) byte array
     */
    public static byte[] bitmapToNv21(Bitmap bitmap) {
        // Output layout: width * height Y bytes, then one V,U pair per sampled pixel. Example 4 x
        // 2: 8 Y bytes plus 4 chroma bytes, 12 in all. Alpha is ignored.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] yuv = new byte[frameSize * 3 / 2];
        int yIndex = 0;
        int uvIndex = frameSize;
        int index = 0;
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int red = (argb[index] & 0xff0000) >> 16;
                int green = (argb[index] & 0xff00) >> 8;
                int blue = argb[index] & 0xff;
                // Integer BT.601 conversion: multiply, add 128 to round, shift by 8, then offset.
                // White (255, 255, 255) gives y = 235 and u = v = 128.
                int y = ((66 * red + 129 * green + 25 * blue + 128) >> 8) + 16;
                int u = ((-38 * red - 74 * green + 112 * blue + 128) >> 8) + 128;
                int v = ((112 * red - 94 * green - 18 * blue + 128) >> 8) + 128;
                // Clamp before the byte cast, which would otherwise wrap values above 255.
                yuv[yIndex++] = (byte) Math.max(0, Math.min(255, y));
                // Chroma is taken from pixels on even rows at an even overall index, and V is
                // written before U as NV21 requires.
                if (row % 2 == 0 && index % 2 == 0) {
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, v));
                    yuv[uvIndex++] = (byte) Math.max(0, Math.min(255, u));
                }
                index++;
            }
        }
        return yuv;
    }

    /**
     * Returns a config for the cancel payment dialog
     */
    public static DialogConfig cancelPaymentDialogConfig() {
        DialogConfig result = new DialogConfig();

        result.cancelable = true;
        result.style = 1;

        result.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        result.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);

        result.setMessage(R.string.alias_io_form_cancel_payment_dialog_message_txt);
        return result;
    }

    /**
     * Returns a config for the dialog shown after a fingerprint was enrolled successfully.
     */
    public static DialogConfig fingerprintEnrolledDialogConfig() {
        DialogConfig result = new DialogConfig();

        result.cancelable = false;

        result.setTitle(R.string.alias_fingerprint_enroll_success_dialog_title_txt);
        result.iconRes = R.string.alias_fingerprint_enroll_success_dialog_icon_img;
        result.setMessage(R.string.alias_fingerprint_enroll_success_dialog_message_txt);
        result.setPositiveText(R.string.alias_global_usermsgbuttonacknowledge_txt);
        return result;
    }

    /**
     * Returns the locale for the language preference, falling back to the device default
     */
    public static Locale getLocale() {
        // Computed once and cached in locale; a later change of the preference takes effect only
        // after locale is reset to null.
        if (locale == null) {
            // Underscores become hyphens for forLanguageTag, and "sp" is replaced anywhere in the
            // tag, e.g. "sp_MX" becomes "es-MX". An empty preference falls back to the device
            // default.
            String languageTag = getLanguagePreference().replace('_', '-').replace("sp", "es");
            Locale result;
            if (languageTag.equals("")) {
                result = Locale.getDefault();
            } else {
                result = Locale.forLanguageTag(languageTag);
            }
            locale = result;
        }
        return locale;
    }

    /**
     * Returns the language tag of {@link #getLocale()}, for example "en-US"
     */
    public static String getLocaleTag() {
        return getLocale().toLanguageTag();
    }

    /**
     * Returns the device's time zone
     */
    public static TimeZone getTimeZone() {
        return TimeZone.getDefault();
    }

    /**
     * Hides the soft keyboard from the window of the given view
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Returns a config for a confirm / cancel dialog
     */
    public static DialogConfig confirmCancelDialogConfig() {
        DialogConfig result = new DialogConfig();

        result.cancelable = true;
        result.style = 1;

        result.setPositiveText(R.string.alias_global_usermsgbuttonconfirm_txt);
        result.setNegativeText(R.string.alias_global_usermsgbuttoncancel_txt);
        return result;
    }

    public static void execute(kotlin.jvm.functions.Function0 function) {
        io.fotoapparat.hardware.CameraExecutor.execute(new FunctionRunnable(function));
    }

    /**
     * Reads the characteristics of the camera with the given id
     */
    public static io.fotoapparat.characteristic.Characteristics getCameraCharacteristics(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int facing = info.facing;
        LensPosition lensPosition;
        // facing is compared with the Camera.CameraInfo values: 0 is CAMERA_FACING_BACK and 1 is
        // CAMERA_FACING_FRONT. Any value other than 0, 1 or 2 throws.
        if (facing == 0) {
            lensPosition = LensPosition.BACK;
        } else if (facing == 1) {
            lensPosition = LensPosition.FRONT;
        } else if (facing == 2) {
            lensPosition = LensPosition.EXTERNAL;
        } else {
            throw new IllegalArgumentException("Lens position " + facing + " is not supported.");
        }
        return new io.fotoapparat.characteristic.Characteristics(cameraId, lensPosition, toOrientation(info.orientation),
                kotlin.jvm.internal.Intrinsics.areEqual(lensPosition, LensPosition.FRONT));
    }

    public static void addShutdownHook(String serviceName, ExecutorService service) {
        TimeUnit unit = TimeUnit.SECONDS;
        // Each call adds another JVM hook; the hook thread is given the service and 2 seconds.
        // addShutdownHook throws IllegalStateException once shutdown has begun.
        Runtime.getRuntime()
                .addShutdownHook(new Thread(() -> {
                    // The service gets the timeout to finish its tasks before it is stopped.
                    service.shutdown();
                    try {
                        if (!service.awaitTermination(2L, unit)) {
                            service.shutdownNow();
                        }
                    } catch (InterruptedException e) {
                        service.shutdownNow();
                    }
                },
                        "Crashlytics Shutdown Hook for " + serviceName));
    }

    public static <T, R> com.trello.rxlifecycle.LifecycleTransformer<T> bindToLifecycle(rx.Observable<R> lifecycle, rx.functions.Func1<R, R> correspondingEvents) {
        return com.trello.rxlifecycle.RxLifecycle.bind(lifecycle, correspondingEvents);
    }

    /**
     * Configures the button background and text color
     * under a positive state
     */
    public static void stylePositiveButton(MaterialButton button, String text) {
        // A single empty state set matches every state, so the same tint applies whether pressed,
        // focused or disabled.
        button.setBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        ResourceProvider.instance.getColor(R.string.alias_io_form_positive_footer_button_background_color_txt)
                }
        ));

        button.setTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_positive_footer_button_text_color_txt));
        button.setText(text);
    }

    public static void startCamera(io.fotoapparat.hardware.Device device, io.fotoapparat.hardware.orientation.OrientationSensor orientationSensor,
                                   kotlin.jvm.functions.Function1<? super io.fotoapparat.exception.camera.CameraException, kotlin.Unit> mainThreadErrorCallback) {
        // A second start without a stop throws before anything is opened.
        if (device.selectedCamera.isCompleted()) {
            throw new IllegalStateException("Camera has already started!");
        }
        // The orientation sensor is enabled only after the preview started. Camera errors of this
        // type go to the callback instead of propagating, while other runtime exceptions still
        // propagate.
        try {
            openCameraAndStartPreview(device, orientationSensor);
            orientationSensor.listener = new io.fotoapparat.routine.orientation.UpdateOrientation(device);
            orientationSensor.orientationEventListener.enable();
        } catch (io.fotoapparat.exception.camera.CameraException e) {
            mainThreadErrorCallback.invoke(e);
        }
    }

    /**
     * Common helper method to decode images from asset
     */
    public static Drawable decodeDrawable(int targetDensity, Resources resources, ImageKind kind, BufferedInputStream inputStream) throws IOException {
        // The scale decision is made before the density is rewritten, so a 320 target still
        // scales. Assets are taken as 320 dpi: a 320 target is decoded at 240, so 100 px becomes
        // 75 px. Targets above 320 keep the source pixels unless the image is a nine-patch.
        boolean scale = (targetDensity <= 320 || kind == ImageKind.NINEPATCH);
        targetDensity = (targetDensity == 320) ? 240 : targetDensity;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = false;
        options.inDensity = 320;
        options.inTargetDensity = targetDensity;
        options.inScaled = scale;

        Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);

        if (bitmap == null) {
            throw new IOException("image stream could not be decoded");
        }

        if (kind == ImageKind.NINEPATCH) {
            byte[] chunk;

            // A chunk is present only when the image was compiled as a nine-patch; otherwise it is
            // rebuilt from the raw marker pixels below.
            if (bitmap.getNinePatchChunk() != null) {
                chunk = bitmap.getNinePatchChunk();
            } else {
                // Build the nine patch chunk from the black marker pixels of the first row and column
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                List<Size> xDivs = new ArrayList<>();
                int xStart = -1;
                int xPrevious = 0;
                // A marker pixel is any non-transparent pure black pixel. The first closed run is
                // stored as (0, runStart) and every later run as (runStart, width - 1). A run that
                // reaches the last pixel is never closed and so is not counted. Example: width 50
                // with runs starting at 5 and 20 gives (0, 5) and (20, 49).
                for (int x = 0; x < width; ++x) {
                    int pixel = bitmap.getPixel(x, 0);
                    int alpha = Color.alpha(pixel);
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);

                    if (alpha != 0 && red == 0 && green == 0 && blue == 0) {
                        if (xStart == -1) {
                            xStart = x;
                            if (xPrevious != 0) {
                                xPrevious = xStart;
                            }
                        }
                    } else if (xStart != -1) {
                        Size size = new Size();
                        if (xPrevious == xStart) {
                            size.width = xStart;
                            size.height = width - 1;
                        } else {
                            size.width = xPrevious;
                            size.height = xStart;
                            xPrevious = -1;
                        }
                        xDivs.add(size);
                        xStart = -1;
                    }
                }

                List<Size> yDivs = new ArrayList<>();
                int yStart = -1;
                int yPrevious = 0;
                for (int y = 0; y < height; ++y) {
                    int pixel = bitmap.getPixel(0, y);
                    int alpha = Color.alpha(pixel);
                    int red = Color.red(pixel);
                    int green = Color.green(pixel);
                    int blue = Color.blue(pixel);

                    if (alpha != 0 && red == 0 && green == 0 && blue == 0) {
                        if (yStart == -1) {
                            yStart = y;
                            if (yPrevious != 0) {
                                yPrevious = yStart;
                            }
                        }
                    } else if (yStart != -1) {
                        Size size = new Size();
                        if (yPrevious == yStart) {
                            size.width = yStart;
                            size.height = height - 1;
                        } else {
                            size.width = yPrevious;
                            size.height = yStart;
                            yPrevious = -1;
                        }
                        yDivs.add(size);
                        yStart = -1;
                    }
                }

                // Only exactly two marker runs on both the top row and the left column produce a
                // chunk. Any other count leaves chunk null, and the bitmap is returned as a plain
                // BitmapDrawable with its marker pixels still in it.
                if (xDivs.size() == 2 && yDivs.size() == 2) {
                    // Worked size with two divs each way: 2 * 8 + 32 = 48, plus 2 * 8 for the y
                    // divs and 36 more, gives 100 bytes. That is exactly 4 header bytes, seven
                    // zero ints (28), two x pairs (16), two y pairs (16) and nine ints (36).
                    int xDivsSize = xDivs.size() * 8 + 32;

                    // The ints are written in the device's native byte order; a ByteBuffer is
                    // big-endian unless told otherwise.
                    ByteBuffer byteBuffer = ByteBuffer.allocate(yDivs.size() * 8 + xDivsSize + 36)
                            .order(ByteOrder.nativeOrder());
                    byteBuffer.put((byte) 0x01);
                    // Each div contributes two ints, so the counts written here are twice the list
                    // sizes, 4 and 4.
                    byteBuffer.put((byte) (2 * xDivs.size()));
                    byteBuffer.put((byte) (2 * yDivs.size()));
                    // The color count must equal the number of ints written at the end; both are
                    // 9.
                    byteBuffer.put((byte) 0x09);
                    byteBuffer.putInt(0x00000000);
                    byteBuffer.putInt(0x00000000);
                    byteBuffer.putInt(0x00000000);
                    byteBuffer.putInt(0x00000000);
                    byteBuffer.putInt(0x00000000);
                    byteBuffer.putInt(0x00000000);
                    byteBuffer.putInt(0x00000000);

                    for (Size size : xDivs) {
                        byteBuffer.putInt(size.width);
                        byteBuffer.putInt(size.height);
                    }
                    for (Size size : yDivs) {
                        byteBuffer.putInt(size.width);
                        byteBuffer.putInt(size.height);
                    }
                    byteBuffer.putInt(1);
                    byteBuffer.putInt(1);
                    byteBuffer.putInt(1);
                    byteBuffer.putInt(1);
                    byteBuffer.putInt(1);
                    byteBuffer.putInt(1);
                    byteBuffer.putInt(1);
                    byteBuffer.putInt(1);
                    byteBuffer.putInt(1);

                    chunk = byteBuffer.array();

                    // Crop example for x divs (0, 5) and (20, 49): x starts at 4 and the width is
                    // 19 - 4 = 15. Vertically no 1 is subtracted, so y divs (0, 6) and (30, 59)
                    // give y 6 and height 24.
                    int xPadStart = xDivs.get(0).height - 1;
                    int yPadStart = yDivs.get(0).height;
                    int xPadEnd = xDivs.get(1).width - 1;
                    int yPadEnd = yDivs.get(1).width;
                    int contentWidth = xPadEnd - xPadStart;
                    int contentHeight = yPadEnd - yPadStart;

                    Bitmap bitmapPadded = Bitmap.createBitmap(bitmap, xPadStart, yPadStart, contentWidth, contentHeight);
                    // The result is 2 pixels larger each way and the content is drawn at (2, 2),
                    // leaving a transparent 2-pixel strip on the left and top.
                    Bitmap bitmapResult = Bitmap.createBitmap(
                            bitmapPadded.getWidth() + 2,
                            bitmapPadded.getHeight() + 2,
                            bitmapPadded.getConfig());
                    bitmapResult.setDensity(bitmapPadded.getDensity());

                    Canvas canvas = new Canvas(bitmapResult);
                    canvas.drawColor(Color.TRANSPARENT);
                    canvas.drawBitmap(bitmapPadded, 2, 2, null);

                    // Both source bitmaps are recycled only after they were drawn onto the canvas,
                    // since a recycled bitmap can no longer be drawn.
                    bitmap.recycle();
                    bitmap = bitmapResult;
                    bitmapPadded.recycle();

                } else {
                    chunk = null;
                }
            }
            if (chunk != null) {
                Rect padding = new Rect();
                return new NinePatchDrawable(resources, bitmap, chunk, padding, null);
            }
        }
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Common helper method to decode vector images from asset
     */
    public static Drawable decodeSvgDrawable(InputStream inputStream) throws SVGParseException {
        SVG svgDocument;
        // mark and reset are needed to peek at the first bytes, so a stream without mark support
        // is buffered.
        if (!inputStream.markSupported()) {
            inputStream = new BufferedInputStream(inputStream);
        }
        try {
            inputStream.mark(3);
            // Two bytes, first byte low: a GZIP stream starting 0x1f 0x8b gives 0x8b1f. A read at
            // end of stream yields -1 and cannot match.
            int magic = inputStream.read() + (inputStream.read() << 8);
            inputStream.reset();
            // GZIP magic number
            if (0x1f + (0x8b << 8) == magic) {
                GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
                inputStream = new BufferedInputStream(gzipInputStream);
            }

        } catch (IOException ex) {
            // ignore
        }
        try {
            // The mark lets the stream be reset to its start as long as no more than 4096 bytes
            // have been read.
            inputStream.mark(4 * 1024);
            svgDocument = SVG.getFromInputStream(inputStream);

        } finally {
            // The stream is closed whether or not parsing succeeds; close errors are dropped.
            try {
                inputStream.close();
            } catch (IOException ex) {
            }
        }

        RectF viewBox = svgDocument.getDocumentViewBox();
        // The document's width and height in pixels, -1 when missing or given in percent.
        float width = svgDocument.getDocumentWidth();
        float height = svgDocument.getDocumentHeight();

        Picture picture;

        // Size choice: a non-percent width and height are used directly. Otherwise one given
        // dimension plus the viewBox sets the other in the viewBox's proportion. With neither, a
        // 512 x 512 picture is recorded. Fractions round up, so 24.2 becomes 25.
        if (width >= 0 && height >= 0) {
            picture = svgDocument.renderToPicture((int) Math.ceil((double) width), (int) Math.ceil((double) height));

        } else if (width >= 0 && viewBox != null) {
            float boundsHeight = (viewBox.height() * width) / viewBox.width();
            picture = svgDocument.renderToPicture((int) Math.ceil((double) width), (int) Math.ceil((double) boundsHeight));

        } else if (height >= 0 && viewBox != null) {
            float boundsWidth = (viewBox.width() * height) / viewBox.height();
            picture = svgDocument.renderToPicture((int) Math.ceil((double) boundsWidth), (int) Math.ceil((double) height));

        } else {
            picture = svgDocument.renderToPicture(512, 512);
        }

        return new PictureDrawable(picture);
    }

    /**
     * Clamps a coordinate into the range between -1000 and 1000
     */
    public static int clampPoint(float value) {
        // The cast truncates toward zero: 1500.7 gives 1000 and -3.9 gives -3.
        return (int) Math.max(-1000.0f, Math.min(value, 1000.0f));
    }

    /**
     * Formats a credit card number with white spaces when the number is fully entered
     *
     * @param number
     * @param isEnsureWhiteSpaces forces the existing non digit characters to be removed
     *                            before computing a new formatted number
     * @return formatted string with white spaces or the original string
     */
    public static String formatCardNumber(String number, boolean isEnsureWhiteSpaces, CardType card) {
        String digits;
        // Without isEnsureWhiteSpaces the text is taken as is, so an already spaced number fails
        // the length check and comes back unchanged.
        if (isEnsureWhiteSpaces) {
            digits = digitsOnly(number);
        } else {
            digits = number;
        }

        CardType cardType = card;
        // A given card type takes precedence over detection from the digits.
        if (card == null) {
            cardType = CardType.fromCardNumber(digits);
        }
        int length = cardType.numberLength();
        // On any length mismatch the original number is returned, not the digits.
        if (digits.length() != length) {
            return number;
        }

        // 16 digits are grouped 4-4-4-4 and 15 digits 4-6-5, e.g. 378282246310005 becomes 3782
        // 822463 10005. Other lengths are returned unchanged.
        if(length == 16) {
            StringBuilder sb  = new StringBuilder();
            for(int i = 0; i < 16; i++) {
                if (i != 0 && i % 4 == 0) {
                    sb.append(' ');
                }
                sb.append(digits.charAt(i));
            }
            return sb.toString();
        } else if (length == 15) {
            StringBuilder sb  = new StringBuilder();
            for(int i = 0; i < 15; i++) {
                if (i == 4 || i == 10) {
                    sb.append(' ');
                }
                sb.append(digits.charAt(i));
            }
            return sb.toString();
        } else {
            return number;
        }
    }

    /**
     * Creates an image capture intent that writes into a new file in the public pictures directory
     */
    public static Pair<Intent, File> createCaptureImageIntent(final Context context, String authority) throws IOException {
        // Locale.US keeps the digits ASCII. Names have one-second resolution, so two captures in
        // the same second share a file name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        String appFolder = context.getPackageName();
        File appDirectory = new File(storageDir, appFolder);
        // A plain file at the directory path, or a failed mkdirs, fails with IOException rather
        // than writing elsewhere.
        if (appDirectory.exists()) {
            if (!appDirectory.isDirectory()) {
                throw new IOException("file '" + appDirectory.getAbsolutePath() + "' already exists, but is not a directory");
            }
        } else if (!appDirectory.mkdirs()) {
            throw new IOException("failed to create photo directory: " + appDirectory.getAbsolutePath());
        }

        File imageFile = new File(appDirectory, imageFileName);
        Uri imageFileUri = FileProvider.getUriForFile(context, authority, imageFile);

        // The grant flags let the camera app write into the FileProvider uri. The file is returned
        // as well because with EXTRA_OUTPUT the photo goes to the uri rather than into the result
        // data.
        return Pair.create(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, imageFileUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION), imageFile);
    }

    /**
     * Reads the capabilities supported by the given camera
     */
    public static io.fotoapparat.capability.Capabilities getCapabilities(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        io.fotoapparat.parameter.SupportedParameters supportedParameters = new io.fotoapparat.parameter.SupportedParameters(parameters);
        io.fotoapparat.parameter.Zoom zoom = (io.fotoapparat.parameter.Zoom) ((kotlin.Lazy) supportedParameters.zoom).getValue();

        // Flash and focus strings not listed below are dropped, so they never appear in the
        // result.
        Collection flashModes = new ArrayList<>();
        for (String mode : (Iterable<String>) (List) ((kotlin.Lazy) supportedParameters.flashModes).getValue()) {
            io.fotoapparat.parameter.Flash flash;
            switch (mode) {
                case "on":
                    flash = io.fotoapparat.parameter.Flash.ON;
                    break;
                case "off":
                    flash = io.fotoapparat.parameter.Flash.OFF;
                    break;
                case "auto":
                    flash = io.fotoapparat.parameter.Flash.AUTO;
                    break;
                case "torch":
                    flash = io.fotoapparat.parameter.Flash.TORCH;
                    break;
                case "red-eye":
                    flash = io.fotoapparat.parameter.Flash.RED_EYE;
                    break;
                default:
                    flash = null;
                    break;
            }
            if (flash != null) {
                flashModes.add(flash);
            }
        }
        Set flashModeSet = kotlin.collections.CollectionsKt.toSet((Iterable) flashModes);

        Collection focusModes = new ArrayList<>();
        for (String mode : (Iterable<String>) (List) ((kotlin.Lazy) supportedParameters.focusModes).getValue()) {
            io.fotoapparat.parameter.FocusMode focus;
            switch (mode) {
                case "continuous-video":
                    focus = io.fotoapparat.parameter.FocusMode.CONTINUOUS_FOCUS_VIDEO;
                    break;
                case "auto":
                    focus = io.fotoapparat.parameter.FocusMode.AUTO;
                    break;
                case "edof":
                    focus = io.fotoapparat.parameter.FocusMode.EDOF;
                    break;
                case "fixed":
                    focus = io.fotoapparat.parameter.FocusMode.FIXED;
                    break;
                case "macro":
                    focus = io.fotoapparat.parameter.FocusMode.MACRO;
                    break;
                case "infinity":
                    focus = io.fotoapparat.parameter.FocusMode.INFINITY;
                    break;
                case "continuous-picture":
                    focus = io.fotoapparat.parameter.FocusMode.CONTINUOUS_FOCUS_PICTURE;
                    break;
                default:
                    focus = null;
                    break;
            }
            if (focus != null) {
                focusModes.add(focus);
            }
        }
        Set focusModeSet = kotlin.collections.CollectionsKt.toSet((Iterable) focusModes);

        int maxFocusAreas = ((Number) ((kotlin.Lazy) supportedParameters.maxNumFocusAreas).getValue()).intValue();
        boolean canSmoothZoom = (Boolean) ((kotlin.Lazy) supportedParameters.smoothZoomSupported).getValue();
        int maxMeteringAreas = ((Number) ((kotlin.Lazy) supportedParameters.maxNumMeteringAreas).getValue()).intValue();
        kotlin.ranges.ClosedRange jpegQualityRange = (kotlin.ranges.ClosedRange) ((kotlin.Lazy) supportedParameters.jpegQualityRange).getValue();
        kotlin.ranges.ClosedRange exposureCompensationRange = (kotlin.ranges.ClosedRange) ((kotlin.Lazy) supportedParameters.exposureCompensationRange).getValue();
        Set antiBandingModes = mapNotNullToSet((List) ((kotlin.Lazy) supportedParameters.antiBandingModes).getValue(), io.fotoapparat.capability.provide.ToAntiBandingMode.INSTANCE);
        Set isoValues = kotlin.collections.CollectionsKt.toSet((Iterable) (List) ((kotlin.Lazy) supportedParameters.sensorSensitivities).getValue());

        Collection fpsRanges = new ArrayList<>();
        for (int[] range : (Iterable<int[]>) (List) ((kotlin.Lazy) supportedParameters.fpsRanges).getValue()) {
            int min = range[0];
            int max = range[1];
            fpsRanges.add(new io.fotoapparat.parameter.FpsRange(min, max));
        }
        Set fpsRangeSet = kotlin.collections.CollectionsKt.toSet((Iterable) fpsRanges);

        Set<io.fotoapparat.parameter.Resolution> pictureResolutions = toResolutions((List) ((kotlin.Lazy) supportedParameters.pictureSizes).getValue());
        Set<io.fotoapparat.parameter.Resolution> previewResolutions = toResolutions((List) ((kotlin.Lazy) supportedParameters.previewSizes).getValue());
        return new io.fotoapparat.capability.Capabilities(zoom, flashModeSet, focusModeSet, canSmoothZoom, maxFocusAreas, maxMeteringAreas,
                jpegQualityRange, exposureCompensationRange, fpsRangeSet, antiBandingModes, pictureResolutions,
                previewResolutions, isoValues);
    }

    /**
     * Returns a cipher instance with specific padding and parameter spec
     *
     * @param cipherMode  Mode to be passed to Cipher.init()
     * @param key         Private/Public key based on the Cipher Mode
     * @param paddingType Padding and parameter spec to use
     * @return
     */
    public static Cipher createCipher(int cipherMode, Key key, PaddingType paddingType) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // Example: a paddingName of PKCS1Padding gives RSA/ECB/PKCS1Padding. Locale.US keeps the
        // format independent of the device locale. Keys made by getOrCreateKeyPair permit only
        // PaddingType.LOCAL_STORAGE's padding.
        Cipher cipher = Cipher.getInstance(String.format(Locale.US, "%s/%s/%s", "RSA", "ECB", paddingType.paddingName));
        cipher.init(cipherMode, key, paddingType.parameterSpec);

        return cipher;
    }

    /**
     * Shows the first action bar button with the image of the given alias.
     * If the passed value is negative no image is set to the View.
     *
     * @param focusedActivity
     * @param imgName
     * @param contentDescription reference to the icon
     */
    public static ImageButton showActionBarButton(final Activity focusedActivity, int imgName, final String contentDescription) {
        // activity must be a BaseActivity whose action bar view contains action_bar_button_one.
        ImageButton buttonView = (ImageButton) ((BaseActivity) focusedActivity).getSupportActionBar().getCustomView().findViewById(R.id.action_bar_button_one);
        buttonView.setVisibility(View.VISIBLE);

        // A negative value leaves the button visible without an image and hidden from
        // accessibility. Only a real image fades in over 250 ms.
        if (imgName < 0) {
            buttonView.setImageDrawable(null);
            buttonView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            DrawableLoader drawableLoader = new DrawableLoader();
            // imgName is a string resource holding the image name, not a drawable id.
            drawableLoader.loadImage(buttonView, drawableLoader.context.getString(imgName));
            buttonView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            buttonView.setContentDescription(contentDescription);
            new AccessibilityHelper(focusedActivity).animateIn(buttonView, 250);
        }
        return buttonView;
    }

    /**
     * Return a layout view contains the title text and aux menu button.
     *
     * @param activity is used to inflate the correct view
     * @return view for the action bar
     */
    public static View createActionBarView(final Activity activity) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root layout params from XML are dropped; callers
        // attach the view with MATCH_PARENT params.
        View v = inflater.inflate(R.layout.action_bar, null);

        TextView title = (TextView) v.findViewById(R.id.title);
        ImageView auxMenu = (ImageView) v.findViewById(R.id.btn_auxmenu);
        auxMenu.setContentDescription(ResourceProvider.instance.getText(R.string.alias_navbar_auxmenubutton_accessibility_txt));
        title.setTextColor(ResourceProvider.instance.getColor(R.string.alias_dashboard_screentitlecolor_txt));

        DrawableLoader loader = new DrawableLoader();
        loader.loadImage(auxMenu, loader.context.getString(R.string.alias_navbar_logoutbutton_img));

        return v;
    }

    /**
     * Configures the action bar. The hamburger menu is shown only if requested and there is
     * at least one menu item for the side bar menu.
     *
     * @param activity  your general activity
     * @param title     sets the title for the ActionBar
     * @param showMenu  will show the menu items otherwise don't configure the menu items
     */
    public static void setupActionBar(final Activity activity, final CharSequence title, boolean showMenu) {
        // activity must be a BaseActivity; otherwise the cast throws ClassCastException.
        BaseActivity baseActivity = (BaseActivity) activity;
        ActionBar actionBar = baseActivity.getSupportActionBar();
        actionBar.setHomeActionContentDescription("Menu");

        // The custom view and background are installed only once; later calls reuse the same view.
        if (actionBar.getCustomView() == null) {
            View v = createActionBarView(baseActivity);
            actionBar.setBackgroundDrawable(new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_navbar_background_col)));
            actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }

        // Get the count of all items that will go on the sidebar
        int sidebarMenuItemsCount = FormSlot.mergeMatching(NavigationMenuConfig.sidebarItems, NavigationMenuConfig.sidebarSections).size();

        // The menu is shown only if requested and the sidebar has at least one item. The spacers
        // below depend on showMenu alone.
        if (showMenu && sidebarMenuItemsCount > 0) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        } else {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        }

        actionBar.show();

        final TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        tv.setText(title);

        Space titleSpacer = (Space) actionBar.getCustomView().findViewById(R.id.title_spacer);
        Space buttonSpacer = (Space) actionBar.getCustomView().findViewById(R.id.action_buttons_spacer);

        if (showMenu) {
            titleSpacer.setVisibility(View.VISIBLE);
            buttonSpacer.setVisibility(View.VISIBLE);
        } else {
            titleSpacer.setVisibility(View.GONE);
            buttonSpacer.setVisibility(View.GONE);
        }

        AccessibilityHelper drawableAnimation = new AccessibilityHelper(baseActivity);
        final ImageView menuButton = (ImageView) ((RelativeLayout) actionBar.getCustomView().findViewById(R.id.auxmenu_rl)).findViewById(R.id.btn_auxmenu);
        menuButton.setOnClickListener(new SpringboardClickHandler(baseActivity));

        // While the app is locked the menu button is hidden whatever showMenu is. Otherwise it
        // fades in over 400 ms, and only without the side menu.
        if (!App.instance.getCurrentStatus().isValid()) {
            menuButton.setVisibility(View.GONE);
        } else {
            menuButton.setVisibility(View.VISIBLE);
            if (!showMenu) {
                drawableAnimation.animateIn(menuButton, 400);
            }
        }

        // Fade in the title.
        drawableAnimation.animateIn(tv, 200);

        // Hide the action buttons
        final ImageButton button = (ImageButton) actionBar.getCustomView().findViewById(R.id.action_bar_button_one);
        // Both action buttons are reset to invisible, keeping their layout space, and made inert;
        // showActionBarButton brings the first one back.
        button.setImageDrawable(null);
        button.setOnClickListener(null);
        button.setVisibility(View.INVISIBLE);
        button.setFocusable(false);
        button.setFocusableInTouchMode(false);
        button.setClickable(false);

        final ImageButton button2 = (ImageButton) actionBar.getCustomView().findViewById(R.id.action_bar_button_two);
        button2.setImageDrawable(null);
        button2.setOnClickListener(null);
        button2.setVisibility(View.INVISIBLE);
        button2.setFocusable(false);
        button2.setFocusableInTouchMode(false);
        button2.setClickable(false);
    }

    /**
     * Configures the action bar with a title only, without menu, aux menu or action buttons.
     *
     * @param springboardActivity {@link BaseActivity} reference
     */
    public static void setupSimpleActionBar(final BaseActivity springboardActivity, final CharSequence title) {
        ActionBar actionBar = springboardActivity.getSupportActionBar();
        actionBar.setHomeActionContentDescription("Menu");

        if (actionBar.getCustomView() == null) {
            View v = createActionBarView(springboardActivity);
            actionBar.setBackgroundDrawable(new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_navbar_background_col)));
            actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }

        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        actionBar.show();

        final TextView tv = (TextView) actionBar.getCustomView().findViewById(R.id.title);
        tv.setText(title);

        Space titleSpacer = (Space) actionBar.getCustomView().findViewById(R.id.title_spacer);
        Space buttonSpacer = (Space) actionBar.getCustomView().findViewById(R.id.action_buttons_spacer);

        titleSpacer.setVisibility(View.GONE);
        buttonSpacer.setVisibility(View.GONE);

        final ImageView menuButton = (ImageView) actionBar.getCustomView().findViewById(R.id.btn_auxmenu);
        menuButton.setVisibility(View.GONE);

        AccessibilityHelper drawableAnimation = new AccessibilityHelper(springboardActivity);
        drawableAnimation.animateIn(tv, 200);

        // Hide the action buttons
        final ImageButton button = (ImageButton) actionBar.getCustomView().findViewById(R.id.action_bar_button_one);
        // Unlike in setupActionBar these buttons are also disabled, and showActionBarButton does
        // not re-enable them.
        button.setImageDrawable(null);
        button.setOnClickListener(null);
        button.setVisibility(View.INVISIBLE);
        button.setFocusable(false);
        button.setFocusableInTouchMode(false);
        button.setEnabled(false);
        button.setClickable(false);

        final ImageButton button2 = (ImageButton) actionBar.getCustomView().findViewById(R.id.action_bar_button_two);
        button2.setImageDrawable(null);
        button2.setOnClickListener(null);
        button2.setVisibility(View.INVISIBLE);
        button2.setFocusable(false);
        button2.setFocusableInTouchMode(false);
        button2.setEnabled(false);
        button2.setClickable(false);

        actionBar.getCustomView().invalidate();
    }

    /**
     * Configures the button background and text color
     * under a negative state
     */
    public static void styleNegativeButton(MaterialButton button, String text) {
        // Same single-state tint as in stylePositiveButton.
        button.setBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        ResourceProvider.instance.getColor(R.string.alias_io_form_negative_footer_button_background_color_txt)
                }
        ));

        button.setTextColor(ResourceProvider.instance.getColor(R.string.alias_io_form_negative_footer_button_text_color_txt));
        button.setText(text);
    }

    /**
     * Styles a form's secondary footer button as styleNegativeButton does; the text is only its default, so a label the
     * screen gave the button first (in shouldShowDelete, such as "Remove") stays.
     */
    public static void setupSecondaryButton(MaterialButton button, String text) {
        styleNegativeButton(button, button.getText().length() > 0 ? button.getText().toString() : text);
    }

    /**
     * Attaches a read only widget fragment to the given row, or returns the one already attached
     * under the given tag.
     */
    public static ReadOnlyWidget addReadOnlyWidget(ViewGroup view, String controllerText, String fragmentTag) {
        // The tag is how an existing widget for this row is found again, so it may not be empty.
        if (fragmentTag.isEmpty()) {
            throw new IllegalArgumentException(
                    "Attempting to initialize fragment with an empty tag");
        }
        // The row background is applied even when an existing widget is returned.
        view.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_io_form_row_background_color_txt));
        Context viewContext = view.getContext();
        if (!(viewContext instanceof androidx.appcompat.app.AppCompatActivity)) {
            throw new IllegalStateException("CalroNex added to non-Activity context");
        }
        androidx.fragment.app.FragmentManager manager = ((androidx.appcompat.app.AppCompatActivity) viewContext).getSupportFragmentManager();
        // Check if there's already a widget attached for this row
        ReadOnlyWidget fragment = (ReadOnlyWidget) manager.findFragmentByTag(fragmentTag);
        // An existing widget is returned as is; controllerText is not applied to it.
        if (fragment == null) {
            // Didn't find a fragment - create a new one for this row
            fragment = new ReadOnlyWidget<>();
            Bundle b = new Bundle();
            b.putString("widget_label", controllerText);
            b.putSerializable("entry_type", null);
            fragment.setArguments(b);

            androidx.fragment.app.FragmentTransaction tx = manager.beginTransaction();
            tx.add(view.getId(), fragment, fragmentTag);
            tx.commit();
        }
        return fragment;
    }

    public static Set<io.fotoapparat.parameter.Resolution> toResolutions(Collection<? extends Camera.Size> sizes) {
        Collection resolutions = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(sizes, 10));
        for (Camera.Size size : sizes) {
            resolutions.add(new io.fotoapparat.parameter.Resolution(size.width, size.height));
        }
        return kotlin.collections.CollectionsKt.toSet((Iterable) resolutions);
    }

    /**
     * Load RSA KeyPair from Android Keystore, generating it if it does not exist yet
     *
     * @param keystore Android system representation of a keystore
     * @param alias    for the key pair in the keystore
     * @return
     * @throws InvalidAlgorithmParameterException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     */
    public static KeyPair getOrCreateKeyPair(KeyStore keystore, String alias)
            throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        /** Don't create a key if it already exist */
        if (!keystore.containsAlias(alias)) {
            // The parameters below apply only when the alias is created. An existing alias is
            // returned as stored, so changing them needs the entry deleted first.
            KeyPairGenerator keyGenerator =
                    KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, keystore.getProvider());
            // 2048-bit keys with exponent 65537 (F4). Because user authentication is required, the
            // keys can be used only after the device user has authenticated.
            keyGenerator.initialize(new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)
                    .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                    .setBlockModes(KeyProperties.BLOCK_MODE_ECB)
                    .setEncryptionPaddings(PaddingType.LOCAL_STORAGE.getPaddingName())
                    .setDigests(KeyProperties.DIGEST_SHA1, KeyProperties.DIGEST_SHA256)
                    .setUserAuthenticationRequired(true)
                    .build());

            return keyGenerator.generateKeyPair();

        }

        // Android Keystore entries have no password, hence null.
        PrivateKey privateKey = (PrivateKey) keystore.getKey(alias, null);
        PublicKey publicKey = keystore.getCertificate(alias).getPublicKey();

        return new KeyPair(publicKey, privateKey);
    }

    /**
     * Safely returns the String representation of the JSON value
     * if it exists for {@code key}
     *
     * @param json a JSONObject
     * @param key  a JSONObject key
     * @return the String value if one exists; otherwise, null
     */
    public static String optStringOrNull(JSONObject json, String key) {
        // isNull is true for both a missing key and a JSON null. Other values come back in string
        // form, e.g. 5 as "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Returns the String representation of the JSON value for {@code key}
     *
     * @param json a JSONObject
     * @param key  a JSONObject key
     * @return the String value if one exists; otherwise, ""
     */
    public static String getString(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }

    /**
     * Sets the activity theme programmatically
     *
     * @param activity            activity to which a theme is to be applied
     * @param useApplicationTheme whether the application theme should be used if there is one
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void configureActivityTheme(final Activity activity, final boolean useApplicationTheme) {
        int theme;

        // A theme of 0 means the application declares none. setTheme affects only views inflated
        // afterwards, so this call belongs before setContentView.
        if (useApplicationTheme && activity.getApplicationInfo().theme != 0) {
            theme = activity.getApplicationInfo().theme;
        } else {
            theme = android.R.style.Theme_Holo_Light;
        }
        activity.setTheme(theme);
    }

    /**
     * Sets the error of a TextView to the text read from Alias
     *
     * @param view
     *            TextView to set the error to
     * @param resId
     *            String resId of the alias
     */
    public static void setErrorFromAlias(final TextView view, @StringRes int resId) {
        final ResourceProvider provider = ResourceProvider.instance;
        setError(view, (CharSequence) provider.getString(provider.context.getString(resId)));
    }

    /**
     * Loads the global background on the passed view.
     */
    public static void loadDefaultBackground(View view) {
        DrawableLoader loader = new DrawableLoader();
        loader.loadBackground(view, R.string.alias_global_background_img, null);
    }

    /**
     * Loads the image at the given url into the view, with the default profile image as placeholder
     *
     * @param view
     * @param imageUrl
     */
    public static void loadProfileImage(ImageView view, String imageUrl) {
        final com.bumptech.glide.request.RequestOptions placeholderOptions = new com.bumptech.glide.request.RequestOptions()
                .placeholder(ResourceProvider.instance.getDrawable(R.string.alias_io_form_profileimage_default_img));
        com.bumptech.glide.RequestBuilder<Drawable> request;
        // A null url is loaded as an empty string; otherwise both branches build the same request.
        if (imageUrl == null) {
            com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(App.instance.getApplicationContext());
            requestManager.applyDefaultRequestOptions(placeholderOptions);
            com.bumptech.glide.RequestBuilder<Drawable> builder = requestManager.asDrawable();
            builder = builder.load("");
            request = builder.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform());
        } else {
            com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(App.instance.getApplicationContext());
            requestManager.applyDefaultRequestOptions(placeholderOptions);
            com.bumptech.glide.RequestBuilder<Drawable> builder = requestManager.asDrawable();
            builder = builder.load(imageUrl);
            request = builder.apply(com.bumptech.glide.request.RequestOptions.circleCropTransform());
        }
        request.into(view);
    }

    /**
     * Sets the border stroke of the field based on the field's state
     *
     * @param context represents application's {@link Context}
     * @param state   field's {@link FieldState}
     * @param field   {@link View} for the field
     */
    public static void updateFieldBorder(Context context, FieldState state, View field) {
        // The background must be a GradientDrawable or the cast throws; without any background
        // nothing changes.
        GradientDrawable shape = (GradientDrawable) field.getBackground();
        if (shape == null) {
            return;
        }

        TypedValue resolvedColor = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // Relies on FieldState declaration order. Ordinal 1 draws a 2dp accent border, 2 a 1dp
        // error border, and any other a 1dp onSurface border at 38% alpha. Reordering the enum
        // changes the styling.
        int ordinal = state.ordinal();
        int color;
        int width;
        if (ordinal == 1) {
            theme.resolveAttribute(R.attr.colorAccent, resolvedColor, true);
            color = resolvedColor.data;
            // dp to pixels, rounded to nearest: at density 2.625, 2dp is 5.75, truncated to 5 px.
            width = (int) (Resources.getSystem().getDisplayMetrics().density * 2.0f + 0.5f);
        } else {
            if (ordinal == 2) {
                theme.resolveAttribute(R.attr.colorError, resolvedColor, true);
                color = resolvedColor.data;
            } else {
                theme.resolveAttribute(R.attr.colorOnSurface, resolvedColor, true);
                int data = resolvedColor.data;
                // An opaque color gets alpha round(255 * 0.38) = 97.
                color = Color.argb(
                        Math.round(Color.alpha(data) * 0.38f),
                        Color.red(data),
                        Color.green(data),
                        Color.blue(data));
            }
            width = (int) (Resources.getSystem().getDisplayMetrics().density * 1.0f + 0.5f);
        }
        shape.setStroke(width, color);
    }

    /**
     * Opens the camera for the selected lens position and starts its preview
     */
    public static void openCameraAndStartPreview(io.fotoapparat.hardware.Device device, io.fotoapparat.hardware.orientation.OrientationSensor orientationSensor) {
        device.logger.recordMethod();
        Iterable availableCameras = device.cameras;
        kotlin.jvm.functions.Function1 lensPositionSelector = device.lensPositionSelector;
        Collection lensPositions = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(availableCameras, 10));
        for (io.fotoapparat.hardware.CameraDevice camera : (Iterable<io.fotoapparat.hardware.CameraDevice>) availableCameras) {
            lensPositions.add(camera.characteristics.lensPosition);
        }
        LensPosition desiredLensPosition = (LensPosition) lensPositionSelector.invoke(kotlin.collections.CollectionsKt.toSet((Iterable) lensPositions));
        io.fotoapparat.hardware.CameraDevice selectedCamera = null;
        // The first available camera whose lens position equals the selected one wins.
        for (io.fotoapparat.hardware.CameraDevice camera : (Iterable<io.fotoapparat.hardware.CameraDevice>) availableCameras) {
            if (kotlin.jvm.internal.Intrinsics.areEqual(camera.characteristics.lensPosition, desiredLensPosition)) {
                selectedCamera = camera;
                break;
            }
        }
        kotlinx.coroutines.CompletableDeferred<io.fotoapparat.hardware.CameraDevice> selectedCameraResult = device.selectedCamera;
        if (selectedCamera != null) {
            ((kotlinx.coroutines.CompletableDeferred) selectedCameraResult).complete(selectedCamera);
        } else {
            ((kotlinx.coroutines.CompletableDeferred) selectedCameraResult).completeExceptionally(new io.fotoapparat.exception.camera.UnsupportedLensException());
        }

        io.fotoapparat.hardware.CameraDevice cameraDevice = device.getSelectedCamera();
        cameraDevice.logger.recordMethod();
        LensPosition lensPosition = cameraDevice.characteristics.lensPosition;
        Integer cameraId = null;
        // Camera ids are tried in order, and the first one whose facing maps to the same lens
        // position is opened.
        Iterator cameraIds = kotlin.ranges.RangesKt.until(0, Camera.getNumberOfCameras()).iterator();
        while (cameraIds.hasNext()) {
            Object id = cameraIds.next();
            if (kotlin.jvm.internal.Intrinsics.areEqual(lensPosition, getCameraCharacteristics(((Number) id).intValue()).lensPosition)) {
                cameraId = (Integer) id;
                break;
            }
        }
        if (cameraId == null) {
            throw new io.fotoapparat.exception.camera.CameraException("Device has no camera for the desired lens position(s).", null, 2);
        }
        int id = cameraId;
        try {
            // Camera.open throws a RuntimeException when the camera is in use or unavailable. It
            // is wrapped in a.a.n.a.a_2, the type startCamera hands to its callback.
            Camera camera = Camera.open(id);
            cameraDevice.camera = camera;
            ((kotlinx.coroutines.CompletableDeferred) cameraDevice.capabilities).complete(getCapabilities(cameraDevice.camera));
            cameraDevice.previewStream = new io.fotoapparat.preview.PreviewStream(cameraDevice.camera);
        } catch (RuntimeException e) {
            throw new io.fotoapparat.exception.camera.CameraException("Failed to open camera with lens position: " + lensPosition + " and id: " + id, e);
        }

        io.fotoapparat.concurrent.CoroutinesKt.runBlocking(null, new io.fotoapparat.routine.camera.SelectPreviewSize(device, cameraDevice, null), 1, null);
        cameraDevice.setDisplayOrientation(orientationSensor.screenOrientation);
        cameraDevice.logger.recordMethod();
        Camera camera = cameraDevice.camera;
        io.fotoapparat.hardware.orientation.Orientation previewOrientation = cameraDevice.previewOrientation;
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        io.fotoapparat.parameter.Resolution previewResolution = new io.fotoapparat.parameter.Resolution(previewSize.width, previewSize.height);
        if (!(previewOrientation instanceof io.fotoapparat.hardware.orientation.Orientation.Vertical)) {
            if (!(previewOrientation instanceof io.fotoapparat.hardware.orientation.Orientation.Horizontal)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            // Swap width and height for this orientation
            previewResolution = new io.fotoapparat.parameter.Resolution(previewResolution.height, previewResolution.width);
        }
        cameraDevice.logger.log("Preview resolution is: " + previewResolution);
        io.fotoapparat.view.CameraRenderer cameraRenderer = device.cameraRenderer;
        cameraRenderer.setScaleType(device.scaleType);
        cameraRenderer.setPreviewResolution(previewResolution);
        io.fotoapparat.view.FocalPointSelector focusView = device.focalPointSelector;
        if (focusView != null) {
            focusView.setFocalPointListener(new io.fotoapparat.routine.camera.FocusOnPoint(device));
        }
        // A failure to attach or start the preview is only logged, so the camera stays open
        // without a preview.
        try {
            cameraDevice.setDisplaySurface(device.cameraRenderer.getPreview());
            cameraDevice.startPreview();
        } catch (IOException e) {
            device.logger.log("Can't start preview because of the exception: " + e);
        }
    }

    /**
     * Returns the camera parameter value of the given focus mode
     */
    public static String focusModeToString(io.fotoapparat.parameter.FocusMode focusMode) {
        // The inverse of the focus mapping in getCapabilities. The strings are the
        // Camera.Parameters FOCUS_MODE_* values, and both places must change together.
        String value;
        if (kotlin.jvm.internal.Intrinsics.areEqual(focusMode, io.fotoapparat.parameter.FocusMode.EDOF)) {
            value = "edof";
        } else if (kotlin.jvm.internal.Intrinsics.areEqual(focusMode, io.fotoapparat.parameter.FocusMode.AUTO)) {
            value = "auto";
        } else if (kotlin.jvm.internal.Intrinsics.areEqual(focusMode, io.fotoapparat.parameter.FocusMode.MACRO)) {
            value = "macro";
        } else if (kotlin.jvm.internal.Intrinsics.areEqual(focusMode, io.fotoapparat.parameter.FocusMode.FIXED)) {
            value = "fixed";
        } else if (kotlin.jvm.internal.Intrinsics.areEqual(focusMode, io.fotoapparat.parameter.FocusMode.INFINITY)) {
            value = "infinity";
        } else if (kotlin.jvm.internal.Intrinsics.areEqual(focusMode, io.fotoapparat.parameter.FocusMode.CONTINUOUS_FOCUS_VIDEO)) {
            value = "continuous-video";
        } else {
            if (!kotlin.jvm.internal.Intrinsics.areEqual(focusMode, io.fotoapparat.parameter.FocusMode.CONTINUOUS_FOCUS_PICTURE)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            value = "continuous-picture";
        }
        return value;
    }

    /**
     * Converts dp into pixels
     */
    public static float dpToPx(int dp) {
        // Unrounded: at density 2, 16 dp gives 32.0.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                SessionConfig.getInstance().getContext().getResources().getDisplayMetrics());
    }

    public static int tasStatus() {
        return com.talratia.tas.TasNative.d();
    }

    /**
     * Looks up a resource identifier by type and name in the application's package
     */
    public static int getResourceId(Context context, String resourceDefType, String name) {
        // Returns 0 when no such resource exists.
        return context.getResources().getIdentifier(name, resourceDefType,
                context.getPackageName());
    }

    /**
     * Calculate the biggest power of 2 that is less or equal to
     * the requested sub sample size for each dimension of the image.
     *
     * @param opts   the options attached to the bitmap
     * @param width  the desired width
     * @param height the desired height
     * @return sample size to sub sample the given bitmap
     */
    public static int calculateSampleSize(BitmapFactory.Options opts, int width, int height) {
        // Long side is compared with long side and short with short, so orientation doesn't
        // matter. Example: 4000 x 3000 for 1024 x 768 gives min(3, 3) = 3, rounded down to 2. A
        // source smaller than the target gives 0, which BitmapFactory treats as 1. width and
        // height must be non-zero.
        final int maxSource = Math.max(opts.outHeight, opts.outWidth);
        final int minSource = Math.min(opts.outHeight, opts.outWidth);
        final int maxQuality = Math.max(height, width);
        final int minQuality = Math.min(height, width);

        return Integer.highestOneBit(Math.min(maxSource / maxQuality, minSource / minQuality));
    }

    public static int tasObjectStatus(TAS_OBJECT tasObject) {
        return com.talratia.tas.TasNative.c(tasObject == null ? 0L : tasObject.getNativeHandle());
    }

    public static int tasGetDraItemInfo(TAS_OBJECT tasObject, int item, TAS_DRA_ITEM_INFO info) {
        return com.talratia.tas.TasNative.a(tasObject == null ? 0L : tasObject.getNativeHandle(), item, TAS_DRA_ITEM_INFO.getHandle(info), info);
    }

    public static int tasReadBytes(TAS_OBJECT tasObject, byte[] buffer, TAS_LONG_REF lengthRef) {
        // lengthRef is in and out: its value goes in as the capacity and is replaced by the native
        // count only when the call returns 0.
        long[] longRef = {lengthRef.get_value()};
        int res = com.talratia.tas.TasNative.a(tasObject == null ? 0L : tasObject.getNativeHandle(), buffer, longRef);
        if (res == 0) {
            lengthRef.set_value(longRef[0]);
        }
        return res;
    }

    public static int tasGetStringAndLength(TAS_STRING_REF stringRef, TAS_LONG_REF lengthRef) {
        long[] longRef = {lengthRef.get_value()};
        int res;
        // With no stringRef only the length is queried. Otherwise the buffer is one byte longer
        // than lengthRef's value, and that last byte is excluded from the string.
        if (stringRef == null) {
            res = com.talratia.tas.TasNative.a(null, longRef);
        } else {
            longRef[0] += 1L;
            byte[] buffer = new byte[(int) longRef[0]];
            res = com.talratia.tas.TasNative.a(buffer, longRef);
            if (res == 0) {
                // The string is built with the platform default charset.
                stringRef.set_value(new String(buffer, 0, (int) longRef[0] - 1));
            }
        }
        if (res == 0) {
            // Set only on success, in both branches, to one less than what the native call
            // reported; for example 11 is stored as 10.
            lengthRef.set_value(longRef[0] - 1L);
        }
        return res;
    }

    /**
     * Selects the jpeg quality from the supported range and checks that it is within the range
     */
    public static int selectJpegQuality(kotlin.jvm.functions.Function1<? super kotlin.ranges.ClosedRange, Integer> selector, kotlin.ranges.ClosedRange range) {
        Comparable quality = selector.invoke(range);
        if (quality == null) {
            throw new io.fotoapparat.exception.camera.UnsupportedConfigurationException("Jpeg quality", range);
        }
        if (!range.contains(quality)) {
            throw new io.fotoapparat.exception.camera.InvalidConfigurationException(quality, Integer.class, range);
        }
        return ((Number) quality).intValue();
    }

    public static Intent createCheckCaptureIntent(Context context, boolean isFront) {
        return createMiSnapIntent(context, isFront ? "CheckFront" : "CheckBack");
    }

    /**
     * A file path for a picture the gallery hands over without a file behind it (a content uri of
     * a cloud photo): its content is copied into the cache, and the copy's path is returned.
     */
    @lombok.SneakyThrows
    public static String resolveFilePath(Context context, Uri uri) {
        final File copy = new File(context.getCacheDir(), "gallery_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(copy)) {
            final byte[] buffer = new byte[8192];
            for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
                out.write(buffer, 0, read);
            }
        }
        return copy.getAbsolutePath();
    }

    /**
     * Loads an image bitmap for the given uri
     */
    public static Bitmap decodeBitmapFromUri(Context context, Uri uri) {
        // A uri without authority yields null without opening anything.
        if (uri.getAuthority() == null) return null;
        Bitmap bitmap = null;
        InputStream in = null;
        InputStream boundsIn = null;
        // Only FileNotFoundException is caught and gives null; other exceptions propagate after
        // the streams are closed.
        try {
            // Two streams are opened because the bounds pass consumes the first one, and a content
            // stream can't be rewound.
            boundsIn = context.getContentResolver().openInputStream(uri);
            in = context.getContentResolver().openInputStream(uri);

            // Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(boundsIn, null, options);
            options.inSampleSize = calculateSampleSize(options, 1024, 768);
            options.inJustDecodeBounds = false;

            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (boundsIn != null) {
                    boundsIn.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Decodes a Base64 encoded image
     */
    public static Bitmap decodeBase64Bitmap(String encoded) {
        // Invalid Base64 throws IllegalArgumentException; bytes that are not an image give null.
        byte[] bytes = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Decodes an image, sub sampled so that its bigger side is at most 2048 pixels
     */
    public static Bitmap decodeSampledBitmap(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inJustDecodeBounds = false;
        // Ceiling of the long side over 2048, raised to a power of two because the decoder rounds
        // other values down: 2048 gives 1, 4096 gives 2, 5000 gives 4.
        int sampleSize = (Math.max(options.outWidth, options.outHeight) - 1) / 2048 + 1;
        options.inSampleSize = Integer.highestOneBit(sampleSize * 2 - 1);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Used to construct URI from a resource id
     *
     * @param context
     * @param drawableId
     * @return
     */
    public static Uri getResourceUri(Context context, @AnyRes int drawableId) {
        Resources resources = context.getResources();
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .encodedAuthority(resources.getResourcePackageName(drawableId))
                .encodedPath(String.valueOf(drawableId))
                .build();
    }

    /**
     * Finds the parent {@link TextInputLayout} for a given {@link TextInputEditText} view.
     * <p>
     * This can be either the direct parent, or the parent-parent, since there might be
     * an additional wrapper layout between the TextInputLayout and the EditText.
     *
     * @param textInputEditText
     *         the inner {@link TextInputEditText} inside the {@link TextInputLayout}
     * @return the parent {@link TextInputLayout}
     */
    public static TextInputLayout findTextInputLayout(TextInputEditText textInputEditText) {
        ViewParent parent = textInputEditText.getParent();
        if (parent instanceof TextInputLayout) {
            return (TextInputLayout) parent;
        } else {
            // Otherwise the grandparent is assumed to be the layout. Anything else throws
            // ClassCastException, and a detached view with a null parent throws
            // NullPointerException.
            return (TextInputLayout) parent.getParent();
        }
    }

    public static <T, R> com.trello.rxlifecycle.LifecycleTransformer<T> bindUntilEvent(rx.Observable<R> lifecycle, R event) {
        return com.trello.rxlifecycle.RxLifecycle.bindUntilEvent(lifecycle, event);
    }

    /**
     * Binds amount validation to an input stream: non-positive amounts are cleared from the entry.
     */
    public static rx.Subscription bindAmountValidation(rx.Observable<Account> observable, CurrencyEntry currencyEntry) {
        return observable
                .map(new ValueExtractor(currencyEntry))
                .filter(new PositiveNumberPredicate())
                .subscribe(new ClearValueAction(currencyEntry));
    }

    public static <T> T checkNotNull(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /**
     * Convert a {@link JSONObject} to a {@link Map<String, String>}
     */
    public static Map<String, String> toStringMap(JSONObject json) {
        Map<String, String> res = new HashMap<>(json.length());
        // The anonymous Iterable adapts json.keys() for the for-each loop; it is iterated only
        // once.
        for (final String key : new Iterable<String>() {
            @Override
            public Iterator<String> iterator() {
                return json.keys();
            }
        }) {
            // JSON nulls become null entries.
            res.put(key, optStringOrNull(json, key));
        }
        return res;
    }

    /**
     * Maps the list and collects the non-null results into a set
     */
    public static <Parameter, Code> Set<Parameter> mapNotNullToSet(List<? extends Code> list,
            kotlin.jvm.functions.Function1<? super Code, ? extends Parameter> mapper) {
        Collection collection = new ArrayList<>();
        Iterator<? extends Code> iterator = list.iterator();
        while (iterator.hasNext()) {
            Parameter parameter = mapper.invoke(iterator.next());
            if (parameter != null) {
                collection.add(parameter);
            }
        }
        return kotlin.collections.CollectionsKt.toSet((Iterable) collection);
    }

    /**
     * Loads the background of an Activity. If the Drawable doesn't exist the global background is set.
     *
     * @param focusedActivity
     * @param intParamResourceId : This is Not a resource id of an image. This is a resource id to a String resource which contains the name of the image.
     */
    public static void loadActivityBackground(final Activity focusedActivity, int intParamResourceId) {
        final View rootView = focusedActivity.getWindow().getDecorView();
        DrawableLoader drawableLoader = new DrawableLoader();
        drawableLoader.loadDrawableById(
                rootView,
                (drawable, view) -> {
                    // When no drawable exists for the given name, the global background is loaded
                    // into the same view.
                    if (drawable == null) {
                        // default to single background drawable
                        DrawableLoader loader = new DrawableLoader();
                        loader.loadBackground(view, R.string.alias_global_background_img, null);
                    } else {
                        view.setBackground(drawable);
                    }
                },
                intParamResourceId);
    }

    /**
     * Sets the given drawable as background of the view, or loads the Activity's background
     * if there is no drawable.
     */
    public static void applyBackground(final Activity focusedActivity, int defaultResource, Drawable imgDrawable, View view) {
        if (imgDrawable == null) {
            loadActivityBackground(focusedActivity, defaultResource);
        } else {
            view.setBackground(imgDrawable);
        }
    }

    /**
     * Colors the field with the given id and adds a label for it to the parent, for accessibility.
     *
     * @param parent
     * @param label
     * @param color
     * @param hotColor
     * @param resourceId
     */
    public static void addAccessibleLabel(ViewGroup parent, CharSequence label, Integer color, Integer hotColor, int resourceId) {
        // color and hotColor are unboxed, so null throws; hotColor becomes the hint color. Each
        // call appends another label as the last child of parent.
        TextView field = (TextView) parent.findViewById(resourceId);
        field.setHintTextColor(hotColor);
        field.setTextColor(color);

        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        TextView label4Ada = (TextView) inflater.inflate(R.layout.generic_ada_label, parent, false);

        parent.addView(label4Ada);
        label4Ada.setLabelFor(field.getId());
        label4Ada.setText(label);
    }

    /**
     * Configures the {@link SearchView} field as passed
     *
     * @param field
     * @param searchHint        label for the search view
     * @param labelTextColor    text color of the search field
     * @param highlightingColor hint text color of the search field
     */
    public static void configureSearchView(SearchView field, CharSequence searchHint, Integer labelTextColor, Integer highlightingColor) {
        // The id is looked up by full name. If it doesn't exist, getIdentifier returns 0 and
        // addAccessibleLabel fails on the missing field.
        int queryTextViewId = field.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        addAccessibleLabel(field, searchHint, labelTextColor, highlightingColor, queryTextViewId);

        field.setQueryHint(searchHint);
    }

    /**
     * Validates and highlights the passed {@link Spinner}. To clear the error state
     * pass <code>null</code> to the error parameter.
     *
     * @param spinner   to be highlighted with error
     * @param errorText text to be displayed as error
     */
    public static void setSpinnerError(Spinner spinner, CharSequence errorText) {
        // With null there is no snackbar or announcement; only the selected view's error is
        // cleared.
        if (errorText != null) {
            Snackbar snackbar = Snackbar.make(spinner, errorText, Snackbar.LENGTH_SHORT);
            snackbar.show();
            PaymentJsonParser.announceDelayed(spinner, errorText, 200L);
        }

        View selectedView = spinner.getSelectedView();
        if (selectedView != null && selectedView instanceof TextView) {
            ((TextView) selectedView).setError(errorText);
        }
    }

    /**
     * Sets the error of the view, but if {@code view} is a {@link TextInputEditText},
     * the error will be set to the parent {@link TextInputLayout} instead.
     *
     * @see #findTextInputLayout(TextInputEditText)
     */
    public static void setError(TextView view, CharSequence text) {
        if (view instanceof TextInputEditText) {
            findTextInputLayout((TextInputEditText) view).setError(text);
        } else {
            view.setError(text);
        }
    }

    public static void styleButton(MaterialButton button, String label, Integer bgColor, Integer textColor) {
        // Same single-state tint as in stylePositiveButton. bgColor and textColor are unboxed, so
        // null throws NullPointerException.
        button.setBackgroundTintList(new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        bgColor
                }
        ));

        button.setTextColor(textColor);
        button.setText(label);
    }

    /**
     * Sets the text and error colors of a {@link TextInputLayout} through its fields
     */
    public static void setTextInputLayoutColors(TextInputLayout view, int textColor, boolean hasText, int errorColor, boolean hasError) {
        // The private fields are looked up by name. If one is missing the exception is printed and
        // the colors are not applied. One try covers both parts, so a failure in the text part
        // skips the error part.
        try {
            if(hasText) {
                Field hintColorField = TextInputLayout.class.getDeclaredField("defaultHintTextColor");
                hintColorField.setAccessible(true);
                ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{textColor});

                hintColorField.set(view, colorStateList);
            }
            if(hasError) {
                Field focusedTextColorField = TextInputLayout.class.getDeclaredField("focusedTextColor");
                focusedTextColorField.setAccessible(true);
                ColorStateList colorStateList = new ColorStateList(new int[][]{new int[]{0}}, new int[]{errorColor});

                focusedTextColorField.set(view, colorStateList);
                Field focusedStrokeColorField = TextInputLayout.class.getDeclaredField("focusedStrokeColor");
                focusedStrokeColorField.setAccessible(true);
                focusedStrokeColorField.set(view, errorColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the error message of the given exception in an {@link ErrorDialog}
     *
     * @param error an exception the error message is taken from
     */
    public static void showErrorDialog(androidx.fragment.app.FragmentManager fm, boolean isDialog, Throwable error) {
        String type = ErrorDialog.class.getName();

        // The dialog is looked up by class name, so while one exists it is reused and keeps its
        // earlier message; the new error's message is not shown.
        androidx.fragment.app.DialogFragment frag = (androidx.fragment.app.DialogFragment) fm.findFragmentByTag(type);
        if (frag == null) {
            frag = ErrorDialog.newInstance(
                    error.getMessage(), isDialog, -1);
        }
        if (!frag.isAdded()) {
            // show throws IllegalStateException once the state was saved; the dialog is then
            // dropped.
            try {
                frag.show(fm, type);
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    /**
     * Accessor to the isMisnapEnabled flag
     */
    public static boolean isMiSnapEnabled(ResourceProvider resourceProvider) {
        return resourceProvider.getBoolean(R.string.alias_is_misnap_enabled, false);
    }

    /**
     * A function that returns true if this string starts with the same characters as other,
     * with the ability to skip non-consecutive characters in other.
     * e.g. ('abc', 'a'), ('abc', 'ac') and ('abc', 'abc') all return true,
     * but ('ab', 'acd'), ('ab', 'ca') and ('ab', 'ac') return false
     */
    public static boolean matchesMask(String value, String mask) {
        if (value == null || mask == null) return false;

        if (mask.length() > value.length()) {
            return false;
        }

        int nValueIndex = 0;
        int nMaskIndex = 0;

        // Leading value characters are skipped until the first mask character matches. From then
        // on each character must match the next one, and the first mismatch ends the scan. ("zab",
        // "ab") is true; ("aab", "ab") is false because the first 'a' commits the match. An empty
        // mask reaches charAt(0) and throws StringIndexOutOfBoundsException.
        do {
            if (value.charAt(nValueIndex) == mask.charAt(nMaskIndex)) {
                ++nValueIndex;
                ++nMaskIndex;
            } else {
                if (nMaskIndex > 0) {
                    break;
                } else {
                    ++nValueIndex;
                }
            }
        } while (nValueIndex < value.length() && nMaskIndex < mask.length());

        return nMaskIndex == mask.length();
    }

    /**
     * Returns whether the given calendar is after the current time in its time zone
     */
    public static boolean isAfterNow(Calendar calendar) {
        // "Now" is taken in the calendar's own time zone.
        return new CalendarComparator().compare(calendar, Calendar.getInstance(calendar.getTimeZone())) > 0;
    }

    /**
     * Compresses the image as JPEG
     *
     * @param image the image to compress
     * @return byte[] that contains the compressed image
     */
    public static byte[] compressToJpeg(Bitmap image) {
        final ByteArrayOutputStream logoCompressedStream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG,
                SessionConfig.getInstance().getContext().getResources().getInteger(com.dortevik.pioneer.R.integer.image_quality_post),
                logoCompressedStream);
        final byte[] logoCompressedBytes = logoCompressedStream.toByteArray();

        return logoCompressedBytes;
    }

    /**
     * @return float "value" if it is a valid coordinate, which is in
     * range between -1000.0f and 1000.0f.
     */
    public static float checkPointValue(float value) {
        Float[] floats = new Float[]{null};

        // Bounds are inclusive. NaN fails both comparisons and is rejected.
        if (value >= -1000f && value <= 1000f) {
            floats[0] = Float.valueOf(value);
        }

        Float b = floats[0];
        if (b == null) {
            throw new IllegalArgumentException("Point value should be between -1000.0 and 1000.0. Was " + value);
        }

        return b.floatValue();
    }

    /**
     * Return an intent to start MiSnap module activity
     *
     * @param context      is needed to construct Intent
     * @param documentType is passed as a config to module to start the scan for correct doc type
     * @return Intent
     */
    public static Intent createMiSnapIntent(Context context, String documentType) {
        final JSONObject parameters = new JSONObject();
        try {
            parameters.put("MiSnapCaptureMode", 2);
            parameters.put("MiSnapDocumentType", documentType);
            parameters.put("MiSnapTorchMode", 1);
        } catch (JSONException e) {
            String errorMessage = "exception while creating misnap parameters - " + e.toString();
        }

        // The parameters travel as one JSON string in the job settings extra.
        return new Intent(context, MiSnapWorkflowActivity_UX2.class).putExtra("misnap.miteksystems.com.JobSettings", parameters.toString());
    }

    /**
     * Save the image into internal storage. If there is a problem saving the
     * file, return null.
     *
     * @param image byte[] image to be saved into internal storage
     * @return generated file name with .jpg extension
     */
    public static String saveImage(byte[] image) {
        // A random UUID name avoids overwriting. The name is relative to getFilesDir, which is
        // where loadStoredBitmap resolves it through getFileStreamPath.
        String imageName = UUID.randomUUID().toString() + ".jpg";

        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(SessionConfig.getInstance().getContext().getFilesDir(), imageName);
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(image);
            fileOutputStream.close();
            // Clearing the reference keeps the finally block from closing the stream a second
            // time; after a failed write the finally block closes it.
            fileOutputStream = null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return imageName;
    }

    /**
     * Parses a Base64 encoded X.509 RSA public key
     */
    public static RSAPublicKey parsePublicKey(String encodedKey) throws InvalidKeySpecException {
        // Expects Base64 of an X.509 SubjectPublicKeyInfo. Malformed Base64 throws
        // IllegalArgumentException; a wrong structure throws InvalidKeySpecException.
        byte[] keyBytes = Base64.decode(encodedKey, Base64.DEFAULT);
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide an RSA KeyFactory, so this is treated as
            // impossible.
            throw new AssertionError("jvm is unable to generate RSA keys");
        }
        return (RSAPublicKey) keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
    }

    /**
     * Returns 0 for 2xx and 4xx response codes, 1 for all others
     */
    public static int responseCodeCategory(int responseCode) {
        // Examples: 204 and 404 give 0; 302, 500 and 100 give 1.
        if (responseCode >= 200 && responseCode <= 299) {
            return 0;
        }
        if (responseCode >= 300 && responseCode <= 399) {
            return 1;
        }
        if (responseCode >= 400 && responseCode <= 499) {
            return 0;
        }
        return 1;
    }

    /**
     * Compresses the stored image and encodes it with Base64.
     */
    public static String encodeImageBase64(String imageName) {
        final Bitmap image = loadStoredBitmap(imageName);
        if (image == null) {
            return null;
        }

        final byte[] imageBytes = compressToJpeg(image);

        // The bitmap is recycled once compressed, as only the bytes are needed. NO_WRAP keeps the
        // output on one line.
        image.recycle();

        return Base64.encodeToString(imageBytes, Base64.NO_WRAP);
    }

    /**
     * Converts the camera orientation in degrees into an orientation
     */
    public static io.fotoapparat.hardware.orientation.Orientation toOrientation(int degrees) {
        // 0 and 360 map to the same value. Any degree other than 0, 90, 180, 270 or 360, e.g. 45,
        // throws.
        if (degrees != 0) {
            if (degrees == 90) {
                return io.fotoapparat.hardware.orientation.Orientation.Horizontal.Landscape.INSTANCE;
            }
            if (degrees == 180) {
                return io.fotoapparat.hardware.orientation.Orientation.Vertical.ReversePortrait.INSTANCE;
            }
            if (degrees == 270) {
                return io.fotoapparat.hardware.orientation.Orientation.Horizontal.ReverseLandscape.INSTANCE;
            }
            if (degrees != 360) {
                throw new IllegalArgumentException("Cannot convert " + degrees + " to absolute Orientation.");
            }
        }
        return io.fotoapparat.hardware.orientation.Orientation.Vertical.Portrait.INSTANCE;
    }

    /**
     * Decode a {@link Bitmap} from the provided image file
     * sub sampled for a size of 1024 x 768
     *
     * @param imageFile the image file
     * @return a decoded {@link Bitmap} or null if unable to
     * decode
     */
    public static Bitmap decodeSampledBitmapFile(String imageFile) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Two passes: the first reads only the size, the second decodes sub sampled for 1024 x
        // 768.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile, options);
        options.inSampleSize = calculateSampleSize(options, 1024, 768);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imageFile, options);
    }

    /**
     * Returns the current analytics reporter, or a no operation reporter if none is set.
     */
    public static Reporter getReporter() {
        // The field is read once, so a concurrent change between check and return can't yield
        // null. Without a reporter a new NoOpReporter is returned on each call.
        final Reporter reporter = Analytics.reporter;
        if(reporter == null) {
            return new NoOpReporter();
        } else {
            return reporter;
        }
    }

    /**
     * Decode a {@link Bitmap} and handle any orientation
     * from the provided image file
     *
     * @param imageFile the image file
     * @return a decoded {@link Bitmap} or null if unable to
     * decode
     */
    public static Bitmap decodeRotatedBitmap(String imageFile) {
        Bitmap bmp = decodeSampledBitmapFile(imageFile);
        if (bmp == null) {
            return null;
        }

        ExifInterface exif;

        // Unreadable EXIF returns the bitmap unrotated.
        try {
            exif = new ExifInterface(imageFile);
        } catch (IOException e) {
            return bmp;
        }

        int orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        int degree;
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            // Mirrored and transposed orientations fall through to 0 and are not corrected.
            default:
                degree = 0;
        }

        // Rotate only if required
        if (degree != 0) {
            Matrix rotateMatrix = new Matrix();
            int width = bmp.getWidth();
            int height = bmp.getHeight();
            rotateMatrix.setRotate(degree, width / 2f, height / 2f);
            // For 90 and 270 the result has width and height swapped; createBitmap moves the
            // rotated image back to the origin.
            bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, rotateMatrix, true);
        }

        return bmp;
    }

    /**
     * Remove all non digit characters from a string such as a credit card number
     *
     * @param str
     * @return str with digits only
     */
    public static String digitsOnly(String str) {
        StringBuilder builder = new StringBuilder();
        for (char c : str.toCharArray()) {
            // Character.isDigit also accepts non-ASCII digits, and they are kept.
            if (Character.isDigit(c)) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * @return KeyStore instance initialized with Android empty keystore
     * instance
     * @throws IOException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     */
    public static KeyStore loadAndroidKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // load(null) is required before any access. The Android keystore takes no stream or
        // password and exposes the entries already stored.
        keyStore.load(null);

        return keyStore;
    }

    /**
     * Decode a {@link Bitmap} from the named file in the app's internal storage
     *
     * @param imageName the name of the image file
     * @return a decoded {@link Bitmap} or null if unable to decode
     */
    public static Bitmap loadStoredBitmap(String imageName) {
        String imageFile = SessionConfig.getInstance().getContext().getFileStreamPath(imageName).getAbsolutePath();
        return decodeRotatedBitmap(imageFile);
    }

    /**
     * Returns the absolute path of the named file in the app's internal storage
     *
     * @param fileName the name of the file
     * @return the file's absolute path
     */
    public static String getFilePath(String fileName) {
        return SessionConfig.getInstance().getContext().getFileStreamPath(fileName).getAbsolutePath();
    }

    /**
     * The named file in the app's internal storage, or null when it is not there (the files are
     * cleared at logout)
     */
    public static File findFile(String imageName) {
        File file = SessionConfig.getInstance().getContext().getFileStreamPath(imageName);
        return file.exists() ? file : null;
    }

    /**
     * Makes the named file in the app's internal storage again, empty, so that a form still naming
     * it reads a file; the picture itself is kept nowhere else, so it shows nothing until taken
     * again. A file that cannot be made stays missing.
     */
    public static void restoreFile(String imageName) {
        try {
            SessionConfig.getInstance().getContext().getFileStreamPath(imageName).createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the preference key of the language setting
     */
    public static String getLanguagePreferenceKey() {
        return SessionConfig.getInstance().getContext().getString(com.dortevik.pioneer.R.string.preference_key_language);
    }

    /**
     * Returns the language setting from the default shared preferences
     */
    public static String getLanguagePreference() {
        Context context = SessionConfig.getInstance().getContext();
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(com.dortevik.pioneer.R.string.preference_key_language),
                        context.getString(com.dortevik.pioneer.R.string.preference_default_language));
    }

    /**
     * Creates a thread factory with a configurable thread name prefix.
     */
    public static ThreadFactory createThreadFactory(final String prefix) {
        AtomicLong threadNumber = new AtomicLong(1);
        return runnable -> {
            Thread thread = Executors.defaultThreadFactory().newThread(runnable);
            thread.setName(prefix + threadNumber.getAndIncrement());
            return thread;
        };
    }

    /**
     * Returns the image kind whose pattern matches the given name, or {@link ImageKind#RASTER}
     */
    public static ImageKind detectImageKind(String name) {
        for (ImageKind kind : ImageKind.values()) {
            // matches() needs the whole name to match. Kinds are tried in declaration order and
            // the first one wins.
            if (kind.pattern.matcher(name).matches()) {
                return kind;
            }
        }
        return ImageKind.RASTER;
    }

    public static boolean isValidUrl(String url) {
        try {
            // Only syntax and a known protocol are checked, and no connection is made. A string
            // without a scheme, such as host/path, or null is rejected.
            new URL(url);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
