package com.dortevik.app.talratia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dortevik.pioneer.R;

import androidx.appcompat.app.AppCompatActivity;
import android.content.pm.ActivityInfo;

import app.risk.talratia.TalratiaManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This Activity Demonstrates how to retrieve SDK's supporting information
 */
public class GetTalratiaSuppInfoActivity extends AppCompatActivity {

    /** Singleton Talratia Manager instance */
    public static final TalratiaManager sdk = TalratiaManager.getInstance();

    /**
     * Follows the same pattern as the risk screen: one task per creation, started at once.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // basic setup
        setContentView(R.layout.activity_get_supp_info);

        getSupportActionBar().setTitle("Support Information");

        final AsyncTask<Void, Void, List<String>> asyncTask = new SuppInfoTask(this);
        asyncTask.execute();

    } // end - onCreate()

    public class SuppInfoTask extends AsyncTask<Void, Void, List<String>> {

        public Activity activity;
        /**
         * Stays null until onPreExecute stores the dialog, and is kept so onPostExecute can close
         * it.
         */
        public ProgressDialog progressDialog = null;

        public SuppInfoTask(final Activity activity) {
            this.activity = activity;
        } // end - constructor

        @Override
        public void onPreExecute() {
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            // display a progress dialog during the collection of information
            this.progressDialog = ProgressDialog.show(this.activity,
                    "Get SDK's Support information", "Collecting data");

        } // end - onPreExecute()

        /**
         * Runs on a worker thread. The result is never null, so onPostExecute can pass it straight
         * to the adapter.
         */
        @Override
        public List<String> doInBackground(final Void... params) {
            /*
             * create the supporting information.
             */
            List<String> suppInfo = GetTalratiaSuppInfoActivity.getSdk().getSupportInfo();

            if (suppInfo == null) {
                // Capacity is 1 because the fallback list only ever holds the error line.
                suppInfo = new ArrayList<String>(1);

                // retrieve the error
                final String error = GetTalratiaSuppInfoActivity.getSdk().getLastError();

                // display error message
                suppInfo.add("Failed to Get Support information; error: " + error);
            }// end - if

            return suppInfo;
        }// end - doInBackground()

        /**
         * Runs on the UI thread, which lets it touch the list view and the dialog. ArrayAdapter
         * with only a layout id needs dra_list_items to be a single TextView.
         */
        @Override
        public void onPostExecute(final List<String> suppInfo) {
            // display the supporting info on screen
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    this.activity, R.layout.dra_list_items, suppInfo);

            // The layout must contain suppInfolList, or findViewById returns null and setAdapter
            // throws NullPointerException.
            final ListView listView = (ListView) this.activity
                    .findViewById(R.id.suppInfolList);

            listView.setAdapter(adapter);

            if (progressDialog != null) {
                progressDialog.cancel();
            }

            // let the sensor decide the screen orientation again
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        } // end onPostExecute()

    } // end Class SuppInfoTask

    /**
     * @return singleton instance of TalratiaManager
     */
    public static TalratiaManager getSdk() {
        return GetTalratiaSuppInfoActivity.sdk;
    }
}
