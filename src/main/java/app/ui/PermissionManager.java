package app.ui;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.accountdetails.transactions.AccountDetailsFragment;
import app.alias.ResourceProvider;
import app.torvavik.ui.TorvaVikFragment;
import app.telvilia.offers.TelviLiaOffersFragment;
import app.telvilia.rewards.AllRewardsFragment;
import app.statements.StatementsFragment;
import app.ui.base.BaseActivity;
import app.ui.base.PermissionType;

import com.dortevik.app.deposits.activity.CreateDepositActivity;
import com.dortevik.app.location.activity.LocationsActivity;
import com.dortevik.pioneer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PermissionManager
 * <p/>
 * Centralizes the process of checking and requesting run-time permissions.
 */
public final class PermissionManager {
    /**
     * Holds one request at a time: each protected intent replaces the previous one. The permission
     * callback acts on it only when its feature matches the feature decoded from the callback's
     * request code.
     */
    public static PendingRequest pendingRequest;

    // Chart of app features that require permissions, keyed by the target activity's class name.
    public static final Map<String, PermissionType> featureByActivity = new HashMap<>();

    /**
     * Determines if the intent is requesting an activity which requires a permission that the app needs to ask for
     * (if needed) at runtime.
     *
     * @param activity      The activity initiating the request.
     * @param intent        The intent that would be executed if the permission is not required or granted.
     * @param fromFragment  The fragment, if any, making the request (pass 'null' otherwise).
     * @param requestCode   The request code to use in calling startActivityForResult(), or null to just start the activity.
     * @return  'true' if the intent should be executed immediately (either the permission is not required or the
     *          permission is already granted). 'false' if the permission needs to be checked/asked
     *          for before it can be determined if the intent should be allowed to execute.
     */
    public static boolean handleActivityIntent(BaseActivity activity, Intent intent, Fragment fromFragment, Integer requestCode) {
        // If the intent doesn't indicate the target component/activity, then there is no permission that needs to be checked.
        ComponentName componentName = intent.getComponent();
        // An intent with no explicit component names no activity class to look up, so it is let
        // through unchecked.
        if (componentName == null) return true;

        // Keys must match this fully qualified class name. For a nested class it uses '$' where
        // getCanonicalName() uses '.', so such a key would never match.
        String activityName = componentName.getClassName();

        // First-time setup of this feature/permission matrix.
        if (featureByActivity.isEmpty()) {
            // This fills the map lazily, on the first call while it is empty. Every protected
            // activity has to be added here, or its intents pass unchecked.
            featureByActivity.put(LocationsActivity.class.getCanonicalName(), PermissionType.LOCATION);
        }

        if (featureByActivity.containsKey(activityName)) {
            PermissionType feature = featureByActivity.get(activityName);
            // Recorded before the check, so it is replaced even when access is already granted and
            // the intent runs at once.
            pendingRequest = new PendingRequest(feature, intent, fromFragment, requestCode);
            // Passing -1 stores -1 as the feature id. The per-button branches of the result
            // callback then match nothing, and LOCATION falls back to its default rationale text,
            // so resuming relies on pendingRequest.
            return PermissionManager.checkAccess(activity, feature, -1);
        }

        // Otherwise, not a protected activity:  no run-time permission will need to be requested to execute this intent.
        return true;
    }


    /**
     * Processes the response to the request to grant permission to access an operating system feature.
     * @param activity      The activity receiving the response.
     * @param requestCode   Request code to identify the feature.
     * @param permissions   The requested permissions (matched against `grantResults` for combined requests).
     * @param grantResults  The results of the user response to the permission request.
     */
    public static void onRequestPermissionsResult(BaseActivity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The request code is the enum ordinal passed to requestPermissions() in checkAccess().
        // Any other code is out of range and throws ArrayIndexOutOfBoundsException.
        PermissionType feature = PermissionType.values()[requestCode];

        // An empty result (e.g., an interrupted request) counts as not granted.
        boolean permissionGranted = grantResults.length > 0;
        // Every result must be granted. For example, {GRANTED, DENIED} gives false.
        for (int permissionResult : grantResults) {
            permissionGranted &= (permissionResult == PackageManager.PERMISSION_GRANTED);
        }

        // If permission granted and the user had previously initiated this feature, continue with that original request.
        if (pendingRequest != null && pendingRequest.feature == feature && permissionGranted) {

            // A fragment without a request code is ignored, and the intent goes to plain
            // startActivity().
            if (pendingRequest.fragment != null && pendingRequest.requestCode != null) {
                activity.startActivityFromFragment(pendingRequest.fragment, pendingRequest.intent, pendingRequest.requestCode);
            }
            else if (pendingRequest.requestCode != null) {
                activity.startActivityForResult(pendingRequest.intent, pendingRequest.requestCode);
            }
            else {
                activity.startActivity(pendingRequest.intent);
            }
            pendingRequest = null;

        }

        // Otherwise, based on request feature type determine if anything extra needs to be done.
        else {
            switch (feature) {

                case CAMERA:
                    // Process the user response and resume any camera-based activity.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // The id written into the activity's intent by the last checkAccess()
                        // call. -1, or a missing extra, matches no case, so nothing resumes.
                        int featureId = activity.getIntent().getIntExtra("com.dortevik.extra.PERMISSION_FEATURE_ID", -1);

                        switch (featureId) {
                            case R.id.btn_allied_billpay_create_payment:
                                // Looked up by tag. If the fragment is not attached, nothing is
                                // resumed.
                                TorvaVikFragment alliedFragment = (TorvaVikFragment) activity.getSupportFragmentManager().findFragmentByTag(TorvaVikFragment.CLASS_NAME);
                                if (alliedFragment != null) {
                                    alliedFragment.startCreatePaymentFromImage();
                                }
                                break;

                            case R.id.btn_deposits_new_deposit:
                                Intent createDepositIntent = new Intent(activity, CreateDepositActivity.class);
                                activity.startActivityForResult(createDepositIntent, 103);
                                break;
                        }
                    }

                    break;

                case STORAGE:
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        int featureId = activity.getIntent().getIntExtra("com.dortevik.extra.PERMISSION_FEATURE_ID", -1);

                        switch (featureId) {
                            case R.id.btn_attach_image_from_gallery: {
                                AccountDetailsFragment accountDetailsFragment =
                                        (AccountDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag(AccountDetailsFragment.TAG);
                                if (accountDetailsFragment != null) {
                                    accountDetailsFragment.launchGalleryPicker();
                                }
                                break;
                            }

                            case R.id.btn_statements: {
                                StatementsFragment statementsFragment = (StatementsFragment) activity.getSupportFragmentManager().findFragmentByTag(StatementsFragment.TAG);
                                if (statementsFragment != null) {
                                    statementsFragment.showSaveStatementDialog(517);
                                }
                                break;
                            }
                        }
                    }
                    break;

                case LOCATION:
                    // Process the user response and resume any location-based activity.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        int featureId = activity.getIntent().getIntExtra("com.dortevik.extra.PERMISSION_FEATURE_ID", -1);

                        switch (featureId) {
                            case R.id.btn_locations:
                                activity.startActivity(new Intent(activity, LocationsActivity.class));
                                break;

                            case R.id.btn_buzz_points_all_rewards:
                                activity.routeToNamedScreen(AllRewardsFragment.TAG, null, true);
                                break;

                            case R.id.btn_buzz_points_offers:
                                activity.showNamedFragment(TelviLiaOffersFragment.TAG, (Bundle) null);
                                break;
                        }
                    }
                    break;

                case NOTIFICATIONS:
                    // No special processing required.
                    break;

                case CAMERA_AND_STORAGE: {
                    if (grantResults.length > 0) {
                        Map<String, Integer> permissionResults = new HashMap<>();
                        // Both permissions are seeded with what the app holds: checkAccess() leaves
                        // out of this request one already granted, and one whose rationale is due.
                        permissionResults.put(Manifest.permission.CAMERA, ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA));
                        permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                        // Assumes permissions and grantResults have the same length, since
                        // grantResults is indexed by position in permissions.
                        for (int i = 0; i < permissions.length; i++) {
                            permissionResults.put(permissions[i], grantResults[i]);
                        }

                        // Both keys were seeded, so get() never returns null here and unboxing
                        // cannot fail.
                        if (permissionResults.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                                permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            int featureId = activity.getIntent().getIntExtra("com.dortevik.extra.PERMISSION_FEATURE_ID", -1);

                            switch (featureId) {
                                case R.id.btn_attach_image_from_camera: {
                                    AccountDetailsFragment accountDetailsFragment =
                                            (AccountDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag(AccountDetailsFragment.TAG);
                                    if (accountDetailsFragment != null) {
                                        try {
                                            accountDetailsFragment.launchCameraCapture();
                                        } catch (IOException ex) {
                                            String errorMessage = "could not open camera activity: " + ex;
                                            accountDetailsFragment.showSnackbar(ResourceProvider.instance.getText(R.string.alias_global_cannot_load_image_txt));
                                        }
                                    }
                                    break;
                                }
                            }
                        } else {
                            String rationaleMessage = ResourceProvider.instance.getText(R.string.alias_permission_camera_and_storage_rationale_message_txt);
                            String rationaleCamera = ResourceProvider.instance.getText(R.string.alias_permission_camera_rationale_label_txt);
                            String rationaleStorage = ResourceProvider.instance.getText(R.string.alias_permission_storage_rationale_label_txt);

                            // Reached only when at least one is denied, so exactly one of these
                            // branches appends a label. For example, with both denied: "<message>
                            // <camera> & <storage>."
                            if (permissionResults.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                                    permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                rationaleMessage += " " + rationaleCamera + " & " + rationaleStorage + ".";
                            } else if (permissionResults.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                rationaleMessage += " " + rationaleCamera + ".";
                            } else if (permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                rationaleMessage += " " + rationaleStorage + ".";
                            }

                            activity.showSettingsSnackbar(rationaleMessage, true);
                        }
                    }
                    break;
                }
            }
        }
    }


    /**
     * Checks if the current app has access to the indicated feature.
     * @param activity      The current activity.
     * @param feature       Feature type requesting access.
     * @param featureId     Specific feature the user is requesting access for (can be -1).
     * @return  True if the app has access.  If not, displays any 'justification message' notices or requests the
     *          permission, and returns false.
     */
    public static boolean checkAccess(BaseActivity activity, PermissionType feature, int featureId) {
        // Install the feature id in the launching activity's intent so it can be read back in the
        // `onRequestPermissionsResult()` callback.
        activity.getIntent().putExtra("com.dortevik.extra.PERMISSION_FEATURE_ID", featureId);
        if (featureId != -1 && pendingRequest != null && pendingRequest.feature == feature) {
            pendingRequest = null;
        }

        switch (feature) {
            case CAMERA: {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                // Once the user has denied before, a snackbar is shown instead of the system
                // dialog. Both paths return false, because the grant (if any) arrives later
                // through the callback.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {
                    String rationaleMsg;
                    switch (featureId) {
                        case R.id.btn_deposits_new_deposit:
                            rationaleMsg = ResourceProvider.instance.getText(R.string.alias_permission_camera_rationale_new_deposit_txt);
                            break;

                        case R.id.btn_allied_billpay_create_payment:
                            rationaleMsg = ResourceProvider.instance.getText(R.string.alias_permission_camera_rationale_new_picture_pay_txt);
                            break;

                        // No rationale and no request are made for ids without a message, so the
                        // call just returns false.
                        default:
                            // Unknown feature/camera consumer - just don't ask.
                            return false;
                    }
                    activity.showSettingsSnackbar(rationaleMsg, true);
                } else {
                    // The ordinal is the request code so onRequestPermissionsResult() can map it
                    // back through PermissionType.values().
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, feature.ordinal());
                }
                return false;
            }

            case LOCATION: {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    String rationaleMsg;
                    switch (featureId) {
                        case R.id.btn_buzz_points_offers:
                            rationaleMsg = ResourceProvider.instance.getText(R.string.alias_permission_location_rationale_telvilia_offers_txt);
                            break;

                        case R.id.btn_buzz_points_all_rewards:
                            rationaleMsg = ResourceProvider.instance.getText(R.string.alias_permission_location_rationale_telvilia_all_rewards_txt);
                            break;

                        // Covers -1, the id used by handleActivityIntent(), among others.
                        default:
                            rationaleMsg = ResourceProvider.instance.getText(R.string.alias_permission_location_rationale_store_locations_txt);
                            break;
                    }
                    activity.showSettingsSnackbar(rationaleMsg, true);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, feature.ordinal());
                }
                return false;
            }

            // Always false, with no system request made.
            case NOTIFICATIONS:
                // Notifications are not requested at run time; just show the rationale.
                activity.showSettingsSnackbar(ResourceProvider.instance.getText(R.string.alias_permission_notifications_rationale_message_txt), true);
                return false;

            case STORAGE: {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    String rationaleMsg;
                    switch (featureId) {
                        case R.id.btn_statements:
                            rationaleMsg = ResourceProvider.instance.getText(R.string.alias_permission_storage_rationale_statement_save_txt);
                            break;

                        case R.id.btn_attach_image_from_gallery:
                            rationaleMsg = ResourceProvider.instance.getText(R.string.alias_permission_storage_rationale_attach_image_gallery_txt);
                            break;

                        default:
                            // Unknown feature/storage consumer - just don't ask.
                            return false;
                    }
                    activity.showSettingsSnackbar(rationaleMsg, true);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, feature.ordinal());
                }
                return false;
            }

            case CAMERA_AND_STORAGE: {
                // A permission that needs a rationale goes into permissionLabels. One that can
                // still be requested goes into cameraStoragePermissions. A granted one goes into
                // neither. A snackbar and a request can both happen in one call.
                boolean permissionNeeded = false;
                List<String> permissionLabels = new ArrayList<>();
                List<String> cameraStoragePermissions = new ArrayList<>();

                if (addIfNotGranted(activity, cameraStoragePermissions, Manifest.permission.CAMERA)) {
                    permissionNeeded = true;
                    permissionLabels.add(ResourceProvider.instance.getText(R.string.alias_permission_camera_rationale_label_txt));
                }

                if (addIfNotGranted(activity, cameraStoragePermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    permissionNeeded = true;
                    permissionLabels.add(ResourceProvider.instance.getText(R.string.alias_permission_storage_rationale_label_txt));
                }

                // For a known feature id with both labels, the text is "<feature text> <camera> &
                // <storage>."
                if (permissionLabels.size() > 0) {
                    String message = "";
                    switch (featureId) {
                        case R.id.btn_ralrovel_new_payment: {
                            message = ResourceProvider.instance.getText(R.string.alias_permission_camera_and_storage_rationale_ralrovel_rdc_txt) +
                                    " " + permissionLabels.get(0);
                            break;
                        }
                        case R.id.btn_attach_image_from_camera: {
                            message = ResourceProvider.instance.getText(R.string.alias_permission_camera_and_storage_rationale_attach_image_camera_txt) +
                                    " " + permissionLabels.get(0);
                            break;
                        }
                        case R.id.btn_sso_new_account: {
                            message = ResourceProvider.instance.getText(R.string.alias_permission_camera_rationale_new_account_sso_txt) +
                                    " " + permissionLabels.get(0);
                            break;
                        }
                    }

                    for (int i = 1; i < permissionLabels.size(); i++) {
                        message = message + " & " + permissionLabels.get(i);
                    }

                    message += ".";

                    activity.showSettingsSnackbar(message, true);
                }

                if (cameraStoragePermissions.size() > 0) {
                    String[] permissions = cameraStoragePermissions.toArray(new String[cameraStoragePermissions.size()]);
                    ActivityCompat.requestPermissions(activity, permissions, feature.ordinal());
                }

                // True only when nothing needed a rationale and nothing had to be requested, that
                // is, both permissions are already granted.
                return !permissionNeeded && cameraStoragePermissions.size() <= 0; // did not need to ask and all permissions were granted.
            }

            // This relies on PermissionType declaration order: reordering its constants changes
            // which types pass.
            default:
                // The feature types at ordinals 1 and 3 need no run-time permission; any other type is refused.
                return feature.ordinal() == 1 || feature.ordinal() == 3;
        }
    }


    /**
     * Adds the indicated permission to the permissionsToRequest list if permission has not been granted and a pre-permission
     * dialog isn't going to be shown.
     * @param activity                  The current activity.
     * @param permissionsToRequest      The list of permissions to add the indicated permission to.
     * @param currentPermission         The permission to check and add to the `permissionsToRequest` list if it isn't granted
     *                                  and a pre-permission dialog isn't going to be shown.
     * @return                          `true` if the permission is not granted and a rationale should be shown instead
     *                                  (the permission is not added), or `false` otherwise.
     */
    public static boolean addIfNotGranted(BaseActivity activity, List<String> permissionsToRequest, String currentPermission) {
        // Granted: nothing is added and false is returned. Denied with a rationale due: true is
        // returned and nothing is added. Denied without one (first ask, or "don't ask again"): the
        // permission is added and false is returned.
        if (ContextCompat.checkSelfPermission(activity, currentPermission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, currentPermission)) {
                return true;
            } else {
                permissionsToRequest.add(currentPermission);
            }
        }
        return false;
    }

    /**
     * Represents an intent and fragment whose activation is postponed until it is checked if the required permission has
     * been granted.
     */
    public static class PendingRequest {
        public final PermissionType feature;   //< Feature requiring permission.
        public final Intent intent;            //< Intent waiting on permission before it can be executed.
        public final Fragment fragment;        //< Fragment launching the intent (needed for some callback methods to work, e.g., `onActivityResult()`).
        public final Integer requestCode;      //< Request code to use in calling `start*ForResult()` methods (or null if `startActivity()` is to be used instead).

        public PendingRequest(PermissionType feature, Intent intent, Fragment fragment, Integer requestCode) {
            this.feature = feature;
            this.intent = intent;
            this.fragment = fragment;
            this.requestCode = requestCode;
        }
    }
}
