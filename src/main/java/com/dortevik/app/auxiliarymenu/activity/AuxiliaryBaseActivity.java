/*
 * Hosts the auxiliary menu, or a single named fragment instead when started with a
 * "FragmentToLaunch" extra. While resumed it is registered in AppGlobals.listeners, so session
 * updates re-run setupLogoutButton on the UI thread; onPause removes the registration.
 * setupLogoutButton styles the logout button and shows it, with a confirmation dialog behind it,
 * only while the current status is valid. clickedItemOnFragment turns personalize and alerts
 * clicks into a new instance of this activity carrying the fragment's tag, and hands every other
 * click to SpringboardClickHandler.
 */
package com.dortevik.app.auxiliarymenu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.dortevik.App;
import com.dortevik.pioneer.R;

import app.core.AppGlobals;
import app.payments.model.prompt.Prompt;
import app.alias.ResourceProvider;
import app.alerts.ui.AlertsFragment;
import app.ui.base.BaseActivity;
import app.ui.base.SpringboardClickHandler;
import app.personalize.PersonalizeFragment;
import app.res.Analytics;
import app.dialog.LogoutDialogFragment;

public class AuxiliaryBaseActivity extends BaseActivity implements AppGlobals.Listener {

    /**
     * Runs on every resume and session update. Each call restyles the button, recolors the
     * window's root view, and replaces the listener, so visibility and clickability follow the
     * status at the time of the call.
     */
    public void setupLogoutButton(LinearLayout layout) {
        View rootView = layout.getRootView();
        rootView.setBackgroundColor(ResourceProvider.instance.getColor(R.string.alias_auxiliarymenu_backgroundcolor_txt));

        View.OnClickListener tmpClickListener;

        MaterialButton tmpLogoutButton = layout.findViewById(R.id.btn_logout);
        String text = ResourceProvider.instance.getText(R.string.alias_auxiliarymenu_logout_btn_txt);
        int backgroundColor = ResourceProvider.instance.getColor(R.string.alias_auxiliarymenu_logout_btn_backgroundcolor_txt);
        int textColor = ResourceProvider.instance.getColor(R.string.alias_auxiliarymenu_logout_btn_labelcolor_txt);
        Analytics.styleButton(tmpLogoutButton, text, backgroundColor, textColor);

        // If the status allows to logout, display logout button
        if (App.instance.getCurrentStatus().isValid()) {

            layout.setVisibility(View.VISIBLE);

            tmpClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Analytics.getReporter().logLevel(1466);
                    new LogoutDialogFragment().show(getSupportFragmentManager(), "logoutFragmentDialog");

                }
            };
        } else {
            // Hide logout option
            layout.setVisibility(View.GONE);
            // Clearing the listener means a hidden button cannot still open the logout dialog from
            // an earlier valid status.
            tmpClickListener = null;
        }

        tmpLogoutButton.setOnClickListener(tmpClickListener);
    }

    @Override
    public void onContentReady(Bundle inState) {

        // With the extra, only the named fragment is shown and the menu layout is not set. This is
        // why onResume and onSessionUpdated check for a missing ll_logout layout.
        if (getIntent().getStringExtra("FragmentToLaunch") != null) {
            showNamedFragment(getIntent().getStringExtra("FragmentToLaunch"), null);
        } else {
            setContentView(R.layout.auxiliary_menu_base_activity);
            Analytics.setupSimpleActionBar(this, ResourceProvider.instance.getText(R.string.alias_auxiliarymenu_actionbar_header_txt));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the registration here, matched by the add in onResume, stops session callbacks
        // from reaching this screen while it is in the background.
        AppGlobals.listeners.remove(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppGlobals.listeners.add(this);
        LinearLayout layout = findViewById(R.id.ll_logout);
        if (layout !=null) {
            setupLogoutButton(layout);
        }
    }

    @Override
    public void onSessionUpdated(final Prompt prompt) {

        // View lookups and changes are posted to the UI thread, so the session callback can arrive
        // on any thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Update the logout button if it is on screen
                LinearLayout layout = findViewById(R.id.ll_logout);
                if (layout != null) {
                    setupLogoutButton(layout);
                }
            }
        });
    }

    public void clickedItemOnFragment(View view) {

        String fragmentIdentifier = null;

        // Intercept the click in case it's one of the Auxiliary Menu Items
        if (view.getId() == R.id.btn_personalize) {
            Analytics.getReporter().logLevel(1013);
            fragmentIdentifier = PersonalizeFragment.TAG;
        } else if (view.getId() == R.id.btn_alerts) {
            Analytics.getReporter().logLevel(1014);
            fragmentIdentifier = AlertsFragment.TAG;
        } else {
            // Not an Auxiliary Menu Item, handle click as usual
            new SpringboardClickHandler(this).onClick(view);
            return;
        }

        // Instantiate the Intent to show the selected fragment as activity
        Intent intent = new Intent(AuxiliaryBaseActivity.this, AuxiliaryBaseActivity.class);
        intent.putExtra("FragmentToLaunch", fragmentIdentifier);
        startActivity(intent);
    }
}
