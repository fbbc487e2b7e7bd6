package com.dortevik;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.dortevik.app.login.splashscreen.SplashScreen;
import com.dortevik.app.shutdown.ShutdownService;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.balance.BalanceWidgetProvider;
import com.talratia.tas.TAS_CLIENT_INFO;
import com.talratia.tas.atas;

import androidx.multidex.MultiDexApplication;

import app.branding.StartScreenManager;
import app.lifecycle.ActivityTracker;
import app.rating.RatingCoordinator;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.RatingPromptPresenter;
import app.risk.talratia.EmptyRiskCheck;
import app.risk.talratia.RiskCheck;
import app.risk.talratia.RiskSource;
import app.risk.talratia.ScanMode;
import app.risk.talratia.StubRiskCheck;
import app.risk.talratia.TalratiaRiskCheck;
import app.model.store.AccountDataStore;
import app.errors2.ErrorLog;
import app.shortcuts.ShortcutLabel;
import app.api.request.DeleteSessionRequest;
import app.alias.ResourceProvider;
import app.sami.task.RequestFragment;
import app.core.AppConfig;
import app.core.AppGlobals;
import app.payments.model.prompt.Prompt;
import app.payments.model.prompt.state.ResetSessionState;
import app.session.DormantMonitor;
import app.net.api.ApiClient;
import app.res.Analytics;
import app.res.AutoLoginPreferences;
import app.res.SessionConfig;
import app.main.util.crypto.CertificateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;

public class App extends MultiDexApplication implements AppGlobals.Listener
{
	public static App instance;
	public DormantMonitor sessionManager;
	public RatingCoordinator sessionHolder;
	public final ErrorLog eventBus = new ErrorLog();
	public AccountDataStore listener = new AccountDataStore();

	public App()
	{
		// The instance is published from the constructor, so static helpers work before onCreate
		// runs.
		instance = this;
	}

	/**
	 * Recursively delete everything in {@code dir}.
	 *
	 * @param dir file or directory to delete
	 * @return true if every file was deleted
	 */
	public static boolean deleteRecursive( File dir )
	{
		boolean ret = true;
		if ( dir == null )
		{
			return ret;
		}

		// A directory is only walked. Its own entry is left in place, and only the plain files
		// beneath it are deleted. A null argument counts as success.
		if ( dir.isDirectory() )
		{
			String[] children = dir.list();
			for ( String child : children )
			{
				// The recursive call is placed before the && so that one failed child does not
				// short-circuit the rest. Every remaining sibling is still visited, and ret stays
				// false once any delete fails.
				ret = deleteRecursive( new File( dir, child ) ) && ret;
			}
		}
		else
		{
			ret = dir.delete();
		}

		return ret;
	}

	public static App getInstance()
	{
		return instance;
	}

	public static boolean isSessionActive()
	{
		// This reads through instance, so it requires the App to have been constructed.
		AutoLoginPreferences auto = new AutoLoginPreferences( instance );
		return auto.isAutoLoginAvailable();
	}

	/**
	 * @return true if auto login is available and background sync is enabled
	 */
	public static synchronized boolean isBackgroundSyncEnabled()
	{
		AutoLoginPreferences auto = new AutoLoginPreferences( instance );
		return auto.isAutoLoginAvailable() && ResourceProvider.instance.getBoolean( R.string.alias_is_background_sync_enabled );
	}

	/**
	 * Create the intent that starts the splash screen in a cleared task
	 *
	 * @return the splash screen intent
	 */
	public Intent createSplashIntent( Context ctxt )
	{
		Intent splash = new Intent( ctxt, SplashScreen.class );
		// setFlags replaces any flags already set on the intent.
		splash.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
		splash.setAction( Intent.ACTION_MAIN );
		return splash;
	}

	/**
	 * Remove all application files
	 */
	public void clearFilesDirectory()
	{
		final File cache = getCacheDir();
		// The parent of the cache directory is the app's data directory. Only its "files" child is
		// removed.
		final File files = new File( cache.getParent() );
		if ( files.exists() )
		{
			for ( String child : files.list() )
			{
				if ( child.equals( "files" ) )
				{
					App.deleteRecursive( new File( files, child ) );
				}
			}
		}
	}

	/**
	 * Getter for boolean, Checked state of Remember Me checkbox for Business login Screen
	 */
	public boolean isBusinessRememberMe()
	{
		boolean savedRemember = PreferenceManager.getDefaultSharedPreferences( this ).getBoolean( getString( R.string.preference_key_save_username_business_checked ), false );
		return savedRemember;
	}

	/**
	 * Getter for boolean, Checked state of Remember Me checkbox on Personal Login Screen
	 */
	public boolean isRememberMe()
	{
		boolean savedRemember = PreferenceManager.getDefaultSharedPreferences( this ).getBoolean( getString( R.string.preference_key_save_username_checked ), false );
		return savedRemember;

	}

	/**
	 * Save the Checked state of Remember Me checkbox for Business login
	 */
	public void saveBusinessRememberMe( boolean checked )
	{
		PreferenceManager.getDefaultSharedPreferences( this ).edit().putBoolean( getString( R.string.preference_key_save_username_business_checked ), checked ).apply();
	}

	/**
	 * Save the last entered business username
	 */
	public void saveBusinessUsername( String username )
	{
		// name saved encrypted for later reference
		String savedUsername;

		// check if require encryption
		if ( username != null )
		{
			// encrypt username
			savedUsername = ApiClient.encryptBase64( username );
		}
		else
		{
			savedUsername = null;
		}

		// Storing null through putString removes the key, so the matching getter then returns
		// null.
		PreferenceManager.getDefaultSharedPreferences( this ).edit().putString( getString( R.string.preference_key_username_business ), savedUsername ).apply();
	}

	/**
	 * Save the last entered business username on EX Login
	 */
	public void saveExBusinessUsername( String username )
	{
		String savedUsername;

		// check if require encryption
		if ( username != null )
		{
			// encrypt username
			savedUsername = ApiClient.encryptBase64( username );
		}
		else
		{
			savedUsername = null;
		}

		PreferenceManager.getDefaultSharedPreferences( this ).edit().putString( getString( R.string.preference_key_username_ex_business ), savedUsername ).apply();
	}

	/**
	 * Getter for last saved business username
	 */
	public String getBusinessUsername()
	{
		String savedUsername = PreferenceManager.getDefaultSharedPreferences( this ).getString( getString( R.string.preference_key_username_business ), null );
		if ( savedUsername != null )
		{
			// decrypts the username
			return ApiClient.decryptBase64( savedUsername );
		}
		else
		{
			return null;
		}
	}

	/**
	 * Getter for last saved business username from EX Login
	 */
	public String getExBusinessUsername()
	{
		String savedUsername = PreferenceManager.getDefaultSharedPreferences( this ).getString( getString( R.string.preference_key_username_ex_business ), null );
		if ( savedUsername != null )
		{
			// decrypts the username
			return ApiClient.decryptBase64( savedUsername );
		}
		else
		{
			return null;
		}
	}

	/**
	 * Getter for last saved Username
	 */
	public String getUsername()
	{
		String savedUsername = PreferenceManager.getDefaultSharedPreferences( this ).getString( getString( R.string.preference_key_username ), null );
		if ( savedUsername != null )
		{
			// decrypts the username
			return ApiClient.decryptBase64( savedUsername );
		}
		else
		{
			return null;
		}
	}

	/**
	 * Getter for last saved Username from EX Login
	 */
	public String getExUsername()
	{
		String savedUsername = PreferenceManager.getDefaultSharedPreferences( this ).getString( getString( R.string.preference_key_username_ex ), null );
		if ( savedUsername != null )
		{
			// decrypts the username
			return ApiClient.decryptBase64( savedUsername );
		}
		else
		{
			return null;
		}
	}

	/**
	 * Save the last entered username
	 */
	public void saveUsername( String username )
	{
		// name saved encrypted for later reference
		String savedUsername;

		// check if require encryption
		if ( username != null )
		{
			// encrypt username
			savedUsername = ApiClient.encryptBase64( username );
		}
		else
		{
			savedUsername = null;
		}

		PreferenceManager.getDefaultSharedPreferences( this ).edit().putString( getString( R.string.preference_key_username ), savedUsername ).apply();
	}

	/**
	 * Save the last entered username on EX Login
	 */
	public void saveExUsername( String username )
	{
		String savedUsername;

		// check if require encryption
		if ( username != null )
		{
			// encrypt username
			savedUsername = ApiClient.encryptBase64( username );
		}
		else
		{
			savedUsername = null;
		}

		PreferenceManager.getDefaultSharedPreferences( this ).edit().putString( getString( R.string.preference_key_username_ex ), savedUsername ).apply();
	}

	/**
	 * Save the Checked state of Remember Me checkbox for Personal login Screen
	 */
	public void saveRememberMe( boolean checked )
	{
		PreferenceManager.getDefaultSharedPreferences( this ).edit().putBoolean( getString( R.string.preference_key_save_username_checked ), checked ).apply();
	}

	/**
	 * Configure the static variables needed
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();

		int flags = getApplicationInfo().flags;
		// The &= masks flags down to the debuggable bit, so bEnable is true only for debuggable
		// builds. The same value later becomes AppConfig.ready.
		boolean bEnable = ( ( flags &= ApplicationInfo.FLAG_DEBUGGABLE ) != 0 );

		if ( bEnable )
		{
			StrictMode.setThreadPolicy( new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().penaltyFlashScreen().build() );
			StrictMode.setVmPolicy( new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build() );
		}
		else
		{
			// Signing certificate comparison; the result is not used
			if ( getResources().getIdentifier( "customCertif1", "string", getPackageName() ) != 0 && getResources().getIdentifier( "customCertif2", "string", getPackageName() ) != 0 )
			{
				String custom1 = getString( getResources().getIdentifier( "customCertif1", "string", getPackageName() ) );
				String custom2 = getString( getResources().getIdentifier( "customCertif2", "string", getPackageName() ) );
				CertificateUtils.getCertificate( this ).equals( custom1 + custom2 );
			}
			else
			{
				CertificateUtils.getCertificate( this ).equals( getString( R.string.certif1 ) + getString( R.string.certif2 ) );
			}
		}

		// Set the application context
		SessionConfig.context = getApplicationContext();

		// If first boot, disable the widgets
		if ( PreferenceManager.getDefaultSharedPreferences( this ).getBoolean( "preference_key_first_boot", true ) )
		{
			setWidgetsEnabled( false );
			// Set first boot to false
			PreferenceManager.getDefaultSharedPreferences( this ).edit().putBoolean( "preference_key_first_boot", false ).apply();
		}

		// Set HTTP timeout configurations
		Bundle options = new Bundle();
		ResourceProvider resources = ResourceProvider.instance;
		// The alias is read in seconds and converted to milliseconds. For example, 30 becomes
		// 30000. When resource values are not loaded yet, the timeout is 60000 ms.
		int httpTimeout = resources.samiResources != null ? resources.getInteger( R.string.alias_application_timeout, 60 ) * 1000 : 60000;
		options.putInt( "https_read_timeout", httpTimeout );
		SessionConfig.getInstance().bundle = options;

		// Register the error log
		Analytics.reporter = eventBus;

		try
		{
			int sdkVersion = Build.VERSION.SDK_INT;
		}
		catch ( Exception exception )
		{
		}

		try
		{
			int sdkVersion = Build.VERSION.SDK_INT;
		}
		catch ( Exception exception )
		{
		}

		// Instantiate & start up background tasks
		sessionManager = new DormantMonitor( this );
		registerActivityLifecycleCallbacks( ActivityTracker.getInstance() );

		// Setup any application constants

		final AppConfig c = new AppConfig();
		c.org = getString( R.string.org );
		c.cmsRoute = "examplebank-80";
		c.osVersion = Build.VERSION.RELEASE;
		getString( R.string.gcm_defaultSenderId );
		c.ready = bEnable;
		c.enabled = true;
		c.version = getString( R.string.app_version_external_id );

		c.errorCodes.put( AppConfig.ErrorType.GENERAL_1, R.string.alias_global_usermsgerrorgeneral1_txt );

		c.errorMessages.put( AppConfig.ErrorType.GENERAL_1, getString( R.string.global_usermsgerrorgeneral1 ) );
		c.errorMessages.put( AppConfig.ErrorType.GENERAL_2, getString( R.string.global_usermsgerrorgeneral2 ) );

		// Initialize the session with a new session
		c.updateSession( new ResetSessionState(), sessionManager );

		initSession( true );

		// The globals are published only after config is fully populated and the rating
		// coordinator exists. Listeners registered here start receiving onSessionUpdated.
		AppGlobals.config = c;
		AppGlobals.hook = listener;
		AppGlobals.listeners.add( this );
		AppGlobals.dispatcher = sessionManager;

		// Disable HTTP keep-alive
		System.setProperty( "http.keepAlive", "false" );

		// This is a process-wide default. It applies to every HttpsURLConnection created
		// afterwards, including ones in libraries.
		HttpsURLConnection.setDefaultSSLSocketFactory( ApiClient.createSslSocketFactory() );

		// Install the HTTP response cache
		File cacheDir = new File( getCacheDir(), "http" );
		try
		{
			// The cache holds 10 * 1024 * 1024 = 10,485,760 bytes under cache/http. If installing
			// fails, the failure is only reported, and requests run uncached.
			HttpResponseCache.install( cacheDir, 10 * 1024 * 1024L );
		}
		catch ( Exception httpResponseCacheNotAvailable )
		{
			Analytics.getReporter().logException( httpResponseCacheNotAvailable );
		}

		// Log the device details
		int device = 9000;

		if ( Build.MANUFACTURER != null )
		{
			// Lowercasing with Locale.US keeps the matching independent of the device locale. The
			// first substring that matches wins.
			String manufacturer = Build.MANUFACTURER.toLowerCase( Locale.US );

			if ( manufacturer.contains( "samsung" ) )
			{
				device = 9001;
			}
			else if ( manufacturer.contains( "htc" ) )
			{
				device = 9002;
			}
			else if ( manufacturer.contains( "motorola" ) )
			{
				device = 9003;
			}
			else if ( manufacturer.contains( "lge" ) )
			{
				device = 9004;
			}
			else if ( manufacturer.contains( "sony" ) )
			{
				device = 9005;
			}
			else if ( manufacturer.contains( "huawei" ) )
			{
				device = 9006;
			}
			else if ( manufacturer.contains( "zte" ) )
			{
				device = 9007;
			}
		}

		// The payload is "manufacturer|model", for example "samsung|SM-G991B".
		Analytics.getReporter().logEvent( device, String.format( "%s|%s", Build.MANUFACTURER, Build.MODEL ) );

		// Log when installing apps from unknown sources is allowed
		int gSettingVal = Settings.Secure.getInt( getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0 );
		if ( gSettingVal >= 1 )
		{
			Analytics.getReporter().logLevel( 8000 );
		}

	}

	public void initSession( boolean ready )
	{
		// A new coordinator is created only when ready is true and none exists yet. Any other
		// call, including a second call with true, leaves the field null.
		sessionHolder = ready && sessionHolder == null ? new RatingCoordinator( new RatingEventHandler( PreferenceManager.getDefaultSharedPreferences( this ) ), new RatingPromptPresenter() )
				: null;
	}

	public RatingEventSink getSession()
	{
		// Returns null while no rating coordinator exists.
		return sessionHolder == null ? null : sessionHolder.eventSink;
	}

	/**
	 * Return the global eform/status object
	 */
	public Prompt getCurrentStatus()
	{
		return AppGlobals.config.session;
	}

	/**
	 * Schedules the shutdown service when the prompt has text
	 */
	@Override
	public void onSessionUpdated( Prompt eform )
	{
		// Prompts with null text never schedule a shutdown check.
		if ( eform.text != null )
		{
			scheduleShutdown( eform );
		}
	}

	/**
	 * Attach the base context
	 */
	@Override
	public void attachBaseContext( Context base )
	{
		super.attachBaseContext( base );
		androidx.multidex.MultiDex.install( this );
	}

	/**
	 * Log out, delete the session locally and on server
	 */
	public void logout()
	{
		final Prompt session = AppGlobals.config.session;
		// An already dismissed session returns here, so repeated logout calls send only one server
		// delete.
		if ( session.isDismissed() )
		{
			return;
		}

		// The token is read before dismiss() and reset() so the delete request carries this
		// session's token whatever those calls change.
		final String token = session.text;

		// Clear the session
		session.dismiss();

		AppGlobals.reset();

		// Delete it from the server
		new RequestFragment().loadRequest( false, new DeleteSessionRequest( token ), false );
	}

	/**
	 * Kick off a new talratia scan and return result map.
	 */
	public Map<String, Integer> initTalratia()
	{

		// Check if talratia SDK is enabled
		if ( !ResourceProvider.instance.getBooleanByKey( R.string.alias_is_talratia_enabled ) )
		{
			// When Talratia is disabled, the method returns without building a client or running a
			// scan.
			return Collections.emptyMap();
		}

		ScanMode scanMode = ScanMode.AUTONOMOUS_WITH_SERVICE;

		int flags = 2;

		RiskCheck sdk;

		// The scan mode is fixed, so only one branch runs. Each branch picks its own base flags
		// before 0x20 is added.
		switch ( scanMode.ordinal() )
		{
			case 0:
				sdk = new StubRiskCheck( null );
				break;

			case 1:
				flags = 64;
				sdk = new TalratiaRiskCheck( null );
				break;

			case 2:
				flags = 0;
				sdk = new TalratiaRiskCheck( null );
				break;

			default:
				throw new AssertionError( "unrecognized enum constant - " + scanMode );
		}

		// Bit 0x20 is added on every path. For example, a flags value of 64 becomes 96, 0 becomes
		// 32, and 2 becomes 34.
		flags |= 0x20;

		// Initialize the Talratia SDK

		TAS_CLIENT_INFO tci = new TAS_CLIENT_INFO();

		tci.setVendorId( getString( R.string.talratia_vendor_id ) );
		tci.setClientId( getString( R.string.talratia_client_id ) );
		tci.setComment( getString( R.string.talratia_comment ) );
		tci.setClientKey( getString( R.string.talratia_client_key ) );

		try
		{
			int result = atas.initialize( this, tci, flags );
			// 0 and -9 count as success
			if ( result == 0 || result == -9 )
			{
				// success
			}
			else
			{
				String error = "Failed to initialize the Mobile SDK; error - " + result;

				// This exception is caught by the catch below. Any result other than 0 or -9
				// therefore falls back to EmptyRiskCheck, just as a thrown SDK error does.
				throw new RuntimeException( "talratia SDK failed initialization with code - " + result );
			}
		}
		catch ( Exception e )
		{
			String error = "Exception while initializing the Mobile SDK - " + e.getMessage();
			e.printStackTrace();

			sdk = new EmptyRiskCheck( null );
		}


		final RiskSource source;
		try
		{
			source = sdk.assess();
		}
		finally
		{
			// This runs whether assess() returns or throws. An exception from assess() still
			// reaches the caller after this call.
			Analytics.tasStatus();
		}

		// Only a MapSource carries values. Any other source, like the disabled case, yields
		// Collections.emptyMap(), which callers cannot modify.
		if ( source instanceof RiskSource.MapSource )
		{
			return ( ( RiskSource.MapSource ) source ).values;
		}
		else
		{
			return Collections.emptyMap();
		}
	}

	/**
	 * Schedules the shutdown service unless the session is still the initial reset state
	 */
	public void refreshShutdownState()
	{
		Prompt status = AppGlobals.config.session;

		if ( !( status instanceof ResetSessionState ) )
		{
			scheduleShutdown( status );
		}
	}

	/**
	 * Schedules the shutdown service for the given session
	 *
	 * @param status current session
	 */
	public final void scheduleShutdown( Prompt status )
	{
		try
		{
			String text = status.text;

			String buttonId = null;
			ShortcutLabel selectedConfig = StartScreenManager.getInstance().getLastSelectedConfig();

			if ( selectedConfig != null )
			{
				buttonId = selectedConfig.title;
			}

			// usage data
			String usageData = StartScreenManager.getInstance().buildUsageJson();

			// reporter data
			String flurryData = Analytics.getReporter().toJson();

			// The check runs 60,000 ms (one minute) from now.
			ShutdownService.scheduleShutdownCheck( getApplicationContext(), 60 * 1000L, text, buttonId, usageData, flurryData );
		}
		catch ( JSONException | AssertionError ignored )
		{
			//Don't do anything if we fail to schedule
		}
	}

	public void startShutdownService() {
		try {
			String buttonId = null;
			ShortcutLabel selectedConfig = StartScreenManager.getInstance().getLastSelectedConfig();

			if (selectedConfig != null) {
				buttonId = selectedConfig.title;
			}

			// usage data
			String usageData = StartScreenManager.getInstance().buildUsageJson();

			// reporter data
			String flurryData = Analytics.getReporter().toJson();

			// The session text is read directly here. Unlike scheduleShutdown, only a
			// JSONException is swallowed.
			ShutdownService.startEventSending(getApplicationContext(), AppGlobals.config.session.text, buttonId, usageData, flurryData);
		} catch (JSONException ignored) {
			//Don't do anything if we fail to start
		}
	}

	/**
	 * Enable or disable the widgets; enabling is only allowed when the widget alias is on.
	 *
	 * @param value true to enable widget, false to disable
	 */
	public void setWidgetsEnabled( boolean value )
	{
		// Disabling is always allowed. Enabling is ignored unless the widget alias is on.
		if ( value && !ResourceProvider.instance.getBoolean( R.string.alias_is_widget_enabled ) )
		{
			return;
		}
		PackageManager pm = getPackageManager();
		List<ComponentName> widgetList = new ArrayList<ComponentName>();
		widgetList.add( new ComponentName( this, BalanceWidgetProvider.class ) );

		for ( final ComponentName widget : widgetList )
		{
			// DONT_KILL_APP keeps the running process alive while the component state changes.
			pm.setComponentEnabledSetting( widget, value ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP );
		}
	}

	public AccountDataStore getListener()
	{
		return listener;
	}

	public void setListener( AccountDataStore value )
	{
		// AppGlobals.hook must be kept in step with this field. That is why both are assigned
		// together.
		listener = value;
		AppGlobals.hook = listener;
	}
}
