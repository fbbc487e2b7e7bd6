/*
 * Hosts a single-sign-on web page for one feature, chosen by the type code in the start intent. On
 * resume, until a page has loaded, it sends the request matching that code through getCallManager.
 * onResult stores the returned details on the listener for commands 1 to 4 and passes them to
 * onLocationDetails, which loads the URL, posts to it or hands it to another app. A 201 result
 * shows a persistent error, and dismissing error state 1 clears pageLoaded so the next resume
 * retries. The file chooser's pending callback is answered in onActivityResult.
 */
package com.dortevik.app.sso;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.limits.StatementInfo;
import app.api.request.A2aSsoRequest;
import app.api.request.AutomatedSavingsRequest;
import app.api.request.BillPayPayeesSsoRequest;
import app.api.request.BillPaySsoRequest;
import app.api.request.NewAccountSsoRequest;
import app.alias.ResourceProvider;
import app.ui.base.BaseActivity;
import web.upload.ChooserChromeClient;
import app.res.Analytics;

public class SsoWebViewActivity extends BaseActivity
{
	/**
	 * Extras keys written by createIntent and read back in onContentReady.
	 */
	private static final String TYPE_CODE = "com.dortevik.extra.TYPE_CODE";
	private static final String PAGE_TITLE = "screen_title";
	public WebView webView;
	/**
	 * Set on a 200 result and cleared by error state 1; while it is false, onResume sends the
	 * request.
	 */
	public boolean pageLoaded;
	public String typeCode;
	public ChooserChromeClient fileChooser;

	/**
	 * The title resource id is first turned into a string, which is then passed to
	 * ResourceProvider.instance.getString. vector travels as the type code that onResume switches
	 * on.
	 */
	public static Intent createIntent( int titleResorceId, String vector )
	{
		Intent startIntent = new Intent( App.instance.getApplicationContext(),
				SsoWebViewActivity.class );

		startIntent.putExtra(
				PAGE_TITLE,
				ResourceProvider.instance
						.getString( ResourceProvider.instance.context
								.getString( titleResorceId ) ) );
		startIntent.putExtra( TYPE_CODE, vector );
		return startIntent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Uri[] results = null;

		// Only a successful result for request code 55555 yields URIs; any other result leaves
		// results null, which answers the chooser with no files.
		if (resultCode == RESULT_OK && requestCode == 55555) {
			if (fileChooser.filePathCallback == null) {
				return;
			}

			// Without returned data, a photo path saved by the chooser is used, if there is one.
			if (data == null || data.getData() == null) {
				if (fileChooser.pendingPhotoPath != null) {
					results = new Uri[] { Uri.parse(fileChooser.pendingPhotoPath) };
				}
			}
			else {
				String dataString = data.getDataString();

				if (dataString != null) {
					results = new Uri[] { Uri.parse( dataString ) };
				}
			}
		}

		// A screen recreated while the chooser was open has no pending choice left to answer.
		if (fileChooser.filePathCallback == null) {
			return;
		}
		fileChooser.filePathCallback.onReceiveValue( results );
		// Cleared after use so a later result cannot answer the same chooser twice.
		fileChooser.filePathCallback = null;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		if( !pageLoaded )
		{
			// A type code not listed here sends no request.
			switch( typeCode )
			{
				case "FEATURE_NEW_ACCOUNT_SSO":
					getCallManager().loadRequest( false, new NewAccountSsoRequest(),
							false );
					break;

				case "FEATURE_MONOTTO_SSO":
					getCallManager().loadRequest( false, new AutomatedSavingsRequest(),
							false );
					break;

				case "FEATURE_A2A_SSO":
					getCallManager().loadRequest( false, new A2aSsoRequest(), false );
					break;

				case "FEATURE_BILLPAY_SSO":
					getCallManager().loadRequest( false, new BillPaySsoRequest(),
							false );
					break;

				case "BILLPAY_PAYEES_SSO":
					getCallManager().loadRequest( false, new BillPayPayeesSsoRequest(),
							false );
					break;

				default:
					break;
			}
		}
	}

	/**
	 * The URL comes from getFontUri(details.type), and details.name, compared without regard to
	 * case, picks how it is opened.
	 */
	public final void onLocationDetails( StatementInfo details )
	{
		String baseStr = ResourceProvider.instance.getFontUri( details.type ).toString();

		if( details.name.equalsIgnoreCase( "GET" ) )
		{
			if( !details.extras.isEmpty() )
			{
				// The extras map is sent as additional HTTP request headers.
				webView.loadUrl( baseStr, details.extras );
			}
			else
			{
				webView.loadUrl( baseStr );
			}
		}
		else if( details.name.equalsIgnoreCase( "EXTERNAL" ) )
		{
			// EXTERNAL hands the URL to another app and closes this screen.
			Uri _baseUri = Uri.parse( baseStr );
			Intent _intent = new Intent( Intent.ACTION_VIEW, _baseUri );
			startActivity( _intent );
			finish();
		}
		else
		{
			// Any other name posts to the URL with no body.
			webView.postUrl( baseStr, null );
		}
	}

	@Override
	public void onResult( int cmd, int resultCode, Bundle response )
	{
		super.onResult( cmd, resultCode, response );
		// The details are read for every command, before the result code is checked.
		StatementInfo ssoDetails = (StatementInfo)response.getSerializable( "com.dortevik.intent.extra.EXTRA_SSO_DATA" );

		// Commands 1 to 4 each store the details on the listener through their own setter before
		// loading, while command 5 only loads. For example, cmd 2 with result 200 calls setCardB
		// and then onLocationDetails.
		switch ( cmd )
		{
			case 1:
				switch ( resultCode )
				{
					case 201:
						// 201 shows the message from EXTRA_TEXT and leaves pageLoaded false.
						showPersistentError( response.getString( Intent.EXTRA_TEXT ) );
						break;

					case 200:
						pageLoaded = true;
						App.instance.getListener().setCardA( ssoDetails );
						onLocationDetails( ssoDetails );
						break;

					default:
						break;
				}
				break;

			case 2:
				switch ( resultCode )
				{
					case 201:
						showPersistentError( response.getString( Intent.EXTRA_TEXT ) );
						break;

					case 200:
						pageLoaded = true;
						App.instance.getListener().setCardB( ssoDetails );
						onLocationDetails( ssoDetails );
						break;

					default:
						break;
				}
				break;

			case 3:
				switch ( resultCode )
				{
					case 201:
						showPersistentError( response.getString( Intent.EXTRA_TEXT ) );
						break;

					case 200:
						pageLoaded = true;
						App.instance.getListener().setCardC( ssoDetails );
						onLocationDetails( ssoDetails );
						break;

					default:
						break;
				}
				break;

			case 4:
				switch ( resultCode )
				{
					case 201:
						showPersistentError( response.getString( Intent.EXTRA_TEXT ) );
						break;

					case 200:
						pageLoaded = true;
						App.instance.getListener().setCardD( ssoDetails );
						onLocationDetails( ssoDetails );
						break;

					default:
						break;
				}
				break;

			case 5:
				switch ( resultCode )
				{
					case 201:
						showPersistentError( response.getString( Intent.EXTRA_TEXT ) );
						break;

					case 200:
						pageLoaded = true;
						onLocationDetails( ssoDetails );
						break;

					default:
						break;
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onErrorDismissed( int state )
	{
		super.onErrorDismissed( state );

		switch ( state )
		{
			case 1:
				// Clearing the flag lets the next onResume send the request again.
				pageLoaded = false;
				break;

			default:
				break;
		}
	}

	@Override
	public void onContentReady( Bundle icicle )
	{
		Intent startIntent = getIntent();
		setContentView( R.layout.sso_activity );
		typeCode = startIntent.getStringExtra( TYPE_CODE );
		Analytics.setupActionBar( this, startIntent.getStringExtra( PAGE_TITLE ), false );
		// This is the WebView that onPostCreate configures and onSaveInstanceState saves.
		webView = (WebView)findViewById( R.id.webview );
	}

	@Override
	public void onPostCreate( Bundle icicle )
	{
		super.onPostCreate( icicle );

		// Settings and the client are applied on every start. A recreated activity then takes
		// its page from saved state.
		{
			webView.setWebViewClient( new SsoWebClient() );
			webView.getSettings().setJavaScriptEnabled( true );
			webView.getSettings().setAllowFileAccess( false );
			webView.getSettings().setSavePassword( false );
			webView.getSettings().setDomStorageEnabled( true );
			webView.getSettings().setSaveFormData( false );
			webView.getSettings().setLoadWithOverviewMode( true );
			webView.getSettings().setUseWideViewPort( true );
			webView.getSettings().setBuiltInZoomControls( true );
			webView.getSettings().setDisplayZoomControls( false );
			fileChooser = new ChooserChromeClient( this, webView );
			// Remote debugging of web contents is switched on only when the app is built
			// debuggable.
			boolean isDebug = ( 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );

			if ( isDebug )
			{
				WebView.setWebContentsDebuggingEnabled( true );
			}
		}
		if( icicle != null )
		{
			// icicle is non-null only on recreation, and then the WebView's saved history is
			// restored.
			webView.restoreState( icicle );
		}
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		// Pairs with restoreState in onPostCreate.
		webView.saveState( outState );
	}

	/**
	 * A progress dialog with id 104 is shown each time a page starts, and all dialogs are
	 * dismissed when it finishes.
	 */
	public class SsoWebClient extends WebViewClient
	{
		@Override
		public void onPageFinished( WebView view, String url )
		{
			dismissAllProgressDialogs();
		}

		@Override
		public void onPageStarted( WebView view, String url, Bitmap favicon )
		{
			showProgressDialog( 104 );
		}

		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{
			// Every link is loaded in this same WebView; returning true stops the default
			// handling.
			view.loadUrl( url );
			return true;
		}
	}
}
