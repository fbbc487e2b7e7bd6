/*
 * Hosts a web page, loaded from a URL kept in the app's text resources, where the user adds an
 * external account, and returns the outcome to the caller. onContentReady inflates the layout and
 * finds the WebView. onPostCreate then relies on that field to configure the view, install the
 * navigation client and a bridge object exposed to page scripts as "Android", and either restore
 * saved page state or post to the URL. handleResponse turns a JSON code and message into the
 * activity result and finishes.
 */
package com.dortevik.app.a2a.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.a2a.bridge.AccountBridge;
import app.alias.ResourceProvider;
import app.net.api.ApiClient;
import app.res.Analytics;
import app.ui.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create a new external account in a web view.
 */
public class AccountToAccountCreateExternalAccount extends BaseActivity {

  public WebView webView;

  /**
   * Handle the code and message of a response. The screen finishes and returns
   * the message with a success or error result.
   */
  public void handleResponse ( JSONObject response ) {
    try {
      // getString throws when either key is missing, and that exception is rethrown unchecked.
      String code = response.getString( "code" );
      String message = response.getString( "message" );

      // The code is compared as text, ignoring case: only "200" counts as success, so for example
      // "500" yields result 201, and both results carry the message in EXTRA_TEXT.
      if ( !code.equalsIgnoreCase( "200" ) ) {
        //error response
        Intent intent = new Intent();
        intent.putExtra( Intent.EXTRA_TEXT, message );
        setResult( 201, intent );
      } else {

        Intent intent = new Intent();
        intent.putExtra( Intent.EXTRA_TEXT, message );
        // The shared banner is flagged stale only on success.
        App.instance.getListener().banner.stale = true;
        setResult( 200, intent );
      }


      finish();
    } catch ( JSONException e ) {
      throw new RuntimeException( e );
    }
  }

  @Override
  public void onContentReady ( Bundle state ) {
    setContentView( R.layout.account_to_account_create_external_account );

    Analytics.loadDefaultBackground( this.findViewById( android.R.id.content ) );
    Analytics.setupActionBar( this,
            ResourceProvider.instance.getText( R.string.alias_a2a_user_msg_button_add_account ), false );
    webView = (WebView) findViewById( R.id.webview );
  }

  @Override
  public void onPostCreate ( Bundle state ) {
    super.onPostCreate( state );

    String url = ResourceProvider.instance.getPlainText( R.string.alias_a2a_create_external_account_url_txt );

    // Get the web settings and enable JavaScript
    // if debugging the application enable remote web view debug
    WebSettings settings = webView.getSettings();
    // Scripts and DOM storage are on for the page, while form data is neither saved nor kept from
    // earlier entries.
    settings.setJavaScriptEnabled( true );
    settings.setDomStorageEnabled( true );
    settings.setSaveFormData( false );
    webView.clearFormData();

    webView.setWebViewClient( new ExternalAccountWebViewClient() );

    // Remote content debugging and console capture are turned on only in debuggable builds.
    if ( (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ) {
      WebView.setWebContentsDebuggingEnabled( true );
      webView.setWebChromeClient( new WebChromeClient() {

        @Override
        public boolean onConsoleMessage ( ConsoleMessage consoleMessage ) {
          String message1 = consoleMessage.message()
              + " -- From line "
              + consoleMessage.lineNumber()
              + " of " + consoleMessage.sourceId();
          // Returning true marks each console message as handled, so WebView does not log it
          // itself.
          return true;
        }
      } );
    }

    webView.addJavascriptInterface( new AccountBridge( this ), "Android" );

    // Load the state of the web view and return.
    if ( state != null ) {
      webView.restoreState( state );
      return;
    }

    ApiClient.postWithDefaultKey( webView, url );
  }

  public static void handlePageFinished ( AccountToAccountCreateExternalAccount activity ) {
    activity.dismissAllProgressDialogs();
  }

  public static void handleLoadingState ( AccountToAccountCreateExternalAccount that, int dialogId ) {
    that.showProgressDialog( dialogId );
  }


  @Override
  public void onSaveInstanceState ( Bundle state ) {
    super.onSaveInstanceState( state );
    // Stores the WebView's page state in the same bundle that onPostCreate restores from.
    webView.saveState( state );
  }

  /**
   * Override the url load event to ensure that URL requests for the account site are handled by this WebView
   */
  public class ExternalAccountWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished ( WebView view, String url ) {
      AccountToAccountCreateExternalAccount.handlePageFinished( AccountToAccountCreateExternalAccount.this );
    }

    @Override
    public void onPageStarted ( WebView view, String url, Bitmap webIcon ) {
      AccountToAccountCreateExternalAccount.handleLoadingState( AccountToAccountCreateExternalAccount.this,
              104 );
    }

    @Override
    public boolean shouldOverrideUrlLoading ( WebView view, String url ) {
      // The allowed host is read again from the configured URL for each navigation.
      String allowedHost = Uri.parse( ResourceProvider.instance.getPlainText(
              R.string.alias_a2a_create_external_account_url_txt ) ).getHost();
      // Host names match ignoring case; a URL without a host, or a configured URL without one,
      // never matches.
      if ( allowedHost != null && allowedHost.equalsIgnoreCase( Uri.parse( url ).getHost() ) ) {
        view.loadUrl( url );
      }
      // Returning true stops WebView's own navigation, so only matching URLs load, through
      // loadUrl, and all others are ignored.
      return true;
    }
  }

}
