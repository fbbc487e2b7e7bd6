/*
 * Lists store groups from a store request and sends taps to deeper screens. On a fresh start
 * onContentReady sends the request; onResult keeps the returned Catalog, and populateList picks a
 * layout from its section count. onResume calls refreshContent, which either repopulates from the
 * held Catalog or requests again, so the storeGroups field is the state these paths share. The
 * Catalog survives recreation through onSaveInstanceState and onRestoreInstanceState under one
 * key.
 */
package com.dortevik.app.directory;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.dortevik.app.location.activity.StoreDetailActivity;
import com.dortevik.pioneer.R;

import app.payments.model.offer.Catalog;
import app.payments.model.offer.Offer;
import app.payments.model.offer.Section;
import app.net.TitledScreen;
import app.alias.ResourceProvider;
import app.api.request.StoreLocator;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import app.locations.adapters.ContactUsAdapter;
import app.directory.DirectoryAdapter;
import web.LastLocationTask;

public class DirectoryActivity extends BaseActivity implements TitledScreen {

   public ListView listView;
   /**
    * Null until a successful result or a restore; refreshContent treats null as a reason to
    * request again.
    */
   public Catalog  storeGroups;

   /**
    * Caller must ensure storeGroups is non-null. With 3 sections the list shows the groups and a
    * tap opens DirectoryListActivity. With exactly 1 it skips that level and shows that section's
    * offers directly. With 0 neither branch runs, so no adapter or click listener is set.
    */
   public void populateList() {
      if (storeGroups.sections.size() > 1) {
         listView.setAdapter(new ContactUsAdapter(storeGroups.sections));
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Analytics.getReporter().logLevel(1557);
               Intent directoryLstIntent = new Intent(DirectoryActivity.this, DirectoryListActivity.class);
               // The key must match the one DirectoryListActivity reads, and the adapter's item
               // must be a Section for this cast to hold.
               directoryLstIntent.putExtra("com.dortevik.extra.STORE_GROUP", (Section) parent.getAdapter().getItem(position));

               startActivity(directoryLstIntent);
            }
         });

      } else if (storeGroups.sections.size() > 0) {

         // Shows the only section's offers with its active flag, the same way
         // DirectoryListActivity shows a chosen section.
         listView.setAdapter(new DirectoryAdapter(storeGroups.sections.get(0).offers, storeGroups.sections.get(0).active));
         listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               Analytics.getReporter().logLevel(1558);
               Intent storeDetailIntent = new Intent(DirectoryActivity.this, StoreDetailActivity.class);
               storeDetailIntent.putExtra("com.dortevik.intent.extra.STORE", (Offer) parent.getAdapter().getItem(position));
               // May put null, because lastLocation returns null without fine location permission.
               storeDetailIntent.putExtra("com.dortevik.intent.extra.LOCATION", lastLocation(DirectoryActivity.this));

               startActivity(storeDetailIntent);
            }
         });
      }
   }

   /**
    * The device's last known fix, which StoreDetailActivity needs for driving directions; null while location
    * is not allowed (the directory itself asks for no permission) or no fix is known.
    */
   @SuppressLint("MissingPermission")
   public static Location lastLocation(Context context) {
      // Only fine location is checked, so with just coarse location granted this returns null;
      // this check is what keeps the suppressed lint warning valid.
      if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
         return null;
      }
      LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      // The network fix is passed first and the GPS fix second; either may be null when that
      // provider has no fix.
      return LastLocationTask.pickBetterLocation(manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER),
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
   }

   public void requestStores() {
      getCallManager().loadRequest(false, new StoreLocator(), false);
   }

   @Override
   public void onContentReady(Bundle savedInstanceState) {
      setContentView(R.layout.directory);

      Analytics.loadDefaultBackground(findViewById(android.R.id.content));
      Analytics.setupSimpleActionBar(this, ResourceProvider.instance.getText(R.string.alias_dashboard_screentitlecontactplus_txt));

      listView = (ListView) findViewById(R.id.listview);
      listView.setDivider(new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));
      listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));

      listView.setFastScrollEnabled(true);

      // On recreation no request is sent here; the catalog comes back through
      // onRestoreInstanceState, and onResume repopulates from it.
      if (savedInstanceState != null) {
         return;

      } else {
         requestStores();
      }
   }

   public void refreshContent() {
      if (storeGroups != null) {
         populateList();

      } else {
         // Covers a first start and also a restored null catalog, which then triggers a fresh
         // request.
         requestStores();
      }
   }

   @Override
   public void onResult(int requestId, int resultCode, Bundle data) {
      super.onResult(requestId, resultCode, data);

      // Runs before the switch, so dialogs close for every request id and result code, including
      // unhandled ones.
      dismissAllProgressDialogs();

      // process the request
      switch (requestId) {
         case 2:
            switch (resultCode) {
               // Success: keeping the catalog lets a later resume or recreation reuse it without
               // another request.
               case 200:
                  storeGroups = (Catalog) data.getSerializable("com.dortevik.intent.extra.STORES_GROUPS");
                  populateList();
                  break;

               // Error: the message comes in EXTRA_TEXT and storeGroups keeps its old value; other
               // result codes for id 2 are ignored.
               case 201:
                  showPersistentError(data.getString(Intent.EXTRA_TEXT));
                  break;
            }
            break;
      }
   }

   @Override
   public void onRestoreInstanceState(Bundle bundle) {
      super.onRestoreInstanceState(bundle);

      storeGroups = (Catalog) bundle.getSerializable("com.dortevik.extra.INSTANCE_DATA");
   }

   @Override
   public void onResume() {
      super.onResume();

      if (isFinishing()) {
         return;
      }

      // While a progress dialog is showing, resuming neither repopulates nor sends another
      // request; onResult dismisses dialogs and populates on success.
      if (hasShowingProgressDialog()) {
         return;
      }

      refreshContent();
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Saved under the same key onRestoreInstanceState reads; a null catalog is saved as null and
      // leads to a new request on resume.
      outState.putSerializable("com.dortevik.extra.INSTANCE_DATA", storeGroups);
   }

}
