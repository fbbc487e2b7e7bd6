package app.res;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * Animations that show and hide views, and the accessibility events that go with them.
 */
public class AccessibilityHelper {

    /**
     * The corner a circular reveal grows from and shrinks back into. CENTER reveals from the middle.
     */
    public enum AnchorCorner {
        TOP_LEFT_CORNER,
        TOP_RIGHT_CORNER,
        CENTER,
        BOTTOM_LEFT_CORNER,
        BOTTOM_RIGHT_CORNER
    }

    public final Context context;

    public AccessibilityHelper(@NonNull final Context context) {
        this.context = context;
    }

    public boolean isAccessibilityEnabled() {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }

    /**
     * Reads the text of the view out to the screen reader.
     */
    public void announce(final View view) {
        if (isAccessibilityEnabled()) {
            CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            if (text != null) {
                view.announceForAccessibility(text);
            }
        }
    }

    /**
     * Moves the accessibility focus to the view.
     */
    public void highlight(final View view) {
        if (isAccessibilityEnabled()) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    /**
     * Tells the screen reader that the content of the view changed.
     */
    public void updateAccessibility(final View view) {
        if (isAccessibilityEnabled()) {
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }

    /**
     * Shows a bar in the place of another view.
     */
    public void showBar(final View replaced, final View bar) {
        swap(replaced, bar);
    }

    /**
     * Hides a bar and shows the view it replaced.
     */
    public void hideBar(final View bar, final View restored) {
        swap(bar, restored);
    }

    public void swap(final View hidden, final View shown) {
        ObjectAnimator out = ObjectAnimator.ofFloat(hidden, View.ALPHA, 1f, 0f);
        out.setDuration(250);
        out.addListener(new GoneOnEndListener(hidden));
        out.start();
        animateIn(shown, 250);
    }

    /**
     * Grows the view in vertically around its pivot.
     */
    public void showAnimated(final View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0f, 1f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public void animateIn(final View view) {
        showAnimated(view);
    }

    /**
     * Shrinks the view vertically around its pivot, then sets it to GONE.
     */
    public void hideAnimated(final View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0f);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new GoneOnEndListener(view));
        animator.start();
    }

    /**
     * Fades the view in over the given time in milliseconds.
     */
    public void animateIn(final View view, final long duration) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).start();
    }

    /**
     * Starts a circular reveal of the view from the corner (show) or back into it (hide). A hide
     * dismisses the dialog when it ends. Returns null when the view is not on screen; a hide then
     * dismisses the dialog at once.
     */
    public static Animator createDialogAnimator(final Dialog dialog, final View view, final boolean show, final AnchorCorner corner) {
        if (!view.isAttachedToWindow()) {
            if (!show && dialog != null) {
                dialog.dismiss();
            }
            return null;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        float radius = (float) Math.sqrt(height * height + width * width);
        int x;
        int y;
        switch (corner) {
            case TOP_LEFT_CORNER:     x = 0;         y = 0;          break;
            case TOP_RIGHT_CORNER:    x = width;     y = 0;          break;
            case BOTTOM_LEFT_CORNER:  x = 0;         y = height;     break;
            case BOTTOM_RIGHT_CORNER: x = width;     y = height;     break;
            default:
                x = width / 2;
                y = height / 2;
                radius = (float) Math.sqrt(height * height / 4 + width * width / 4);
        }
        Animator animator;
        if (show) {
            animator = ViewAnimationUtils.createCircularReveal(view, x, y, 0f, radius);
            view.setVisibility(View.VISIBLE);
            animator.setDuration(800);
            animator.setInterpolator(new DecelerateInterpolator());
        } else {
            animator = ViewAnimationUtils.createCircularReveal(view, x, y, radius, 0f);
            animator.addListener(new HideOnEndListener(view));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateInterpolator());
        }
        animator.start();
        return animator;
    }

    /**
     * Closes the dialog with the circular hide, so the focus goes back to the screen beneath.
     */
    public static void setFocusAfterDialog(final Dialog dialog, final View view, final boolean show, final AnchorCorner corner) {
        createDialogAnimator(dialog, view, show, corner);
    }
}
