/*
 * Loads a registration page in a web view by posting form parameters, and finishes once the page
 * signals that the user is validated or a JSON response is handed to finishWithResponse.
 * createIntent packs the target URI, the encoded post body and default messages into an intent.
 * onContentReady posts that body and shows a progress dialog, which the first loaded resource
 * dismisses.
 */
package com.dortevik.app.register;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import web.IntentWebViewClient;
import web.upload.ImageAttachBridge;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shows the registration page in a web view and reports the outcome to the caller
 * as the activity result.
 */
public class RegisterActivity extends BaseActivity
{
	/**
	 * A null params map is replaced with the common parameters; otherwise "samiurl" is put into
	 * the caller's own map, which changes it.
	 */
	public static Intent createIntent( int uri, Map<String, String> params, 
								       CharSequence successMessage, CharSequence failureMessage )
	{
		if ( params == null )
			params = AppGlobals.buildCommonParams();
		
		ResourceProvider resources = ResourceProvider.instance;

		params.put( "samiurl", 
					resources.getFileUri( null ).toString() );
	
		// The data URI is built from the string resource named by uri, passed through
		// ResourceProvider.
		return new Intent( App.instance.getApplicationContext(), RegisterActivity.class )
				.setData( resources.getFontUri( resources.getString( resources.context.getString( uri ) ) ) )
				.putExtra( "com.dortevik.intent.extra.POST_DATA", ApiClient.buildQueryBytes( params ) )
				.putExtra( "com.dortevik.intent.extra.DEFAULT_SUCCESS_MESSAGE", successMessage )
		    	.putExtra( "com.dortevik.intent.extra.DEFAULT_FAILURE_MESSAGE", failureMessage );
	}
	
	/**
	 * Without messages, finishWithResponse finds no defaults and an empty response message stays
	 * null.
	 */
	public static Intent createIntent( int uri, Map<String, String> params )
	{
		return createIntent( uri, params, null, null ); 
	}
	
	public WebView webView;
	
	@Override
	public void onContentReady( Bundle bundle )
	{    
		// setup the layout
		setContentView( R.layout.webview );
		Analytics.setupSimpleActionBar( this, null );
		
		webView = (WebView) findViewById( R.id.webview );
		webView.setWebViewClient( new UserValidationWebViewClient() );
		webView.setWebChromeClient( new WebChromeClient() );
		
		WebSettings webSettings = webView.getSettings();
        
		webSettings.setJavaScriptEnabled( true );
		webSettings.setAllowFileAccess( false );
		webSettings.setSavePassword( false );
		webSettings.setSaveFormData( false );
		webSettings.setLoadWithOverviewMode( true );
		webSettings.setUseWideViewPort( true );
		// The page can call the image attach bridge as the JavaScript object "Android".
		webView.addJavascriptInterface( new ImageAttachBridge( this ), "Android" );
		
		// Stays up until the first resource load calls refreshScreen.
		showProgressDialog( 108 );
		
		String uri = getIntent().getDataString();
		
		// The stored post body is sent to the URI from the intent's data.
		ApiClient.postBytes( webView, uri, getIntent().getByteArrayExtra( "com.dortevik.intent.extra.POST_DATA" ) );
	}
	
	public class UserValidationWebViewClient extends IntentWebViewClient
	{
		@Override
		public void onLoadResource( WebView view, String url )
		{
			// Each resource load dismisses the progress dialogs.
			refreshScreen( RegisterActivity.this ); 
			
			Uri uri = Uri.parse( url );
			
			// The host is compared ignoring case but the path must be exactly "/userValidated";
			// any other URL goes on loading normally.
			if ( uri.getHost() != null && uri.getHost().equalsIgnoreCase( "CustomEvent" ) && 
				 uri.getPath() != null && uri.getPath().equals( "/userValidated" ) )
			{	
				// Loading stops before the activity finishes with RESULT_OK and no data.
				webView.stopLoading();
				
				setResult( Activity.RESULT_OK );
				
				finish();
			}
			else
			{
				super.onLoadResource( view, url );
			}
		}
	}
	
	public void finishWithResponse( JSONObject jo )
	{
		// A missing code defaults to 201, and the code is used as the activity result code as it
		// is.
		int code = jo.optInt( "code", HttpURLConnection.HTTP_CREATED );
		
		CharSequence message = Analytics.optStringOrNull( jo, "message" );
		
		Intent i = getIntent();
		
		// An empty message falls back to the success default only for 200; every other code,
		// including the default 201, gets the failure default.
		if ( TextUtils.isEmpty( message ) )
			message = code == HttpURLConnection.HTTP_OK ? i.getCharSequenceExtra( "com.dortevik.intent.extra.DEFAULT_SUCCESS_MESSAGE" ) 
					: i.getCharSequenceExtra( "com.dortevik.intent.extra.DEFAULT_FAILURE_MESSAGE" );
		
		// The message is put on the launching intent, which is returned as the result data.
		i.putExtra( "com.dortevik.extra.MESSAGE", message );
		
		setResult( code, i );
		
		finish();
	}
	
	public static void refreshScreen( RegisterActivity context )
	{
		context.dismissAllProgressDialogs();
	}
}
