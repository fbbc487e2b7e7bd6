/*
 * Lets the user add a payee on a web page. The WebView posts to a URI built from the intent's
 * data. The page reports the new payee by loading a resource whose host is CustomEvent.
 * UrlEventClient catches that load, turns its payeeId, payeeName and email query parameters into a
 * P2pPayee, and returns it as RESULT_OK under RETURNED_DATA.
 */
package com.dortevik.app.p2p.standard.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dortevik.pioneer.R;

import app.ui.base.BaseActivity;
import bank.payments.p2p.P2pPayee;
import app.net.api.ApiClient;
import app.alias.ResourceProvider;
import web.IntentWebViewClient;

public class PersonToPersonCreatePayee extends BaseActivity {

    public WebView webView;

    @Override
    public void onContentReady(Bundle savedInstanceState) {
        setContentView(R.layout.webview);

        this.webView = (WebView) findViewById(R.id.webview);
        this.webView.setWebViewClient(new UrlEventClient());
        this.webView.setWebChromeClient(new WebChromeClient());

        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(false);
        this.webView.getSettings().setSavePassword(false);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // The intent must carry data; its string form goes through getFontUri before it is posted.
        ApiClient.postWithDefaultKey(this.webView, ResourceProvider.instance.getFontUri(getIntent().getData().toString()).toString());
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and leaves the screen only when there is no
        // page to go back to.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public class UrlEventClient extends IntentWebViewClient {
        public UrlEventClient() {
            super();
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            Uri uri = Uri.parse(url);

            // The host match ignores case. A URL with no host, or with any other host, passes to
            // the parent client unchanged.
            if ((uri.getHost() != null) && uri.getHost().equalsIgnoreCase("CustomEvent")) {

                PersonToPersonCreatePayee.this.webView.stopLoading();

                Intent intent = new Intent();
                // The third argument is the configured p2pOptions code, not a value taken from the
                // URL.
                intent.putExtra("com.dortevik.app.extra.RETURNED_DATA", new P2pPayee(uri.getQueryParameter("payeeId"), uri.getQueryParameter("payeeName"), ResourceProvider.instance.samiResources.p2pOptions.code, uri.getQueryParameter("email")));
                PersonToPersonCreatePayee.this.setResult(RESULT_OK, intent);
                PersonToPersonCreatePayee.this.finish();
            } else {
                super.onLoadResource(view, url);
            }
        }

    }
}
