/*
 * Drives an Android login screen that can show a consumer password form, an optional business
 * password form and a PIN view inside one container, and turns what the user enters into session
 * requests sent through the call manager. onContentReady inflates and styles every view and picks
 * which one is visible. bindLayoutViews then points the shared field references (username,
 * password, toggles, buttons) at one form, and submitLogin, onNegativeClicked and onLoginSuccess
 * act on whichever form was bound last. Task results arrive in onResult, which routes them to
 * onLoginSuccess, to an error message, to fingerprint dialogs or to the security question dialog.
 * onLoginSuccess ends the flow either through the terms dialog or through finishWithResult.
 */
package com.dortevik.app.login.login;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.percentlayout.widget.PercentLayoutHelper;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.transition.ChangeBounds;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionSet;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dortevik.App;
import com.dortevik.app.login.springboard.SpringboardActivity;
import com.dortevik.app.register.RegisterActivity;
import com.dortevik.pioneer.R;
import com.dortevik.utils.view.PartiallyObscuredTextView;
import com.dortevik.widgets.LoginContainerFrameLayout;
import com.dortevik.widgets.MenuItemScrollbar;
import com.mhk.android.passcodeview.PasscodeView;

import rx.functions.Func0;

import app.ui.image.DrawableLoader;
import app.api.request.CreateSessionTask;
import app.api.request.CreateSessionWithPinRequest;
import app.api.request.FingerprintSessionRequest;
import app.api.request.SaveCredentialTask;
import app.api.request.UpdateTcRequest;
import app.alias.ResourceProvider;
import app.sami.task.SamiCall;
import shared.app.model.Maps;
import app.payments.parser.PaymentJsonParser;
import app.payments.model.alerts.Alert;
import app.ui.base.BaseActivity;
import app.ui.base.SpringboardClickHandler;
import app.branding.BrandingStyle;
import app.login.credential.KeyboardHiddenCheck;
import app.login.credential.KeyboardOverlapCheck;
import login.fingerprint.LoginConfig;
import app.ui.accountlist.MainMenuButtons;
import app.terms.TermsFragment;
import app.res.Analytics;
import app.res.FingerprintHelper;
import app.res.GoneOnEndListener;
import app.res.LoginType;
import app.res.LoginTypeManager;
import app.res.PinSessionChecker;
import app.res.ResourceIds;
import app.dialog.DialogConfig;
import app.dialog.ResultDialog;
import core.mobile.widget.text.ClearErrorTextWatcher;

import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so every bound button goes through onButtonClicked by view id.
 * Implements TermsFragmentListener so the terms dialog that onLoginSuccess shows reports back
 * through onTermsResult.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, TermsFragment.TermsFragmentListener {

	/**
	 * createFragmentLoginIntent and createLoginIntentAfterLogin attach the first two keys.
	 * onContentReady reads the shortcut flag to force the business form.
	 */
	private static final String INTENT_EXTRA_FRAGMENT_NAME = "com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN";
	private static final String INTENT_EXTRA_INTENT_TO_LAUNCH_AFTER_LOGIN = "com.dortevik.intent.extra.INTENT_TO_LAUNCH_AFTER_LOGIN";
	private static final String INTENT_EXTRA_SHORTCUT_TO_BUSINESS_LOGIN_VIEW = "com.dortevik.intent.extra.SHORTCUT_TO_BUSINESS_LOGIN_VIEW";

	// save state
	private static final String SAVE_PIN_VIEW_IS_VISIBLE = "com.dortevik.intent.extra.PIN_LOGIN_VIEW";

	/**
	 * Dialog id that showDialog, onCreateDialog and onPrepareDialog share for the security
	 * question prompt. Any other id goes to the superclass in those switches.
	 */
	private static final int SECURITY_QUESTION_DIALOG = 1;

	/**
	 * One shared loader, used for the logo, the login container and the options-menu backgrounds.
	 */
	public final DrawableLoader viewHelper = new DrawableLoader();

	// layout references
	public PartiallyObscuredTextView usernameField;
	/**
	 * bindLayoutViews reassigns these references on every call, so they always point into the form
	 * that was bound last. Code that reads them only sees the visible form after that form has
	 * been rebound.
	 */
	public TextView passwordField;
	public TextView extraUsernameField;
	public TextView extraPasswordField;
	/**
	 * Rebound per form like the text fields. Their visibility, set in bindLoginViews, decides
	 * whether onNegativeClicked restores usernames and whether onLoginSuccess saves them.
	 */
	public CompoundButton saveUsernameToggle;
	public CompoundButton fingerprintToggle;

	// style tints
	public int textTintColor;
	/**
	 * Both tints are resolved in onContentReady before any form is bound, because bindLayoutViews
	 * and setupInputLayout read them.
	 */
	public int checkBoxTintColor;

	// interactive elements
	public PasscodeView passcodeView;
	/**
	 * These also point into the last bound form. bindLayoutViews sets their click listeners to
	 * this activity.
	 */
	public MaterialButton submitButton;
	public LinearLayout actionButtonsFrame;
	public MaterialButton resetPasswordButton;
	public MaterialButton registerButton;

	// flow elements
	public MaterialButton revertButton;
	/**
	 * Both PIN register buttons start with hidden containers in onContentReady. The stacking flag
	 * then reveals at most one of them, and only outside business mode.
	 */
	public MaterialButton registerPinHorzButton;
	public MaterialButton registerPinVertButton;

	// frames for motion management
	public ViewGroup containerLayout;
	/**
	 * containerLayout holds both forms and the PIN view. businessLoginView is only inflated when
	 * hasBusinessLogin is true and is otherwise null, which is why code paths test
	 * hasBusinessLogin before touching it.
	 */
	public ViewGroup consumerLoginView;
	public ViewGroup businessLoginView;
	public ViewGroup pinLoginView;

	// dual login and switch elements
	public boolean hasBusinessLogin;
	/**
	 * businessMode is seeded from the last login method and flipped by the dual login button. It
	 * only selects the business form together with hasBusinessLogin, so most checks test both.
	 */
	public boolean businessMode;
	public View separatorLeft;
	public View separatorRight;
	public TextView separatorLabel;
	/**
	 * Rebound with each form. Its click listener is attached in onContentReady, in the revert path
	 * and at the end of the flip animation, never in bindLayoutViews.
	 */
	public MaterialButton dualLoginButton;

	// pin login state
	public boolean pinLoginShown;

	/**
	 * Created in onContentReady. onResult stores the result bundle as payload before showing one,
	 * and the button handlers read that payload back.
	 */
	public ResultDialog fingerprintSuccessDialog;
	public ResultDialog fingerprintFailureDialog;
	public ResultDialog securityQuestionDialog;

	/**
	 * Setup the standard depiction of a configurable button.
	 *
	 * @param resourceProvider
	 *     A resource provider.
	 * @param actionButton
	 *     The button.
	 * @param backgroundResourceAlias
	 *     The background image resource alias.
	 * @param textResourceAlias
	 *     The text resource alias.
	 * @param textColorResourceAlias
	 *     The text color resource alias.
	 * @param backgroundColorResourceAlias
	 *     The background color resource alias.
	 */
	public static void setupButtonStyle(
			ResourceProvider resourceProvider,
			MaterialButton actionButton,
			int backgroundResourceAlias,
			int textResourceAlias,
			int textColorResourceAlias,
			int backgroundColorResourceAlias
	) {

		// The alias resource holds a key, and the displayed label is that key looked up through
		// the provider.
		final String text = resourceProvider.getString(resourceProvider.context.getString(textResourceAlias));
		final int textColor = resourceProvider.getColor(textColorResourceAlias);
		// The button's parent must be a FrameLayout, because the loaded background drawable goes
		// on that container rather than on the button.
		final FrameLayout buttonContainerView = (FrameLayout) actionButton.getParent();
		final DrawableLoader loader = new DrawableLoader();
		// When a drawable is found for backgroundResourceAlias, it becomes the container
		// background and the button gets the standard button drawable, the text and the text
		// color. When none is found, Analytics.styleButton colors the button from
		// backgroundColorResourceAlias instead.
		loader.loadDrawableById(
				buttonContainerView,
				(drawable, view) -> {
					if (drawable != null) {
						view.setBackground(drawable);
						actionButton.setBackgroundResource(R.drawable.button);
						actionButton.setTextColor(textColor);
						actionButton.setText(text);
					} else {
						Analytics.styleButton(
								actionButton,
								text,
								resourceProvider.getColor(backgroundColorResourceAlias),
								Integer.valueOf(textColor));
					}
				},
				backgroundResourceAlias);
	}

	/**
	 * Submit a credential update for fingerprint login.
	 */
	public final void launchFingerprintLogin() {

		// Runs a SaveCredentialTask for the fingerprint login type. onResult calls this only when
		// the config enables fingerprint sessions and either no fingerprint token exists or the
		// toggle is unchecked, depending on the task.
		getCallManager()
				.loadRequest(
						false,
						new SaveCredentialTask(LoginType.FINGERPRINTLOGIN.name(), false),
						false);
	}

	/**
	 * Submit a standard login request.
	 */
	public final void submitLogin() {

		// Reads the username through getObscuredText rather than getText, the same accessor
		// onLoginSuccess uses when it saves the name.
		String username = this.usernameField.getObscuredText().toString();
		String password = this.passwordField.getText().toString();
		String exUsername = this.extraUsernameField.getText().toString();
		String exPassword = this.extraPasswordField.getText().toString();

		// Validation stops at the first empty field, in the order username, password, extra
		// username, extra password. Extra fields are only checked when they are not GONE. Example:
		// username "a" with an empty password puts the error on the password field, and no request
		// is sent.
		if (username.length() <= 0) {
			Analytics.setErrorFromAlias(this.usernameField, R.string.alias_global_username_error_txt);
		} else if (password.length() <= 0) {
			Analytics.setErrorFromAlias(this.passwordField, R.string.alias_global_password_error_txt);
		} else if (this.extraUsernameField.getVisibility() != View.GONE && exUsername.length() <= 0) {
			Analytics.setErrorFromAlias(this.extraUsernameField, R.string.alias_global_username_error_txt);
		} else if (this.extraPasswordField.getVisibility() != View.GONE && exPassword.length() <= 0) {
			Analytics.setErrorFromAlias(this.extraPasswordField, R.string.alias_global_password_error_txt);
		} else {

			// The keyboard is hidden before the request starts, and only once all checks pass.
			hideKeyboard();

			SamiCall request;

			// The fingerprint request needs API 23 (M) or later, so a checked toggle on an older
			// device falls back to CreateSessionTask. The fingerprint request always receives the
			// extra values, whereas CreateSessionTask receives null for extra fields that are
			// GONE.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && this.fingerprintToggle.isChecked()) {
				request = new FingerprintSessionRequest(username, password,
					exUsername, exPassword, null, null);
			} else {

				// The stored login type is reset to DEFAULT only when the toggle is unchecked. A
				// checked toggle on a pre-M device leaves the stored type unchanged.
				if (!this.fingerprintToggle.isChecked()) {
					new LoginTypeManager(this).setLoginType(LoginType.DEFAULT);
				}

				request = new CreateSessionTask(username, password,
					this.extraUsernameField.getVisibility() == View.GONE ? null : exUsername,
					this.extraPasswordField.getVisibility() == View.GONE ? null : exPassword,
					null, null);
			}

			// Both request kinds go through the same call manager call with the same false flags.
			getCallManager().loadRequest(false, request, false);
		}
	}

	/**
	 * Builds the screen in a fixed order: tints, container, mode flags, inflation, branding, form
	 * binding, choice of visible view, then the dialogs. The business form is bound before the
	 * consumer form, so the shared references end on the consumer form until the visible view is
	 * rebound.
	 */
	@Override
	public void onContentReady(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		final LayoutInflater inflater = LayoutInflater.from(this);

		// Uses the provider color when the alias resolves to non-null, else the app's global tint
		// color. getColor is called twice: once for the test and once for the value.
		this.textTintColor = ResourceProvider.instance.getColor(R.string.alias_login_text_views_tint_color_txt) != null ? ResourceProvider
				.instance.getColor(R.string.alias_login_text_views_tint_color_txt) : this.getResources().getColor(
				R.color.global_tintcolor_txt);
		this.checkBoxTintColor = ResourceProvider.instance.getColor(R.string.alias_login_check_boxes_tint_color_txt) != null ? ResourceProvider
				.instance.getColor(R.string.alias_login_check_boxes_tint_color_txt) : this.getResources().getColor(
				R.color.global_tintcolor_txt);

		// prepare login container
		final LoginContainerFrameLayout loginContainer = findViewById(R.id.ll_login);
		// The container gets a 0.74 width fraction and 280/340 dp bounds here, before any form is
		// added to it.
		loginContainer.setWidthPercent(0.74d);
		loginContainer.setMinWidthDp(280);
		loginContainer.setMaxWidthDp(340);
		this.containerLayout = loginContainer;

		// layout state management
		final LoginConfig config = LoginConfig.getInstance();

		// config.isRetailMode() decides whether a second form exists at all. When it is false, no
		// business view is inflated and the dual login controls are hidden in bindLoginViews.
		this.hasBusinessLogin = config.isRetailMode();

		// Stored method 0 selects consumer and 1 selects business. Any other value leaves
		// businessMode at its field default of false. onLoginSuccess writes a 0 or 1 preference.
		switch (config.getLastLoginMethod()) {
			case 0:
				this.businessMode = false;
				break;
			case 1:
				this.businessMode = true;
				break;
			default:
				break;
		}

		// set last business mode, then check mid-stream activity switch request
		this.pinLoginShown = true;

		// The shortcut extra forces business mode, but only if a business form exists. Coming from
		// consumer mode it also suppresses the PIN view so the business form shows at once.
		// Already in business mode, pinLoginShown stays true and the PIN view can still win.
		if (this.hasBusinessLogin && getIntent().getBooleanExtra(INTENT_EXTRA_SHORTCUT_TO_BUSINESS_LOGIN_VIEW, false)) {

			if (!this.businessMode) {
				this.pinLoginShown = false;
			}

			this.businessMode = true;
		}

		// rotation support
		if (this.pinLoginShown && savedInstanceState != null && savedInstanceState.containsKey(SAVE_PIN_VIEW_IS_VISIBLE)) {
			// After rotation, the saved flag replaces the default only while PIN is still allowed,
			// so a shortcut that hid the PIN view is not undone. A bundle without the key keeps
			// true.
			this.pinLoginShown = savedInstanceState.getBoolean(SAVE_PIN_VIEW_IS_VISIBLE, false);
		}

		// check for business login
		if (this.hasBusinessLogin) {
			// Both forms come from the same layout, and attachToRoot is false so the code can add
			// them in a mode-dependent order below.
			this.businessLoginView = (ViewGroup) inflater.inflate(R.layout.standard_login_view, this.containerLayout, false);
			// Distinct tags are the only thing that separates the entry views of the two otherwise
			// identical inflated forms.
			tagEntryViews(this.businessLoginView, "BUSINESS_TAG");
		}

		// check for non-business login
		this.consumerLoginView = (ViewGroup) inflater.inflate(R.layout.standard_login_view, this.containerLayout, false);
		tagEntryViews(this.consumerLoginView, "CONSUMER_TAG");

		// set order of views in container
		if (this.hasBusinessLogin && this.businessMode) {
			// In business mode the business form is added last. Otherwise the consumer form is
			// added last. The PIN view is added after both in every case.
			this.containerLayout.addView(this.consumerLoginView);
			this.containerLayout.addView(this.businessLoginView);
		} else {
			if (this.hasBusinessLogin) {
				this.containerLayout.addView(this.businessLoginView);
			}
			this.containerLayout.addView(this.consumerLoginView);
		}

		// prepare pin view
		this.pinLoginView = (ViewGroup) inflater.inflate(R.layout.pin_login_view, this.containerLayout, false);
		// The PIN view is always added, even when no PIN session is required; it simply stays
		// GONE.
		this.containerLayout.addView(this.pinLoginView);

		this.passcodeView = this.pinLoginView.findViewById(R.id.passcode_view);
		// Each completed passcode goes straight to onPasscodeEntered, which sends the PIN session
		// request.
		this.passcodeView.setPasscodeEntryListener(this::onPasscodeEntered);

		this.revertButton = this.pinLoginView.findViewById(R.id.b_revert);
		this.revertButton.setOnClickListener(this);

		this.registerPinHorzButton = this.pinLoginView.findViewById(R.id.b_regstr_pin_horz);
		this.registerPinHorzButton.setOnClickListener(this);
		this.registerPinVertButton = this.pinLoginView.findViewById(R.id.b_regstr_pin_vert);
		this.registerPinVertButton.setOnClickListener(this);

		// appearance
		BrandingStyle contentConfiguration = BrandingStyle.LOGIN;
		// The style defaults to LOGIN and is replaced only when the extra is present. Every static
		// factory in this class sets it through onLocationDetails.
		if (getIntent().getSerializableExtra("com.dortevik.intent.extra.CONTENT_CONFIGURATION") != null) {
			contentConfiguration = (BrandingStyle) getIntent().getSerializableExtra(
					"com.dortevik.intent.extra.CONTENT_CONFIGURATION");
		}

		final ResourceProvider resourceProvider = ResourceProvider.instance;

		// small screens only show the logo when configured to
		final boolean isPhoneSizeScreen = (resourceProvider.context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) <= Configuration.SCREENLAYOUT_SIZE_SMALL;
		// isPhoneSizeScreen above compares the masked size with <=, so it is true for SMALL and
		// UNDEFINED screens and false for NORMAL and larger.
		final boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		if (isLandscape) {

			// Landscape loads the landscape image onto the decor view and passes the style's
			// backgroundImage id along to Analytics.applyBackground together with the loaded
			// drawable.
			final int backgroundImageId = contentConfiguration.backgroundLandscapeImage;
			final int backgroundColorId = contentConfiguration.backgroundImage;

			new DrawableLoader().loadDrawableById(
					this.getWindow().getDecorView(),
					(drawable, view) -> Analytics.applyBackground(this, backgroundColorId, drawable, view),
					backgroundImageId);
		} else {
			// Portrait skips the drawable loader and hands the style's backgroundImage straight to
			// Analytics.
			Analytics
					.loadActivityBackground(this,
							contentConfiguration.backgroundImage);
		}

		// logo
		final View logoContainerView = findViewById(R.id.logo_background);
		// The logo container's layout params must be PercentRelativeLayout params for the cast
		// below to succeed.
		this.viewHelper.loadBackground(
				logoContainerView,
				contentConfiguration.primaryLogoBackgroundImage,
				null);
		final PercentRelativeLayout.LayoutParams containerLayoutParams = (PercentRelativeLayout.LayoutParams) logoContainerView
				.getLayoutParams();
		final PercentLayoutHelper.PercentLayoutInfo containerPercentLayoutParams = containerLayoutParams
				.getPercentLayoutInfo();

		if (isLandscape) {
			// The landscape width fraction and the portrait aspect ratio are provider text parsed
			// as float. A non-numeric string throws NumberFormatException here, and null throws
			// NullPointerException.
			containerPercentLayoutParams.widthPercent = Float
					.parseFloat(
							resourceProvider.getText(
									contentConfiguration.primaryLogoPercentWidthLandscape));
		} else {
			containerPercentLayoutParams.aspectRatio = Float
					.parseFloat(
							resourceProvider.getText(
									contentConfiguration.primaryLogoAspectRatioPortrait));
		}

		final ImageView primaryLogoView = logoContainerView.findViewById(R.id.iv_logo);

		// The logo loads on screens larger than small, or on small ones when showPrimaryLogoSmall
		// is true. Otherwise the image is cleared so no placeholder shows.
		if (!isPhoneSizeScreen || resourceProvider.getBoolean(contentConfiguration.showPrimaryLogoSmall, false)) {
			this.viewHelper.loadImageById(primaryLogoView, contentConfiguration.primaryLogoImage);
		} else {
			primaryLogoView.setImageDrawable(null);
		}

		// secondary banner
		final ImageView banner2ImageView = findViewById(R.id.iv_banner2);
		// Only the first banner-placement alert is used. Any further alerts in the list are
		// ignored.
		final List<Alert> broadcastAlerts = resourceProvider.samiResources.campaigns.getAlerts(Alert.Placement.BANNER, false);

		// The banner needs both at least one alert and a style that shows the menu. Otherwise its
		// view is GONE.
		if (!broadcastAlerts.isEmpty() && contentConfiguration.showsMenu) {
			final Alert bannerAlert = broadcastAlerts.get(0);
			banner2ImageView.setVisibility(View.VISIBLE);
			Glide.with(this)
					.load(resourceProvider.getFileUri(bannerAlert.type))
					.into(banner2ImageView);

			// The alert's title alias resolves to the link URI. The image is shown even when the
			// link fails validation; it just gets no click handler.
			final Uri bannerLink = resourceProvider.getStringUri(bannerAlert.title);
			
			if (Analytics.isValidUrl(bannerLink.toString())) {
				banner2ImageView.setOnClickListener(v -> {
					Analytics.getReporter().logLevel(1711);
					final Intent promoIntent = new Intent(Intent.ACTION_VIEW);
					promoIntent.setData(bannerLink);
					startActivity(promoIntent);
				});
			}

			// The alert body becomes the accessibility description of the banner image.
			banner2ImageView.setContentDescription(bannerAlert.body);
		} else {
			banner2ImageView.setVisibility(View.GONE);
		}

		d.y.AppUtils.loadContentBackground(
				this,
				getContentView(),
				resourceProvider,
				isLandscape);

		// container background
		viewHelper.loadBackground(
				this.containerLayout,
				R.string.alias_login_logincontainer_img,
				null);

		// bind form views
		if (this.hasBusinessLogin) {
			// Each form is bound and then styled. bindLoginViews reads the references that the
			// preceding bindLayoutViews set, so each pair must stay in this order. The second
			// argument is true only for the business form.
			bindLayoutViews(this.businessLoginView);
			bindLoginViews(resourceProvider, true);
		}

		bindLayoutViews(this.consumerLoginView);
		bindLoginViews(resourceProvider, false);

		// fill out pin features
		final boolean shouldHorzCenterButtonsForPin = resourceProvider.getBoolean(R.string.alias_is_login_pinstackbuttons_bol);

		// revert to password
		setupButtonStyle(
				resourceProvider,
				this.revertButton,
				R.string.alias_login_revertstandardloginbutton_img,
				R.string.alias_login_revertstandardloginbutton_txt,
				R.string.alias_login_revertstandardloginbutton_text_color_col,
				R.string.alias_login_revertstandardloginbutton_background_color_col);

		((View) this.registerPinVertButton.getParent()).setVisibility(View.GONE);
		((View) this.registerPinHorzButton.getParent()).setVisibility(View.GONE);

		// register for pin
		final boolean isRRegisterLinkEnabled = resourceProvider.getBoolean(R.string.alias_is_login_registerlink_enabled_bol);

		// The register button on the PIN view appears only outside business mode. The stacking
		// flag picks the vertical button when true and the horizontal one otherwise, and both
		// containers were hidden just above.
		if (isRRegisterLinkEnabled && !this.businessMode) {

			setupRegisterButton(
					resourceProvider,
					shouldHorzCenterButtonsForPin ? this.registerPinVertButton
							: this.registerPinHorzButton);
		}

		// The PIN field gets a fixed, non-localized accessibility description.
		this.passcodeView.setContentDescription("PIN Entry");

		// Everything is hidden first so exactly one of the forms or the PIN view becomes visible
		// below.
		this.containerLayout.setVisibility(View.VISIBLE);
		this.consumerLoginView.setVisibility(View.GONE);
		this.pinLoginView.setVisibility(View.GONE);

		if (this.hasBusinessLogin) {
			this.businessLoginView.setVisibility(View.GONE);
		}

		// determine view
		final PinSessionChecker checker = new PinSessionChecker();
		// The PIN view wins only when PinSessionChecker requires a PIN session and pinLoginShown
		// survived the shortcut and rotation checks. Example: PIN required, but the shortcut
		// switched from consumer mode, so pinLoginShown is false and the business form shows.
		final boolean showPinLogin = checker.isPinSessionRequired() && this.pinLoginShown;
		final ViewGroup visibleView;

		if (showPinLogin) {
			visibleView = this.pinLoginView;
		} else {
			visibleView = this.hasBusinessLogin && this.businessMode ?
					this.businessLoginView : this.consumerLoginView;

			// Rebinds the shared references to the visible form. When the PIN view wins, they stay
			// on the consumer form from the bind above.
			bindLayoutViews(visibleView);
		}

		// animations
		final int shortAnimationTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
		final int longAnimationTime = getResources().getInteger(android.R.integer.config_longAnimTime);

		visibleView.setVisibility(View.VISIBLE);
		// Fades the chosen view in from alpha 0 to 1 over a fixed 1000 ms.
		final ObjectAnimator animator = ObjectAnimator.ofFloat(visibleView, View.ALPHA, 0f, 1f);
		animator.setDuration(1000);
		animator.start();

		// Attaches the listener only to the dual button of the last bound form. Without business
		// login the button is hidden and gets no listener here.
		if (this.hasBusinessLogin) {
			this.dualLoginButton.setOnClickListener(this);
		}

		// Restoring the saved usernames and focus must follow the binding above so it fills the
		// visible form's fields.
		onNegativeClicked(resourceProvider);

		// The options menu is only built for styles that show the account summary.
		if (contentConfiguration.showsAccountSummary) {
			setupOptionsMenu(isLandscape);
		}

		// Any button on the success dialog continues the login through onLoginSuccess, using the
		// bundle onResult stored as payload.
		this.fingerprintSuccessDialog = ResultDialog.create(getSupportFragmentManager(), "fingerprint_enrollment_success_dialog", Analytics.fingerprintEnrolledDialogConfig());
		this.fingerprintSuccessDialog
				.observeButtons(this)
				.subscribe(
						result -> onLoginSuccess((Bundle) fingerprintSuccessDialog.getPayload())
				);

		// The failure dialog cannot be cancelled, so the user must acknowledge it. Its button then
		// finishes the login the same way as the success dialog.
		final DialogConfig fingerprintDialogConfig = new DialogConfig();
		fingerprintDialogConfig.cancelable = false;
		fingerprintDialogConfig.setMessage(R.string.alias_fingerprint_terms_declined_dialog_txt);
		fingerprintDialogConfig.setPositiveText(R.string.alias_global_usermsgbuttonacknowledge_txt);

		this.fingerprintFailureDialog = ResultDialog.create(getSupportFragmentManager(), "fingerprint_enrollment_failure_dialog", fingerprintDialogConfig);
		this.fingerprintFailureDialog
				.observeButtons(this)
				.subscribe(result -> onLoginSuccess((Bundle) fingerprintFailureDialog.getPayload()));

		// onResult sets this dialog's message at run time. Acknowledging it opens
		// SECURITY_QUESTION_DIALOG with the same payload bundle, from which onPrepareDialog reads
		// the question.
		final DialogConfig securityQuestionDialogConfig = new DialogConfig();
		securityQuestionDialogConfig.cancelable = false;
		securityQuestionDialogConfig.setTitle(R.string.alias_login_security_question_error_title_txt);
		securityQuestionDialogConfig.setPositiveText(R.string.alias_global_usermsgbuttonacknowledge_txt);

		this.securityQuestionDialog = ResultDialog.create(getSupportFragmentManager(), "security_question_error_dialog", securityQuestionDialogConfig);
		this.securityQuestionDialog
				.observeButtons(this)
				.subscribe(result -> showDialog(SECURITY_QUESTION_DIALOG, (Bundle) securityQuestionDialog.getPayload()));
	}

	public final void onLoginSuccess(final Bundle data) {

		// update last login method saved
		final LoginConfig loginConfig = LoginConfig.getInstance();
		// The value is 1 when the business form was used, or when there is no business form but
		// bottom-line login is enabled; otherwise it is 0. Example: hasBusinessLogin false and
		// isBottomLineEnabled true gives 1.
		int lastLoginMethodId = (businessMode && hasBusinessLogin) || (loginConfig.isBottomLineEnabled() && !hasBusinessLogin) ? 1 : 0;
		PreferenceManager.getDefaultSharedPreferences(loginConfig.context).edit()
				.putInt(loginConfig.context.getString(R.string.preference_key_last_login_method_used), lastLoginMethodId)
				.apply();

		// save username
		if (this.containerLayout.getVisibility() != View.GONE
				&& this.consumerLoginView.getVisibility() != View.GONE
				&& this.saveUsernameToggle.getVisibility() != View.GONE) {
			// The consumer save runs only when the container, the consumer form and the bound save
			// toggle are all visible. After a PIN login both forms are GONE, so neither save
			// branch runs.
			final boolean saveUser = this.saveUsernameToggle.isChecked();

			// The remember flag is written first. An unchecked toggle clears both stored usernames
			// with null rather than leaving old values.
			App.instance.saveRememberMe(saveUser);
			if (saveUser) {
				App.instance.saveUsername(this.usernameField.getObscuredText().toString());
				App.instance.saveExUsername(this.extraUsernameField.getText()
						.toString());
			} else {
				App.instance.saveUsername(null);
				App.instance.saveExUsername(null);
			}
		}

		if (this.containerLayout.getVisibility() != View.GONE
				&& this.hasBusinessLogin
				&& this.businessLoginView.getVisibility() != View.GONE
				&& this.saveUsernameToggle.getVisibility() != View.GONE) {
			// Mirrors the consumer branch for the business form, writing the business flag and
			// usernames from the same shared field references.
			final boolean saveUser = this.saveUsernameToggle.isChecked();

			App.instance.saveBusinessRememberMe(saveUser);
			if (saveUser) {
				App.instance.saveBusinessUsername(
						this.usernameField.getObscuredText().toString());
				App.instance.saveExBusinessUsername(this.extraUsernameField.getText()
						.toString());
			} else {
				App.instance.saveBusinessUsername((String) null);
				App.instance.saveExBusinessUsername(null);
			}
		}

		final ResourceProvider provider = ResourceProvider.instance;

		this.hideKeyboard();

		// SHOW_TERMS in the result bundle opens the terms dialog. An already registered fragment
		// under the tag is reused and shown only when not yet added, so repeated results do not
		// stack dialogs. Any other result finishes at once.
		if (data != null && data.getBoolean("com.dortevik.intent.extra.SHOW_TERMS", false)) {

			// Navigate to "Terms of Use"
			final String url = provider.getLocalizedText(R.string.alias_termsofuseurl);

			this.hideKeyboard();
			final Bundle bundle = new Bundle();
			bundle.putString("com.dortevik.extra.URL_TO_LOAD", url);

			TermsFragment termsFragment = (TermsFragment)
					getSupportFragmentManager().findFragmentByTag("termsDialogFragment");

			if (termsFragment == null) {
				termsFragment = new TermsFragment();
			}

			if (!termsFragment.isAdded()) {
				termsFragment.setArguments(bundle);
				// Whatever the user chooses in the terms dialog comes back through onTermsResult.
				termsFragment.show(getSupportFragmentManager(), "termsDialogFragment");
			}
		} else {
			this.finishWithResult();
		}
	}

	/**
	 * Handle clicks for all views.
	 *
	 * @param viewId
	 *     A view identifier.
	 */
	public final void onButtonClicked(int viewId) {

		// Single dispatcher for onClick and for the options-menu items. Any id not matched below
		// goes to SpringboardClickHandler.
		final ResourceProvider provider = ResourceProvider.instance;

		switch (viewId) {
			case R.id.dual_login_button:

				// switch modes
				this.businessMode = !this.businessMode;
				
				int eventToLog;

				final ViewGroup viewToEnter;
				final View viewToExit;

				// The direction is chosen after businessMode has been flipped. Business is entered
				// only when business login exists; otherwise the consumer form is entered. Each
				// direction logs its own event.
				if (this.hasBusinessLogin && this.businessMode) {
					viewToExit = this.consumerLoginView;
					viewToEnter = this.businessLoginView;

					eventToLog = 2136;
				} else {
					viewToExit = this.businessLoginView;
					viewToEnter = this.consumerLoginView;

					eventToLog = 2137;
				}
				
				// wipe it out
				if (this.dualLoginButton.hasOnClickListeners()) {
					// At this point dualLoginButton still belongs to the outgoing form. Clearing
					// its listener blocks a second flip while this one animates. The in-animation
					// end handler later attaches the listener to the entering form's button.
					this.dualLoginButton.setOnClickListener(null);
				}

				Analytics.getReporter().logLevel(eventToLog);

				// switch view
				bindLayoutViews(viewToEnter);
				// Rebinding comes first so the restore fills the entering form's fields and sets
				// its save toggle.
				onNegativeClicked(provider);

				final AnimatorSet outAnim = (AnimatorSet) AnimatorInflater
						.loadAnimator(viewToExit.getContext(),
								ResourceIds.horizontal_flip_left_out);
				final AnimatorSet inAnim = (AnimatorSet) AnimatorInflater
						.loadAnimator(viewToEnter.getContext(),
								ResourceIds.horizontal_flip_left_in);
				final AnimatorSet outAnimSmall = (AnimatorSet) AnimatorInflater
						.loadAnimator(viewToExit.getContext(),
								ResourceIds.horizontal_flip_right_out);
				final AnimatorSet inAnimSmall = (AnimatorSet) AnimatorInflater
						.loadAnimator(viewToEnter.getContext(),
								ResourceIds.horizontal_flip_right_in);
				// Camera distance is display density times 40000. Example: at density 2.0 it is
				// 80000 for both views, which limits perspective distortion during the flip.
				final float scale = viewToEnter.getContext().getResources()
						.getDisplayMetrics().density
						* 40000;

				viewToExit.setCameraDistance(scale);
				viewToEnter.setCameraDistance(scale);

				viewToEnter.setVisibility(View.VISIBLE);
				// The entering view starts fully transparent so it is not drawn at full opacity
				// before its flip animation takes over.
				viewToEnter.setAlpha(0f);

				inAnimSmall.setTarget(viewToEnter);
				outAnimSmall.setTarget(viewToExit);
				inAnimSmall.start();
				outAnimSmall.start();
				outAnimSmall.addListener(new GoneOnEndListener(viewToExit));

				inAnimSmall.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The field is read when the animation ends, after the rebind, so the
						// listener lands on the entering form's button.
						dualLoginButton.setOnClickListener(LoginActivity.this);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				break;
			case R.id.b_revert:

				// show logo view
				Analytics.getReporter().logLevel(1502);

				final int shortAnimationTime = getResources()
						.getInteger(android.R.integer.config_shortAnimTime);
				final int longAnimationTime = getResources()
						.getInteger(android.R.integer.config_longAnimTime);

				// setup the target/source
				final ViewGroup targetView;

				// Clearing pinLoginShown makes onSaveInstanceState store false, so a rotation
				// after reverting keeps the password form.
				this.pinLoginView.setVisibility(View.GONE);
				this.pinLoginShown = false;

				if (this.hasBusinessLogin && this.businessMode) {
					targetView = this.businessLoginView;
				} else {
					targetView = this.consumerLoginView;
				}

				// bind the views
				bindLayoutViews(targetView);
				// The same rebind-then-restore order as the flip path fills the target form and
				// focuses its first relevant field.
				onNegativeClicked(provider);

				// show the view with fade in
				targetView.setVisibility(View.VISIBLE);
				// The same 1000 ms fade-in that onContentReady uses for the first visible view.
				final ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, View.ALPHA, 0f, 1f);
				animator.setDuration(1000);
				animator.start();

				// Attaches the listener to the newly bound form's dual button. bindLoginViews
				// hides that button when there is no business login.
				this.dualLoginButton.setOnClickListener(this);
				
				break;
			case R.id.b_regstr_pin_horz:
			case R.id.b_regstr_pin_vert:
			// All three register ids open the registration page with request code 700. When the
			// URL fails validation, nothing happens.
			case R.id.register_button:
				Analytics.getReporter().logLevel(1073);
				final Intent registrationIntent = RegisterActivity
						.createIntent(R.string.alias_registrationurl, null);

				if (Analytics.isValidUrl(registrationIntent.getDataString())) {
					startActivityForResult(registrationIntent, 700);
				}
				break;
			case R.id.reset_password_button:
				Analytics.getReporter().logLevel(1075);
				final Intent userMaintenanceIntent = RegisterActivity.createIntent(R.string.alias_usermaintenanceurl,
						null);

				if (Analytics.isValidUrl(userMaintenanceIntent.getDataString())) {
					// Reset password follows the same pattern with the user maintenance URL and
					// the same request code.
					startActivityForResult(userMaintenanceIntent, 700);
				}
				break;
			case R.id.b_submit:
				// Logs the same event as the keyboard send action in bindLayoutViews, then
				// validates and submits.
				Analytics.getReporter().logLevel(1097);
				this.submitLogin();
				break;
			default:
				// Menu item ids from setupOptionsMenu that are not listed above end up here.
				new SpringboardClickHandler(LoginActivity.this).handleButtonClick(viewId);
		}
	}

	@Override
	public void showRequestProgress(int requestCode, int progressDialogType) {

		// Request code 1001 suppresses the progress display entirely. Every other code uses the
		// superclass behavior.
		switch (requestCode) {
			case 1001:break;
			default:
				super.showRequestProgress(requestCode, progressDialogType);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		// Every click registered with this activity funnels into the id switch.
		this.onButtonClicked(view.getId());
	}

	/**
	 * Submit a PIN login request.
	 */
	public final void onPasscodeEntered(final String passcode) {
		// The passcode is sent as it arrives from the view, with no length or content check in
		// this class.
		this.hideKeyboard();
		getCallManager().loadRequest( false, new CreateSessionWithPinRequest(passcode), false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled here. Result 1 accepts the terms and result 2 rejects
		// them, and any other result also ends the session. Other request codes, including 700, go
		// to the superclass.
		switch (requestCode) {
			case 1:
				switch (resultCode) {
					case 1:
						// user accepted
						Analytics.getReporter().logLevel(1523);
						// The terms update is queued and the activity finishes right away, without
						// waiting for that request's result.
						getCallManager().loadRequest( false, new UpdateTcRequest("globaltc", "true"), false);
						this.finishWithResult();
						break;
					case 2:
						// user rejected
						Analytics.getReporter().logLevel(1522);
						this.endSession();
						break;
					default:
						// any other result is treated as disagree
						this.endSession();
						break;
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * A custom dialog for the security question.
	 */
	@Override
	public Dialog onCreateDialog(int dialogId, Bundle dialogData) {
		Dialog dialog;

		final ResourceProvider provider = ResourceProvider.instance;

		switch (dialogId) {
			case SECURITY_QUESTION_DIALOG:

				// The dialog is built once. onPrepareDialog refills the question and clears the
				// answer every time it is shown.
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(
						provider.getText(R.string.alias_login_registerpopuptitle_txt));

				final View securityQuestionView = LayoutInflater.from(this)
						.inflate(R.layout.dialog_security_question, null);

				builder.setView(securityQuestionView);
				builder.setPositiveButton(provider.getText(R.string.alias_global_usermsgbuttonacknowledge_txt), (dialog1, which) -> {

					// The question id comes from the answer field's tag, which onPrepareDialog
					// sets. The answer itself is the field text.
					final AlertDialog alert = (AlertDialog) dialog1;
					final EditText answerText = alert.findViewById(R.id.answer);
					final String questionId = answerText.getTag()
							.toString();
					final String answer = answerText.getText().toString();

					// The credentials are read again from the currently bound form, so the request
					// repeats the original login with the question id and answer added.
					final String username = usernameField.getObscuredText().toString();
					final String password = passwordField.getText().toString();

					final String exUsername = extraUsernameField.getText().toString();
					final String exPassword = extraPasswordField.getText().toString();

					SamiCall request;

					// Same API 23 fingerprint choice as submitLogin. Unlike submitLogin, this path
					// does not reset the stored login type.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintToggle.isChecked()) {
						request = new FingerprintSessionRequest(username, password,
							exUsername, exPassword, questionId, answer);
					} else {
						request = new CreateSessionTask(username, password,
							extraUsernameField.getVisibility() == View.GONE ? null : exUsername,
							extraPasswordField.getVisibility() == View.GONE ? null : exPassword,
							questionId, answer);
					}

					request.timeout = 103;
					getCallManager().loadRequest(false, request, false);
				});

				// Cancel has no listener, so the dialog just closes and no request is sent.
				builder.setNegativeButton(
						provider.getText(R.string.alias_global_usermsgbuttoncancel_txt),
						null);

				// The dialog cannot be dismissed by back or outside touch, only by one of its two
				// buttons.
				builder.setCancelable(false);

				dialog = builder.create();
				break;
			default:
				dialog = super.onCreateDialog(dialogId, dialogData);

		}
		return dialog;
	}

	/**
	 * Customize dialogs.
	 */
	@Override
	public void onPrepareDialog(int dialogId, Dialog dialog, Bundle dialogData) {

		switch (dialogId) {
			case SECURITY_QUESTION_DIALOG:

				final ResourceProvider provider = ResourceProvider.instance;

				final EditText answerField = dialog.findViewById(R.id.answer);
				final TextView questionField = dialog.findViewById(R.id.question);

				// The question text and id come from the bundle passed to showDialog, which is the
				// task result data from onResult.
				questionField.setText(dialogData.getString("com.dortevik.extra.QUESTION"));
				questionField.setTextColor(provider.getColor(R.string.alias_io_form_label_text_color_txt));

				answerField.setHint(provider.getText(R.string.alias_global_usermsglabelsecurityanswer_txt));
				// The answer is cleared because showDialog reuses the created dialog, so an
				// earlier answer would otherwise reappear.
				answerField.setText(null);
				answerField.setTextColor(provider.getColor(R.string.alias_io_form_label_text_color_txt));
				answerField.setTag(dialogData.getString("com.dortevik.extra.QUESTION_ID"));
				break;
			default:

		}

		// The superclass runs after the security question branch, and also for every other dialog
		// id.
		super.onPrepareDialog(dialogId, dialog, dialogData);
	}

	/**
	 * Redraw an input area.
	 *
	 * @param resources
	 *     A resource provider.
	 * @param inputLayout
	 *     The input layout.
	 * @param labelAlias
	 *     The label string alias.
	 * @param colorAlias
	 *     The text color alias.
	 * @param shouldObscure
	 *     Whether to eye-hide the data.
	 */
	public final void setupInputLayout(
			ResourceProvider resources,
			TextInputLayout inputLayout,
			int labelAlias,
			int colorAlias,
			boolean shouldObscure
	) {
		// Same key-then-lookup resolution as setupButtonStyle, used here for the hint.
		inputLayout.setHint(resources.getString(resources.context.getString(labelAlias)));
		inputLayout.setBoxBackgroundColor(resources.getColor(R.string.alias_login_box_background_color_txt));
		inputLayout.setStartIconTintList(ColorStateList.valueOf(this.textTintColor));
		inputLayout.setEndIconTintList(ColorStateList.valueOf(this.textTintColor));

		// The label color also becomes the text color of the edit field below.
		int colorLabel = resources.getColor(colorAlias);

		// keep the text readable when it matches the box background
		if (colorLabel == resources.getColor(R.string.alias_login_box_background_color_txt)) {
			// Example: when the label color equals the box background color, the text would be
			// invisible, so a fixed opaque gray replaces it.
			colorLabel = 0xff444444;
		}

		Analytics.setTextInputLayoutColors(inputLayout, colorLabel, true, this.textTintColor, true);

		final EditText inputField = inputLayout.getEditText();
		inputField.setTextColor(colorLabel);

		// Obscuring depends on the field's type. A PartiallyObscuredTextView drops the password
		// transformation and the eye toggle when its flag emits true. Any other field gets
		// password dots with the eye toggle.
		if (shouldObscure) {

			if (inputField instanceof PartiallyObscuredTextView) {
				final PartiallyObscuredTextView partiallyObscuredTextView = (PartiallyObscuredTextView) inputField;
				// The layout's context must be a ContextWrapper around a LoginActivity, or these
				// casts throw ClassCastException. bindToLifecycle ties the subscription to that
				// activity.
				partiallyObscuredTextView.getObscuredFlag()
						.compose(((LoginActivity) ((ContextWrapper) inputLayout.getContext())
								.getBaseContext()).bindToLifecycle())
						.subscribe(visible -> {

							// Only true emissions act. A false emission leaves the current
							// transformation and toggle as they are.
							if (visible) {
								inputField.setTransformationMethod(null);
								inputLayout.setPasswordVisibilityToggleEnabled(false);
							}
						});
			} else {
				inputField.setTransformationMethod(new PasswordTransformationMethod());
				inputLayout.setPasswordVisibilityToggleEnabled(true);
			}
		}
	}

	/**
	 * Update the form layout to reflect its login capabilities.
	 *
	 * @param resources
	 *     A resource provider.
	 * @param shouldRemoveUsedExtendedViews
	 *     Whether the views belong to the business login form.
	 */
	public final void bindLoginViews(final ResourceProvider resources, final boolean shouldRemoveUsedExtendedViews) {

		// get new input layout references
		final TextInputLayout username = Analytics.findTextInputLayout(this.usernameField);
		// The layouts are found around the currently bound fields, so bindLayoutViews for the same
		// form must run first. The casts require the password and extra fields to be
		// TextInputEditText.
		final TextInputLayout password = Analytics.findTextInputLayout((TextInputEditText) this.passwordField);
		final TextInputLayout extendedUsername = Analytics.findTextInputLayout((TextInputEditText) this.extraUsernameField);
		final TextInputLayout extendedPassword = Analytics.findTextInputLayout((TextInputEditText) this.extraPasswordField);

		// client fields
		setupInputLayout(
				resources,
				username,
				R.string.alias_global_username_txt,
				R.string.alias_login_username_color_txt,
				resources.getBoolean(R.string.alias_maskusernameenabled, false));
		setupInputLayout(
				resources,
				password,
				R.string.alias_global_password_txt,
				R.string.alias_login_password_color_txt,
				true);
		// Copies the username field's typeface onto the password field so the pair matches after
		// the password transformation is applied.
		this.passwordField.setTypeface(this.usernameField.getTypeface());

		// user fields
		setupInputLayout(
				resources,
				extendedUsername,
				R.string.alias_global_extrausernamefield_txt,
				R.string.alias_login_usernameex_color_txt,
				false);
		setupInputLayout(
				resources,
				extendedPassword,
				R.string.alias_global_extrapasswordfield_txt,
				R.string.alias_login_passwordex_color_txt,
				true);
		this.extraPasswordField.setTypeface(this.extraUsernameField.getTypeface());

		// handle config for special fields
		if (this.hasBusinessLogin && !shouldRemoveUsedExtendedViews) {
			// With both forms present, the consumer form never shows the extra fields. The
			// business form, or the only form, shows extra username when bottom-line login is
			// enabled and extra password when four-field login is enabled. Example: no business
			// login, bottom-line true, four-field false shows only the extra username.
			extendedUsername.setVisibility(View.GONE);
			extendedPassword.setVisibility(View.GONE);
		} else {

			final LoginConfig loginConfig = LoginConfig.getInstance();
			extendedUsername.setVisibility(
					loginConfig.isBottomLineEnabled() ? View.VISIBLE : View.GONE);
			extendedPassword.setVisibility(
					loginConfig.isFourFieldLogin() ? View.VISIBLE : View.GONE);
		}

		// The fields copy their layouts' visibility because submitLogin and the security dialog
		// test the fields, not the layouts, when deciding to send null.
		this.extraUsernameField.setVisibility(extendedUsername.getVisibility());
		this.extraPasswordField.setVisibility(extendedPassword.getVisibility());

		// save checkbox
		final boolean isSaveUsernameEnabled = resources.getBoolean(R.string.alias_saveusernameenabled, false);
		// This visibility drives onNegativeClicked (clear or restore) and onLoginSuccess (whether
		// usernames are saved).
		final int saveVisibility = isSaveUsernameEnabled ? View.VISIBLE : View.GONE;
		final CharSequence saveText = resources.getText(R.string.alias_login_saveusername_txt);
		this.saveUsernameToggle.setText(saveText);
		this.saveUsernameToggle.setTextColor(resources.getColor(R.string.alias_login_saveusernamecolor_txt));
		this.saveUsernameToggle.setVisibility(saveVisibility);

		// fingerprint checkbox
		final FingerprintHelper fingerprintHelper = new FingerprintHelper(this);
		final int fingerprintVisibility;

		// The toggle is offered only when FingerprintHelper reports fingerprints enabled. The
		// initial checked state is set before this call attaches its listener, so it raises no
		// snackbar.
		if (fingerprintHelper.isFingerprintEnabled()) {
			final CharSequence fingerprintText = resources
					.getText(R.string.alias_login_enable_fingerprint_txt);
			this.fingerprintToggle.setText(fingerprintText);
			this.fingerprintToggle.setTextColor(resources
					.getColor(R.string.alias_login_saveusernamecolor_txt));
			this.fingerprintToggle.setChecked(fingerprintHelper.isFingerprintLoginEnabled());
			this.fingerprintToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
				if (isChecked) {

					// Checking the box needs a secure keyguard. Without one, a snackbar links to
					// security settings and the box is unchecked again, which re-enters the
					// listener with false and does nothing.
					if (fingerprintHelper.isKeyguardSecure()) {
						final String message = resources.getText(R.string.alias_login_enabled_fingerprint_alert_txt);
						showMessageSnackbar(message);
					} else {

						final String message = resources.getText(R.string.alias_login_no_fingerprints_found_alert_txt);
						final Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
						showSnackbarWithSettings(message, intent, null);
						fingerprintToggle.setChecked(false);
					}
				}
			});

			this.fingerprintToggle.setContentDescription(fingerprintText);
			fingerprintVisibility = View.VISIBLE;
		} else {
			fingerprintVisibility = View.GONE;
		}

		this.fingerprintToggle.setVisibility(fingerprintVisibility);

		// dyanmic separator
		final int separatorColor = resources.getColor(R.string.alias_login_dual_screen_separator_color_col);
		// The separator lines and label share one color from the provider.
		this.separatorLeft.setBackground(new ColorDrawable(separatorColor));
		this.separatorRight.setBackground(new ColorDrawable(separatorColor));
		this.separatorLabel.setTextColor(separatorColor);

		final CharSequence separatorText = resources.getText(R.string.alias_login_dual_screen_separator_text_txt);
		this.separatorLabel.setText(separatorText);

		// dual login
		final int labelResourceId = shouldRemoveUsedExtendedViews ?
				R.string.alias_login_dual_screen_button_change_to_person_txt : R.string.alias_login_dual_screen_button_change_to_business_txt;

		// The label names the other mode: the business form offers a switch to personal, the
		// consumer form a switch to business.
		Analytics.styleButton(
				this.dualLoginButton,
				resources.getText(labelResourceId),
				resources.getColor(R.string.alias_login_dual_screen_button_background_color_col),
				resources.getColor(R.string.alias_login_dual_screen_button_text_color_col));

		// Without business login the separator and the dual button are hidden. Their styling above
		// still runs.
		if (!this.hasBusinessLogin) {
			this.separatorLeft.setVisibility(View.GONE);
			this.separatorRight.setVisibility(View.GONE);
			this.separatorLabel.setVisibility(View.GONE);
			this.dualLoginButton.setVisibility(View.GONE);
		}

		// standard button
		setupButtonStyle(
				resources,
				this.submitButton,
				R.string.alias_login_loginbutton_img,
				R.string.alias_login_loginbutton_text_txt,
				R.string.alias_login_loginbutton_text_color_col,
				R.string.alias_login_loginbutton_background_color_col);

		// orientation of action buttons
		final boolean shouldHorzCenterActionButtons = resources
				.getBoolean(R.string.alias_is_login_stackbuttons_bol);

		// The stacking flag set to true lays the action buttons out vertically; false lays them
		// out horizontally.
		if (shouldHorzCenterActionButtons) {
			this.actionButtonsFrame.setOrientation(LinearLayout.VERTICAL);
		} else {
			this.actionButtonsFrame.setOrientation(LinearLayout.HORIZONTAL);
		}

		// reset password
		final boolean showResetPasswordButton = resources.getBoolean(R.string.alias_login_reset_password_button_is_enabled_bol);

		// Reset password appears only on the consumer form. With no business login, it also
		// requires bottom-line login to be off. Example: single form with bottom-line enabled
		// hides the button's container.
		if (showResetPasswordButton && (this.hasBusinessLogin || !LoginConfig.getInstance().isBottomLineEnabled()) && !shouldRemoveUsedExtendedViews) {

			setupButtonStyle(
					resources,
					this.resetPasswordButton,
					R.string.alias_login_reset_password_button_img,
					R.string.alias_login_reset_password_button_text_txt,
					R.string.alias_login_reset_password_button_text_color_col,
					R.string.alias_login_reset_password_button_background_color_col);
		} else {
			((View) this.resetPasswordButton.getParent()).setVisibility(View.GONE);
		}

		// register
		final boolean isRegisterLinkEnabled = resources.getBoolean(R.string.alias_is_login_registerlink_enabled_bol);

		// Register appears only on the consumer form. Its container is made visible or hidden
		// explicitly on each call.
		if (isRegisterLinkEnabled && !shouldRemoveUsedExtendedViews) {

			setupButtonStyle(
					resources,
					this.registerButton,
					R.string.alias_login_registerlink_img,
					R.string.alias_login_registerlink_text_txt,
					R.string.alias_login_registerlink_text_color_col,
					R.string.alias_login_registerlink_background_color_col);
			((FrameLayout) this.registerButton.getParent()).setVisibility(View.VISIBLE);
		} else {
			((FrameLayout) this.registerButton.getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * Create the custom nav menu.
	 *
	 * @param isLandscape
	 *     A value indicating whether to arrange the views in landscape mode.
	 */
	public final void setupOptionsMenu(boolean isLandscape) {

		final ViewGroup menuContainer = findViewById(R.id.mainoptionsmenu_container);
		menuContainer.setVisibility(View.VISIBLE);

		this.viewHelper.loadBackground(
				menuContainer,
				R.string.alias_mainoptionsmenu_backgroundscroll_img,
				null);

		final MenuItemScrollbar menu = menuContainer.findViewById(R.id.mainoptionsmenu);
		menu.setVisibility(View.VISIBLE);

		// Every menu item is dispatched by its view id through onButtonClicked, so unknown ids
		// reach SpringboardClickHandler.
		menu.populateItems(MainMenuButtons.buttons, item -> onButtonClicked(item.viewId));

		// Landscape uses the holder view as the container whose layout rules are changed below.
		final View credentialEntryContainer = findViewById(isLandscape ?
				R.id.credentialEntryContainerHolder : R.id.credentialEntryContainer);

		// Throws IllegalArgumentException if the credential container has no parent, and
		// ClassCastException if that parent is not a RelativeLayout.
		final ExpandableViewTransition expandableViewTransition =
				new ExpandableViewTransition(menuContainer, credentialEntryContainer);

        final Func0<Boolean> keyboardHiddenCheck =
        		new KeyboardHiddenCheck(this, credentialEntryContainer);

        final Func0<Boolean> keyboardOverlapCheck =
                new KeyboardOverlapCheck(this, credentialEntryContainer, menuContainer);

        // show or hide the menu depending on the space left by the keyboard
        credentialEntryContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(() -> {
                    // Runs on every layout pass. A detached menu (parent null) is re-added when
                    // keyboardOverlapCheck returns true. An attached menu is removed when
                    // keyboardHiddenCheck returns true. Testing the parent first keeps adds and
                    // removes alternating, so addView never receives a view that already has a
                    // parent.
                    final boolean isCurrentlyRemoved =
                            expandableViewTransition.expandable.getParent() == null;

                    if (isCurrentlyRemoved) {

                        if (keyboardOverlapCheck.call()) {
                            androidx.transition.TransitionManager.beginDelayedTransition(expandableViewTransition.parent, expandableViewTransition.transition);
                            expandableViewTransition.parent.addView(expandableViewTransition.expandable);

                            // The target's params are RelativeLayout params because its parent was
                            // required to be a RelativeLayout. The target is moved above the
                            // re-added menu.
                            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) expandableViewTransition.target.getLayoutParams();
                            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            // The ABOVE rule refers to the menu by id, so the menu view needs a
                            // valid id.
                            params.addRule(RelativeLayout.ABOVE, expandableViewTransition.expandable.getId());
                            expandableViewTransition.target.setLayoutParams(params);
                        }
                    }
                    else if (keyboardHiddenCheck.call()) {
                        androidx.transition.TransitionManager.beginDelayedTransition(expandableViewTransition.parent, expandableViewTransition.transition);
                        expandableViewTransition.parent.removeView(expandableViewTransition.expandable);

                        // The reverse of the add branch: the ABOVE rule is dropped and the target
                        // is pinned to the parent's bottom while the menu slides out.
                        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) expandableViewTransition.target.getLayoutParams();
                        params.removeRule(RelativeLayout.ABOVE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        expandableViewTransition.target.setLayoutParams(params);
                    }
                });
	}

	/**
	 * Restore the form fields and the saved username state.
	 * @param resources A resource provider
	 */
	public final void onNegativeClicked(final ResourceProvider resources) {

		// Shows the container and clears any partly entered PIN on every restore.
		this.containerLayout.setVisibility(View.VISIBLE);
		this.passcodeView.clearText();

		// clear fields to reset for next login
		final CompoundButton.OnCheckedChangeListener onToggleChangeListener = (compoundButton, isChecked) -> {

			if (isChecked) {
				Analytics.getReporter().logLevel(1500);
				showMessageSnackbar(resources.getText(
						R.string.alias_login_save_username_alert_message_txt));
			} else {
				Analytics.getReporter().logLevel(1501);
			}
		};
		// The listener is removed first so the setChecked calls below log nothing and show no
		// snackbar. It is reattached at the end only when the toggle is visible.
		this.saveUsernameToggle.setOnCheckedChangeListener(null);

		// With the save feature hidden, all four fields are simply cleared.
		if (this.saveUsernameToggle.getVisibility() != View.VISIBLE) {
			this.usernameField.setText(null);
			this.passwordField.setText(null);
			this.extraUsernameField.setText(null);
			this.extraPasswordField.setText(null);
		} else {

			// Neither remember flag set means nothing to restore: the fields are cleared and the
			// toggle unchecked.
			if (!App.instance.isRememberMe() && !App.instance.isBusinessRememberMe()) {
				this.saveUsernameToggle.setChecked(false);
				this.usernameField.setText(null);
				this.passwordField.setText(null);
				this.extraUsernameField.setText(null);
				this.extraPasswordField.setText(null);
			} else {

				// Business mode with a business form restores the business names and flag; any
				// other case restores the consumer ones. Example: hasBusinessLogin false with
				// businessMode true still takes the consumer branch.
				if (this.hasBusinessLogin && this.businessMode) {

					// A masked username is restored through setObscuredText; otherwise it is plain
					// text.
					if (resources.getBoolean(R.string.alias_maskusernameenabled)) {
						this.usernameField.setObscuredText(App.instance.getBusinessUsername());
					} else {
						this.usernameField.setText(App.instance.getBusinessUsername());
					}

					this.extraUsernameField.setText(App.instance.getExBusinessUsername());
					this.saveUsernameToggle.setChecked(App.instance.isBusinessRememberMe());
				} else {

					if (resources.getBoolean(R.string.alias_maskusernameenabled)) {
						this.usernameField.setObscuredText(App.instance.getUsername());
					} else {
						this.usernameField.setText(App.instance.getUsername());
					}

					this.extraUsernameField.setText(App.instance.getExUsername());
					this.saveUsernameToggle.setChecked(App.instance.isRememberMe());
				}

				// Passwords are always cleared, whichever names were restored.
				this.passwordField.setText(null);
				this.extraPasswordField.setText(null);
				
				final View toFocus;
				final PinSessionChecker checker = new PinSessionChecker();

				// entry focus
				if (checker.isPinSessionRequired() && this.pinLoginView.getVisibility() == View.VISIBLE) {
					toFocus = this.passcodeView;
					this.passcodeView.requestToShowKeyboard();
				} else {
					if (this.hasBusinessLogin && this.businessMode
							&& App.instance.isBusinessRememberMe() || !this.businessMode
							&& App.instance.isRememberMe()) {

						if (this.extraPasswordField.getVisibility() == View.VISIBLE) {
							toFocus = this.extraPasswordField;
						} else {
							toFocus = this.passwordField;
						}
					} else {

						if (this.extraUsernameField.getVisibility() == View.VISIBLE) {
							toFocus = this.extraUsernameField;
						} else {
							toFocus = this.usernameField;
						}
					}
				}

				toFocus.requestFocus();
				// Focus is set first, then the field's content description is announced after 200
				// ms.
				PaymentJsonParser.announceDelayed(toFocus, toFocus.getContentDescription(), 200);
			}

			this.saveUsernameToggle.setOnCheckedChangeListener(onToggleChangeListener);
		}
	}

	/**
	 * Returns an intent for the login activity, with appearance configured for the springboard.
	 */
	public static Intent createLoginIntent() {
		// The SPRINGBOARD style here is what the fingerprint icon handler in bindLayoutViews
		// checks before it opens the springboard.
		return onLocationDetails(BrandingStyle.SPRINGBOARD);
	}

	/**
	 * Returns an intent for the login activity (with login/landing background) which launches the provided intent after login
	 *
	 * @param intentToLaunchAfterLogin
	 * 		Intent to launch on successful login
	 */
	public static Intent createLoginIntentAfterLogin(final Intent intentToLaunchAfterLogin) {
		return onLocationDetails(BrandingStyle.LOGIN)
				.putExtra(INTENT_EXTRA_INTENT_TO_LAUNCH_AFTER_LOGIN, intentToLaunchAfterLogin);
	}

	/**
	 * Returns an intent for the login activity with the given appearance configuration.
	 */
	public static Intent onLocationDetails(BrandingStyle configuration) {
		// Every factory in this class builds its intent here, so CONTENT_CONFIGURATION is always
		// set on those intents. The application context is used, so no activity is needed.
		return new Intent(App.instance.getApplicationContext(), LoginActivity.class)
				.putExtra("com.dortevik.intent.extra.CONTENT_CONFIGURATION", configuration);
	}

	/**
	 * Returns an intent for the login activity (with login/landing background) which launches the provided intent after login
	 *
	 * @param fragmentName
	 *     Name of the fragment in the login activity to be launched after successful login
	 */
	public static Intent createFragmentLoginIntent(final String fragmentName) {
		return onLocationDetails(BrandingStyle.LOGIN)
				.putExtra(INTENT_EXTRA_FRAGMENT_NAME, fragmentName);
	}

	public static PartiallyObscuredTextView getUsernameField(LoginActivity activity) {
		return activity.usernameField;
	}

	/**
	 * Style the register button and show its container.
	 */
	public static void setupRegisterButton(ResourceProvider resourceProvider, MaterialButton button) {
		// The same styling as the form register button, followed by making its parent container
		// visible.
		setupButtonStyle(
				resourceProvider,
				button,
				R.string.alias_login_registerlink_img,
				R.string.alias_login_registerlink_text_txt,
				R.string.alias_login_registerlink_text_color_col,
				R.string.alias_login_registerlink_background_color_col);
		((View) button.getParent()).setVisibility(View.VISIBLE);
	}

	/**
	 * Bind and format views in passed parent layout.
	 *
	 * @param layout
	 *     Parent view to bind views from
	 */
	public final void bindLayoutViews(final ViewGroup layout) {

		// cache references
		final TextInputLayout username = layout.findViewById(R.id.txt_username);
		// The username edit field must be a PartiallyObscuredTextView or this cast throws. Each
		// call overwrites all shared references.
		this.usernameField = (PartiallyObscuredTextView) username.getEditText();

		final TextInputLayout password = layout.findViewById(R.id.txt_password);
		this.passwordField = password.getEditText();

		final TextInputLayout exUsername = layout.findViewById(R.id.txt_username_ex);
		this.extraUsernameField = exUsername.getEditText();

		final TextInputLayout exPassword = layout.findViewById(R.id.txt_password_ex);
		this.extraPasswordField = exPassword.getEditText();

		// add fingerprint icon if enabled
		final FingerprintHelper fingerprintHelper = new FingerprintHelper(this);

		// The fingerprint icon is added only when fingerprint login is enabled and attempts
		// remain. Example: zero remaining attempts leaves the password field without an icon.
		if (fingerprintHelper.isFingerprintLoginEnabled()
				&& fingerprintHelper.getRemainingAttempts() > 0) {
			final TextInputLayout fingerprintInputLayout = layout.findViewById(R.id.txt_password);
			fingerprintInputLayout.setStartIconVisible(true);
			fingerprintInputLayout.setStartIconDrawable(R.drawable.touchid_fingerprint_icon);
			// Tapping the icon leaves this screen through onBackPressed, which sets result 2. It
			// then opens the springboard only when the launch style was SPRINGBOARD.
			fingerprintInputLayout.setStartIconOnClickListener(v -> {
				hideKeyboard();
				onBackPressed();

				BrandingStyle contentConfiguration = (BrandingStyle)
						getIntent().getSerializableExtra("com.dortevik.intent.extra.CONTENT_CONFIGURATION");

				if (contentConfiguration == BrandingStyle.SPRINGBOARD) {
					startActivity(SpringboardActivity.createIntent());
				}
			});
		}

		// toggles
		this.saveUsernameToggle = layout.findViewById(R.id.save_username_toggle);
		// Uses the checkbox tint that onContentReady resolved before any bind.
		this.saveUsernameToggle.setButtonTintList(ColorStateList.valueOf(this.checkBoxTintColor));

		this.fingerprintToggle = layout.findViewById(R.id.enable_fingerprint_toggle);
		this.fingerprintToggle.setButtonTintList(ColorStateList.valueOf(this.checkBoxTintColor));

		// buttons
		this.submitButton = layout.findViewById(R.id.b_submit);
		// The submit, reset and register buttons of the bound form all report to onButtonClicked
		// through onClick.
		this.submitButton.setOnClickListener(this);

		this.actionButtonsFrame = layout.findViewById(R.id.action_buttons_frame);
		this.resetPasswordButton = layout.findViewById(R.id.reset_password_button);
		this.resetPasswordButton.setOnClickListener(this);
		this.registerButton = layout.findViewById(R.id.register_button);
		this.registerButton.setOnClickListener(this);

		// dual login OR separator
		this.separatorLeft = layout.findViewById(R.id.dual_login_separator_left);
		this.separatorRight = layout.findViewById(R.id.dual_login_separator_right);
		this.separatorLabel = layout.findViewById(R.id.dual_login_separator_label);
		// The dual button is only referenced here. Its listener comes from the callers, which
		// control when flips are allowed.
		this.dualLoginButton = layout.findViewById(R.id.dual_login_button);

		// automatic listeners
		this.passwordField.setOnEditorActionListener((view, actionId, keyEvent) -> {
			// The IME send action submits exactly like the submit button, including the same
			// event. Returning false leaves the event unconsumed.
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				Analytics.getReporter().logLevel(1097);
				submitLogin();
			}
			return false;
		});

		// unobscure validation
		Analytics.setError(this.usernameField, (CharSequence) null);
		// Errors are cleared on bind, and each watcher clears its layout's error once the user
		// types.
		this.usernameField.addTextChangedListener(new ClearErrorTextWatcher(Analytics.findTextInputLayout(this.usernameField)));

		Analytics.setError(this.passwordField, (CharSequence) null);
		this.passwordField.addTextChangedListener(new ClearErrorTextWatcher(Analytics.findTextInputLayout((TextInputEditText) this.passwordField)));
	}

	@Override
	@SuppressLint("NewApi")
	public void onResult(int taskId, int resultCode, Bundle data) {
		// The superclass sees every result first. The keyboard is then hidden whatever the
		// outcome.
		super.onResult(taskId, resultCode, data);
		hideKeyboard();

		final ResourceProvider provider = ResourceProvider.instance;
		final FingerprintHelper fingerprintHelper = new FingerprintHelper(App.instance.getApplicationContext());

		// The task id picks the path. 5 shows an error on 201 and stops. 99902 handles success and
		// failure itself. 99905 may show a fingerprint dialog and stop. 99901 and the rest of
		// 99905 fall through to the generic handling below. Any other id is ignored.
		switch (taskId) {
			case 5:
				if (resultCode == 201) {
					showErrorMessage(data.getString(Intent.EXTRA_TEXT));
				}
				return;
			case 99901:
				break;
			case 99902:
				if (resultCode == 200) {

					// Fingerprint credential saving starts only when the config enables
					// fingerprint sessions and no token exists yet, before the login completes.
					if (provider.config.fingerprintSessionEnabled && !new FingerprintHelper(this).hasFingerprintToken()) {
						launchFingerprintLogin();
					}

					onLoginSuccess(data);
				} else if (resultCode == 201) {
					onNegativeClicked(provider);
					showErrorMessage(data.getString(Intent.EXTRA_TEXT));
				}
				return;
			case 99905:
				if (resultCode == 200) {

					// An enrollment shows the success dialog; no token shows the failure dialog.
					// Either way onLoginSuccess waits for the dialog button. Otherwise a 200 falls
					// through to the generic success below.
					if (FingerprintSessionRequest.wasEnrollmentPerformed(data)) {
						this.fingerprintSuccessDialog.setPayload(data);
						this.fingerprintSuccessDialog.showIfNotAdded(getSupportFragmentManager());
						return;
					}

					if (!fingerprintHelper.hasFingerprintToken()) {
						this.fingerprintFailureDialog.setPayload(data);
						this.fingerprintFailureDialog.showIfNotAdded(getSupportFragmentManager());
						return;
					}
				}
				break;
			default:
				return;
		}

		// user needs to register first
		if (resultCode == 211) {
			final String username = data.getString(Intent.EXTRA_TEXT);
			final Map<String, String> parameters = Maps.create();
			parameters.put("username", username);

			final Intent registrationIntent = RegisterActivity.createIntent(R.string.alias_registrationurl, parameters);

			if (Analytics.isValidUrl(registrationIntent.getDataString())) {
				startActivityForResult(registrationIntent, 700);
			}
			return;
		}

		switch (resultCode) {
			case 200:
				// Generic success starts fingerprint credential saving only when the toggle was
				// unchecked and the config enables fingerprint sessions, then completes the login.
				if (!this.fingerprintToggle.isChecked() && provider.config.fingerprintSessionEnabled) {
					launchFingerprintLogin();
				}

				onLoginSuccess(data);
				break;
			case 201:
				// Failure restores the form (clearing passwords) before showing the server text.
				onNegativeClicked(provider);
				showErrorMessage(data.getString(Intent.EXTRA_TEXT));
				break;
			case 202:
				final String errorMessage = data.getString("com.dortevik.extra.ERROR_MESSAGE");

				// Without an error message, the question dialog opens directly with the result
				// bundle. With one, the error dialog shows first, and acknowledging it opens the
				// question with the same bundle.
				if (errorMessage == null) {
					showDialog(SECURITY_QUESTION_DIALOG, data);
					return;
				}

				// The dialog's config message is overwritten before each show, so it always shows
				// the latest error.
				this.securityQuestionDialog.getConfig().message = errorMessage;
				this.securityQuestionDialog.setPayload(data);
				this.securityQuestionDialog.showIfNotAdded(getSupportFragmentManager());
				break;
			default:
				break;
		}
	}

	@Override
	public void onTermsResult(boolean accepted, String details) {
		// Same outcome as request code 1 in onActivityResult: accept updates the terms and
		// finishes, reject ends the session.
		if (accepted) {
			Analytics.getReporter().logLevel(1523);
			getCallManager().loadRequest(false, new UpdateTcRequest("globaltc", "true"), false);
			this.finishWithResult();
		} else {
			Analytics.getReporter().logLevel(1522);
			this.endSession();
		}
	}

	public void finishWithResult() {
		// Result 1 means success and returns the launching intent as data; onBackPressed uses 2
		// instead.
		setResult(1, getIntent());
		finish();
	}

	/**
	 * Tag the entry views of a login form.
	 */
	public final void tagEntryViews(final ViewGroup layout, final String tag) {
		// Each form layout must contain all four entry ids, or findViewById returns null and
		// setTag throws.
		layout.findViewById(R.id.username_entry).setTag(tag);
		layout.findViewById(R.id.password_entry).setTag(tag);
		layout.findViewById(R.id.username_ex_entry).setTag(tag);
		layout.findViewById(R.id.password_ex_entry).setTag(tag);
	}

	@Override
	public void onBackPressed() {
		// The result is set before super so the finishing activity carries code 2.
		setResult(2, getIntent());
		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the PIN flag is saved. onContentReady reads it back only when PIN was still
		// allowed.
		outState.putBoolean(SAVE_PIN_VIEW_IS_VISIBLE, this.pinLoginShown);
	}

	/**
	 * Bundles the menu view (expandable), the credential container (target), the target's parent
	 * and one transition. The transition slides the menu from the bottom while animating the
	 * target's bounds. setupOptionsMenu drives it from a layout listener.
	 */
	public static class ExpandableViewTransition {

		public final Transition transition;

		public final ViewGroup parent;
		public final View expandable;
		public final View target;

		public ExpandableViewTransition(View expandable, View target) {

			// The target must already be attached. Its parent is cast to RelativeLayout, so any
			// other parent type throws ClassCastException.
			if (target.getParent() == null) {
				throw new IllegalArgumentException("expandable view "
						+ "passed to the ctor for " + ExpandableViewTransition.class.getName()
						+ " must have a parent");
			}

			this.parent = (RelativeLayout) target.getParent();

			if (this.parent == null) {
				throw new IllegalArgumentException("expandable view parent "
						+ "must be an instance of " + RelativeLayout.class.getName());
			}

			this.expandable = expandable;
			this.target = target;

			final TransitionSet set = new TransitionSet();
			// Ordering 0 is TransitionSet.ORDERING_TOGETHER, so the slide and the bounds change
			// run at the same time over 500 ms with no delay.
			set.setOrdering(0);

			final Transition slide = new Slide(Gravity.BOTTOM);
			slide.addTarget(expandable);
			set.addTransition(slide);

			final Transition bounds = new ChangeBounds();
			bounds.addTarget(target);
			set.addTransition(bounds);

			set.setDuration(500);
			set.setStartDelay(0);

			this.transition = set;
		}
	}

	/**
	 * Abstract Func0 base that supplies a doubled measured height helper, leaving call() to
	 * subclasses. Example: a view measured at 300 px yields 600.
	 */
	public static abstract class ExpandedHeightObserver implements Func0<Boolean> {

		public int getDoubledHeight(final View view) {
			return view.getMeasuredHeight() * 2;
		}
	}
}
