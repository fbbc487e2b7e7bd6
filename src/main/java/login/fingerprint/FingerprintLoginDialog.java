/*
 * Builds a non-cancelable login dialog that collects a username, a password and up to two extra
 * fields, then queues a fingerprint session request through the target fragment's call manager.
 * Which fields show depends on retail mode, the last login method and the login configuration.
 * Remembered usernames are prefilled and focus is placed accordingly. Incomplete input leaves the
 * dialog open.
 */
package login.fingerprint;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.utils.view.PartiallyObscuredTextView;

import androidx.appcompat.app.AlertDialog;

import app.ui.base.CallManagerDialogFragment;
import app.personalize.PersonalizeFragment;
import app.api.request.FingerprintSessionRequest;
import app.alias.ResourceProvider;

public class FingerprintLoginDialog extends CallManagerDialogFragment
{
    public interface Callback {

    }

    public static final String className = FingerprintLoginDialog.class.getCanonicalName();

    public EditText passwordView, extraUsernameView, extraPasswordView;

    public PartiallyObscuredTextView usernameView;

    /**
     * Read again each time the dialog is created; it changes which extra fields show and which
     * username pair is prefilled.
     */
    public boolean isRetailLogin;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        isRetailLogin = LoginConfig.getInstance().isRetailMode();
        FragmentActivity activityReference = getActivity();
        // Must be a PersonalizeFragment, because the login handler casts it to that type to reach
        // its call manager.
        Fragment parent = getTargetFragment();

        AlertDialog.Builder builder = new AlertDialog.Builder(activityReference);
        builder.setTitle(ResourceProvider.instance.getText(R.string.alias_usermsgtitleloginrequired_fingerprint_txt));

        View dialogView = LayoutInflater.from(activityReference).inflate(R.layout.dialog_login, null);

        LinearLayout stdInput = dialogView.findViewById(R.id.std_input);
        usernameView = stdInput.findViewById(R.id.txt_username);
        passwordView = stdInput.findViewById(R.id.txt_password);
        extraUsernameView = stdInput.findViewById(R.id.txt_username_ex);
        extraPasswordView = stdInput.findViewById(R.id.txt_password_ex);
        usernameView.setHint(ResourceProvider.instance.getText(R.string.alias_global_username_txt));
        passwordView.setHint(ResourceProvider.instance.getText(R.string.alias_global_password_txt));
        extraUsernameView.setHint(ResourceProvider.instance.getText(R.string.alias_global_extrausernamefield_txt));
        extraPasswordView.setHint(ResourceProvider.instance.getText(R.string.alias_global_extrapasswordfield_txt));

        LinearLayout pinInput = dialogView.findViewById(R.id.pin_input);
        MaterialButton submitButton = dialogView.findViewById(R.id.b_submit);
        MaterialButton revertButton = dialogView.findViewById(R.id.b_revert);

        // Only the standard input is shown; the layout's PIN section and its own buttons are
        // hidden because the dialog's positive button submits.
        pinInput.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        revertButton.setVisibility(View.GONE);
        stdInput.setVisibility(View.VISIBLE);

        LoginConfig config = LoginConfig.getInstance();


        // Only a stored value of exactly 1 sets this flag; the default 0 and any other value leave
        // it false.
        boolean pinIsSelected = config.getLastLoginMethod() == 1;

        // Retail mode with this flag false hides both extra fields. Otherwise the extra username
        // shows when isBottomLineEnabled holds and the extra password only when isFourFieldLogin
        // holds.
        if (isRetailLogin && !pinIsSelected) {
            extraUsernameView.setVisibility(View.GONE);
            extraPasswordView.setVisibility(View.GONE);
        } else {
            extraUsernameView.setVisibility(config.isBottomLineEnabled() ? View.VISIBLE : View.GONE);

            extraPasswordView.setVisibility(config.isFourFieldLogin() ? View.VISIBLE : View.GONE);
        }

        App app = App.instance;

        // Prefilling needs either remember-me flag. Retail with the flag set uses the business
        // username pair, and every other case uses the regular pair. The mask resource picks
        // obscured or plain text.
        if (app.isRememberMe() || app.isBusinessRememberMe()) {
            if (isRetailLogin && pinIsSelected) {
                if(ResourceProvider.instance.getBoolean(R.string.alias_maskusernameenabled)){
                    usernameView.setObscuredText(App.instance.getBusinessUsername());
                }else{
                    usernameView.setText(App.instance.getBusinessUsername());
                }
                extraUsernameView.setText(app.getExBusinessUsername());
            } else {
                if(ResourceProvider.instance.getBoolean(R.string.alias_maskusernameenabled)){
                    usernameView.setObscuredText(App.instance.getUsername());
                }else{
                    usernameView.setText(App.instance.getUsername());
                }
                extraUsernameView.setText(app.getExUsername());
            }
        }

        // Focus the password side when a username is already remembered, otherwise the username side
        View lastFocus = isRetailLogin && pinIsSelected && App.instance.isBusinessRememberMe()
                || !pinIsSelected && App.instance.isRememberMe()
                ? extraPasswordView.getVisibility() == View.VISIBLE ? extraPasswordView : passwordView
                : extraUsernameView.getVisibility() == View.VISIBLE ? extraUsernameView : usernameView;

        // Example: with the flag false, remember-me set and the extra password hidden, the
        // password field gets focus. With remember-me unset and the extra username shown, the
        // extra username gets it.
        lastFocus.requestFocus();

        builder.setView(dialogView);
        // The null listener still creates the button. Its real handler is attached in the show
        // listener, since the builder's default handling dismisses on every click.
        builder.setPositiveButton(ResourceProvider.instance.getText(R.string.alias_usermsgbuttonlogin_fingerprint_txt), null);
        DialogInterface.OnClickListener loginListener = (dialog, id) -> {

                    String username = usernameView.getObscuredText().toString();
                    String password = passwordView.getText().toString();
                    String extraUsername = extraUsernameView.getText().toString();
                    String extraPassword = extraPasswordView.getText().toString();

                    // Each failed check returns without dismissing, leaving the entered text in
                    // place and showing no error.
                    if (username.length() <= 0) {
                        return;
                    }

                    if (password.length() <= 0) {
                        return;
                    }

                    // Extra fields are checked only while visible. Hidden ones are still sent with
                    // whatever text they hold, which may be a prefilled remembered value.
                    if (extraUsernameView.getVisibility() != View.GONE) {
                        if (extraUsername.length() <= 0) {
                            return;
                        }
                    }

                    if (extraPasswordView.getVisibility() != View.GONE) {
                        if (extraPassword.length() <= 0) {
                            return;
                        }
                    }

                    ((PersonalizeFragment) parent).getCallManager().loadRequest(false, new FingerprintSessionRequest(username, password, extraUsername, extraPassword, null, null ), false);
                    dialog.dismiss();
                };

        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();
        // The button is reachable once the dialog is shown, so the handler is set here. It calls
        // the login listener directly, so dismissal happens only through its explicit call.
        alertDialog.setOnShowListener(d -> alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(v -> loginListener.onClick(alertDialog, AlertDialog.BUTTON_POSITIVE)));
        return alertDialog;
    }
}
