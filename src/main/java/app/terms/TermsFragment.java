/*
 * Shows terms in a title-less dialog with a WebView and reports the user's accept or reject
 * choice, together with the target screen from its arguments, to the host activity. The lifecycle
 * fixes the order of steps. onAttach binds the host as listener, onCreate reads the target screen
 * and URL, and onCreateDialog drops the title bar. onCreateView styles the page and loads the URL,
 * and onActivityCreated sizes the window to the screen by orientation.
 */
package app.terms;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

import com.dortevik.pioneer.R;

import androidx.fragment.app.DialogFragment;

import web.IntentWebViewClient;
import app.net.api.ApiClient;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;

public class TermsFragment extends DialogFragment implements View.OnClickListener {
    public final DrawableLoader styler = new DrawableLoader();
    public TermsFragmentListener listener;
    public String                targetScreen;
    public String                urlToLoad;

    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container,
                              final Bundle savedInstanceState) {
        final View layout = inflater.inflate(R.layout.activity_terms, container, false);
        layout.findViewById(R.id.content).setBackgroundColor(
                ResourceProvider.instance
                        .getColor(R.string.alias_global_termsareabackgroundcolor_txt));

        View acceptButton = layout.findViewById(R.id.btn_accept);
        styler.loadBackground(acceptButton, R.string.alias_global_termsacceptbutton_img, null);
        // Both buttons share this fragment as their listener, and onClick tells them apart by view
        // id.
        acceptButton.setOnClickListener(this);

        View rejectButton = layout.findViewById(R.id.btn_reject);
        styler.loadBackground(rejectButton, R.string.alias_global_termsrejectbutton_img, null);
        rejectButton.setOnClickListener(this);

        final WebView view = (WebView) layout.findViewById(R.id.webview);

        view.setBackgroundColor(
                ResourceProvider.instance
                        .getColor(R.string.alias_global_termsareabackgroundcolor_txt));

        view.setWebViewClient(new IntentWebViewClient());
        view.setWebChromeClient(new android.webkit.WebChromeClient());

        final android.webkit.WebSettings webSettings = view.getSettings();

        // JavaScript is on for the page, while file access and the saving of passwords and form
        // data are off. Overview mode with a wide viewport zooms out so the page width fits the
        // view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        // Relies on onCreate having run first; if the fragment had no arguments, urlToLoad is
        // still null here.
        ApiClient.postWithDefaultKey(view, this.urlToLoad);

        return layout;
    }

    /**
     * Scales total by a whole percentage and truncates toward zero: 95 percent of 1080 is 10.8
     * times 95, which gives 1026.
     */
    public int percentOf (int percentToCompute, int total) {
        return (int) ((total / 100.0) * percentToCompute);
    }

    public void resizeDialog (int percentageWidth, int percentageHeight) {
        Point screen = new Point();
        // Uses the full display size, not the host's content area.
        getActivity().getWindowManager().getDefaultDisplay().getSize(screen);
        final int width = screen.x;
        final int height = screen.y;

        final Window window = getDialog().getWindow();
        window.setLayout(percentOf(percentageWidth, width),
                percentOf(percentageHeight, height));
        window.setGravity(android.view.Gravity.CENTER);
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any other orientation value leaves the dialog at its default size.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // in portrait, take up 95% width and 85% height
                resizeDialog(95, 85);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // in landscape, take up 85% width and 95% height
                resizeDialog(85, 95);
                break;
        }
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement the listener. If it does not, the failed cast is rethrown
            // with a message naming the activity.
            listener = (TermsFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement TermsFragmentListener");
        }
    }

    @Override
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.btn_accept:
                // Each button passes its answer and the stored target screen to the host, then
                // closes the dialog.
                listener.onTermsResult(true, targetScreen);
                dismiss();
                break;
            case R.id.btn_reject:
                listener.onTermsResult(false, targetScreen);
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        // Without arguments, both fields stay null.
        if (args != null) {
            this.targetScreen = args.getString("com.dortevik.extra.TARGET_SCREEN");
            this.urlToLoad = args.getString("com.dortevik.extra.URL_TO_LOAD");
        }
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is added, so the title bar is removed
        // right after the dialog is built.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Callback the host activity implements. response is true for accept and false for reject, and
     * screenString carries the target screen argument.
     */
    public interface TermsFragmentListener {
        void onTermsResult (boolean response, String screenString);
    }
}
