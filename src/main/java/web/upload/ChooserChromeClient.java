package web.upload;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.ui.base.BaseActivity;
import app.ui.base.PermissionType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChooserChromeClient extends WebChromeClient {

    /**
     * Activity instance which has the WebView contained in it
     */
    public BaseActivity host;

    /**
     * Callback awaiting the chosen files
     */
    public ValueCallback<Uri[]> filePathCallback;

    public ChooserChromeClient(BaseActivity host, WebView webView) {
        this.host = host;

        webView.setWebChromeClient(this);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        // Take out a permission if we don't have one
        if (!host.checkAccess(PermissionType.CAMERA_AND_STORAGE, R.id.btn_sso_new_account)) {
            filePathCallback.onReceiveValue(null);
            return true;
        }

        // Null out any old instances
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }

        this.filePathCallback = filePathCallback;

        // Create a file to capture the call
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File pictureFile = null;
        if (cameraIntent.resolveActivity(host.getPackageManager()) != null) {
            try {
                pictureFile = createImageFile();
                cameraIntent.putExtra("PhotoPath", "file:" + pictureFile.getAbsolutePath());
            } catch (IOException e) {
                host.getClass().getSimpleName();
            }
            if (pictureFile != null) {
                pendingPhotoPath = "file:" + pictureFile.getAbsolutePath();
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pictureFile));
            } else {
                cameraIntent = null;
            }
        }

        // Create an Intent for client gallery photos
        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        fileIntent.setType("*/*");

        // Combine the intents into a single chooser interface
        Intent[] intentArray = new Intent[0];
        if (cameraIntent != null) {
            intentArray = new Intent[]{cameraIntent};
        }

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, fileIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, ResourceProvider.getInstance().getString(R.string.alias_accountpane_attach_image_txt));
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        // Run the intent to force activity resule calls
        host.startActivityForResult(chooserIntent, 55555);

        return true;
    }

    /**
     * Path of the pending camera photo
     */
    public String pendingPhotoPath;

    /**
     * Create a new image file for the next camera call.
     *
     * @return A new file to save the next image too
     * @throws IOException Thrown if there is an error putting the file
     *                     together or finding the path
     */
    public final File createImageFile() throws IOException {

        // Set the name to be distinct
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";

        // Store the file
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }
}
