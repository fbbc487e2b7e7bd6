package com.dortevik.app.fenberia.standard.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.ui.base.BaseActivity;
import app.payee.bridge.PayeeWebBridge;
import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.users.PayeeRecord;
import app.res.Analytics;
import app.net.api.ApiClient;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FenbeRiaCreatePayee extends BaseActivity {

  public PayeeRecord payee;
  public WebView webView;

  public boolean editMode = false;
  public boolean batchMode = false;

  public void markSuccessAndFinish() {

    // flag the state as changed
    App.instance.getListener().fenbeRia.stale = true;
    this.finish();
  }

  public void handleResponse(JSONObject jsonObject) {
    try {
      // Getting JSONObject
      String code = jsonObject.getString("code");
      String message = jsonObject.getString("message");

      // check to see if call was good
      if (!code.equalsIgnoreCase("200")) {

        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_TEXT, message);
        this.setResult(201, result);
      } else {
        Intent result = new Intent();
        result.putExtra(Intent.EXTRA_TEXT, message);
        this.setResult(200, result);

        // flag the state as changed
        App.instance.getListener().fenbeRia.stale = true;
      }

      finish();

    } catch (JSONException e) {
      // malformed responses are ignored
    }
  }

  @Override
  public void onContentReady(Bundle savedInstanceState) {

    // set the content
    setContentView(R.layout.retail_plus_create_payee);
    Analytics.loadDefaultBackground(findViewById(android.R.id.content));

    this.editMode = getIntent().getBooleanExtra("com.dortevik.extra.EDIT_PAYEE", false);

    // check if batch mode
    this.batchMode = getIntent().getBooleanExtra("com.dortevik.extra.IS_BATCH", false);

    int title;

    // Create payee
    if (!editMode) {
      if (batchMode) {
        title = R.string.alias_dashboard_screentitleretailplus_createbatch_txt;
      } else {
        title = R.string.alias_dashboard_screentitleretailplus_createpayee_txt;
      }

    }

    // Edit Payee
    else {

      payee = (PayeeRecord) getIntent().getSerializableExtra("com.dortevik.extra.PAYEE");

      if (payee.isBatch) {
        title = R.string.alias_dashboard_screentitleretailplus_editbatch_txt;
      } else {
        title = R.string.alias_dashboard_screentitleretailplus_editpayee_txt;
      }
    }

    // setup the title bar
    Analytics.setupActionBar(this,
        ResourceProvider.instance.getText(title),
        false);

    // grab the key WebView
    this.webView = (WebView) findViewById(R.id.webview);

  }

  @Override
  public void onPostCreate(Bundle savedState) {
    super.onPostCreate(savedState);

    int urlAlias;

    // Create payee
    if (!editMode) {

      if (!batchMode) {
        urlAlias = R.string.alias_retail_plus_create_payee_url_txt;
      } else {
        urlAlias = R.string.alias_retail_plus_create_batch_url_txt;
      }

    }

    // Edit Payee
    else {

      if (!payee.isBatch) {
        urlAlias = R.string.alias_retail_plus_edit_payee_url_txt;
      } else {
        urlAlias = R.string.alias_retail_plus_create_batch_url_txt;
      }
    }

    //grab the URL for the page
    String url = ResourceProvider.instance.getPlainText(urlAlias);

    Map<String, String> params = AppGlobals.buildCommonParams();

    if (this.editMode) {

      if (payee.isBatch) {

        params.put("batch_id", payee.payee.batchId);
      } else {
        params.put("payee_id", payee.payeeId);
        params.put("business_id", payee.businessId);
        params.put("payee_name", payee.name);
        params.put("payee_type", payee.type);
        params.put("payee_reference_id", payee.referenceId);
        params.put("payee_email", payee.email);
        params.put("payee_street1", payee.street1);
        params.put("payee_street2", payee.street2);
        params.put("payee_city", payee.city);
        params.put("payee_state", payee.state);
        params.put("payee_postalcode", payee.postalCode);
        params.put("payee_accountnumber",payee.accountNumber);
        params.put("payee_accounttype", payee.accountType);
        params.put("payee_bank_ABA_RT", payee.routingNumber);
        params.put("is_ach", Boolean.toString(payee.ach));
        params.put("is_wire", Boolean.toString(payee.wire));
        params.put("ach_purpose", payee.achPurpose);
        params.put("ach_category", payee.achCategory);
      }

    }

    // need to create an instance of the webclient
    // and load or restore the page
    {

      // custom webview client to stay within our app
      this.webView.setWebViewClient(new PayeeWebViewClient());

      // default chrome client
      this.webView.setWebChromeClient(new WebChromeClient());

      // enable browser functionality
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setDomStorageEnabled(true);
      this.webView.getSettings().setAllowFileAccess(true);
      this.webView.getSettings().setSavePassword(false);
      this.webView.getSettings().setSaveFormData(false);

      this.webView.getSettings().setLoadWithOverviewMode(true);
      this.webView.getSettings().setUseWideViewPort(true);

      // if there's formdata saved in the browser kill it
      this.webView.clearFormData();

      // allow remote debugging only for debuggable builds
      if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          WebView.setWebContentsDebuggingEnabled(true);
        }
      }

      this.webView.addJavascriptInterface(
              new PayeeWebBridge(this),
              "Android");

      //if there's a savedInstanceState recover to it
      if (savedState != null) {
        // restore the state
        this.webView.restoreState(savedState);
      } else {
        // attempt to load the page
        ApiClient.postParams(this.webView, url, params);
      }
    }
  }

  /**
   * Notify the host activity to stop any loading animation.
   *
   * @param parent
   *          the hosting activity
   */
  public static void finishPageLoad(FenbeRiaCreatePayee parent) {

    parent.dismissAllProgressDialogs();
  }

  /**
   * Shows the load indicator for the displayed page.
   *
   * @param parent
   *          the hosting activity
   * @param progress
   *          int dialog identifier to show
   */
  public static void setPageProgress(FenbeRiaCreatePayee parent, int progress) {

    parent.showProgressDialog(progress);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // dump our state to the outstate
    this.webView.saveState(outState);
  }

  /**
   * <p>
   * Client that keeps navigation inside the web view and shows or hides
   * the progress dialog while pages load.
   * </p>
   */
  public class PayeeWebViewClient
          extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
      finishPageLoad(FenbeRiaCreatePayee.this);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {

      FenbeRiaCreatePayee.setPageProgress(FenbeRiaCreatePayee.this, 104);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      view.loadUrl(url);
      return true;
    }
  }
}
