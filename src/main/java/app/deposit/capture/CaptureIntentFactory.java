/*
 * Chooses the check-capture camera flow by reading two boolean flags from the resource provider:
 * the Vertifi flag first, then the MiSnap flag, and otherwise a plain camera preview.
 * createCaptureIntent returns a function from check side to launch intent, and createResultHandler
 * returns the matching function from result intent to image path. Both read the flags in the same
 * order, so the launched flow and the result parsing agree as long as the flags do not change
 * between the two calls. In the Vertifi flow the image is handed to a background DepositImageTask
 * and the handler returns no path.
 */
package app.deposit.capture;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.dortevik.App;
import com.dortevik.app.check.CameraPreview;
import com.dortevik.app.deposits.activity.CreateDepositActivity;
import com.dortevik.app.vertifi.activity.VertifiCameraActivity;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.deposit.image.DepositImageTask;
import app.res.Analytics;

import deposit.check.DepositSession;

import rx.functions.Func1;

public class CaptureIntentFactory {

    /**
     * Each side carries the string resource used as the Vertifi overlay title.
     */
    public enum CaptureSide {
        FRONT(R.string.alias_vertifi_front_picture_label_txt, 1137, 1142),
        BACK(R.string.alias_vertifi_back_picture_label_txt, 1138, 1143);

        public final int labelResId;
        public final int primaryId;
        public final int secondaryId;

        CaptureSide(int labelResId, int primaryId, int secondaryId) {
            this.labelResId = labelResId;
            this.primaryId = primaryId;
            this.secondaryId = secondaryId;
        }
    }

    /**
     * Shared deposit session singleton, passed to DepositImageTask in the Vertifi result path.
     */
    public DepositSession settings = DepositSession.SessionHolder.instance;

    /**
     * The use-cases that determine the intent to fire for capturing check images.
     */
    public Func1<CaptureSide, Intent> createCaptureIntent(ResourceProvider provider) {
        // Read once and captured by every returned lambda.
        final Context context = App.instance.getApplicationContext();
        // Checked before MiSnap, so Vertifi wins when both flags are true.
        boolean isVertifiEnabled = provider.getBoolean(R.string.alias_is_vertifi_enabled, false);
        if (isVertifiEnabled) {
            return side -> {
                Intent intent = new Intent(context, VertifiCameraActivity.class);
                // The label text is looked up through the static ResourceProvider.instance, not
                // the provider argument.
                intent.putExtra("com.vertifi.deposit.overlay.title", ResourceProvider.instance.getString(side.labelResId));
                // The isFront extra is true only for FRONT.
                intent.putExtra("com.vertifi.deposit.isFront", (side == CaptureSide.FRONT));
                return intent;
            };
        }

        boolean isMiSnapEnabled = provider.getBoolean(R.string.alias_is_misnap_enabled, false);
        if (isMiSnapEnabled) {
            return side -> {
                // The tag is the only thing that differs between sides in the MiSnap intent.
                String tag = side == CaptureSide.FRONT ? "CheckFront" : "CheckBack";
                return Analytics.createMiSnapIntent(context, tag);
            };
        }

        // The fallback ignores the side, so front and back get the same instructions text.
        return side -> {
            Resources res = context.getResources();
            return new Intent(context, CameraPreview.class)
                    .putExtra("com.dortevik.app.EXTRA_INSTRUCTIONS_NAME",
                              res.getString(R.string.alias_camera_check_instructions_txt));
        };
    }

    /**
     * The use-cases that determine the image path to return from the capture result.
     */
    public Func1<Intent, String> createResultHandler(
            ResourceProvider provider, CreateDepositActivity activity, CaptureSide side) {
        // Must test the flags in the same order as createCaptureIntent so that the result is read
        // the way the capture flow wrote it.
        boolean isVertifiEnabled = provider.getBoolean(R.string.alias_is_vertifi_enabled, false);
        if (isVertifiEnabled) {
            return intent -> {
                boolean isFront = side == CaptureSide.FRONT;
                // Processing is asynchronous, so null is returned and the task works with the
                // activity directly.
                new DepositImageTask(activity, this.settings, isFront).execute(intent);
                return null;
            };
        }

        boolean isMiSnapEnabled = provider.getBoolean(R.string.alias_is_misnap_enabled, false);
        // MiSnap results arrive as picture bytes that saveImage turns into a path; the camera
        // preview returns a file name extra.
        return isMiSnapEnabled ?
               intent -> Analytics.saveImage(intent.getByteArrayExtra("com.miteksystems.misnap.PICTURE")) :
               intent -> intent.getStringExtra("IMAGE_FILE_NAME");
    }

}
