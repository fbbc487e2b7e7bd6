package app.util;

import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.alias.ResourceProvider;
import app.dialog.DialogConfig;
import ui.form.widget.ReadOnlyWidget;

/**
 * Small text and view helpers shared by the screens: aliased colours and texts, dialog texts and
 * string joining.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** Gives the view the text colour that the alias names. */
    public static void applyTextColor(ResourceProvider resources, int colorRes, TextView view) {
        view.setTextColor(resources.getColor(colorRes));
    }

    /** Colours the view like {@link #applyTextColor}, then returns the child of parent with the id. */
    public static View applyTextColorAndFind(ResourceProvider resources, int colorRes, TextView view, View parent, int id) {
        applyTextColor(resources, colorRes, view);
        return parent.findViewById(id);
    }

    /** Sets the aliased text on the view, then returns the child of parent with the id. */
    public static View setTextAndFind(ResourceProvider resources, int textRes, TextView view, View parent, int id) {
        view.setText(resources.getText(textRes));
        return parent.findViewById(id);
    }

    public static void applyBackgroundColor(ResourceProvider resources, int colorRes, View view) {
        view.setBackgroundColor(resources.getColor(colorRes));
    }

    public static void applyBackgroundColor(ResourceProvider resources, int colorRes, ReadOnlyWidget<?> widget) {
        widget.setBackgroundColor(resources.getColor(colorRes));
    }

    /** Sets the message and the positive and negative button texts of a dialog. */
    public static void setDialogTexts(DialogConfig config, int messageRes, int positiveRes, int negativeRes) {
        config.setMessage(messageRes);
        config.setPositiveText(positiveRes);
        config.setNegativeText(negativeRes);
    }

    /** Appends the aliased text and then the suffix, e.g. a label and ": ". */
    public static void appendText(ResourceProvider resources, int textRes, StringBuilder builder, String suffix) {
        builder.append(resources.getText(textRes)).append(suffix);
    }

    public static void appendAll(StringBuilder builder, Object... parts) {
        for (Object part : parts) {
            builder.append(part);
        }
    }

    public static String concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        appendAll(builder, parts);
        return builder.toString();
    }

    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static View inflate(ViewGroup parent, int layoutRes, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, root, attachToRoot);
    }

    public static Point getDisplaySize(Display display) {
        Point size = new Point();
        display.getSize(size);
        return size;
    }
}
