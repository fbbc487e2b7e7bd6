/*
 * Acts as a general in-app browser. createIntent packs the target URI, an optional POST body built
 * from parameters, and a title into an Intent; onContentReady reads them back and loads the page
 * with GET when there is no body, or POST when there is one. The page client closes the screen
 * with RESULT_OK when a "CustomEvent" resource with the "/surveyFinished" path loads, and it
 * closes the screen after handing a link to another app. A progress dialog shows while each page
 * loads. Back steps through WebView history before leaving the screen.
 */
package com.dortevik.app.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.ui.base.BaseActivity;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.net.api.ApiClient;
import web.IntentWebViewClient;

import java.util.Map;

public class WebViewActivity extends BaseActivity {
    public WebView webView;

    /**
     * A valid absolute URL is used as it is. Otherwise a relative path is resolved against
     * stringUri when there are no params, or against fontUri when there are. For example, "terms"
     * with no params resolves against stringUri; the same path with a params map resolves against
     * fontUri, and the map becomes the POST body.
     */
    public static Intent createIntent(String baseUrl, Map<String, String> params, CharSequence title) {
        Uri uri;
        // A null body tells onContentReady to load with GET.
        byte[] postData = params == null ? null : ApiClient.buildQueryBytes(params);
        if (Analytics.isValidUrl(baseUrl)) {
            uri = Uri.parse(baseUrl);
        } else if (params == null) {
            uri = ResourceProvider.resolveUri(ResourceProvider.instance.stringUri, baseUrl);
        } else {
            uri = ResourceProvider.resolveUri(ResourceProvider.instance.fontUri, baseUrl);
        }
        return new Intent(App.instance.getApplicationContext(), WebViewActivity.class)
                .setData(uri)
                .putExtra("com.dortevik.extra.POST_DATA", postData)
                .putExtra("com.dortevik.extra.TITLE", title);
    }

    /**
     * With no params the page loads by GET, and with no title the action bar is hidden.
     */
    public static Intent createUrlIntent(String url) {
        return createIntent(url, null, null);
    }

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        setContentView(R.layout.webview);

        CharSequence title = getIntent().getCharSequenceExtra("com.dortevik.extra.TITLE");
        Analytics.setupSimpleActionBar((BaseActivity) this, title);
        // A missing title hides the action bar completely instead of showing it empty.
        if (title == null) {
            getSupportActionBar().hide();
        }

        webView = (WebView) findViewById(R.id.webview);

        webView.setWebViewClient(new WebViewActivityClient());
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Unlike the other two web screens, file access is turned off here.
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        byte[] postData = getIntent().getByteArrayExtra("com.dortevik.extra.POST_DATA");
        // This is the URI set by createIntent, already resolved.
        String url = getIntent().getDataString();

        if (postData == null) {
            webView.loadUrl(url);
        } else {
            ApiClient.postBytes(webView, url, postData);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and leaves the screen only when there is no earlier
        // page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public static void hideLoadingIndicator(WebViewActivity webViewActivity) {
        webViewActivity.dismissAllProgressDialogs();
    }

    /**
     * Passes the value straight to showProgressDialog.
     */
    public static void setProgressState(WebViewActivity webViewActivity, int i) {
        webViewActivity.showProgressDialog(i);
    }

    public class WebViewActivityClient extends IntentWebViewClient {
        public WebViewActivityClient() {

        }


        @Override
        public void onLoadResource(WebView view, String resourceUrl) {
            Uri url = Uri.parse(resourceUrl);
            // A "CustomEvent" host with the survey path signals that the survey is done
            if (url.getHost() == null || !url.getHost().equalsIgnoreCase("CustomEvent") || url.getPath() == null || !url.getPath().equals("/surveyFinished")) {
                   super.onLoadResource(view, resourceUrl);
            } else {
                // Loading stops before the result is set, so the marker resource is never fetched.
                webView.stopLoading();
                WebViewActivity.this.setResult(RESULT_OK);

                WebViewActivity.this.finish();
            }
        }

        @Override
        public void openExternally(WebView view, String externalUrl) {
            super.openExternally(view, externalUrl);
            // The screen closes once the link has been handed to another app.
            WebViewActivity.this.finish();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Dismisses the dialog shown by onPageStarted before the base handling runs.
            hideLoadingIndicator(WebViewActivity.this);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start, including redirects and later navigation, shows the dialog again,
            // and onPageFinished dismisses it.
            setProgressState(WebViewActivity.this, 104);
        }
    }
}
