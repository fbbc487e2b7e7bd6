package app.lormedor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alerts.meta.Option;
import app.alias.ResourceProvider;
import app.api.request.LormeDorTask;
import app.net.TitledScreen;
import app.net.api.ApiClient;
import app.res.Analytics;
import app.ui.base.CallManagerFragment;
import web.IntentWebViewClient;

import java.util.Map;

/**
 * A Fragment used to show the LormeDor page in a WebView.
 */
public class LormeDorFragment extends CallManagerFragment implements TitledScreen {

    public static final String TAG = LormeDorFragment.class.getCanonicalName();

    /** Used for showing web pages */
    public WebView webView;

    /** Pull-to-refresh container around the WebView */
    public SwipeRefreshLayout refreshLayout;

    /** Used to monitor the page-loading process */
    public PageClient pageClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        Analytics.setupActionBar(getActivity(),
                ResourceProvider.instance.getText(R.string.alias_dashboard_screentitle_positive_pay_txt), true);

        // Inflate
        View fragmentView = inflater.inflate(R.layout.fragment_positive_pay, parent, false);

        // Create a WebView and a PageClient
        webView = fragmentView.findViewById(R.id.webview);
        // Kept in a field so onResult can set clearHistoryOnFinish on this same client before
        // reloading.
        pageClient = new PageClient();
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(new WebChromeClient());

        // Allow JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        // Disable the File API and disable password and data saving
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setSaveFormData(false);

        // Enable zoom and pan controls
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);

        // Disable the control buttons
        webView.getSettings().setDisplayZoomControls(false);

        // Handle the Back button
        webView.setOnKeyListener((view, keyCode, event) -> {
            // Only key-down is handled. Key-up and other keys return false and pass through
            // unchanged.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                WebView webView = (WebView) view;
                switch (keyCode) {

                    // Back is consumed only while the WebView has history. With none, false lets
                    // the host handle Back and leave the screen.
                    case KeyEvent.KEYCODE_BACK:
                        if (webView.canGoBack()) {
                            webView.goBack();
                            return true;
                        }
                        break;
                }
            }
            return false;
        });

        // Pull to refresh
        refreshLayout = fragmentView.findViewById(R.id.swiperefresh);
        // canGoBack stands in for "past the first page". After a successful task the history is
        // cleared, so refreshing the first page goes through the API call and reloads from there.
        refreshLayout.setOnRefreshListener(() -> {

            // If the WebView has history, reload the current page
            if (webView.canGoBack()) {
                webView.reload();
            } else {

                // Else refresh via an API call
                getCallManager().loadRequest(false, new LormeDorTask(), false);
            }
        });

        // Load the WebView
        if (savedInstanceState == null) {

            // This runs only on first creation. On recreation the WebView is restored from the
            // saved bundle in onViewStateRestored instead of loading again.
            if (App.instance.getListener().getNavHub().stale) {
                // Request the LormeDor data first
                navigateHome();
            } else {
                // Load the LormeDor page
                loadUrl();
            }
        }

        return fragmentView;
    }

    /**
     * Loads the LormeDor page into the WebView.
     */
    public void loadUrl() {
        // Retrieve the page option
        Option option = App.instance.getListener().getNavHub().value;

        // Construct the url and any url parameters
        String url = ResourceProvider.instance.getStringUri(option.name).toString();
        Map<String, String> params = option.values;

        // A null values map selects the default-key post. An empty map still goes through
        // postParams.
        if (params != null) {
            // Load with the url params
            ApiClient.postParams(webView, url, params);
        } else {
            // Load without parameters
            ApiClient.postWithDefaultKey(webView, url);
        }
    }

    /**
     * Sends a request to retrieve the LormeDor data.
     */
    public void navigateHome() {
        getCallManager().loadRequest(false, new LormeDorTask(), false);
    }

    @Override
    public void onResult(int sessionId, int resultCode, Bundle data) {
        super.onResult(sessionId, resultCode, data);

        // Determine the call tag
        switch (sessionId) {
            case 1:
                // The flag must be set before loadUrl so that the onPageFinished of this load sees
                // it. The reloaded page then becomes the only history entry.
                if (resultCode == 200) {
                    // Reload the page and clear the history once it has loaded
                    pageClient.clearHistoryOnFinish = true;
                    loadUrl();
                } else if (resultCode == 201) {
                    // LormeDor Error
                    showErrorDialog(data.getString(Intent.EXTRA_TEXT), true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // This stops the spinner for refreshes done through the API call. Refreshes done by
        // WebView reload are stopped in onPageFinished.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showRequestProgress(int requestCode, int progressDialogType) {
        // While a pull-to-refresh is showing, no progress dialog is shown; the refresh indicator
        // stands for it.
        if (!refreshLayout.isRefreshing()) {
            super.showRequestProgress(requestCode, progressDialogType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView back/forward list goes into the same bundle that onViewStateRestored reads
        // back.
        webView.saveState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    /**
     * Used to monitor the page-loading process.
     */
    public class PageClient extends IntentWebViewClient {

        public boolean clearHistoryOnFinish = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            // Dismiss any dialogs and stop refreshing
            dismissIfVisible();
            refreshLayout.setRefreshing(false);

            // Clear the history once the requested page has loaded
            if (clearHistoryOnFinish) {
                webView.clearHistory();
                // Reset so that later navigations keep their history entries.
                clearHistoryOnFinish = false;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Skipped during pull-to-refresh. Also skipped once the fragment is detached, when
            // getActivity() returns null.
            if (!refreshLayout.isRefreshing() && getActivity() != null) {
                showProgressDialog(104);
            }
        }
    }
}
