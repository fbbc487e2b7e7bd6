/*
 * Reports a null image path as invalid and, when asked to show the error, has the image input
 * fragment display its own label as the message. The fragment is held through a weak reference, so
 * this validator does not keep it reachable.
 */
package app.deposit.capture;

import android.view.View;
import android.widget.ImageButton;

import app.ui.imageinput.ImageInputFragment;

import io.form.validation.BaseValidator;

import java.lang.ref.WeakReference;

/**
 * Validator that flags a missing image path and reports it through the image input fragment.
 */
public class ButtonClickHandler extends BaseValidator {

  public final WeakReference<ImageInputFragment> controllerRef;

  public final boolean enabled;

  public ButtonClickHandler(ImageInputFragment controller) {
    this.controllerRef = new WeakReference<>(controller);
    this.enabled = true;
  }

  @Override
  public boolean isInvalid(Object value) {
    String path = (String) value;
    // enabled is set to true in the only constructor, so the result comes down to the null check
    // on the path.
    return this.enabled && (null == path);
  }

  @Override
  public void showError(View view) {
    ImageButton button = (ImageButton) view;
    ImageInputFragment controller = this.controllerRef.get();
    // The weak reference may already be cleared, and then nothing is shown.
    if (null != controller) {
      controller.showError(controller.getLabel());
    }
  }
}
