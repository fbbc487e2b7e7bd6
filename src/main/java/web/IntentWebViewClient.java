package web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens PDF links, e-mail links and phone numbers through their respective intents.
 */

public class IntentWebViewClient extends WebViewClient {

    /**
     * Signals to the webview that an internal loading error occurred or if
     * server errors were encountered
     *
     * @param view The WebView reporting the error.
     * @param errorCode The error code corresponding to an ERROR_* value.
     * @param description The String describing the error.
     * @param failingUrl The url that failed to load.
     */
    @Override
    public void onReceivedError(final WebView view, final int errorCode,
                                final String description, final String failingUrl) {
        // Any load error closes the hosting Activity; other contexts get the default handling.
        if (view.getContext() instanceof Activity) {
            ((Activity) view.getContext()).finish();
        } else {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Opens the url through a view intent.
     *
     * @param view The WebView whose context starts the intent.
     * @param url The url to open.
     */
    public void openExternally(final WebView view, final String url) {
        // startActivity throws ActivityNotFoundException when no app handles the URL; the link is then ignored.
        try {
            view.getContext().startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * This method is used to pick up on phone or mail url intents and redirect
     * them to the right application on the device.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        final Uri uri = Uri.parse(url);
        // The PDF check comes first, so a PDF link opens externally whatever its scheme.
        if (isPdfUrl(url)) {
            openExternally(view, url);
        } else if ((uri.getScheme() != null && uri.getScheme()
                .equals("mailto"))
                || (uri.getScheme() != null && uri.getScheme()
                .equals("tel"))) {
            try {
                view.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException ignored) {
            }
        } else {
            // Everything else goes to default handling, including schemes in other case such as
            // "MAILTO:".
            return super.shouldOverrideUrlLoading(view, url);
        }
        // true tells the WebView not to load the URL itself.
        return true;
    }

    public final boolean isPdfUrl(final String url) {
        // Checks only the text after the last slash, query included. "/a/file.pdf?x=1" matches;
        // "/file.pdf/view" and "/a.PDF" do not.
        return url.contains("/") && url.substring(url.lastIndexOf("/")).contains(".pdf");
    }

    @Override
    public void onLoadResource(final WebView view, final String url) {
        // Also catches PDFs requested as subresources, not just page navigations.
        if (isPdfUrl(url)) {
            openExternally(view, url);
        } else {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public void onFormResubmission(final WebView view, final Message dontResend, final Message resend) {
        // Go back instead of resubmitting the form
        view.goBack();
    }
}
