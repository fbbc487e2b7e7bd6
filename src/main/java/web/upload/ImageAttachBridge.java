/*
 * Connects a web page to native image attachment. The page calls openCamera, which records a
 * source id and shows a dialog offering camera, gallery or cancel. Camera and gallery are launched
 * from the fragment with request codes 3 and 2, and the photo path, file name and source id can be
 * read back through the getters. smartFormResponse hands parsed JSON to a registering activity.
 */
package web.upload;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;
import com.dortevik.app.register.RegisterActivity;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import app.ui.base.PermissionType;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAttachBridge {
    /**
     * Absolute path of the file the camera writes to. takePhoto sets it before the camera starts,
     * and gallery picks leave it unchanged.
     */
    public String imagePath;
    /**
     * Id the page passed to openCamera, kept until the next call.
     */
    public String sourceId;
    public String fileName;
    public LinearLayout dialogView;
    public final Context context;
    /**
     * Both launches use this fragment, which only the two-argument constructor sets.
     */
    public Fragment fragment;

    public void showAttachDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflate and set the layout for the dialog
        dialogView  = (LinearLayout) inflater.inflate(R.layout.attach_image, null);
        MaterialButton chooseCamera = dialogView.findViewById(R.id.choose_camera);
        chooseCamera.setText(ResourceProvider.getInstance().getText(R.string.alias_accountdetails_take_photo_from_camera_button_txt));

        MaterialButton chooseFromGallery = dialogView.findViewById(R.id.choose_from_gallery);
        chooseFromGallery.setText(ResourceProvider.getInstance().getText(R.string.alias_accountdetails_choose_photo_from_gallery_button_txt));

        MaterialButton cancel = dialogView.findViewById(R.id.cancel);
        cancel.setText(ResourceProvider.getInstance().getText(R.string.alias_accountdetails_dismiss_attach_image_dialog_button_txt));

        // The dialog is created before the listeners are attached so each lambda can dismiss it.
        // Its layout is set afterwards with setView.
        AlertDialog dialog = builder.create();

        // context must be a BaseActivity here. If checkAccess returns false nothing is launched,
        // but the dialog closes either way. takePhoto failures are logged, not rethrown.
        chooseCamera.setOnClickListener(v -> {
            Analytics.getReporter().logLevel(2118);
            if (((BaseActivity) context).checkAccess(PermissionType.CAMERA_AND_STORAGE, R.id.btn_attach_image_from_camera)) {
                try {
                    takePhoto();
                } catch (Exception e) {
                    String message = "caught exception: " + e;
                    Log.e("ImageAttachBridge", message, e);
                }
            }
            dialog.dismiss();
        });


        chooseFromGallery.setOnClickListener(v -> {
            Analytics.getReporter().logLevel(2119);
            if (((BaseActivity) context).checkAccess(PermissionType.STORAGE, R.id.btn_attach_image_from_gallery)) {
                pickFromGallery();
            }
            dialog.dismiss();
        });

        cancel.setOnClickListener(v -> {
            Analytics.getReporter().logLevel(2120);
            dialog.dismiss();
        });

        dialog.setView(dialogView);
        dialog.show();
    }

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        String title = ResourceProvider.getInstance().getText(R.string.alias_global_select_file_txt);

        Intent chooser = Intent.createChooser(intent, title);
        fragment.startActivityForResult(chooser, 2);
    }

    public ImageAttachBridge(Context context) {
        this.context = context;
    }

    public ImageAttachBridge(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public String getFileName() {
        return fileName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getSourceId(){
        return  sourceId;
    }

    public void takePhoto() throws IOException {
        Pair<Intent, File> intentAndFile = Analytics
                .createCaptureImageIntent(fragment.getActivity(), "com.dortevik.pioneer.fileprovider");

        // Path and name are stored before the camera starts, so they are known when its result
        // arrives.
        imagePath = intentAndFile.second.getAbsolutePath();
        fileName = intentAndFile.second.getName();
        fragment.startActivityForResult(intentAndFile.first, 3);
    }

    @android.webkit.JavascriptInterface
    public void openCamera(final String source) {
        this.sourceId = source;
        // JavaScript interface calls don't arrive on the UI thread, so the dialog is posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(this::showAttachDialog);
    }

    @android.webkit.JavascriptInterface
    public void smartFormResponse(final String response) {

        // The parsed object is passed on only when context is a RegisterActivity. Unparseable JSON
        // is dropped with no effect.
        try {
            JSONObject object = new JSONObject(response);

            if (context instanceof RegisterActivity)
                ((RegisterActivity)(context)).finishWithResponse(object);

        } catch(JSONException e) {
        }
    }
}
