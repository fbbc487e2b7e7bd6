/*
 * Builds a spinner ProgressDialog that cannot be cancelled by the user, picking a full-screen
 * theme when fullScreen is true. The two-argument constructor uses the plain theme and sets no
 * text, while the three-argument one uses a dimmed theme, marks the spinner indeterminate and
 * shows the given message.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.Context;

import com.dortevik.pioneer.R;

public class ProgressDialogHelper {
    public final Context context;
    public final boolean fullScreen;
    public final ProgressDialog progressDialog;
    public String message;

    public ProgressDialogHelper(Context context, boolean fullScreen) {
        this.context = context;
        this.fullScreen = fullScreen;

        this.progressDialog = this.fullScreen ? new ProgressDialog(this.context, R.style.SmoothProgressSpinnerThemeFullScreen) :
                new ProgressDialog(this.context, R.style.SmoothProgressSpinnerTheme);

        // Back presses and touches outside the dialog will not dismiss it, so code must dismiss
        // it.
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }

    public ProgressDialogHelper(Context context, boolean fullScreen, String message) {
        this.context = context;
        this.fullScreen = fullScreen;
        this.message = message;

        // Only this constructor falls back to the dimmed theme; the two-argument one uses the
        // plain theme.
        this.progressDialog = this.fullScreen ? new ProgressDialog(this.context, R.style.SmoothProgressSpinnerThemeFullScreen) :
                new ProgressDialog(this.context, R.style.SmoothProgressSpinnerThemeDimmed);

        this.progressDialog.setCancelable(false);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.progressDialog.setMessage(this.message);
    }

}
