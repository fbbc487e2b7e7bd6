/*
 * Builds the springboard shown before sign-in: it styles the window background, logo and a
 * campaign banner from branding resources, then either opens fingerprint or password login or lays
 * out the menu for the chosen template. Login screens are started for results with request codes 2
 * and 3, and pendingLoginRequest records which one is open; it is saved across recreation and
 * cleared in onActivityResult. The overridden startActivity wraps intents that need a session in a
 * login intent, and starts any intent aimed at LoginActivity for result 3. After a successful
 * login, launchAfterLogin picks the dashboard target from shortcut extras, the start-screen
 * choice, a forwarded intent or a fragment name.
 */
package com.dortevik.app.login.springboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.percentlayout.widget.PercentRelativeLayout;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.dortevik.App;
import com.dortevik.app.dashboard.DashboardActivity;
import com.dortevik.app.login.fingerprint.FingerprintAuthenticatedLoginActivity;
import com.dortevik.app.login.login.LoginActivity;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.FixedHorizontalScrollView;
import com.dortevik.widgets.MenuItemScrollbar;

import d.y.AppUtils;

import app.login.gate.LoginRequirements;
import app.alias.AppConfig;
import app.alias.ResourceProvider;
import app.ui.image.DrawableLoader;
import app.api.request.LoyaltyLoginTask;
import app.shortcuts.MenuButton;
import app.core.AppGlobals;
import app.account.Account;
import app.payments.model.alerts.Alert;
import app.accountdetails.transactions.AccountDetailsFragment;
import app.ui.base.BaseActivity;
import app.ui.base.SessionLogoutHandler;
import app.ui.base.SpringboardClickHandler;
import app.branding.BrandingStyle;
import app.branding.StartScreenManager;
import app.ui.accountlist.AccountListAdapter;
import app.ui.accountlist.MainMenuButtons;
import app.telvilia.TelviLiaInfoFragment;
import app.onboard.success.SuccessDialog;
import app.res.Analytics;
import app.res.LoginType;
import app.res.LoginTypeManager;

import rx.Observable;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class SpringboardActivity
extends BaseActivity
implements SuccessDialog.SuccessDialogListener
{
	/**
	 * Set in onContentReady after 9 is remapped to 10 and 11 to 12. onActivityResult reads it
	 * later to decide where a returned or cancelled login goes, and configureMenu accepts only 10,
	 * 12 and 13.
	 */
	public int loginTemplateId;
	/**
	 * Shared loader for the logo background, the logo image and, in template 13, the scroll menu
	 * background.
	 */
	public final DrawableLoader backgroundStyler = new DrawableLoader();
	private static final String STATE_PENDING_LOGIN_REQUEST = "com.dortevik.state.PENDING_LOGIN_REQUEST";
	/**
	 * Request code of the login screen now open for a result: 2 for fingerprint, 3 for login, 0
	 * for none. It is set just before each startActivityForResult and reset when that result
	 * arrives. It is saved in onSaveInstanceState so a recreated activity does not open a second
	 * login screen.
	 */
	private int pendingLoginRequest;

	/**
	 * Builds the intent from the application context held by App.instance, so no activity is
	 * needed to call it.
	 */
	public static Intent createIntent()
	{
		Context context = App.instance.getApplicationContext();
		return new Intent(context, SpringboardActivity.class);
	}

	/**
	 * Does nothing when the current start screen's config has no target. Otherwise the landing
	 * target goes into a dashboard intent, and a TelviLia info target is swapped for the
	 * account-details fragment plus a warning flag. Shortcut extras on this activity's own intent
	 * override the target: a fragment shortcut keeps the FRAGMENT_TO_LAUNCH_AFTER_LOGIN key, while
	 * an activity shortcut switches to its own key.
	 */
	public void launchDashboard()
	{
		Analytics.getReporter().logLevel(1846);
		StartScreenManager startScreenManager = StartScreenManager.getInstance();
		if (startScreenManager.getConfig(startScreenManager.currentScreen).target != null) {
			String target = StartScreenManager.getInstance().resolveLandingTarget();
			Intent intent = new Intent(this, DashboardActivity.class);
			intent.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
			if ((target != null) && (target.equals(TelviLiaInfoFragment.CLASS_NAME))) {
				target = AccountDetailsFragment.TAG;
				intent.putExtra("com.dortevik.extra.STARTSCREEN_TELVILIA_WARNING", true);
			}
			String extraKey = "com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN";
			if (getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
				target = getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN");
			} else if (getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null) {
				target = getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN");
				extraKey = "com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN";
			}
			intent.putExtra(extraKey, target);
			startActivity(intent);
		}
	}

	/**
	 * Grid sizing runs at once. Spacing is double springboard_spacing and is used for both gaps
	 * and both side margins, so an 8px dimen gives 16px. Filtering MainMenuButtons.buttons runs on
	 * a computation thread, and attaching the AccountListAdapter runs on the main thread; both
	 * happen only after subscribe. The stream then emits the adapter's item clicks until
	 * bindToLifecycle ends it.
	 */
	public final Observable<MenuButton> loadMenuItems(GridView menuTableView)
	{
		menuTableView.setNumColumns(ResourceProvider.instance.getInteger(R.string.alias_mainoptionsmenu_buttoncontainerrowcol_txt));
		int spacing = getResources().getDimensionPixelSize(R.dimen.springboard_spacing) * 2;
		menuTableView.setHorizontalSpacing(spacing);
		menuTableView.setVerticalSpacing(spacing);
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)menuTableView.getLayoutParams();
		layoutParams.leftMargin = spacing;
		layoutParams.rightMargin = spacing;
		menuTableView.setLayoutParams(layoutParams);
		return 
			Observable
			.from(MainMenuButtons.buttons)
			.subscribeOn(rx.schedulers.Schedulers.computation())
			.filter(MenuButton::isSatisfied)
			.toList()
			.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
			.flatMap(buttons -> {
				AccountListAdapter adapter = new AccountListAdapter(buttons);
				menuTableView.setAdapter(adapter);
				return adapter.itemClicks.asObservable();
			})
			.compose(bindToLifecycle());
	}

	@Override
	public void onContentReady(Bundle savedInstanceState)
	{
		View logoBackground;
		
		setContentView(R.layout.activity_mainoptions);
		getWindow().setBackgroundDrawable(null);
		// Masking screenLayout with 0xF gives the size class, and values above 1
		// (SCREENLAYOUT_SIZE_SMALL) count as large. So normal, large and xlarge screens pass,
		// while small and undefined do not.
		final boolean isLargeScreen = (ResourceProvider.instance.context.getResources().getConfiguration().screenLayout & 0xF) > 1;
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		ResourceProvider resourceProvider = ResourceProvider.instance;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			final int landscapeBackground = BrandingStyle.SPRINGBOARD.backgroundLandscapeImage;
			final int portraitBackground = BrandingStyle.SPRINGBOARD.backgroundImage;
			View decorView = getWindow().getDecorView();
			// In landscape, the background is applied only after its drawable finishes loading,
			// with the portrait background as the fallback.
			new DrawableLoader().loadDrawableById(decorView,
					(drawable, loaded) -> Analytics.applyBackground(SpringboardActivity.this, portraitBackground, drawable, loaded),
					landscapeBackground);
		}
		else
		{
			Analytics.loadActivityBackground(this, BrandingStyle.SPRINGBOARD.backgroundImage);
		}
		logoBackground = findViewById(R.id.logo_background);
		backgroundStyler.loadBackground(logoBackground, R.string.alias_mainoptions_primarylogobackground_img, null);
		// The logo's percent layout depends on orientation: landscape sets a width percentage and
		// portrait sets an aspect ratio, both parsed from branding text. A non-numeric value
		// throws NumberFormatException.
		androidx.percentlayout.widget.PercentLayoutHelper.PercentLayoutInfo logoLayoutInfo = ((PercentRelativeLayout.LayoutParams)logoBackground.getLayoutParams()).getPercentLayoutInfo();
		BrandingStyle springboardStyle = BrandingStyle.SPRINGBOARD;
		if (isLandscape) {
			logoLayoutInfo.widthPercent = Float.parseFloat(resourceProvider.getText(springboardStyle.primaryLogoPercentWidthLandscape));
		} else {
			logoLayoutInfo.aspectRatio = Float.parseFloat(resourceProvider.getText(springboardStyle.primaryLogoAspectRatioPortrait));
		}
		ImageView logoView = (ImageView)logoBackground.findViewById(R.id.iv_logo);
		// On small screens the logo is cleared unless branding sets showPrimaryLogoSmall.
		if ((!isLargeScreen) && (!resourceProvider.getBoolean(BrandingStyle.SPRINGBOARD.showPrimaryLogoSmall, false))) {
			logoView.setImageDrawable(null);
		} else {
			backgroundStyler.loadImageById(logoView, BrandingStyle.SPRINGBOARD.primaryLogoImage);
		}
		final ImageView bannerView = (ImageView)findViewById(R.id.iv_banner2);
		AppConfig appConfig = resourceProvider.samiResources;
		// Only the first BANNER campaign alert is shown, and an empty list hides the view. The
		// alert's type names the image file, its title the link and its body the content
		// description. A click is wired only when the link passes isValidUrl; it logs the event
		// and opens the link with ACTION_VIEW.
		if ((appConfig != null) && (appConfig.campaigns != null)) {
			List<Alert> bannerAlerts = appConfig.campaigns.getAlerts(Alert.Placement.BANNER, false);
			if (bannerAlerts.isEmpty()) {
				bannerView.setVisibility(View.GONE);
			} else {
				Alert bannerAlert = bannerAlerts.get(0);
				bannerView.setVisibility(View.VISIBLE);
				com.bumptech.glide.Glide.with(this).load(resourceProvider.getFileUri(bannerAlert.type)).into(bannerView);
				final Uri bannerUri = resourceProvider.getStringUri(bannerAlert.title);
				if (Analytics.isValidUrl(bannerUri.toString())) {
					bannerView.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							Analytics.getReporter().logLevel(1711);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(bannerUri);
							startActivity(intent);
						}
					});
				}
				bannerView.setContentDescription(bannerAlert.body);
			}
		}
		AppUtils.loadContentBackground(this, getContentView(), resourceProvider, isLandscape);
		// The id comes from the large- or small-screen resource. Folding 9 and 11 into 10 and 12
		// leaves ids that configureMenu handles. A missing resource gives 0, which configureMenu
		// rejects.
		loginTemplateId = ResourceProvider.instance.getInteger(isLargeScreen ? R.string.alias_mainoptionstemplateid : R.string.alias_mainoptionstemplateidsmall, 0);
		if (loginTemplateId == 9) {
			loginTemplateId = 10;
		} else if (loginTemplateId == 11) {
			loginTemplateId = 12;
		}
		String dialogName = getIntent().getStringExtra("com.dortevik.intent.extra.DIALOG_FROM_SHORTCUT_TO_LAUNCH_BEFORE_LOGIN");
		// Example: after a rotation while the fingerprint screen is open, the restored value is 2,
		// so nothing is built and onActivityResult handles the result. A value of 3 waits the same
		// way under template 10, but rebuilds the menu under other templates without reopening
		// login. A shortcut dialog name also goes straight to the menu; otherwise startLoginFlow
		// runs.
		pendingLoginRequest = (savedInstanceState != null) ? savedInstanceState.getInt(STATE_PENDING_LOGIN_REQUEST, 0) : 0;
		if ((pendingLoginRequest == 2) || ((pendingLoginRequest == 3) && (loginTemplateId == 10))) {
			// The fingerprint or login screen is still open; its result drives what follows.
		} else if ((pendingLoginRequest == 3) || (dialogName != null)) {
			configureMenu(loginTemplateId);
		} else {
			startLoginFlow(loginTemplateId);
		}
		// When the activity is recreated, the menu is rebuilt unless a login result is still
		// pending, but the shortcut dialog is not routed again and the session is not cleared a
		// second time.
		if (savedInstanceState != null) {
			return;
		}
		if (dialogName != null) {
			routeToNamedScreen(dialogName, null, true);
		}
		((SessionLogoutHandler)getDormantManager()).clearSession();
	}
	
	/**
	 * Start the login flow
	 * @param loginTemplateId the template id for the desired login flow
	 */
	public final void startLoginFlow(int loginTemplateId)
	{
		// Fingerprint login needs API 23 or higher and a saved FINGERPRINTLOGIN type; the menu
		// then waits for result code 2. Otherwise the menu is configured directly, which under
		// template 10 opens password login instead.
		if ((Build.VERSION.SDK_INT)>= 23 && new LoginTypeManager(this).getCurrentLoginType() == LoginType.FINGERPRINTLOGIN){
			Intent intent = FingerprintAuthenticatedLoginActivity.newIntent();
			pendingLoginRequest = 2;
			SpringboardActivity.this.startActivityForResult(intent,2);
		} else {
			configureMenu(loginTemplateId);
		}
	}

	/**
	 * The 0 and 8 values are Android's VISIBLE and GONE. Template 10 hides the grid and starts
	 * login, which the startActivity override turns into request 3. Template 12 shows only the
	 * grid, and 13 shows the grid plus the scroll bar and its background. Any other id throws
	 * IllegalArgumentException.
	 */
	public final void configureMenu(int templateId)
	{
		int gridVisibility=0;
		int menuContainerVisibility=8;
		ViewGroup menuContainer = (ViewGroup)findViewById(R.id.mainoptionsmenu_container);
		menuContainer.setFocusable(false);
		MenuItemScrollbar scrollbar = (MenuItemScrollbar)menuContainer.findViewById(R.id.mainoptionsmenu);
		scrollbar.setFocusable(false);
		GridView menuTableView = (GridView)findViewById(R.id.springboard);
		HorizontalScrollView menuScroller = (FixedHorizontalScrollView)findViewById(R.id.mainoptionsmenu_container);
		switch (templateId)
		{
			case 10:
				Intent loginIntent = LoginActivity.createLoginIntent();
				startActivity(loginIntent);
				gridVisibility = 8;
				break;
			
			case 12:
				// Each subscription gets its own MenuSelectionHandler, which passes the clicked
				// button's view id to a SpringboardClickHandler.
				loadMenuItems(menuTableView).subscribe(new MenuSelectionHandler(this));
				break;
			
			case 13:
				loadMenuItems(menuTableView).subscribe(new MenuSelectionHandler(this));
				scrollbar.populateItems(MainMenuButtons.scrollbarButtons, new MenuSelectionHandler(this));
				backgroundStyler.loadBackground(menuContainer, R.string.alias_mainoptionsmenu_backgroundscroll_img, null);
				menuContainerVisibility = 0;
				break;
				
			default:
				throw new IllegalArgumentException("unknown login template id: " + loginTemplateId);
		}
		menuTableView.setVisibility(gridVisibility);
		menuScroller.setVisibility(menuContainerVisibility);
		scrollbar.setVisibility(menuContainerVisibility);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		// Clearing this before the switch means a finished login screen is not treated as still
		// open, whichever branch runs next.
		if ((requestCode == 2) || (requestCode == 3)) {
			pendingLoginRequest = 0;
		}
		switch (requestCode)
		{
			// On RESULT_OK a non-empty snackbar text is shown. If a message also comes back, the
			// snackbar lasts LENGTH_LONG and the message follows in a second snackbar once the
			// first is dismissed.
			case 1:
				if (resultCode == Activity.RESULT_OK)
				{
					String snackbarText = data.getStringExtra("com.dortevik.extra.SNACKBAR_TEXT");
					if (!TextUtils.isEmpty(snackbarText))
					{
						Snackbar snackbar = showSnackbarMessage(snackbarText);
						final String message = data.getStringExtra("com.dortevik.extra.MESSAGE");
						if (!TextUtils.isEmpty(message))
						{
							snackbar.setDuration(Snackbar.LENGTH_LONG);
							final Snackbar.Callback callback = new Snackbar.Callback()
							{
								@Override
								public void onDismissed(Snackbar transientBottomBar, int event)
								{
									showMessageSnackbar(message);
								}
							};
							snackbar.setCallback(callback);
						}
						snackbar.show();
					}
				}
				break;
			case 2:
				// For the fingerprint result, 1 passes data to launchAfterLogin. A result of 2
				// falls back to password login: plain under template 10, otherwise wrapped around
				// the forwarded intent and tracked as request 3. Any other code shows the menu.
				switch(resultCode)
				{
					case 1:
						launchAfterLogin(data);
						break;
					case 2:
					{
						int targetLoginTemplateId = this.loginTemplateId;
						if (targetLoginTemplateId == 10)
						{
							startActivity(LoginActivity.createLoginIntent());
						}
						else
						{
							Intent nextIntent = (Intent)data.getParcelableExtra("com.dortevik.intent.extra.INTENT_TO_LAUNCH_AFTER_LOGIN");
							Intent loginIntent = wrapWithLogin(nextIntent);
							pendingLoginRequest = 3;
							startActivityForResult(loginIntent,3);
						}
						break;
					}
					default:
						configureMenu(this.loginTemplateId);
						break;
				}
				break;
			case 3:
				// For the login result, 1 continues after login. A result of 2 finishes the
				// springboard under template 10; otherwise, like any other code, it restarts
				// startLoginFlow, which may reopen the fingerprint screen.
				switch (resultCode)
				{
					case 1:
						launchAfterLogin(data);
						break;
					case 2:
						if (this.loginTemplateId == 10)
						{
							finish();
						}
						else
						{
							startLoginFlow(this.loginTemplateId);
						}
						break;
					default:
						startLoginFlow(this.loginTemplateId);
						break;
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(STATE_PENDING_LOGIN_REQUEST, pendingLoginRequest);
	}

	/**
	 * Both launchDashboard and launchAfterLogin come through here as well. Example: with an
	 * invalid session, an intent that requires login is wrapped by wrapWithLogin. If the resulting
	 * intent names LoginActivity, it is then started for result 3 and tracked in
	 * pendingLoginRequest.
	 */
	@Override
	public void startActivity(Intent intent)
	{
		// Screens that need a signed-in session are routed through the login screen first
		LoginRequirements loginRequirements = new LoginRequirements();
		boolean authRequired = loginRequirements.requiresLoginForIntent(intent);
		boolean isSessionInvalid = !AppGlobals.config.session.isValid();
		if ((authRequired) && (isSessionInvalid))
		{
			// Intents with no component, such as the banner's ACTION_VIEW, are not wrapped, and an
			// intent already aimed at LoginActivity is not wrapped again.
			boolean destIsntLoginActivity = (intent.getComponent() != null) && 
					(!intent.getComponent().getClassName().equals(LoginActivity.class.getName()));
			if (destIsntLoginActivity) {
				intent = wrapWithLogin(intent);
			}
		}
		if ((intent.getComponent() != null) && 
				(intent.getComponent().getClassName().equals(LoginActivity.class.getName()))) {
			pendingLoginRequest = 3;
			startActivityForResult(intent, 3);
		} else {
			super.startActivity(intent);
		}
	}

	/**
	 * The destination is chosen in this order: fragment shortcut extra, activity shortcut extra,
	 * user-selected start screen, forwarded intent, fragment name extra, then the default start
	 * screen's target. The user-selected case queues a LoyaltyLoginTask when buzz points are
	 * enabled and hands off to launchDashboard.
	 */
	public final void launchAfterLogin(Intent intent)
	{
		Intent activityToLaunch;
		StartScreenManager startScreenMgr = StartScreenManager.getInstance();
		Intent intentAfterLogin = new Intent(this, DashboardActivity.class);
		intentAfterLogin.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
		if (getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null)
		{
			intentAfterLogin.putExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN", getIntent().getStringExtra("com.dortevik.intent.extra.FRAGMENT_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
		}
		else if (getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN") != null)
		{
			intentAfterLogin.putExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN", getIntent().getStringExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN"));
		}
		else if (startScreenMgr.userSelected)
		{
			if (ResourceProvider.instance.getBoolean(R.string.alias_is_buzz_points_enabled, false)) {
				getCallManager().loadRequest(false, new LoyaltyLoginTask(), true);
			}
			launchDashboard();
			return;
		}
		else if ((activityToLaunch = (Intent)intent.getParcelableExtra("com.dortevik.intent.extra.INTENT_TO_LAUNCH_AFTER_LOGIN")) != null)
		{
			// A forwarded intent for another activity is not started directly. Its class name goes
			// into a fresh dashboard intent as an activity shortcut, with its screen title kept if
			// present. A forwarded dashboard intent is started as it is.
			if (!DashboardActivity.class.getCanonicalName().equals(activityToLaunch.getComponent().getClassName()))
			{
				intentAfterLogin = new Intent(this, DashboardActivity.class);
				intentAfterLogin.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
				intentAfterLogin.putExtra("com.dortevik.intent.extra.ACTIVITY_FROM_SHORTCUT_TO_LAUNCH_AFTER_LOGIN", activityToLaunch.getComponent().getClassName());
				if (activityToLaunch.hasExtra("com.dortevik.extra.SCREEN_TITLE")) {
					intentAfterLogin.putExtra("com.dortevik.extra.SCREEN_TITLE", activityToLaunch.getStringExtra("com.dortevik.extra.SCREEN_TITLE"));
				}
			}
			else
			{
				intentAfterLogin = activityToLaunch;
			}
			startActivity(intentAfterLogin);
			return;
		}
		else
		{
			String dest = intent.getStringExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN");
			if (dest != null) {
				intentAfterLogin.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
				intentAfterLogin.putExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN", dest);
			} else {
				intentAfterLogin.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
				intentAfterLogin.putExtra("com.dortevik.intent.extra.FRAGMENT_TO_LAUNCH_AFTER_LOGIN", startScreenMgr.getConfig(startScreenMgr.defaultScreen()).target);
			}
		}
		startActivity(intentAfterLogin);
	}

	/**
	 * Request 1005 shows the onboarding SuccessDialog on 200, or the EXTRA_TEXT error on 201.
	 * Request 8807 stores the result code as the account token string, and on 201 also stores
	 * EXTRA_TEXT as the stamp. Other codes and request codes reach only super.
	 */
	@Override
	public void onResult(int requestCode, int resultCode, Bundle data)
	{
		super.onResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 1005:
				if (resultCode == 200) {
					new SuccessDialog().show(getSupportFragmentManager(), "com.dortevik.tag.onboard_success");
				} else if (resultCode == 201) {
					showErrorMessage(data.getString(Intent.EXTRA_TEXT));
				}
				break;
			case 8807:
				if (resultCode == 200)
				{
					Account.getInstance().token = "200";
				}
				else if (resultCode == 201)
				{
					Account.getInstance().token = "201";
					Account.getInstance().stamp = data.getString(Intent.EXTRA_TEXT);
				}
				break;
		}
	}

	/**
	 * A positive choice opens the dashboard behind login, marked as the initial activity; the
	 * dialog is dismissed in both cases.
	 */
	@Override
	public void onChoice(SuccessDialog dialog, boolean choice)
	{
		Intent dashboard = new Intent(this, DashboardActivity.class);
		if (choice) {
			startActivity(wrapWithLogin(dashboard));
		}
		dialog.dismiss();
	}

	/**
	 * Marks the given intent itself as the initial activity and hands it to LoginActivity to open
	 * after sign-in. A null target is passed on unmarked.
	 */
	public Intent wrapWithLogin(Intent target)
	{
		if (target != null) {
			target.putExtra("com.dortevik.global.extra.INITIAL_ACTIVITY", true);
		}
		return LoginActivity.createLoginIntentAfterLogin(target);
	}
	
	/**
	 * Serves both the grid click stream and the scrollbar items. Each emitted object is cast to
	 * MenuButton, so any other type throws ClassCastException.
	 */
	public class MenuSelectionHandler implements Action1
	{
		public final SpringboardClickHandler presenter;
		
		public MenuSelectionHandler(SpringboardActivity activity)
		{
			presenter = new SpringboardClickHandler(activity);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void call(Object buttonObj)
		{
			MenuButton button = (MenuButton)buttonObj;
			presenter.handleButtonClick(button.viewId);
		}
	};

	public Intent buildLoginIntent(String dest)
	{
		return LoginActivity.createFragmentLoginIntent(dest);
	}
}
