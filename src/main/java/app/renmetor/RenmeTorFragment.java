/*
 * Hosts a WebView that loads the secure email start page, with JavaScript on and an
 * ImageAttachBridge exposed to page scripts as Android. Camera and gallery results arrive in
 * onActivityResult and are decoded from a file path. They are compressed to base64 JPEG and handed
 * to the page through nativeCallbacks.cameraResponse. Only pages on the start page's host stay in
 * the view or receive permission grants, and other links open in an outside app. Orientation is
 * locked while the fragment is resumed and released on destroy.
 */
package app.renmetor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.net.api.ApiClient;
import app.res.Analytics;
import app.ui.base.CallManagerFragment;
import app.ui.image.DrawableLoader;
import web.upload.ImageAttachBridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosting the secure email web view.
 */
public class RenmeTorFragment extends CallManagerFragment
{
    public static final String TAG = RenmeTorFragment.class.getCanonicalName();
    /**
     * Assigned in onCreateView and configured in onViewCreated; onActivityResult and
     * onSaveInstanceState read it, so the view must exist when they run.
     */
    public WebView webView;
    /**
     * Created in onViewCreated; it supplies the image path, source id and file name used for
     * camera results.
     */
    public ImageAttachBridge jsInterface;

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // While the view still shows the start address, the result is not used, and the attach
        // error snackbar is posted 100 ms later.
        if (webView.getUrl().equals(ResourceProvider.instance.getPlainText(R.string.alias_secure_email_url_start_txt)))
        {
            final Handler handler = new Handler();
            handler.postDelayed(() -> showSnackbar(
                    ResourceProvider.instance.getText(R.string.alias_secure_email_attach_photo_error_message)),100);
        }
        else
        {
            switch (requestCode)
            {
                case 3: // camera capture
                    if (resultCode == Activity.RESULT_OK) {

                        final String cameraImagePath = jsInterface.getImagePath();

                        // Without a source id, the captured image is not sent.
                        if(jsInterface.getSourceId() != null) {
                            // Double quotes are stripped from the source id, so "\"abc\"" becomes
                            // abc, which is sent back as the context.
                            final String uploadContext = jsInterface.getSourceId().replaceAll("\"","");
                            final String filename = jsInterface.getFileName();

                            sendImageFromPath(cameraImagePath, uploadContext, filename);
                        }
                    }
                    break;
                case 2: // gallery pick
                    if (resultCode == Activity.RESULT_OK)
                    {
                        final Uri uri = data.getData();

                        // This default is kept when the scheme is neither file nor content, or
                        // when the name query returns no row.
                        String fileName = "Unknown File";
                        String filePath;

                        final String uriScheme = uri.getScheme();

                        if (uriScheme.equals("file"))
                        {
                            fileName = uri.getLastPathSegment();
                        } else if (uriScheme.equals("content"))
                        {
                            final String[] projection = {OpenableColumns.DISPLAY_NAME};

                            // Queries only the display name column; the cursor is closed whether
                            // or not a row came back.
                            Cursor cursor = getActivity()
                                    .getContentResolver()
                                    .query(uri, projection, null, null, null);

                            if (cursor != null && cursor.getCount() != 0)
                            {
                                final int columnIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME);
                                cursor.moveToFirst();
                                fileName = cursor.getString(columnIndex);
                            }

                            if (cursor != null)
                            {
                                cursor.close();
                            }
                        }

                        // Google Photos uris whose path contains mediakey are resolved through
                        // Analytics.resolveFilePath.
                        if (uri.getAuthority().equalsIgnoreCase("com.google.android.apps.photos.contentprovider") &&
                                uri.getPath().contains("mediakey"))
                        {
                            filePath = Analytics.resolveFilePath(getActivity(), uri);

                            sendImageFromPath(filePath, "", fileName);
                        } else
                        {
                            if (uri.getScheme().equals("content"))
                            {
                                // Other content uris try the MediaStore DATA column; a missing
                                // column or an empty cursor leaves filePath null before the
                                // fallback.
                                String[] proj = {MediaStore.Images.Media.DATA};
                                Cursor cursor = getActivity().getContentResolver().query(uri, proj, null, null, null);
                                int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                                filePath = column_index != -1 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
                                // A document picker's uri has no file path behind it; its content is copied instead.
                                if (filePath == null) filePath = Analytics.resolveFilePath(getActivity(), uri);
                            } else
                            {
                                filePath = uri.getPath();
                            }

                            // Gallery uploads send an empty context, unlike camera uploads, which
                            // send the bridge's source id.
                            sendImageFromPath(filePath, "", fileName);
                        }
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The fragment instance and its fields outlive a configuration change, while the view is
        // inflated again here each time.
        setRetainInstance(true);

        final ResourceProvider rp = ResourceProvider.instance;
        final View rootView = inflater.inflate(R.layout.secure_email_fragment, container, false);
        final View content = rootView.findViewById(R.id.content);

        Analytics.setupActionBar(getActivity(),
                rp.getText(R.string.alias_dashboard_screentitlesecureemail_txt), true);

        new DrawableLoader().loadBackground(content, R.string.alias_global_background_img, null);

        webView = (WebView) rootView.findViewById(R.id.webview);

        return rootView;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        final ResourceProvider rp = ResourceProvider.instance;

        // This same start address sets the host that the permission check below and
        // RenmeTorWebViewClient accept.
        final String url = rp.getPlainText(R.string.alias_secure_email_url_start_txt);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Form data is neither saved nor kept: saving is turned off and any stored entries are
        // cleared.
        webView.getSettings().setSaveFormData(false);
        webView.clearFormData();
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.setWebViewClient(new RenmeTorWebViewClient());
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            @TargetApi(21)
            public void onPermissionRequest(PermissionRequest request)
            {
                // A page of another host is refused; the bank's own pages get what they ask for.
                if (Uri.parse(url).getHost() == null || !Uri.parse(url).getHost().equalsIgnoreCase(request.getOrigin().getHost()))
                {
                    request.deny();
                    return;
                }
                // Grants exactly the resources requested once the origin host equals the start
                // host, ignoring case.
                request.grant(request.getResources());
            }
        });

        // Web contents debugging turns on only for debuggable builds; the setting is static, so it
        // applies to every WebView in the process.
        if((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        jsInterface = new ImageAttachBridge(getActivity(), this);

        // Registered before the start page loads, so that page's scripts can reach the bridge as
        // window.Android.
        webView.addJavascriptInterface(jsInterface, "Android");

        // Loads the start address through ApiClient.postWithDefaultKey.
        ApiClient.postWithDefaultKey(webView, url);
    }

    public final void sendCameraResponse(Bitmap bitmap, String context, String filename) {

        // Steps: JPEG bytes, base64 without line breaks, a JSON envelope, then a javascript: call
        // into the current page.
        final byte[] compressedImage = Analytics.compressToJpeg(bitmap);

        final String data = Base64.encodeToString(compressedImage, Base64.NO_WRAP);

        final JSONObject jsonParams = new JSONObject();

        final JSONObject message = new JSONObject();
        try
        {
            // code is sent as the string "200", not as a number.
            jsonParams.put("code", "200");

            message.put("context", context);
            message.put("data", data);
            message.put("filename", filename);
            message.put("mimetype", "image/jpeg");

            jsonParams.put("message", message);
        }
        catch (JSONException e)
        {
            // On a JSONException, the stack trace is printed and whatever fields were already set
            // are still sent.
            e.printStackTrace();
        }

        // The text goes as one quoted script string; % is escaped as the javascript: address is percent-decoded.
        final String url = new StringBuilder("javascript:nativeCallbacks.cameraResponse(")
                                      .append(JSONObject.quote(jsonParams.toString()).replace("%", "%25"))
                                      .append(")")
                                      .toString();

        // WebView calls must come on the UI thread, so this method has to be called there.
        webView.loadUrl(url);

        // The bitmap is recycled after the call, so the caller must not use it afterwards.
        bitmap.recycle();
    }

    public final void sendImageFromPath(final String pathName, String context, String filename)
    {
        Bitmap bitmap = Analytics.decodeSampledBitmapFile(pathName);
        // A null bitmap shows the attach error and sends nothing to the page.
        if (bitmap == null) {
            showSnackbar(ResourceProvider.instance.getText(R.string.alias_secure_email_attach_photo_error_message));
            return;
        }

        sendCameraResponse(bitmap, context, filename);
    }

    @Override public void onDestroy()
    {
        super.onDestroy();
        // Releases the orientation lock set in onResume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override public void onResume()
    {
        super.onResume();
        // Requests portrait, then SCREEN_ORIENTATION_LOCKED, which holds the rotation current at
        // that moment.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }

    @Override public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the current address under this key in the saved state.
        outState.putString("com.dortevik.extra.URL", webView.getUrl());
    }

    public class RenmeTorWebViewClient extends WebViewClient
    {
        @Override
        public void onPageFinished(WebView view, String url)
        {
            dismissIfVisible();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Each page start shows the progress dialog that onPageFinished dismisses.
            showProgressDialog(104);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Only the bank's own pages open in this view, which carries the bridge; other sites open outside it.
            final String bankHost = Uri.parse(ResourceProvider.instance.getPlainText(R.string.alias_secure_email_url_start_txt)).getHost();
            if (bankHost == null || !bankHost.equalsIgnoreCase(Uri.parse(url).getHost()))
            {
                try
                {
                    // If no app can open the address, the link is dropped.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                catch (ActivityNotFoundException ignored)
                {
                }
                // Returns true in both branches: this method takes over every load, and same-host
                // addresses are loaded explicitly below.
                return true;
            }
            view.loadUrl(url);
            return true;
        }
    }
}
