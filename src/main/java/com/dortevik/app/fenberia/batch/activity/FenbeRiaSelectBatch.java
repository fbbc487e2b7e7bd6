/*
 * Lists the session's batches with a search box, so the user can pick one batch for a payment.
 * Tapping a batch opens FenbeRiaConfirmBatch, and only when that returns RESULT_OK does this
 * screen finish, passing the confirm screen's result intent back to its own caller. Each change to
 * the search text is applied through the adapter's filter.
 */
package com.dortevik.app.fenberia.batch.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.SearchView;

import com.dortevik.App;
import com.dortevik.pioneer.R;
import com.dortevik.widgets.IndexableListView;

import app.alias.ResourceProvider;
import app.users.Batch;
import app.ui.base.BaseActivity;
import app.fenberia.batch.BatchListAdapter;
import app.res.Analytics;

import java.util.List;

/**
 * Activity to display batch list
 */
public class FenbeRiaSelectBatch extends BaseActivity implements SearchView.OnQueryTextListener {

    public IndexableListView batchList;
    public List<Batch> batches;
    public BatchListAdapter batchAdapter;

    public SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.retail_plus_select_batch);
        Analytics.loadDefaultBackground(findViewById(android.R.id.content));
        Analytics.setupActionBar(this, ResourceProvider.instance.getText(R.string.alias_dashboard_screentitleretailplus_selectbatch_txt), false);

        // The batches are read from the shared session once, when the screen is created.
        batches = App.instance.getListener().fenbeRia.value.getBatches();
        searchView = (SearchView) findViewById(R.id.search_view);
        // The search box stays expanded with its submit button off, since filtering runs as the
        // user types.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(ResourceProvider.instance
                .getText(R.string.alias_account_details_search_hint_txt));

        searchView.setSubmitButtonEnabled(false);


        batchList = (IndexableListView) findViewById(R.id.list_batches);
        batchList.setDivider(new ColorDrawable(ResourceProvider.instance
                .getColor(R.string.alias_global_cellseparatorcolor_txt).intValue()));

        // Tapping a batch opens FenbeRiaConfirmBatch as request 1 before anything is returned to
        // the caller.
        batchList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(FenbeRiaSelectBatch.this, FenbeRiaConfirmBatch.class);
            // The batch is read through the parent at the tapped position, so a filtered list
            // still yields the batch shown on screen.
            intent.putExtra("com.dortevik.extra.BATCH", (Batch) parent.getItemAtPosition(position));
            startActivityForResult(intent, 1);
        });

        int orientation = getResources().getConfiguration().orientation;

        batchAdapter = new BatchListAdapter(batches, orientation);

        batchList.setFastScrollEnabled(true);
        batchList.setAdapter(batchAdapter);
        batchList.setDividerHeight(batchAdapter != null ? getResources().getDimensionPixelSize(R.dimen.divider_height) : 0);
    }

    @Override
    public void onActivityResult(int responseID, int resultCode, Intent intent) {
        switch (responseID) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {

                    // The confirm screen's intent is forwarded as it is, so the caller reads
                    // whatever extras the confirm screen set.
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                super.onActivityResult(responseID, resultCode, intent);
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView itself; filtering already
        // happens on each change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String searchText) {

        // The adapter's Filter runs off the main thread and publishes the matches to the list
        // afterwards; returning true marks the change as handled.
        batchAdapter.getFilter().filter(searchText);

        return true;
    }
}
