/*
 * Shows a non-cancelable login dialog that switches between a username and password form and a PIN
 * passcode pad. The current mode lives in a BehaviorSubject of LoginMethod. onCreate seeds that
 * subject, either from saved state or from defaultCredentialType. onCreateDialog inflates the
 * layout and calls configureFields to fill and show the inputs, and onStart wires the buttons and
 * binds views to the subject and to text changes. Both the login button and the passcode pad hand
 * a request to the call manager, and onResult turns reply codes into results for a ResultCallback.
 */
package app.login.credential;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.app.auxiliarymenu.activity.AuxiliaryBaseActivity;
import com.dortevik.pioneer.R;
import com.dortevik.utils.view.PartiallyObscuredTextView;
import com.mhk.android.passcodeview.PasscodeView;

import androidx.appcompat.app.AlertDialog;

import app.alias.ResourceProvider;
import app.api.request.CreateSessionWithPinRequest;
import errors.EnumCaseError;
import login.fingerprint.LoginConfig;
import app.res.Analytics;
import app.res.AutoLoginPreferences;
import app.res.FingerprintHelper;
import app.res.PinSessionChecker;
import app.ui.base.BaseActivity;
import app.ui.base.CallManagerDialogFragment;
import app.ui.base.NavigationTarget;
import app.ui.base.Navigator;

import rx.subscriptions.CompositeSubscription;

/**
 * The view fields below are assigned in onCreateDialog and configureFields and then read by
 * onStart, onDismiss, onResult and visibleInputs, so all of those depend on onCreateDialog having
 * run first.
 */
public class CredentialDialog extends CallManagerDialogFragment {

    public static final String TAG = CredentialDialog.class.getCanonicalName();
    public ViewGroup inputContainer;
    public CompoundButton saveUsernameToggle;
    public CompoundButton fingerprintToggle;
    public EditText extraUsernameField;
    public EditText extraPasswordField;
    public PartiallyObscuredTextView usernameView;
    public EditText passwordField;
    public View dialogView;
    public PasscodeView passcodeView;
    /**
     * Holds every binding made in onStart; clear() unsubscribes them but leaves the container
     * usable, so a later onStart can add fresh bindings after onStop or onDismiss.
     */
    public final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * A BehaviorSubject replays its latest LoginMethod to each new subscriber, so the bindings
     * made in onStart apply the current mode at once and onSaveInstanceState can read it
     * synchronously.
     */
    public final rx.subjects.Subject<LoginMethod, LoginMethod> credentialTypeSubject = rx.subjects.BehaviorSubject.create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Back presses and outside touches cannot close the dialog; it is left to the button
        // handlers and to onResult to close it.
        setCancelable(false);

        // On a fresh start the mode comes from defaultCredentialType; after recreation the mode
        // saved by onSaveInstanceState under the same key is restored, so a user who switched to
        // the password form stays on it.
        if (savedInstanceState == null)
            credentialTypeSubject.onNext(defaultCredentialType());
        else
            credentialTypeSubject.onNext((LoginMethod) savedInstanceState.getSerializable(
                "com.dortevik.intent.extra.KEY_CREDENTIAL_ENTRY_TYPE"));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Activity activity = getActivity();
        final ResourceProvider resources = ResourceProvider.instance;

        // Inflated with a null parent because AlertDialog.Builder.setView attaches the view to the
        // dialog later.
        dialogView =
            LayoutInflater.from(activity).inflate(R.layout.login_dialog, null, false);

        inputContainer = dialogView.findViewById(R.id.std_input);

        passcodeView = dialogView.findViewById(R.id.passcode_view);
        // The pad has no confirm button; when it reports an entered passcode, a PIN session
        // request goes straight to the call manager.
        passcodeView.setPasscodeEntryListener(passcode -> getCallManager().loadRequest(
            false,
            new CreateSessionWithPinRequest(passcode),
            false));

        final TextInputLayout usernameLayout =
            inputContainer.findViewById(R.id.txt_username);
        final TextInputLayout passwordLayout =
            inputContainer.findViewById(R.id.txt_password);
        final TextInputLayout extraUsernameLayout =
            inputContainer.findViewById(R.id.txt_username_ex);
        final TextInputLayout extraPasswordLayout =
            inputContainer.findViewById(R.id.txt_password_ex);

        // The cast requires the txt_username layout to hold a PartiallyObscuredTextView;
        // configureFields and the login handler in onStart rely on the same type.
        usernameView = (PartiallyObscuredTextView) usernameLayout.getEditText();
        passwordField = passwordLayout.getEditText();
        extraUsernameField = extraUsernameLayout.getEditText();
        extraPasswordField = extraPasswordLayout.getEditText();

        // Runs only after all four fields and passcodeView are assigned, because configureFields
        // clears the passcode and fills these fields.
        configureFields();

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(resources.getText(R.string.alias_usermsgtitleloginrequired_fingerprint_txt));
        builder.setView(dialogView);
        // No listener is given here; onStart sets one on the created Button itself, because a
        // builder-level listener makes AlertDialog dismiss after every click.
        builder.setPositiveButton(resources.getText(R.string.alias_usermsgbuttonlogin_fingerprint_txt), null);
        builder.setNegativeButton(resources.getText(R.string.alias_io_form_dialog_negative_button_txt),
            (dialog, which) -> {
                // Result 3 goes to the target fragment when it implements ResultCallback,
                // otherwise to the activity, which then has to implement the interface for the
                // cast to succeed; only a null result is skipped.
                Object target = getTargetFragment();
                ResultCallback resultCallback =
                    (ResultCallback) (!(target instanceof ResultCallback)
                        ? getActivity()
                        : target);
                if (resultCallback != null) resultCallback.deliverResult(getArguments(),
                    3,
                    null);
            });
        // onStart attaches the switch-to-password action directly to this button.
        builder.setNeutralButton(resources.getText(R.string.alias_global_revertstandardloginbutton_txt), null);
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Dismissal drops all bindings, wipes every typed or prefilled value and the passcode, and
        // resets the mode, so the next showing starts from the default mode with empty inputs.
        subscriptions.clear();

        usernameView.setText(null);
        passwordField.setText(null);
        extraUsernameField.setText(null);
        extraPasswordField.setText(null);

        passcodeView.clearText();

        // Emitted only after the inputs are cleared, so any subscriber reacting to the default
        // mode sees empty fields.
        credentialTypeSubject.onNext(defaultCredentialType());
    }

    @Override
    public void onStart() {
        super.onStart();

        final Window window = getDialog().getWindow();
        // Keeps the soft keyboard shown while the dialog window has focus, and lets the window
        // shrink to its content.
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        // AlertDialog creates its buttons when it is shown, which happens in super.onStart, so the
        // button listeners and bindings are set here rather than in onCreateDialog.
        final Button positiveButton = getDialog().getButton(DialogInterface.BUTTON_POSITIVE);

        positiveButton.setOnClickListener(v -> {
            Analytics.getReporter().logLevel(1068);

            // Reads the visible inputs in the order username, password, extra username, extra
            // password. The username view's value comes from getObscuredText. The stream is padded
            // with endless nulls and cut to four, so fields that are hidden arrive as null.
            // Example: with only the extra username visible, the list is [user, pass, extra,
            // null].
            visibleInputs()
                .map(e -> e instanceof PartiallyObscuredTextView 
                    ? ((PartiallyObscuredTextView) e).getObscuredText().toString()
                    : e.getText().toString())
                .concatWith(rx.Observable.just((String) null).repeat())
                .take(4)
                .toList()
                .map(credentialsList -> {
                    // Indexes 0 to 3 always exist because of the take(4) padding; the fingerprint
                    // toggle's state at click time decides which request type is built.
                    return new LoginCredentials(credentialsList.get(0),
                        credentialsList.get(1),
                        credentialsList.get(2),
                        credentialsList.get(3),
                        fingerprintToggle.isChecked());
                })
                .map(credentials -> {
                    Context context = getActivity().getApplicationContext();
                    new FingerprintHelper(context);
                    new AutoLoginPreferences(context);

                    // createRequest chooses the request; the chain subscribes on the immediate
                    // scheduler and observes on the main thread, so the call manager is invoked on
                    // the UI thread.
                    return credentials.createRequest();
                })
                .subscribeOn(rx.schedulers.Schedulers.immediate())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(request -> getCallManager().loadRequest(false, request, false));
        });

        // the positive button is enabled only while every visible input has text
        rx.Observable allInputsFilled = rx.Observable.combineLatest(visibleInputs()
            .map(text -> com.jakewharton.rxbinding.widget.RxTextView.textChanges(text))
            .toList()
            .toBlocking()
            .first(), observables -> rx.Observable.from(observables).cast(CharSequence.class))
            .flatMap(textObservable -> textObservable.all(
                (rx.functions.Func1<CharSequence, Boolean>) sequence -> !TextUtils.isEmpty(sequence)));
        // The list of inputs is taken once, blocking, when onStart runs, so only fields visible at
        // that moment are tracked by this binding.
        subscriptions.add(allInputsFilled.subscribe(com.jakewharton.rxbinding.view.RxView.enabled(positiveButton)));

        final Button neutralButton = getDialog().getButton(DialogInterface.BUTTON_NEUTRAL);

        // Moves from the PIN pad to the password form; the subject bindings below swap the views,
        // title and focus.
        neutralButton.setOnClickListener(v -> {
            Analytics.getReporter().logLevel(1502);
            credentialTypeSubject.onNext(LoginMethod.PASSWORD);
        });

        getDialog().getButton(DialogInterface.BUTTON_NEGATIVE)
            .setOnClickListener(v -> {
                // Only a BaseActivity host gets the extra handling: the keyboard is hidden, then
                // the back handler processes the back action, and onBackPressed runs only when
                // that result is not silent and the host is not an AuxiliaryBaseActivity. The
                // dialog is cancelled in every case.
                if (getActivity() instanceof BaseActivity) {
                    BaseActivity mActivity = (BaseActivity) getActivity();
                    if (getDialog().getCurrentFocus() != null) {
                        InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getDialog().getCurrentFocus()
                                .getWindowToken(),
                            0);
                    }
                    NavigationTarget handler =
                        mActivity.getBackHandler();

                    // Assumes getBackHandler returns a Navigator; any other handler
                    // makes this cast throw.
                    if (!((Navigator) handler).handleBackNavigation(
                            mActivity.getSupportFragmentManager(),
                            mActivity,
                            mActivity.getContentView()).silent
                        && !(mActivity instanceof AuxiliaryBaseActivity)) {
                        mActivity.onBackPressed();
                    }
                }
                getDialog().cancel();
            });

        // Because the subject replays its latest value, the visibility binding below takes effect
        // as soon as it subscribes.
        rx.Observable<Boolean> isPasswordSelected = this.credentialTypeSubject.map(credentialType -> credentialType == LoginMethod.PASSWORD);

        // Each RxBinding visibility action maps true to VISIBLE and false to the given GONE value.
        rx.functions.Action1 setPositiveButtonVisibility = com.jakewharton.rxbinding.view.RxView.visibility(positiveButton, View.GONE);
        rx.functions.Action1 setInputContainerVisibility = com.jakewharton.rxbinding.view.RxView.visibility(inputContainer, View.GONE);
        rx.functions.Action1
            setNeutralButtonVisibility =
            com.jakewharton.rxbinding.view.RxView.visibility(neutralButton, View.GONE);
        rx.functions.Action1 setPasscodeViewVisibility = com.jakewharton.rxbinding.view.RxView.visibility(passcodeView, View.GONE);

        // Password mode shows the form and the login button and hides the switch button and the
        // pad; PIN mode does the reverse, so the switch-to-password button appears only while the
        // pad is shown.
        subscriptions.add(isPasswordSelected.subscribe(isPassword -> {
            setPositiveButtonVisibility.call(isPassword);
            setInputContainerVisibility.call(isPassword);
            setNeutralButtonVisibility.call(!isPassword);
            setPasscodeViewVisibility.call(!isPassword);
        }));

        subscriptions.add(credentialTypeSubject.subscribe(fieldType -> {
            final int titleResId;

            // Sets the title and focus for each mode; in password mode, focus and the keyboard go
            // to the extra username field when it is visible and to the username field otherwise.
            switch (fieldType) {
                case PASSWORD: {
                    titleResId = R.string.alias_global_usermsg_title_login_required_txt;
                    ((extraUsernameField.getVisibility() == View.VISIBLE)
                            ?
                            extraUsernameField :
                            usernameView).requestFocus();
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(
                        (extraUsernameField.getVisibility() == View.VISIBLE)
                            ?
                            extraUsernameField :
                            usernameView,
                        0);
                    break;
                }
                case PIN: {
                    titleResId = R.string.alias_login_pin_required_dialog_title_txt;
                    passcodeView.requestToShowKeyboard();
                    break;
                }
                default: {
                    // Only PASSWORD and PIN are handled; any other LoginMethod value fails at
                    // once.
                    throw new EnumCaseError(fieldType);
                }
            }

            getDialog().setTitle(ResourceProvider.instance.getText(titleResId));
        }));
    }

    @Override
    public AlertDialog getDialog() {
        // Narrows the return type so callers can reach getButton; onCreateDialog always builds an
        // AlertDialog.
        return (AlertDialog) super.getDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The subject emits its current item on subscribe, so firstOrDefault returns immediately
        // with the latest mode; null is stored only if nothing was ever emitted.
        final LoginMethod entryType = this.credentialTypeSubject.toBlocking().firstOrDefault((LoginMethod) null);
        outState.putSerializable("com.dortevik.intent.extra.KEY_CREDENTIAL_ENTRY_TYPE",
            entryType);
    }

    public final LoginMethod defaultCredentialType() {
        // Returns PIN when the checker reports that a PIN session is required, and PASSWORD
        // otherwise.
        return (new PinSessionChecker().isPinSessionRequired())
            ? LoginMethod.PIN
            : LoginMethod.PASSWORD;
    }

    /**
     * Called from onCreateDialog and again from onResult on reply 201, so it must be repeatable:
     * it looks up the layouts again, clears the passcode, and resets hints, prefills, visibilities
     * and listeners.
     */
    public final void configureFields() {

        final TextInputLayout usernameLayout =
            inputContainer.findViewById(R.id.txt_username);
        final TextInputLayout passwordLayout =
            inputContainer.findViewById(R.id.txt_password);
        final TextInputLayout extraUsernameLayout =
            inputContainer.findViewById(R.id.txt_username_ex);
        final TextInputLayout extraPasswordLayout =
            inputContainer.findViewById(R.id.txt_password_ex);
        final ResourceProvider resources = ResourceProvider.instance;

        passcodeView.clearText();

        /**
         * Setup the Username and Password fields
         */
        usernameLayout.setHint(resources.getText(R.string.alias_global_username_txt));

        passwordLayout.setHint(resources.getText(R.string.alias_global_password_txt));
        passwordLayout.setTypeface(usernameLayout.getTypeface());
        EditText pwdEditTxt = passwordLayout.getEditText();
        pwdEditTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Masks the password and adds a show and hide toggle to its layout.
        passwordLayout.setPasswordVisibilityToggleEnabled(true);

        // The keyboard's send action clicks the login button only while it is enabled, that is,
        // while every tracked input has text; otherwise the action is not consumed.
        pwdEditTxt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                AlertDialog d = getDialog();
                if (d != null) {
                    Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (b != null && b.isEnabled()) {
                        return b.callOnClick();
                    }
                }
            }
            return false;
        });

        final App app = App.instance;
        final LoginConfig config = LoginConfig.getInstance();

        // Remembered usernames are prefilled only when a remember-me flag is set. The business
        // usernames are used when retail mode is on and the last login method is 1, and the
        // regular ones are used otherwise.
        boolean isRetailModeAvailable = config.isRetailMode();
        boolean isBusinessLogin =  (config.getLastLoginMethod() == 1);
        if (app.isRememberMe() || app.isBusinessRememberMe()) {
            if (isRetailModeAvailable && isBusinessLogin) {
                // When masking is on, the username is set as the view's obscured text instead of
                // plain text.
                boolean maskUsername = resources.getBoolean(R.string.alias_maskusernameenabled);
                EditText userNameTxt = usernameLayout.getEditText();
                if (maskUsername) {
                    ((PartiallyObscuredTextView) userNameTxt).setObscuredText(app.getBusinessUsername());
                } else {
                    userNameTxt.setText(app.getBusinessUsername());
                }
                extraUsernameField.setText(app.getExBusinessUsername());
            } else {
                boolean maskUsername = resources.getBoolean(R.string.alias_maskusernameenabled);
                EditText userNameTxt = usernameLayout.getEditText();
                if (maskUsername) {
                    ((PartiallyObscuredTextView) userNameTxt).setObscuredText(app.getUsername());
                } else {
                    userNameTxt.setText(app.getUsername());
                }
                extraUsernameField.setText(app.getExUsername());
            }
        }

        /**
         * Setup the Username and Password ext fields
         */
        final ResourceProvider resourceProvider = ResourceProvider.instance;
        final LoginConfig loginConfig = LoginConfig.getInstance();
        final App appRef = App.instance;
        boolean isRetailEnabled = loginConfig.isRetailMode();
        boolean isBizLogin = loginConfig.getLastLoginMethod() == 1;
        // The extra username shows only when the last login method is 1 and the bottom-line option
        // is on, and the extra password shows whenever four-field login is on. These visibilities
        // decide what visibleInputs returns and so which values are sent.
        int visibility =
                ((isBizLogin) && loginConfig.isBottomLineEnabled())
                        ? View.VISIBLE
                        : View.GONE;
        extraUsernameLayout.setVisibility(visibility);
        extraUsernameLayout.getEditText().setVisibility(visibility);
        visibility = loginConfig.isFourFieldLogin() ? View.VISIBLE : View.GONE;
        extraPasswordLayout.setVisibility(visibility);
        extraPasswordLayout.getEditText().setVisibility(visibility);
        extraUsernameLayout.setHint(
                resourceProvider.getText(R.string.alias_global_extrausernamefield_txt));
        extraPasswordLayout.setHint(
                resourceProvider.getText(R.string.alias_global_extrapasswordfield_txt));
        EditText epwdEditTxt = extraPasswordLayout.getEditText();
        epwdEditTxt.setTransformationMethod(PasswordTransformationMethod.getInstance());
        extraPasswordLayout.setPasswordVisibilityToggleEnabled(true);
        extraPasswordLayout.setTypeface(extraUsernameLayout.getTypeface());
        if (appRef.isRememberMe() || appRef.isBusinessRememberMe()) {
            if (isRetailEnabled && isBizLogin) {
                extraUsernameLayout.getEditText().setText(appRef.getExBusinessUsername());
            } else {
                extraUsernameLayout.getEditText().setText(appRef.getExUsername());
            }
        }

        /**
         * Setup the toggles
         */
        View optionsContainer = dialogView.findViewById(R.id.login_options_container);

        saveUsernameToggle = optionsContainer.findViewById(R.id.save_username_toggle);
        fingerprintToggle = optionsContainer.findViewById(R.id.enable_fingerprint_toggle);

        // The save-username toggle is always hidden, so only the fingerprint toggle can appear in
        // the options container.
        saveUsernameToggle.setVisibility(View.GONE);

        final FingerprintHelper fingerprintHelper = new FingerprintHelper(getActivity());
        // The options container is shown only when fingerprint is enabled; the toggle starts from
        // the stored fingerprint-login setting.
        if (fingerprintHelper.isFingerprintEnabled()) {
            String enableFingerprintText =
                resources.getText(R.string.alias_login_enable_fingerprint_txt);
            fingerprintToggle.setText(enableFingerprintText);
            fingerprintToggle.setChecked(fingerprintHelper.isFingerprintLoginEnabled());

            fingerprintToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Turning the toggle on without a secure keyguard shows a snackbar linking to
                // security settings and turns the toggle back off. That re-entry arrives with
                // isChecked false and does nothing. Turning it off needs no action here.
                if (isChecked) {

                    if (fingerprintHelper.isKeyguardSecure()) {
                        ((BaseActivity) getActivity()).showMessageSnackbar(resources.getText(
                            R.string.alias_login_enabled_fingerprint_alert_txt));
                    } else {
                        ((BaseActivity) getActivity()).showSnackbarWithSettings(resources.getText(
                            R.string.alias_login_no_fingerprints_found_alert_txt),
                            new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS),
                            null);
                        fingerprintToggle.setChecked(false);
                    }
                }
            });


            fingerprintToggle.setContentDescription(enableFingerprintText);
            optionsContainer.setVisibility(View.VISIBLE);
        } else {
            optionsContainer.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResult(int requestCode, int resultCode, Bundle data) {
        super.onResult(requestCode, resultCode, data);

        // Only request codes 99901, 99902 and 99905 are handled here; other codes get only the
        // superclass handling.
        switch (requestCode) {
            case 99901:
            case 99902:
            case 99905: {

                Object target = getTargetFragment();
                ResultCallback resultCallback =
                    (ResultCallback) (!(target instanceof ResultCallback)
                        ? getActivity()
                        : target);


                if (resultCallback != null) {
                    int result;

                    // Reply 201 refills the fields and reports result 2 with the dialog still
                    // open. Reply 200 dismisses first, which clears the inputs and resets the mode
                    // through onDismiss, and then reports result 1. Any other reply code throws.
                    switch (resultCode) {
                        case 201:
                            configureFields();
                            result = 2;
                            break;
                        case 200:
                            result = 1;
                            dismiss();
                            break;
                        default:
                            throw new IllegalArgumentException(
                                "unknown response code from sami - " + resultCode);
                    }

                    resultCallback.deliverResult(getArguments(), result, data);

                }

                break;
            }
            default: {
            }
        }
    }

    @Override
    public void onStop() {
        // The bindings are cleared before super.onStop so they stop before the dialog is hidden;
        // onStart adds fresh ones when the fragment starts again.
        subscriptions.clear();
        super.onStop();
    }

    public final rx.Observable<EditText> visibleInputs() {
        // Username and password are always included, and each extra field only while it is
        // VISIBLE, checked when the stream is subscribed. The fixed order is what the login
        // handler uses for positions.
        return rx.Observable.concat(
            rx.Observable.just(
                usernameView,
                passwordField),
            rx.Observable.just(
                extraUsernameField,
                extraPasswordField).filter(e -> e.getVisibility() == View.VISIBLE));
    }

    /**
     * Receives the fragment arguments and a result: 1 after reply 200, 2 after reply 201, 3 from
     * the negative builder listener.
     */
    public interface ResultCallback {
        void deliverResult(Bundle origin, int result, Bundle data);
    }
}
