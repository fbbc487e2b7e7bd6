package app.web.links;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.base.BaseActivity;

/**
 * Decides where links tapped inside a web card open: mail, dialer, an installed app or the same
 * web view.
 */
public class LinkWebViewClient extends WebViewClient {

    public BaseActivity activity;

    /**
     * Constructor of the WebViewClient
     *
     * @param activity the parent activity
     */
    public LinkWebViewClient(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        //see if the user wants to open email, call, or another app
        if (url.startsWith("mailto:")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        } else if (url.startsWith("tel:")) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }

        //check if the app is available
        PackageManager pm = activity.getPackageManager();
        // The whole URL is looked up as a package name. Only an exact package match opens it with
        // ACTION_VIEW.
        boolean appInstalled = false;
        try {
            pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        if (appInstalled) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return true;
        }

        //the app is not installed, load the link in the web view
        view.loadUrl(url);

        // Always returns true, so the web view never navigates on its own. Links not handed off
        // are loaded explicitly above.
        return true;
    }
}
