/*
 * Runs one capture of a document image, front or back according to the isFront extra: a camera
 * preview with an alignment overlay, tap-to-focus and a flash button, then a processing step that
 * crops the photo, makes a black-and-white version and collects issue codes. Control moves from
 * onCreate through the optional instruction screen to OverlayLoadTask. showCapturedPreview, when
 * called, stops the preview and starts ProcessPhotoTask. Reject goes back to live preview, while
 * accept returns the color JPEG and black-and-white PNG bytes as the activity result. The view
 * fields, the image byte arrays and the issues list are shared between the UI thread and AsyncTask
 * background threads, and cameraOverlay stays null until OverlayLoadTask has run.
 */
package com.dortevik.app.vertifi.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dortevik.app.vertifi.view.VertifiCameraOverlay;
import com.dortevik.app.vertifi.view.VertifiCameraPreview;
import com.dortevik.app.vertifi.view.VertifiFocusView;
import com.dortevik.pioneer.R;
import com.vertifi.imageproc.ImageProcessing;

import app.ui.base.BaseActivity;
import app.ui.image.DrawableLoader;
import app.alias.ResourceProvider;
import deposit.check.DepositSession;
import util.memory.MemoryUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class VertifiCameraActivity extends BaseActivity {

  /**
   * Request codes for the instruction screen; onActivityResult accepts either one and reloads the
   * overlay for both.
   */
  private static final int INSTRUCTION_REQUEST = 1200;
  private static final int INSTRUCTION_REQUEST_BACK = 1201;

  /**
   * Loads the button images and the alignment hint image from string-resource names.
   */
  public final DrawableLoader viewTextHelper = new DrawableLoader();
  /**
   * Index of the last flash mode the camera accepted: 0 after "off", 1 after "auto", 2 after "on".
   * The flash click handler picks its try order from this value.
   */
  public int flashMode = 0;
  public RelativeLayout rootLayout;
  public VertifiCameraPreview cameraPreview;
  public VertifiFocusView focusView;
  public RelativeLayout cameraToolbar;
  public TextView titleLabel;
  public ImageButton flashButton;
  public ToggleButton modeToggle;
  public ImageButton infoButton;
  public TextView infoLabel;
  public RelativeLayout previewToolbar;
  public ImageView zoomImage;
  public ProgressBar progressBar;
  public SeekBar brightnessSlider;
  public ImageButton rejectButton;
  public ImageButton acceptButton;
  public boolean isFront;
  public ImageProcessing imageProcessor;
  /**
   * Color JPEG bytes and black-and-white PNG bytes, written by ProcessPhotoTask (bwImage also by
   * the brightness task) and returned by acceptClickListener.
   */
  public byte[] colorImage;
  public byte[] bwImage;
  /**
   * Issue codes from the image processor; cleared and refilled on background threads and read in
   * ProcessPhotoTask.onPostExecute to build the error dialog.
   */
  public ArrayList<String> issues;
  public StringBuilder issueMessage;
  public VertifiCameraOverlay cameraOverlay;
  /**
   * Set by onPause, so that onResume restarts the preview only after a pause and not on the first
   * resume after onCreate.
   */
  public boolean wasPaused = false;
  public DepositSession captureData;

  /**
   * Reprocesses the black-and-white image only when the user lets go of the slider, because the
   * progress callback does nothing while the slider is dragged.
   */
  public SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // While the task runs it disables the slider and hides both buttons, so no second adjustment
      // or accept can overlap it. onPostExecute brings them all back.
      new AsyncTask<Void, Void, Void>() {
        private int progress;
        private Bitmap resultBitmap = null;

        @Override
        public void onPreExecute() {
          brightnessSlider.setEnabled(false);
          // The slider value is read here on the UI thread; doInBackground works from this copy.
          progress = brightnessSlider.getProgress();
          setButtonActive(rejectButton, false);
          setButtonActive(acceptButton, false);
          progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Void doInBackground(Void... params) {
          try {
            issues.clear();
            // adjustBrightness recomputes the black-and-white bitmap and may add issue codes.
            // bwImage is replaced, while colorImage is left as it was.
            Bitmap bwBitmap = imageProcessor.adjustBrightness(progress, issues);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bwBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            bwImage = stream.toByteArray();
            stream.close();

            int bitmapWidth = bwBitmap.getWidth();
            int sampleSize;

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // The display copy is downsampled by the width divided by MemoryUtil.passes *
            // MemoryUtil.ratio, rounded. For example, a 2400-pixel width with a product of 800
            // gives 3. Anything under 1, which happens for an image narrower than half the
            // product, is raised to 1.
            sampleSize = Math.round(bitmapWidth / (MemoryUtil.passes * MemoryUtil.ratio));
            if (sampleSize < 1) {
              sampleSize = 1;
            }
            options.inSampleSize = sampleSize;

            resultBitmap = BitmapFactory.decodeByteArray(bwImage, 0, bwImage.length, options);
          } catch (Exception ex) {
            ex.printStackTrace();
          }

          return null;
        }

        @Override
        public void onPostExecute(Void result) {
          if (null != resultBitmap) {
            zoomImage.setImageBitmap(resultBitmap);
          }

          brightnessSlider.setEnabled(true);
          setButtonActive(rejectButton, true);
          setButtonActive(acceptButton, true);
          progressBar.setVisibility(View.INVISIBLE);
        }
      }.execute();
    }
  };

  // Show the proper focus indicator on the screen
  public void showFocusIndicator(Point focus, final boolean userAction) {
    try {
      RelativeLayout.LayoutParams focusLayout = (RelativeLayout.LayoutParams) focusView.getLayoutParams();
      // Centers the focus view on the point, which is relative to the preview, by adding the
      // preview's offset and subtracting half the view size. For example, a preview left of 0, an
      // x of 500 and a 72-wide view give a left margin of 464.
      focusLayout.leftMargin = cameraPreview.getLeft() + focus.x - focusView.getWidth() / 2;
      focusLayout.topMargin = cameraPreview.getTop() + focus.y - focusView.getHeight() / 2;
      focusView.setLayoutParams(focusLayout);
      focusView.bringToFront();
      Animation fadeIn = new AlphaAnimation(0, 1);
      fadeIn.setDuration(1000);
      // FocusAnimationListener takes over at the start and end of this 1000 ms fade-in and chains
      // the fade-out and the overlay mode changes.
      fadeIn.setAnimationListener(new FocusAnimationListener(this, userAction));

      focusView.startAnimation(fadeIn);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Copies the four corners into the overlay's own Point objects and invalidates the overlay only
   * when some coordinate differs, so identical updates cause no redraw.
   */
  public void setOverlayCorners(Point topLeft, Point topRight,
      Point bottomLeft, Point bottomRight) {
    try {
      if (cameraOverlay.topLeft.x != topLeft.x || cameraOverlay.topLeft.y != topLeft.y
          || cameraOverlay.bottomLeft.x != bottomLeft.x || cameraOverlay.bottomLeft.y != bottomLeft.y
          || cameraOverlay.topRight.x != topRight.x || cameraOverlay.topRight.y != topRight.y
          || cameraOverlay.bottomRight.x != bottomRight.x || cameraOverlay.bottomRight.y != bottomRight.y) {
        cameraOverlay.topLeft.x = topLeft.x;
        cameraOverlay.topLeft.y = topLeft.y;
        cameraOverlay.topRight.x = topRight.x;
        cameraOverlay.topRight.y = topRight.y;
        cameraOverlay.bottomLeft.x = bottomLeft.x;
        cameraOverlay.bottomLeft.y = bottomLeft.y;
        cameraOverlay.bottomRight.x = bottomRight.x;
        cameraOverlay.bottomRight.y = bottomRight.y;
        cameraOverlay.invalidate();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Switches from the live camera to the captured photo. The overlay goes to mode 2, the controls
   * and overlay fade out over 400 ms and are hidden at the end, the preview stops, and the cleared
   * zoom image fades in with the preview toolbar. ProcessPhotoTask then starts.
   */
  public void showCapturedPreview() {
    try {
      cameraOverlay.setCameraMode(2);

      Animation fadeIn = new AlphaAnimation(0, 1);
      fadeIn.setDuration(400);

      Animation fadeOut = new AlphaAnimation(1, 0);
      fadeOut.setDuration(400);

      titleLabel.startAnimation(fadeOut);
      flashButton.startAnimation(fadeOut);
      modeToggle.startAnimation(fadeOut);

      // The listener set here on the shared fade-out hides every camera control when it ends,
      // including the toolbar, which is not itself animated.
      fadeOut.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {}

        @Override
        public void onAnimationEnd(Animation animation) {
          cameraOverlay.setVisibility(View.INVISIBLE);
          titleLabel.setVisibility(View.INVISIBLE);
          flashButton.setVisibility(View.INVISIBLE);
          modeToggle.setVisibility(View.INVISIBLE);
          cameraToolbar.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}
      });

      // The preview stops before processing starts; rejectClickListener and onResume start it
      // again.
      cameraPreview.stopPreview();

      // Clearing the bitmap keeps the previous photo from showing until ProcessPhotoTask posts the
      // new one.
      zoomImage.setImageBitmap(null);
      zoomImage.startAnimation(fadeIn);
      cameraOverlay.startAnimation(fadeOut);

      previewToolbar.setVisibility(View.VISIBLE);
      previewToolbar.bringToFront();
      zoomImage.setVisibility(View.VISIBLE);

      new ProcessPhotoTask().execute();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Shows a short toast, then after 2000 ms re-enables touch and restores the overlay to mode 1 if
   * the toggle is unchecked or mode 0 if it is checked.
   */
  public void showFocusFailure() {
    Toast.makeText(this,
        ResourceProvider.instance.getText(R.string.alias_vertifi_camera_focus_failed_txt),
        Toast.LENGTH_SHORT).show();

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        cameraOverlay.enableTouch();
        cameraOverlay.setCameraMode(!modeToggle.isChecked() ? 1 : 0);
      }
    }, 2000);
  }

  public void focusAtTouch(MotionEvent event) {
    Point p;
    // A null event focuses at 80% of the preview width and half its height; for example, a width
    // of 1000 gives x 800 and so l 600.
    if (event != null) {
      p = new Point((int) event.getX(), (int) event.getY());
    } else {
      p = new Point((int) (cameraPreview.getWidth() * 0.8), cameraPreview.getHeight() / 2);
    }
    // map the point to the camera's -1000..1000 focus area coordinates
    int left = p.x;
    int top = p.y;
    int l = Float.valueOf((float) left / cameraPreview.getWidth() * 2000 - 1000).intValue();
    int t = Float.valueOf((float) top / cameraPreview.getHeight() * 2000 - 1000).intValue();
    // The clamp to at most 800 keeps the 200-wide rectangle ending at or before 1000. For a width
    // of 1000, x 250 maps to -500 and x 1000 maps to 1000, which is clamped to 800.
    l = Math.min(Math.max(l, -1000), 800);
    t = Math.min(Math.max(t, -1000), 800);
    Rect rect = new Rect(l, t, l + 200, t + 200);
    // The indicator is shown with userAction true, so its fade end keeps the overlay in mode 2 and
    // touch is not re-enabled here.
    showFocusIndicator(p, true);
    cameraPreview.setFocusArea(rect);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      // requestWindowFeature must run before any content is set, so it comes ahead of
      // setContentView.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.vertifi_activity_camera);

      // captureData is the shared DepositSession instance; its imageData, frontRect, rectangles
      // and error tables feed the overlay and the processing tasks.
      captureData = DepositSession.SessionHolder.instance;

      this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

      Bundle params = getIntent().getExtras();
      // isFront defaults to true when the extra is absent. It selects the processor side, the
      // instruction preference key, the hint image and the error table.
      isFront = params.getBoolean("com.vertifi.deposit.isFront", true);
      issues = new ArrayList<>();

      imageProcessor = new ImageProcessing(isFront);

      final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

      rootLayout = (RelativeLayout) findViewById(R.id.layoutView);
      cameraToolbar = (RelativeLayout) findViewById(R.id.layoutToolbarCamera);

      titleLabel = (TextView) findViewById(R.id.textLabel);
      flashButton = (ImageButton) findViewById(R.id.buttonFlash);
      modeToggle = (ToggleButton) findViewById(R.id.switchCameraMode);
      brightnessSlider = (SeekBar) findViewById(R.id.sliderBrightness);
      brightnessSlider.setContentDescription(
          ResourceProvider.instance.getText(R.string.alias_vertifi_accessibility_level_of_brightness_txt));

      infoButton = (ImageButton) findViewById(R.id.buttonInfo);
      infoButton.setContentDescription(
          ResourceProvider.instance.getText(R.string.alias_vertifi_accessibility_see_instructions_txt));

      infoLabel = (TextView) findViewById(R.id.textLabelInfo);
      infoLabel.setText(ResourceProvider.instance.getText(R.string.alias_vertifi_deposit_camera_info_txt));

      previewToolbar = (RelativeLayout) findViewById(R.id.layoutToolbarPreview);
      cameraPreview = (VertifiCameraPreview) findViewById(R.id.cameraPreview);
      zoomImage = (ImageView) findViewById(R.id.imageZoom);
      progressBar = (ProgressBar) findViewById(R.id.progressBar);

      rejectButton = (ImageButton) findViewById(R.id.buttonReject);

      viewTextHelper.loadImageById(rejectButton, R.string.alias_vertifi_reject_picture_img);
      rejectButton.setContentDescription(
          ResourceProvider.instance.getText(R.string.alias_vertifi_accessibility_delete_button_txt));

      acceptButton = (ImageButton) findViewById(R.id.buttonAccept);

      viewTextHelper.loadImageById(acceptButton, R.string.alias_vertifi_accept_picture_img);
      acceptButton.setContentDescription(
          ResourceProvider.instance.getText(R.string.alias_vertifi_accessibility_accept_button_txt));

      //Flash Button click listener
      flashButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String[] flashModes;
          int[] flashModeIcons;
          int[] flashModeDescs;

          // Each case lists the other two modes first and the current one last, so a click cycles
          // off, auto, on, off. A mode the camera rejects (setFlashMode returns false) is skipped,
          // and if none is accepted nothing changes.
          switch (flashMode) {
            case 0:
              flashModes = new String[] { "auto", "on", "off" };
              flashModeIcons = new int[] { R.drawable.flash_automatic, R.drawable.flash_on, R.drawable.flash_off };
              flashModeDescs = new int[] { R.string.alias_vertifi_accessibility_flash_automatic_txt, R.string.alias_vertifi_accessibility_flash_on_txt, R.string.alias_vertifi_accessibility_flash_off_txt };
              break;
            case 1:
              flashModes = new String[] { "on", "off", "auto" };
              flashModeIcons = new int[] { R.drawable.flash_on, R.drawable.flash_off, R.drawable.flash_automatic };
              flashModeDescs = new int[] { R.string.alias_vertifi_accessibility_flash_on_txt, R.string.alias_vertifi_accessibility_flash_off_txt, R.string.alias_vertifi_accessibility_flash_automatic_txt };
              break;
            case 2:
              flashModes = new String[] { "off", "auto", "on" };
              flashModeIcons = new int[] { R.drawable.flash_off, R.drawable.flash_automatic, R.drawable.flash_on };
              flashModeDescs = new int[] { R.string.alias_vertifi_accessibility_flash_off_txt, R.string.alias_vertifi_accessibility_flash_automatic_txt, R.string.alias_vertifi_accessibility_flash_on_txt };
              break;
            default:
              return;
          }

          for (int i = 0; i < flashModes.length; i++) {
            if (cameraPreview.setFlashMode(flashModes[i])) {
              flashButton.setImageDrawable(ContextCompat.getDrawable(VertifiCameraActivity.this, flashModeIcons[i]));
              flashButton.setContentDescription(ResourceProvider.instance.getText(flashModeDescs[i]));

              // flashMode records what was accepted, and the next click uses it to choose its
              // order.
              if (flashModes[i].equals("off")) {
                flashMode = 0;
              } else if (flashModes[i].equals("auto")) {
                flashMode = 1;
              } else {
                flashMode = 2;
              }

              return;
            }
          }
        }
      });

      int defaultMode = 1; //manual

      // With the auto-mode resource flag set, the toggle gets its labels and takes its state from
      // the saved mode (default 0, which means checked). Otherwise it is blank, disabled and
      // forced to mode 1.
      if (ResourceProvider.instance.getBoolean(R.string.alias_is_vertifi_auto_enabled, false)) {
        modeToggle.setTextOn(ResourceProvider.instance.getText(R.string.alias_vertifi_camera_mode_auto_txt));
        modeToggle.setTextOff(ResourceProvider.instance.getText(R.string.alias_vertifi_camera_mode_manual_txt));
        defaultMode = sharedPreferences.getInt("settings.deposit.cameraMode", 0);
      } else {
        modeToggle.setTextOn("");
        modeToggle.setTextOff("");
        modeToggle.setEnabled(false);
        defaultMode = 1;
      }

      // setChecked runs before any listener is attached, so this initial state is not written back
      // to preferences here.
      modeToggle.setChecked(defaultMode == 0);

      if (ResourceProvider.instance.getBoolean(R.string.alias_is_vertifi_auto_enabled, false)) {
        // Each user toggle saves the mode (0 when checked, 1 when unchecked) and updates the
        // overlay if OverlayLoadTask has already created it.
        modeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (isChecked) {
              editor.putInt("settings.deposit.cameraMode", 0);
              if (cameraOverlay != null) {
                cameraOverlay.setCameraMode(0);
              }
            } else {
              editor.putInt("settings.deposit.cameraMode", 1);
              if (cameraOverlay != null) {
                cameraOverlay.setCameraMode(1);
              }
            }

            editor.apply();
          }
        });
      } else {
        // Without the auto-mode flag, the saved mode is written from the unchecked toggle, which
        // stores 1.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (modeToggle.isChecked()) {
          editor.putInt("settings.deposit.cameraMode", 0);
          if (cameraOverlay != null) {
            cameraOverlay.setCameraMode(0);
          }
        } else {
          editor.putInt("settings.deposit.cameraMode", 1);
          if (cameraOverlay != null) {
            cameraOverlay.setCameraMode(1);
          }
        }

        editor.apply();
      }

      defaultMode = sharedPreferences.getInt("settings.deposit.cameraMode", 1);

      // Accept, reject and the slider stay off until ProcessPhotoTask finishes; the slider covers
      // 0 to 100 and starts at 50, moving by 10 per key press.
      setButtonActive(rejectButton, false);
      setButtonActive(acceptButton, false);
      brightnessSlider.setProgress(50);
      brightnessSlider.setMax(100);
      brightnessSlider.setKeyProgressIncrement(10);
      brightnessSlider.setEnabled(false);
      // The focus indicator is a 72 by 72 view added hidden to the root layout; showFocusIndicator
      // positions it through its margins.
      focusView = new VertifiFocusView(this);
      RelativeLayout.LayoutParams focusLayoutParams = new RelativeLayout.LayoutParams(72, 72);
      focusLayoutParams.leftMargin = 0;
      focusLayoutParams.topMargin = 0;
      focusView.setLayoutParams(focusLayoutParams);
      focusView.setVisibility(View.INVISIBLE);
      rootLayout.addView(focusView);

      infoButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showInstructions();
        }
      });

      rejectButton.setOnClickListener(rejectClickListener);
      acceptButton.setOnClickListener(acceptClickListener);

      brightnessSlider.setOnSeekBarChangeListener(brightnessListener);

      // Instructions are shown by default for each side. When that side's preference is false the
      // overlay is loaded at once; otherwise it is loaded after the instruction activity returns.
      if (sharedPreferences.getBoolean(isFront ? "settings.deposit.showFrontInstruction"
          : "settings.deposit.showBackInstruction", true)) {

        showInstructions();
      } else {
        new OverlayLoadTask().execute();
      }
    } catch (Exception ex) {
      // Any failure during setup is reported in a toast, and the activity is not finished.
      Toast.makeText(this, "Error Loading Camera Window: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * The overlay is removed before leaving, because onActivityResult builds and adds a new one
   * whatever the result.
   */
  public final void showInstructions() {
    if (cameraOverlay != null) {
      rootLayout.removeView(cameraOverlay);
    }

    Intent intent = new Intent(VertifiCameraActivity.this, VertifiCameraInstructionActivity.class);
    intent.putExtra("com.vertifi.deposit.isFront", isFront);
    startActivityForResult(intent, isFront ? INSTRUCTION_REQUEST : INSTRUCTION_REQUEST_BACK);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // resultCode and data are not checked, so returning from the instructions by any means reloads
    // the overlay.
    if (INSTRUCTION_REQUEST == requestCode || INSTRUCTION_REQUEST_BACK == requestCode) {
      new OverlayLoadTask().execute();
    }
  }

  @Override
  public void onBackPressed() {
    // While a captured photo is shown the reject button is enabled, so back returns to the live
    // camera instead of leaving.
    if (rejectButton.isEnabled()) {
      rejectButton.performClick();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * Returns from photo review to the live camera. Both buttons are disabled, the photo and toolbar
   * fade out over 400 ms, and the preview restarts. The controls then fade in over 600 ms while
   * the overlay fades in over 800 ms.
   */
  public View.OnClickListener rejectClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      //fade out photo
      Animation fadeOut = new AlphaAnimation(1, 0);
      fadeOut.setDuration(400);

      fadeOut.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          zoomImage.setVisibility(View.INVISIBLE);
          previewToolbar.setVisibility(View.INVISIBLE);
          //move focus after reject
          if (!modeToggle.isChecked()) {
            showFocusIndicator(new Point(cameraPreview.getWidth() / 2, cameraPreview.getHeight() / 2), false);
          }
          // The mode follows the toggle: 1 when unchecked, 0 when checked. The focus animation
          // started above switches to mode 2 when it begins and restores this toggle-based mode
          // after its own fade.
          cameraOverlay.setCameraMode(!modeToggle.isChecked() ? 1 : 0);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      //disable photo interaction
      setButtonActive(rejectButton, false);
      setButtonActive(acceptButton, false);

      //fade out photo and preview toolbar
      zoomImage.startAnimation(fadeOut);
      previewToolbar.startAnimation(fadeOut);
      // startPreview(true) restarts the live camera, as onResume does after a pause.
      cameraPreview.startPreview(true);

      Animation fadeIn = new AlphaAnimation(0, 1);
      fadeIn.setDuration(600);

      titleLabel.startAnimation(fadeIn);
      flashButton.startAnimation(fadeIn);
      modeToggle.startAnimation(fadeIn);
      cameraPreview.startAnimation(fadeIn);

      fadeIn = new AlphaAnimation(0, 1);
      fadeIn.setDuration(800);
      fadeIn.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
          // As the overlay fade-in begins, the controls become visible and touch is re-enabled,
          // undoing what showCapturedPreview hid.
          cameraOverlay.setVisibility(View.VISIBLE);
          titleLabel.setVisibility(View.VISIBLE);
          flashButton.setVisibility(View.VISIBLE);
          modeToggle.setVisibility(View.VISIBLE);
          cameraOverlay.enableTouch();
          cameraToolbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
      });

      //fade in the camera overlay
      cameraOverlay.startAnimation(fadeIn);
    }
  };
  /**
   * Hands back both encoded images with RESULT_OK and closes the activity. It is also called
   * directly when processing succeeds with the toggle checked.
   */
  public View.OnClickListener acceptClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      try {
        Intent returnData = new Intent("com.vertifi.deposit.image");
        returnData.putExtra("com.vertifi.deposit.image.color", colorImage);
        returnData.putExtra("com.vertifi.deposit.image.bw", bwImage);
        setResult(Activity.RESULT_OK, returnData);
        finish();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  };

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onDestroy() {
    if (imageProcessor != null) {
      imageProcessor.release();
    }

    imageProcessor = null;
    MemoryUtil.collectGarbage();

    super.onDestroy();
  }

  @Override
  public void onPause() {
    super.onPause();
    // cameraPreview can still be null here if onCreate failed before finding it.
    if (cameraPreview != null) {
      cameraPreview.stopPreview();
    }
    wasPaused = true;
  }

  @Override
  public void onResume() {
    super.onResume();

    if (wasPaused) {
      cameraPreview.startPreview(true);
    }
  }

  /**
   * Either hides and disables the button, or shows and enables it with a 200 ms fade-in attached.
   */
  public final void setButtonActive(ImageButton button, boolean isActive) {
    int visibility;
    if (!isActive) {
      visibility = View.INVISIBLE;
    } else {
      Animation fadeIn = new AlphaAnimation(0, 1);
      fadeIn.setDuration(200);
      button.setAnimation(fadeIn);
      visibility = View.VISIBLE;
    }

    button.setVisibility(visibility);
    button.setEnabled(isActive);
  }

  /**
   * Processes the captured photo in the background, then decides between showing the issue dialog
   * and enabling accept.
   */
  public class ProcessPhotoTask extends AsyncTask<Void, Void, Void> {
    public ProgressDialog progressDialog;

    @Override
    public void onPreExecute() {
      // issueMessage is reset on the UI thread before doInBackground may append an error to it.
      issueMessage = new StringBuilder();
      try {
        progressDialog = new ProgressDialog(VertifiCameraActivity.this);
        progressDialog.setMessage("Processing photo...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // The dialog does not dim the screen behind it. A failure to show it is only logged, and
        // processing continues.
        progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressDialog.show();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    @Override
    public Void doInBackground(Void... params) {
      try {
        // Processing runs only when captured bytes are present; issues is cleared only inside this
        // branch.
        if (captureData.imageData != null) {
          issues.clear();

          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inPurgeable = true;
          options.inInputShareable = true;

          Bitmap color = BitmapFactory.decodeByteArray(captureData.imageData, 0, captureData.imageData.length, options);

          // The raw capture bytes are dropped right after decoding, so another run of this task on
          // the same capture finds nothing to process.
          captureData.imageData = null;
          MemoryUtil.collectGarbage();

          Point[] corners = new Point[4];

          Bitmap processedColor;

          // locateDocument fills the four corners and may add issues, and cropDocument then uses
          // those corners. A null result at either step skips the rest.
          processedColor = imageProcessor.locateDocument(color, corners, issues, null, captureData.frontRectF, captureData.backRect);

          color.recycle();
          MemoryUtil.collectGarbage();

          if (processedColor != null) {
            processedColor = imageProcessor.cropDocument(processedColor, corners, issues, null);
          }

          if (processedColor != null) {
            // The processor keeps the cropped color bitmap only when no issues have been found so
            // far.
            if (issues.size() == 0) {
              imageProcessor.setColorImage(processedColor);
            }

            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            int memoryClass = activityManager.getMemoryClass();
            // The low-resolution color preview is made only when the memory class exceeds 32 MB.
            // scale is the width target over the actual width, capped at 1 so small images are not
            // enlarged; for example, 800 over 1600 gives half size.
            if (memoryClass > 32) {
              float scale = MemoryUtil.passes * MemoryUtil.ratio / processedColor.getWidth();
              if (scale > 1) {
                scale = 1;
              }

              final Bitmap colorLowRes = Bitmap.createScaledBitmap(processedColor, (int) (processedColor.getWidth() * scale),
                  (int) (processedColor.getHeight() * scale), false);
              // The view is updated only through post, which runs the update on the UI thread.
              zoomImage.post(new Runnable() {
                @Override
                public void run() {
                  zoomImage.setImageBitmap(colorLowRes);
                }
              });
            }

            if (issues.size() == 0) {
              //Generate the black and white photo
              Bitmap bwBitmap = imageProcessor.makeBlackAndWhite(issues);

              // processing records whether the processor holds an image after the black-and-white
              // step.
              captureData.processing = imageProcessor.hasImage();

              //Rotate the color photo when it was taken upside down
              if (issues.contains("UpsideDown")) {
                // The UpsideDown code is removed once the color copy is rotated 180 degrees, so it
                // never reaches the error dialog.
                issues.remove("UpsideDown");

                Matrix matrix = new Matrix();
                matrix.postRotate(180);

                processedColor = Bitmap.createBitmap(processedColor, 0, 0,
                    processedColor.getWidth(), processedColor.getHeight(), matrix, true);
              }

              ByteArrayOutputStream bos = new ByteArrayOutputStream();
              bwBitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
              bwImage = bos.toByteArray();
              bos.close();

              int bwWidth = bwBitmap.getWidth();

              BitmapFactory.Options displayOptions = new BitmapFactory.Options();
              displayOptions.inJustDecodeBounds = false;
              displayOptions.inPreferredConfig = Bitmap.Config.RGB_565;
              // This uses the same downsampling rule as the brightness task, so both display
              // copies come out at the same scale for a given width.
              int samplesize = Math.round(bwWidth / (MemoryUtil.passes * MemoryUtil.ratio));
              if (samplesize < 1) {
                samplesize = 1;
              }

              displayOptions.inSampleSize = samplesize;
              final Bitmap displayBwBitmap = BitmapFactory.decodeByteArray(bwImage, 0, bwImage.length, displayOptions);

              zoomImage.post(new Runnable() {
                @Override
                public void run() {
                  zoomImage.setImageBitmap(displayBwBitmap);
                  // After the result is shown, the slider is set to the brightness the processor
                  // used.
                  brightnessSlider.setProgress(imageProcessor.getBrightness());
                }
              });

              bos = new ByteArrayOutputStream();

              // The returned color image is a JPEG at quality 30, while the black-and-white one
              // stays a lossless PNG.
              processedColor.compress(Bitmap.CompressFormat.JPEG, 30, bos);
              colorImage = bos.toByteArray();
              bos.close();
            }

            // The full-size color bitmap is recycled at the end of processing, whether or not
            // issues were found.
            processedColor.recycle();
            System.gc();
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
        // A processing exception leaves a generic message, which is shown only if no issue codes
        // were collected.
        issueMessage.append("Unable to process photo.\n\nPlease take a new photo.");
      }

      return null;
    }

    @Override
    public void onPostExecute(Void result) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      progressDialog = null;

      // Reject and the slider come back in every outcome; accept comes back only when there is no
      // message.
      setButtonActive(rejectButton, true);
      brightnessSlider.setEnabled(true);

      if (issues.size() > 0) {
        // issueMessage was reset in onPreExecute; found issues replace any processing error in it.
        issueMessage.setLength(0);
        for (String issue : issues) {
          // Each issue code is turned into text through the error table for the side being
          // captured.
          String message = (isFront ? captureData.frontErrors : captureData.backErrors).getMessage(issue);

          issueMessage.append(String.format("* %s\n", message));
        }

        issueMessage.append("\nPlease take a new photo.");
      }

      if (issueMessage.length() > 0) {
        AlertDialog.Builder altDialog = new AlertDialog.Builder(VertifiCameraActivity.this);

        altDialog.setTitle(ResourceProvider.instance.getText(R.string.alias_global_usermsgerrortitlegeneral_txt));
        altDialog.setMessage(issueMessage.toString());

        int warningColor = 0xFFFF8C00;

        Drawable cautionIcon;

        cautionIcon = ContextCompat.getDrawable(VertifiCameraActivity.this, R.drawable.caution);
        // The caution icon is tinted with the warning color's RGB at full alpha, using SRC_IN.
        cautionIcon.setColorFilter(new PorterDuffColorFilter(Color.argb(255, Color.red(warningColor), Color.green(warningColor), Color.blue(warningColor)), PorterDuff.Mode.SRC_IN));

        altDialog.setIcon(cautionIcon);
        altDialog.setCancelable(false);
        // The dialog cannot be cancelled; OK closes it and runs the reject flow, which returns to
        // the live camera for a retake.
        altDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
            rejectClickListener.onClick(rejectButton);
          }
        });

        altDialog.create().show();
      } else {
        setButtonActive(acceptButton, true);

        // With the toggle checked, a clean result is accepted at once without waiting for the
        // user.
        if (modeToggle.isChecked()) {
          acceptClickListener.onClick(acceptButton);
        }
      }
    }
  }

  /**
   * Waits off the UI thread until the session's frontRect is set, polling every 100 ms, then
   * builds the overlay on the UI thread.
   */
  public class OverlayLoadTask extends AsyncTask<Void, Void, Void> {
    @Override
    public Void doInBackground(Void... params) {
      // The loop has no timeout; the task finishes only once frontRect is non-null.
      while (captureData.frontRect == null) {
        try {
          Thread.sleep(100);
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      return null;
    }

    @Override
    public void onPostExecute(Void result) {
      // The overlay shares the preview's LayoutParams object, so it covers the same area.
      cameraOverlay = new VertifiCameraOverlay(VertifiCameraActivity.this);
      ViewGroup.LayoutParams layoutParams = cameraPreview.getLayoutParams();
      cameraOverlay.setLayoutParams(layoutParams);

      cameraOverlay.setCameraMode(!modeToggle.isChecked() ? 1 : 0);

      // The hint starts before the overlay joins the root layout, so the overlay is added after
      // the hint icon in child order.
      showAlignmentHint(isFrontCamera(VertifiCameraActivity.this) ? R.string.alias_vertifi_check_align_front_img : R.string.alias_vertifi_check_align_back_img);

      getRootLayout(VertifiCameraActivity.this).addView(cameraOverlay);

      Bundle params = getIntent().getExtras();

      // The title comes from the overlay.title extra, and the controls are brought to the front so
      // they sit above the new overlay.
      titleLabel.setText(params.getString("com.vertifi.deposit.overlay.title"));
      titleLabel.bringToFront();
      flashButton.bringToFront();
      modeToggle.bringToFront();
    }
  }

  /**
   * Shows a side-specific alignment image that scales up from 90% and fades in over 400 ms. After
   * a 1200 ms hold it fades out over 1400 ms and is then removed.
   */
  public void showAlignmentHint(int drawableId) {
    // Mode 2 is held during the hint, and touch is enabled only when the toggle is unchecked.
    cameraOverlay.setCameraMode(2);
    if (!modeToggle.isChecked()) {
      cameraOverlay.enableTouch();
    }

    final ImageView alignIcon = new ImageView(this);

    viewTextHelper.loadImage(alignIcon, viewTextHelper.context.getString(drawableId));
    alignIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

    // The icon box is frontRect scaled by the fractions in backRectF. For example, a width of 1000
    // with left 0.1 and right 0.9 gives an offset of 100 and a width of 800.
    int offsetX = (int) (captureData.frontRect.width() * captureData.backRectF.left);
    int width = (int) (captureData.frontRect.width() * captureData.backRectF.right) - offsetX;

    int offsetY = (int) (captureData.frontRect.height() * captureData.backRectF.top);
    int height = (int) (captureData.frontRect.height() * captureData.backRectF.bottom) - offsetY;

    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    // The margins are 8 scaled by MemoryUtil.ratio, placed around the centered icon.
    int padding = (int) (MemoryUtil.ratio * 8.0F);
    layoutParams.setMargins(padding, padding, padding, padding);

    alignIcon.setLayoutParams(layoutParams);

    rootLayout.addView(alignIcon);

    AnimationSet fadeInScale = new AnimationSet(true);
    // The scale pivots on the icon's center in pixels, because this constructor takes absolute
    // pivot values.
    ScaleAnimation scale = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, width / 2, height / 2);
    Animation fadeIn = new AlphaAnimation(0, 1);
    fadeInScale.addAnimation(scale);
    fadeInScale.addAnimation(fadeIn);
    fadeInScale.setDuration(400);
    fadeInScale.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        // keep the hint visible for a while, then fade it out and remove it
        Animation fadeOut = new AlphaAnimation(1, 0);
        // The start offset delays the 1400 ms fade by 1200 ms, so the hint stays fully shown
        // during that time.
        fadeOut.setDuration(1400);
        fadeOut.setStartOffset(1200);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
          @Override
          public void onAnimationStart(Animation animation) {
            // 1600 ms after the fade-out reports its start, the focus indicator is placed at the
            // preview center when the toggle is unchecked, or the overlay moves to mode 0 when it
            // is checked.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                if (!modeToggle.isChecked()) {
                  showFocusIndicator(new Point(cameraPreview.getWidth() / 2, cameraPreview.getHeight() / 2), false);
                } else {
                  cameraOverlay.setCameraMode(0);
                }
              }
            }, 1600);
          }

          @Override
          public void onAnimationEnd(Animation animation) {
            // The icon is hidden at once and removed from the root layout 10 ms later through a
            // Handler, rather than inside this callback.
            alignIcon.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                rootLayout.removeView(alignIcon);
              }
            }, 10);
          }

          @Override
          public void onAnimationRepeat(Animation animation) {}
        });
        alignIcon.startAnimation(fadeOut);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {}
    });

    alignIcon.startAnimation(fadeInScale);
  }

  /**
   * isFrontCamera and the next accessor are what OverlayLoadTask uses to read the side and the
   * root layout.
   */
  public static boolean isFrontCamera(VertifiCameraActivity cameraActivity) {
    return cameraActivity.isFront;
  }

  public static RelativeLayout getRootLayout(VertifiCameraActivity cameraActivity) {
    return cameraActivity.rootLayout;
  }

  public static ProgressBar getProgressBar(VertifiCameraActivity cameraActivity) {
    return cameraActivity.progressBar;
  }

  /**
   * Stores the given black-and-white bytes on the activity and returns the same array.
   */
  public static byte[] setBwImage(VertifiCameraActivity cameraActivity, byte[] bwImage) {
    cameraActivity.bwImage = bwImage;
    return bwImage;
  }

}
