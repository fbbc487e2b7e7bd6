/*
 * Runs the fade-in stage of the focus indicator. When the fade starts, it puts the overlay in mode
 * 2 and shows the focus view. When the fade ends, it chains a 400 ms fade-out handled by
 * FocusFadeListener, which reads this object's activity and fromTouch fields.
 */
package com.dortevik.app.vertifi.activity;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class FocusAnimationListener implements Animation.AnimationListener {
  public final VertifiCameraActivity activity;
  public final boolean fromTouch;
  public FocusAnimationListener(VertifiCameraActivity activity, boolean fromTouch) {
    this.activity = activity;
    this.fromTouch = fromTouch;
  }

  @Override
  public void onAnimationStart(Animation animation) {
    activity.cameraOverlay.setCameraMode(2);
    // Touch is re-enabled only for indicators that a touch did not trigger, and only while the
    // mode toggle is unchecked.
    if (!fromTouch) {
      if (!activity.modeToggle.isChecked()) {
        activity.cameraOverlay.enableTouch();
      }
    }
    activity.focusView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    Animation fadeOut = new AlphaAnimation(1, 0);
    fadeOut.setDuration(400);

    fadeOut.setAnimationListener(new FocusFadeListener(this));
    activity.focusView.startAnimation(fadeOut);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }
}
