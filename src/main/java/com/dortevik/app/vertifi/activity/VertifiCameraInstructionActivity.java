/*
 * Shows looping instructions for photographing either the front or the back of a check, chosen by
 * a boolean intent extra. The front uses one image and the back uses three, each shown for 2500 ms
 * with 400 ms fades. The animation starts in onResume and stops in onPause and onDestroy. A "do
 * not show" checkbox writes a per-side preference that stores its opposite. Continue returns
 * RESULT_FIRST_USER, and every other way out keeps the RESULT_CANCELED set at the end of onCreate.
 */
package com.dortevik.app.vertifi.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;

import com.google.android.material.button.MaterialButton;
import com.dortevik.pioneer.R;

import app.ui.base.BaseActivity;
import app.alias.ResourceProvider;

/**
 * This Activity is the Display for Instructions on How to Take a Photo of the Check
 */
public class VertifiCameraInstructionActivity extends BaseActivity {

    public AnimationDrawable instructionAnimation;
    public boolean isFrontCamera;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, or getExtras returns null and this line throws;
        // if the key is missing, getBoolean returns false and the back-of-check instructions are
        // shown.
        this.isFrontCamera = extras.getBoolean("com.vertifi.deposit.isFront");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.vertifi_activity_camera_instruction);

        //setup the action bar
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Set the activity header text
        this.setTitle(ResourceProvider.instance.getText(this.isFrontCamera ? R.string.alias_vertifi_camera_instruction_front_title_txt : R.string.alias_vertifi_camera_instruction_back_title_txt));

        // Every drawable the provider returns must be a BitmapDrawable, or the casts throw
        // ClassCastException.
        BitmapDrawable[] images = null;
        if (this.isFrontCamera) {
            images = new BitmapDrawable[] {
                    (BitmapDrawable) ResourceProvider.instance.getDrawable(R.string.alias_vertifi_check_instruction_front_img)
            };
        } else {
            images = new BitmapDrawable[] {
                    (BitmapDrawable) ResourceProvider.instance.getDrawable(R.string.alias_vertifi_check_instruction_back_1_img),
                    (BitmapDrawable) ResourceProvider.instance.getDrawable(R.string.alias_vertifi_check_instruction_back_2_img),
                    (BitmapDrawable) ResourceProvider.instance.getDrawable(R.string.alias_vertifi_check_instruction_back_3_img)
            };
        }

        // Instructions
        this.instructionAnimation = new AnimationDrawable();
        // AnimationDrawable loops by default, so the three back images repeat every 7500 ms and
        // the single front image simply stays on screen.
        for (BitmapDrawable singleImageResource : images) {
            this.instructionAnimation.addFrame(singleImageResource, 2500);
        }

        this.instructionAnimation.setEnterFadeDuration(400);
        this.instructionAnimation.setExitFadeDuration(400);

        //Get the View holders
        final RelativeLayout layoutView = (RelativeLayout)findViewById(R.id.layoutView);
        final ImageView imageInstruction = (ImageView) layoutView.findViewById(R.id.imageInstruction);

        imageInstruction.setContentDescription(ResourceProvider.instance.getText(this.isFrontCamera ? R.string.alias_vertifi_camera_instruction_front_message_txt : R.string.alias_vertifi_camera_instruction_back_message_txt));
        imageInstruction.setImageDrawable(this.instructionAnimation);
        // Set after the drawable, so this accessibility text is the description the image finally
        // keeps.
        imageInstruction.setContentDescription(this.isFrontCamera ? ResourceProvider.instance.getText(R.string.alias_vertifi_accessibility_instructions_front_txt) : ResourceProvider.instance.getText(R.string.alias_vertifi_accessibility_instructions_back_txt));

        final CheckBox checkDoNotShow = (CheckBox) layoutView.findViewById(R.id.checkDoNotShow);

        //text
        checkDoNotShow.setText(ResourceProvider.instance.getText(R.string.alias_vertifi_donotshow_txt));

        //Read our preference and determine if we need to show the instruction screen
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference stores whether to show the screen, defaulting to true for a first visit,
        // so the checkbox shows its inverse.
        final boolean showInstructionKey = preferences.getBoolean(this.isFrontCamera ? "settings.deposit.showFrontInstruction" : "settings.deposit.showBackInstruction", true);
        checkDoNotShow.setChecked(!showInstructionKey);

        checkDoNotShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                final SharedPreferences.Editor editor = preferences.edit();
                // Checking the box stores false under the current side's key; apply writes the
                // change asynchronously.
                editor.putBoolean(VertifiCameraInstructionActivity.this.isFrontCamera ? "settings.deposit.showFrontInstruction": "settings.deposit.showBackInstruction", !isChecked);
                editor.apply();
            }
        });

        // The view is cast to MaterialButton, but only Button methods are used on it.
        final Button buttonContinue = (MaterialButton) layoutView.findViewById(R.id.buttonContinue);
        buttonContinue.setText(ResourceProvider.instance.getText(R.string.alias_vertifi_proceed_txt));

        buttonContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // RESULT_FIRST_USER lets the caller tell "continue to camera" apart from the
                // default RESULT_CANCELED.
                VertifiCameraInstructionActivity.this.setResult(Activity.RESULT_FIRST_USER);
                finish();
            }

        });

        //Set the default result
        setResult(Activity.RESULT_CANCELED);
    }//end - onCreate()

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stopped after super.onDestroy and then dropped; the field is null from this point on.
        this.instructionAnimation.stop();
        this.instructionAnimation = null;

        //clean up memory
        System.gc();

    }//end - onDestroy()

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up-navigation finishes without changing the result, so the caller sees
                // RESULT_CANCELED.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }//end - onOptionsItemSelected()

    @Override
    public void onPause() {
        // Pairs with onResume, so the animation only runs while the screen is in the foreground.
        super.onPause();

        // turn off displayed instruction animation
        this.instructionAnimation.stop();
    }

    @Override
    public void onResume() {
        // onResume runs after onCreate has built the animation, so the first start also happens
        // here.
        super.onResume();

        // turn on displayed instruction animation
        this.instructionAnimation.start();
    }

} // end - class
