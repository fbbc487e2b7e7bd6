/*
 * Shows the offers of one Section that DirectoryActivity passes in an intent extra, with the
 * section name as the title. Each tap opens StoreDetailActivity with the tapped Offer and the
 * device's last known location. It logs the same event id as DirectoryActivity's single-section
 * list.
 */
package com.dortevik.app.directory;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dortevik.app.location.activity.StoreDetailActivity;
import com.dortevik.pioneer.R;

import app.payments.model.offer.Offer;
import app.payments.model.offer.Section;
import app.alias.ResourceProvider;
import app.res.Analytics;
import app.ui.base.BaseActivity;
import app.directory.DirectoryAdapter;

public class DirectoryListActivity extends BaseActivity {

   @Override
   public void onContentReady(Bundle savedInstanceState) {
      setContentView(R.layout.directory_list);

      // The extra is required: its name and offers are read below with no null check.
      final Section storeGroup = (Section) getIntent().getSerializableExtra("com.dortevik.extra.STORE_GROUP");

      Analytics.loadDefaultBackground(findViewById(android.R.id.content));
      Analytics.setupActionBar(this, ResourceProvider.instance.getString(storeGroup.name), false);

      ListView listView = (ListView) findViewById(R.id.listview);
      listView.setDivider(new ColorDrawable(ResourceProvider.instance.getColor(R.string.alias_global_cellseparatorcolor_txt)));
      listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divider_height));
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Analytics.getReporter().logLevel(1558);
            Intent storeDetailIntent = new Intent(DirectoryListActivity.this, StoreDetailActivity.class);
            storeDetailIntent.putExtra("com.dortevik.intent.extra.STORE", (Offer) parent.getAdapter().getItem(position));
            // Uses DirectoryActivity's permission-checked lookup, so this extra may be null.
            storeDetailIntent.putExtra("com.dortevik.intent.extra.LOCATION", DirectoryActivity.lastLocation(DirectoryListActivity.this));

            startActivity(storeDetailIntent);
         }
      });
      listView.setFastScrollEnabled(true);

      listView.setAdapter(new DirectoryAdapter(storeGroup.offers, storeGroup.active));
   }
}
