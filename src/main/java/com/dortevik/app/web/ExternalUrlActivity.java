/*
 * Opens a web page for the screen chosen by intent extras. When the URL extra is present and
 * URL_METHOD is "EXTERNAL" in any case, the URL is resolved and passed straight to loadWithMethod,
 * which opens it in another app and closes this screen. In every other case a request for
 * TYPE_CODE goes through the call manager, and its answer arrives in onResult under code 1002.
 * That answer may carry a plain URL, ready HTML or SSO data, and each is loaded a different way.
 * The url and urlMethod fields are the shared state that loadWithMethod reads.
 */
package com.dortevik.app.web;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dortevik.pioneer.R;

import app.ui.base.BaseActivity;
import app.api.request.ExternalUrlByTypeRequest;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.limits.StatementInfo;
import app.net.api.ApiClient;
import web.IntentWebViewClient;

public class ExternalUrlActivity extends BaseActivity {
    /**
     * Holds the address already resolved through getFontUri, ready for loadWithMethod.
     */
    public String url;
    /**
     * "GET", "EXTERNAL" or any other value; loadWithMethod treats any other value as a POST.
     */
    public String urlMethod;
    public WebView webView;

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        setContentView(R.layout.activity_external_url);
        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        // When the alias flag is false (the default is true), the action bar is set up with no
        // title.
        if (ResourceProvider.instance.getBoolean(R.string.alias_is_externalurl_header_enabled, true))
            Analytics.setupSimpleActionBar(this, (CharSequence) getIntent().getStringExtra("com.dortevik.extra.SCREEN_TITLE"));
        else Analytics.setupSimpleActionBar(this, (CharSequence) null);

        webView = (WebView) findViewById(R.id.webview);
        {
            webView.setWebViewClient(new ExternalUrlWebClient());
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            // Unlike ExternalInterfaceActivity, this screen turns DOM storage on.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            });
        }
        // The restored history replaces both loading paths below.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            return;
        }


        // The direct path needs both a URL and the EXTERNAL method. For example, URL "x" with
        // method "external" is opened directly, but URL "x" with method "GET" still goes to the
        // server request, so the given URL is not loaded.
        if (getIntent().getStringExtra("com.dortevik.extra.URL") == null || !getIntent().getStringExtra("com.dortevik.extra.URL_METHOD").equalsIgnoreCase("EXTERNAL")) {
            ExternalUrlByTypeRequest externalUrlRequest = new ExternalUrlByTypeRequest(getIntent().getStringExtra("com.dortevik.extra.TYPE_CODE"));
            // The answer arrives in onResult with request code 1002.
            getCallManager().loadRequest(false, externalUrlRequest, false);
        } else {
            url = ResourceProvider.instance.getFontUri(getIntent().getStringExtra("com.dortevik.extra.URL")).toString();
            urlMethod = getIntent().getStringExtra("com.dortevik.extra.URL_METHOD");
            loadWithMethod();
        }
    }

    public static void hideLoadingIndicator(ExternalUrlActivity externalUrlActivity) {
        externalUrlActivity.dismissAllProgressDialogs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    public class ExternalUrlWebClient extends IntentWebViewClient {
        private ExternalUrlWebClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Unlike the interface screen, this client stays in place and dismisses dialogs after
            // every finished page, and the WebView is never hidden.
            hideLoadingIndicator(ExternalUrlActivity.this);
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle resultData) {
        super.onResult(requestCode, resultCode, resultData);
        // Only the type-code request is handled; other codes are left to the base class.
        if (requestCode != 1002) {
            return;
        }
        if (resultCode != 200) {
            if (resultCode == 201) {
                // A 201 result shows the error text from EXTRA_TEXT. Any other code besides 200 is
                // ignored.
                showPersistentError(resultData.getString(Intent.EXTRA_TEXT));
            }
        } else if (resultData.containsKey("com.dortevik.intent.extra.URL_STRING")) {
            url = ResourceProvider.instance.getFontUri(resultData.getString("com.dortevik.intent.extra.URL_STRING")).toString();
            // A URL supplied by the server is always fetched with GET.
            urlMethod = "GET";
            this.loadWithMethod();
        } else if (resultData.containsKey("com.dortevik.intent.extra.HTML_STRING")) {
            // The HTML is rendered with no base URL.
            this.webView.loadDataWithBaseURL(null, resultData.getString("com.dortevik.intent.extra.HTML_STRING"), "text/html", "UTF-8", null);
        } else {
            StatementInfo ssoInfo = (StatementInfo) resultData.getSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA");
            // The same SSO handling as ExternalInterfaceActivity: type is the address and name is
            // the method.
            String uri = ResourceProvider.instance.getFontUri(ssoInfo.type).toString();
            if (ssoInfo.type != null) {
                if (ssoInfo.name.equalsIgnoreCase("GET")) {
                    webView.loadUrl(uri);
                } else if (ssoInfo.name.equalsIgnoreCase("EXTERNAL")) {
                    Uri webpage = Uri.parse(uri);
                    Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                    startActivity(intent);
                    // The page is shown in another app, so this screen closes.
                    finish();
                } else {
                    ApiClient.postParams(webView, uri, ssoInfo.getValues());
                }
            } else if (ssoInfo.token != null) {
                // Without a type, the token field is rendered as an HTML document.
                webView.loadDataWithBaseURL(null, ssoInfo.token, "text/html", "UTF-8", null);
            }
        }
    }

    /**
     * Reads url and urlMethod, so both must be set before calling; the method compare ignores
     * case.
     */
    public final void loadWithMethod() {

        if (urlMethod.equalsIgnoreCase("GET")) {
            webView.loadUrl(this.url);
        } else if (urlMethod.equalsIgnoreCase("EXTERNAL")) {
            Uri webpage = Uri.parse(this.url);
            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
            startActivity(intent);
            finish();
        } else {
            // Any method besides GET or EXTERNAL posts to the URL with no body.
            webView.postUrl(this.url, null);
        }
    }
}
