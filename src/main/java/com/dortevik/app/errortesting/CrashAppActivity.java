/*
 * Crashes the app deliberately by throwing a RuntimeException each time this screen resumes.
 */
package com.dortevik.app.errortesting;

import app.ui.base.BaseActivity;

public final class CrashAppActivity extends BaseActivity {

   @Override
   public void onResume() {
      super.onResume();
      throw new RuntimeException("Crashing app on purpose.");
   }
}
