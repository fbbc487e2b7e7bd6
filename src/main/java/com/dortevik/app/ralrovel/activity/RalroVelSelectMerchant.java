/*
 * Shows the merchant list layout with an action bar titled for merchant selection, using the
 * simple action bar variant when the app's current status is a ResetSessionState. Pressing back
 * runs the default handling and then resets AppGlobals when the session is an
 * AnonymousSessionStore.
 */
package com.dortevik.app.ralrovel.activity;

import android.os.Bundle;

import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.payments.model.prompt.state.AnonymousSessionStore;
import app.payments.model.prompt.state.ResetSessionState;
import app.ui.base.BaseActivity;
import app.res.Analytics;

public class RalroVelSelectMerchant extends BaseActivity {

  @Override
  public void onBackPressed() {
    super.onBackPressed();

    // The reset follows the default back handling and applies only to an anonymous session store;
    // other sessions are left as they are.
    if (AppGlobals.config.session instanceof AnonymousSessionStore)
      AppGlobals.reset();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ralrovel_v2_merchant_list);
    if (App.getInstance().getCurrentStatus() instanceof ResetSessionState) {
      Analytics.setupSimpleActionBar(this, ResourceProvider.instance.getText(R.string.alias_ralrovel_selectmerchant_header_txt));
    } else
      Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_ralrovel_selectmerchant_header_txt), false);
  }
}
