package web.upload;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortevik.pioneer.R;

import androidx.fragment.app.DialogFragment;

import app.net.api.ApiClient;

import web.IntentWebViewClient;

public class WebDialogFragment extends DialogFragment {

    /**
     * URL which should be displayed in the webview
     */
    public String url;

    /**
     * Optional post data
     */
    public byte[] postData;

    /**
     * Webview instance available to class members. Only available once onCreateView
     * is called and the view hierarchy is loaded.
     */
    public WebView webView;

    /**
     * Title of this page if it should be shown at the top of the page
     */
    public String title;

    /**
     * Whether this webview should allow mixed content (styles and scripts) on a secure page.
     */
    public boolean mixedContent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retrieve the key data
        this.url = (String) this.getArguments().getSerializable("URL");
        this.postData = this.getArguments().getByteArray("POST_DATA");
        this.title = this.getArguments().getString("TITLE");
        this.mixedContent = this.getArguments().getBoolean("MIXED_CONTENT");

        // Set to full screen
        this.setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Load the view
        View view = inflater.inflate(R.layout.webview, container, false);

        // Set the title if needed
        if (this.title != null) {
            this.getDialog().getWindow().setTitle(this.title);
        }

        // Setup the web viw for survey use
        this.webView = view.findViewById(R.id.webview);
        this.webView.setWebViewClient(new SurveyWebViewClient());
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.getSettings().setJavaScriptEnabled(true);

        this.webView.getSettings().setAllowFileAccess(true);
        this.webView.getSettings().setSavePassword(false);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);

        // setMixedContentMode requires API 21
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && this.mixedContent) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Post data if have any, otherwise just straight load the url
        if (this.postData != null) {
            ApiClient.postBytes(this.webView, this.url, this.postData);
        } else {
            this.webView.loadUrl(this.url);
        }

        return view;
    }

    /**
     * WebViewClient that stops loading once the survey signals it has finished.
     */
    public class SurveyWebViewClient extends IntentWebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {

            Uri uri = Uri.parse(url);

            if (uri.getHost() != null && uri.getHost().equalsIgnoreCase("CustomEvent") &&
                    uri.getPath() != null && uri.getPath().equals("/surveyFinished")) {

                // Stop the webview once the survey reports it is finished
                WebDialogFragment.this.webView.stopLoading();
            } else {
                super.onLoadResource(view, url);
            }
        }
    }
}
