/*
 * Shows an external interface inside a WebView. On first creation it asks the server for the
 * interface named by the INTERFACE_ID extra through the call manager. The answer arrives in
 * onResult under request code 1003 and decides whether the page is fetched by GET, opened in
 * another app, posted with form values, or rendered from inline HTML. The WebView stays hidden
 * until its first page finishes, when the loading dialogs are dismissed. After recreation the
 * saved WebView state is restored, and the request is not sent again.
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
import app.api.request.ExternalUrlRequest;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.limits.StatementInfo;
import app.net.api.ApiClient;
import web.IntentWebViewClient;

public class ExternalInterfaceActivity extends BaseActivity {
    public WebView webView;

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        setContentView(R.layout.activity_external_interface);
        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        Analytics.setupSimpleActionBar(this, (CharSequence) getIntent().getStringExtra("com.dortevik.extra.SCREEN_TITLE"));

        webView = (WebView) findViewById(R.id.webview);
        {
            webView.setWebViewClient(new ExternalInterfaceWebClient());
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setSavePassword(false);
            webView.getSettings().setSaveFormData(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            // Stays hidden until ExternalInterfaceWebClient sees the first page finish.
            webView.setVisibility(View.INVISIBLE);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // Downloads are handed to whichever app handles the URL instead of being kept in the
            // WebView.
            webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
                Uri webpage = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(intent);
            });
        }
        // The restored history replaces the server request, so onResult is not reached on this
        // path.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
            return;
        }
        ExternalUrlRequest externalUrlRequest = new ExternalUrlRequest(getIntent().getStringExtra("com.dortevik.extra.INTERFACE_ID"));
        // The result comes back through onResult with request code 1003.
        getCallManager().loadRequest(false, externalUrlRequest, false);
    }

    public static void hideLoadingIndicator(ExternalInterfaceActivity activity) {
        activity.dismissAllProgressDialogs();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with restoreState in onContentReady.
        webView.saveState(outState);
    }

    public class ExternalInterfaceWebClient extends IntentWebViewClient {
        private ExternalInterfaceWebClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLoadingIndicator(ExternalInterfaceActivity.this);
            webView.setVisibility(View.VISIBLE);
            // Swapping to a plain IntentWebViewClient makes this handler run only once. Later page
            // loads no longer dismiss dialogs or change visibility.
            webView.setWebViewClient(new IntentWebViewClient());
        }
    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle resultData) {
        super.onResult(requestCode, resultCode, resultData);
        // Only the interface request is handled here; other codes are left to the base class.
        if (requestCode != 1003) {
            return;
        }
        if (resultCode != 200) {
            // A 201 result carries an error message in EXTRA_TEXT. Any other code besides 200 is
            // dropped without feedback.
            if (resultCode == 201) {
                showPersistentError(resultData.getString(Intent.EXTRA_TEXT));
            }
        } else {
            StatementInfo ssoInfo = (StatementInfo) resultData.getSerializable("com.dortevik.intent.extra.EXTRA_SSO_DATA");
            // ssoInfo.type holds the address, resolved through getFontUri, and ssoInfo.name picks
            // how it is opened.
            String uri = ResourceProvider.instance.getFontUri(ssoInfo.type).toString();
            if (ssoInfo.type != null) {
                // Names are compared ignoring case. Any name besides GET or EXTERNAL, for example
                // "post", sends getValues() to the address through ApiClient.postParams.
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
                webView.loadDataWithBaseURL(null, ssoInfo.token, "text/html", "UTF-8", null);
            }
        }
    }
}
