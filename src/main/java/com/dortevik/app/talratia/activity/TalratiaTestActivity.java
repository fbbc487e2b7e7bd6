/*
 * Screen for starting and stopping the SDK held by the shared TalratiaManager singleton, and for
 * opening the risk-item and support-info screens. Four checkboxes feed boolean fields, and those
 * fields choose the calculation mode when Start is pressed. onClick handles every control by view
 * id, and the SDK start runs synchronously inside that click handler. The fields are written to
 * the Bundle in onSaveInstanceState and read back in onCreate. updateButtonsForSdkState keeps the
 * feature buttons and the option checkboxes in step with whether the SDK is running.
 */
package com.dortevik.app.talratia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;
import com.talratia.tas.TAS_CLIENT_INFO;
import com.talratia.tas.atas;

import androidx.appcompat.app.AppCompatActivity;

import app.risk.talratia.TalratiaManager;
import app.risk.talratia.TalratiaManager.RiskCalcMode;
import app.res.Analytics;

public class TalratiaTestActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate; renaming one on only one side loses
     * that option on recreation.
     */
    private static final String IS_MANUAL_MODE = "IS_MANUAL_MODE";
    private static final String ENABLE_SERVICE = "ENABLE_SERVICE";
    private static final String FORCE_RECALC = "FORCE_RECALC";
    private static final String GET_DRA_AFTER_INIT = "GET_DRA_AFTER_INIT";

    /** Singleton Talratia Manager instance */
    public static final TalratiaManager sdk = TalratiaManager.getInstance();
    public MaterialButton toggleSdkButton;
    public MaterialButton riskScoreButton;
    public MaterialButton suppInfoButton;
    public MaterialButton pinpointBlobButton;
    public CheckBox manualModeBox;
    public CheckBox enableServiceBox;
    public CheckBox forceRecalcBox;
    public CheckBox fetchDraAfterStartBox;
    /**
     * These flags mirror the checkboxes and are only read when Start is pressed, except
     * forceRecalc, which is also pushed to the SDK as soon as it changes.
     */
    public boolean manualMode;
    public boolean enableService;
    public boolean forceRecalc;
    public boolean fetchDraAfterInit;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // basic setup
        setContentView(R.layout.activity_talratia_test);
        getSupportActionBar().setTitle("Talratia SDK Test");

        // On a fresh start every option is false except enableService, which matches the default
        // AUTONOMOUS_WITH_SERVICE choice when manual mode is off.
        if (savedInstanceState != null) {
            manualMode = savedInstanceState.getBoolean(IS_MANUAL_MODE);
            enableService = savedInstanceState.getBoolean(ENABLE_SERVICE);
            forceRecalc = savedInstanceState.getBoolean(FORCE_RECALC);
            fetchDraAfterInit = savedInstanceState.getBoolean(GET_DRA_AFTER_INIT);
        } else {
            manualMode = false;
            enableService = true; // service enabled by default
            forceRecalc = false;
            fetchDraAfterInit = false;
        }

        toggleSdkButton = findViewById(R.id.btnToggleSdk);
        riskScoreButton = findViewById(R.id.btnGetRskScore);
        suppInfoButton = findViewById(R.id.btnGenSupp);
        pinpointBlobButton = findViewById(R.id.btnGenPinpointBlob);
        manualModeBox = findViewById(R.id.ckbManualMode);
        manualModeBox.setChecked(manualMode);
        enableServiceBox = findViewById(R.id.ckbEnableService);
        enableServiceBox.setChecked(enableService);
        forceRecalcBox = findViewById(R.id.ckbForceRecalc);
        forceRecalcBox.setChecked(forceRecalc);
        fetchDraAfterStartBox = findViewById(R.id.ckbGetDraAfterStart);
        fetchDraAfterStartBox.setChecked(fetchDraAfterInit);

        forceRecalcBox.setEnabled(true); // allow to change the re-calculation of DRA
        // The manager is a static singleton, so a recreated activity asks it whether the SDK is
        // already running instead of assuming it is stopped.
        updateButtonsForSdkState(sdk.isReady()); // set the initial state of the buttons

    } // end - onCreate()

    @Override
    public void onClick(final View theButton) {
        // used to start a new activity
        Intent intent = null;

        switch (theButton.getId()) {
            case R.id.btnToggleSdk: {
                // This local ends up holding the state after the toggle and is passed to
                // updateButtonsForSdkState once the branch finishes.
                boolean sdkIsReady = sdk.isReady();

                // start the SDK if it is not running, stop it otherwise
                if (!sdkIsReady) {

                    // used to measure the initialization time
                    final long startAt = System.currentTimeMillis();

                    // select sdk's calc mode
                    final RiskCalcMode mode;

                    // Manual mode overrides the service checkbox; the service checkbox only
                    // chooses between the two autonomous modes.
                    if (manualMode) {
                        mode = RiskCalcMode.MANUAL;
                    } else {
                        mode = enableService ? RiskCalcMode.AUTONOMOUS_WITH_SERVICE : RiskCalcMode.AUTONOMOUS;
                    } // end - if else

                    // The chosen mode is stored on the manager before the flags are derived,
                    // because the switch below reads sdk.mode and not the local.
                    sdk.initRequested = true;
                    sdk.mode = mode;

                    // translate the calc mode into the SDK's start flags
                    switch (sdk.mode.ordinal()) {
                        case 0:
                            TalratiaManager.initFlags = 2;
                            break;
                        case 1:
                            TalratiaManager.initFlags = 64;
                            break;
                        case 2:
                            TalratiaManager.initFlags = 0;
                            break;
                        default:
                            throw new AssertionError("unrecognized enum constant - " + sdk.mode);
                    }
                    // The 0x20 bit is added for every mode, so ordinal 0 gives 2 | 0x20 = 34,
                    // ordinal 1 gives 64 | 0x20 = 96, and ordinal 2 gives 32.
                    TalratiaManager.initFlags |= 0x20;

                    final boolean initialized;
                    // When the manager is already marked initialized, the native initialize call
                    // is skipped and the start counts as successful.
                    if (sdk.initialized) {
                        initialized = true;
                    } else {
                        try {
                            // The client credentials come from string resources, so changing them
                            // needs no code change.
                            final TAS_CLIENT_INFO clientInfo = new TAS_CLIENT_INFO();
                            clientInfo.setVendorId(getString(R.string.talratia_vendor_id));
                            clientInfo.setClientId(getString(R.string.talratia_client_id));
                            clientInfo.setComment(getString(R.string.talratia_comment));
                            clientInfo.setClientKey(getString(R.string.talratia_client_key));
                            final int result = atas.initialize(this, clientInfo, TalratiaManager.initFlags);
                            // result codes 0 and -9 both count as success
                            if (result != -9 && result != 0) {
                                // Any other result code, and any exception below, leaves
                                // sdk.initialized false, so the buttons stay in the stopped state.
                                final String message = "Failed to initialize the Mobile SDK; error: " + result;
                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                            } else {
                                sdk.initialized = true;
                            }
                        } catch (Exception e) {
                            final String message = "Exception while initializing the Mobile SDK:" + e.getMessage();
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                        final String summary = "in initSdK() - end - retVal: " + sdk.initialized;
                        // The outcome of the attempt is read back from the manager's flag, the
                        // single place it is recorded.
                        initialized = sdk.initialized;
                    }

                    // The optional first risk calculation runs on the UI thread right after a
                    // successful start, and its returned list is not used here.
                    if (this.fetchDraAfterInit && initialized) {
                        sdk.calcRiskScore2();
                    }
                    if (initialized) {
                        sdkIsReady = true;
                    }

                    // display initialization time
                    final long initTimeSec = System.currentTimeMillis() - startAt;

                    // Despite its name, the elapsed value is in milliseconds and is divided by
                    // 1000 here, so 1234 ms shows as 1.234 sec.
                    Toast.makeText(this, String.format("Initialization time: %2.3f sec.", (initTimeSec / 1000d)),
                            Toast.LENGTH_LONG).show();
                } else {
                    // The flag is cleared before the status call, so the next Start runs
                    // initialize again even if that call fails or throws.
                    if (sdk.initialized) {
                        sdk.initialized = false;
                        try {
                            final int result = Analytics.tasStatus();
                            if (result != 0) {
                                final String message = "Failed to terminate the Mobile SDK; error: " + result;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Stopping always reverts the UI to the stopped state, whatever the status
                    // call returned.
                    sdkIsReady = false;
                } // end - if else

                // now update the button
                updateButtonsForSdkState(sdkIsReady);
                break;
            } // end - case R.id.btnToggleSdk

            // Navigation buttons only set the intent; it is launched after the switch.
            case R.id.btnGetRskScore:
                intent = new Intent(this, GetTalratiaRiskItemsActivity.class);
                break;

            case R.id.btnGenSupp:
                intent = new Intent(this, GetTalratiaSuppInfoActivity.class);
                break;

            // The same Toast object is shown, then updated with the result and a longer duration
            // and shown again, so the progress message is replaced rather than stacked.
            case R.id.btnGenPinpointBlob: {
                final Toast taost = Toast.makeText(this, "Generating Pinpoint Blob", Toast.LENGTH_SHORT);
                taost.show();

                final byte[] pinpointBlob = sdk.createPinpointPayload("AppSessId",  "AppUserId");
                String sentence = null;

                // A null payload counts as failure; otherwise only the byte length is reported.
                if (pinpointBlob == null) {
                    sentence = "Generation of the blob failed";
                } else {
                    sentence = "Pinpoint Blob has been generated; size: " + pinpointBlob.length;
                } // end - if else


                taost.setText(sentence);
                taost.setDuration(Toast.LENGTH_LONG);
                taost.show();
                break;
            } // end - case btnGenPinpointBlob:

            // Checking manual mode forces the service option off and locks its checkbox, and
            // unchecking turns the service back on whatever it was before.
            case R.id.ckbManualMode: {
                this.manualMode = this.manualModeBox.isChecked();

                // enable checkbox 'Enable Service' or disable it
                if (this.manualMode) {
                    this.enableService = false;
                    this.enableServiceBox.setChecked(false);
                    this.enableServiceBox.setEnabled(false); // disabled in manual mode
                } else {
                    this.enableService = true;
                    this.enableServiceBox.setChecked(true);
                    this.enableServiceBox.setEnabled(true);
                }

                break;

            } // end - case R.id.ckbManualMode:

            case R.id.ckbEnableService: {
                this.enableService = this.enableServiceBox.isChecked();
                break;
            } // end - case R.id.ckbEnableService:

            // Unlike the other options, this one is copied to the manager at once, so it takes
            // effect while the SDK is already running.
            case R.id.ckbForceRecalc:
                this.forceRecalc = this.forceRecalcBox.isChecked();
                sdk.forceRecalc = this.forceRecalc;
                break;

            case R.id.ckbGetDraAfterStart:
                this.fetchDraAfterInit = this.fetchDraAfterStartBox.isChecked();
                break;

        } // end - switch

        // start an activity if necessary
        if (intent != null) {
            // Reached only for the risk-score and support-info buttons, the only cases that set an
            // intent.
            startActivity(intent);
        } // end - if

    } // end - onClick()

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // These four values are what onCreate restores; the checkbox states are re-derived from
        // them there.
        outState.putBoolean(IS_MANUAL_MODE, this.manualMode);
        outState.putBoolean(ENABLE_SERVICE, this.enableService);
        outState.putBoolean(FORCE_RECALC, this.forceRecalc);
        outState.putBoolean(GET_DRA_AFTER_INIT, this.fetchDraAfterInit);
    }

    /**
     * While the SDK is started, the mode options are locked because they are only read at start
     * time. The force-recalculation checkbox is not touched here and stays enabled either way.
     */
    public final void updateButtonsForSdkState(final boolean isSdkStarted) {
        if (isSdkStarted) {
            // sdk started
            this.riskScoreButton.setEnabled(true);
            this.suppInfoButton.setEnabled(true);
            this.pinpointBlobButton.setEnabled(true);
            this.manualModeBox.setEnabled(false);
            this.enableServiceBox.setEnabled(false);
            this.fetchDraAfterStartBox.setEnabled(false);
        } else {
            // sdk is not started
            this.riskScoreButton.setEnabled(false);
            this.suppInfoButton.setEnabled(false);
            this.pinpointBlobButton.setEnabled(false);
            this.manualModeBox.setEnabled(true);
            // After a stop, the service checkbox stays locked while manual mode is on, matching
            // the rule applied in the ckbManualMode case.
            this.enableServiceBox.setEnabled(!this.manualMode); // locked in manual mode
            this.fetchDraAfterStartBox.setEnabled(true);
        } // end - if else

        this.toggleSdkButton.setText((isSdkStarted ? "Stop" : "Start") + " the SDK");

    } // end - updateButtonsForSdkState()
}
