/*
 * Finishes the focus indicator after its fade-out by hiding the view and restoring the overlay
 * mode: mode 2 stays for a touch-triggered focus, otherwise it is 0 when the mode toggle is
 * checked and 1 when it is not.
 */
package com.dortevik.app.vertifi.activity;

import android.view.View;
import android.view.animation.Animation;

public class FocusFadeListener implements Animation.AnimationListener {
  public final FocusAnimationListener owner;

  public FocusFadeListener(FocusAnimationListener owner) {
    this.owner = owner;
  }

  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  public void onAnimationEnd(Animation animation) {
    owner.activity.focusView.setVisibility(View.INVISIBLE);
    owner.activity.cameraOverlay.setCameraMode(owner.fromTouch
        ? 2
        : owner.activity.modeToggle.isChecked()
        ? 0
        : 1);
  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }
}
