package app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ui.image.DrawableLoader;

/**
 * A labelled icon that toggles on and off, and can be locked. Icons are given as the string
 * resources that hold their image keys.
 */
public class MaterialImageButton extends LabelledImageButton {

    public final ImageView lockIcon;
    public boolean toggleEnabled = true;
    public boolean toggleOn;
    public String accessibilityOn;

    public MaterialImageButton(Context context) {
        this(context, null);
    }

    public MaterialImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        lockIcon = new ImageView(context);
        lockIcon.setVisibility(GONE);
        addView(lockIcon, 0, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setToogleOn(false);
    }

    public void setIcon(int imageId) {
        new DrawableLoader().loadImageById(icon, imageId);
    }

    public void setLabel(String text) {
        setLabelText(text);
        setToogleOn(toggleOn);
    }

    public void setLabelColor(Integer color) {
        setLabelTextColor(color);
    }

    public void setToggleEnabled(boolean enabled) {
        toggleEnabled = enabled;
    }

    public void setToogleOn(boolean on) {
        toggleOn = on;
        setSelected(on);
        icon.setAlpha(on ? 1f : 0.5f);
        CharSequence text = label.getText();
        setContentDescription(on && accessibilityOn != null ? text + " " + accessibilityOn : text);
    }

    /**
     * Flips the state, unless toggling is disabled.
     */
    public void toggle() {
        if (toggleEnabled) {
            setToogleOn(!toggleOn);
        }
    }

    /**
     * The text read out after the label while the button is on.
     */
    public void setAccessibilityOn(String text) {
        accessibilityOn = text;
        setToogleOn(toggleOn);
    }

    public void setLockIcon(int imageId) {
        new DrawableLoader().loadImageById(lockIcon, imageId);
    }

    public void setLocked(boolean locked) {
        lockIcon.setVisibility(locked ? VISIBLE : GONE);
    }
}
