package com.dortevik.app.talratia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dortevik.pioneer.R;

import androidx.appcompat.app.AppCompatActivity;
import android.content.pm.ActivityInfo;

import app.risk.talratia.TalratiaManager;

import java.util.LinkedList;
import java.util.List;

/**
 * This Activity Demonstrates how to retrieve the list of risk items detected
 * by the SDK
 */
public class GetTalratiaRiskItemsActivity extends AppCompatActivity {

    /** Singleton Talratia Manager instance */
    public static final TalratiaManager sdk = TalratiaManager.getInstance();

    /**
     * Starts the risk item lookup as soon as the screen is created, so every creation, including
     * after rotation, runs a new task.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // basic setup
        setContentView(R.layout.activity_get_risk_items);

        getSupportActionBar().setTitle("Risk Score");

        final AsyncTask<Void, Void, List<String>> asyncTask = new RiskItemsTask(this);
        asyncTask.execute();

    } // end - onCreate()

    /**
     * This is an inner class, so each task also holds its enclosing activity. An AsyncTask
     * instance can only be executed once.
     */
    public class RiskItemsTask extends AsyncTask<Void, Void, List<String>> {

        public Activity activity;

        private ProgressDialog progressDialog;

        private int previousOrientation;

        public RiskItemsTask(final Activity activity){
            this.activity = activity;
        } // end - constructor

        @Override
        public void onPreExecute() {
            this.previousOrientation = this.activity.getRequestedOrientation();
            this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

            // display a progress dialog during the collection of data
            this.progressDialog = ProgressDialog.show(this.activity, "Device Risk Assessment",
                    "Collecting data");
        } // end - onPreExecute()

        @Override
        public void onPostExecute(final List<String> riskItems) {
            this.progressDialog.dismiss();
            this.activity.setRequestedOrientation(this.previousOrientation);

            // display the list of risk items
            new AlertDialog.Builder(this.activity)
                    .setTitle("Device Risk Assessment")
                    .setItems(riskItems.toArray(new String[0]), null)
                    .show();
        } // end - onPostExecute()

        /**
         * Runs on a worker thread, so the SDK call does not block the UI.
         */
        @Override
        public List<String> doInBackground(final Void... params){
            final long timeStart = System.currentTimeMillis();

            /* retrieve the list of risk items */
            List<String> riskItems = GetTalratiaRiskItemsActivity.getSdk().calcRiskScore2();

            // The result is never null: a failed lookup becomes a one-entry list that carries the
            // SDK's last error text.
            if(riskItems == null){
                riskItems = new LinkedList<String>();

                // retrieve the error
                final String error = GetTalratiaRiskItemsActivity.getSdk().getLastError();

                // display error message
                riskItems.add("Failed to Get Risk Score; error: " + error);
            } // end - if

            final long timeEnd = System.currentTimeMillis();

            return riskItems;
        } // end - doInBackground()

    } // end - class RiskItemsTask

    /**
     * @return singleton instance of TalratiaManager
     */
    public static TalratiaManager getSdk() {
        return GetTalratiaRiskItemsActivity.sdk;
    }
}
