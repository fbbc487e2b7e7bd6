/*
 * Builds a vertical, horizontally centred, clickable and focusable layout that shows an icon above
 * a text label. Setting the label text also sets the button's content description, so a screen
 * reader reads the button by its label.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A clickable icon with a label beneath it.
 */
public class LabelledImageButton extends LinearLayout {

    public final ImageView icon;
    public final TextView label;

    public LabelledImageButton(Context context) {
        this(context, null);
    }

    public LabelledImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setClickable(true);
        setFocusable(true);
        // The icon is added before the label, so in the vertical orientation it sits above the
        // label.
        icon = new ImageView(context);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        label = new TextView(context);
        label.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setIconImage(Drawable drawable) {
        icon.setImageDrawable(drawable);
    }

    public void setLabelText(CharSequence text) {
        label.setText(text);
        // The whole button, not just the inner text view, takes the label as its spoken
        // description.
        setContentDescription(text);
    }

    public void setLabelTextColor(Integer color) {
        // With null, the label keeps its current colour; passing null to setTextColor would fail
        // when it is unboxed to an int.
        if (color != null) {
            label.setTextColor(color);
        }
    }
}
