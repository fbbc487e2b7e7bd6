package app.template.model;

import android.graphics.drawable.Drawable;

/**
 * One row of a template screen: its kind, a label, up to six lines of text and an icon.
 */
public class TemplateItem {

    /**
     * The kind of row. The ordinal is the adapter's view type.
     */
    public enum ViewType {
        SPACE_VIEW,
        SEPARATOR_VIEW,
        TITLE_VIEW,
        TEXT_VALUE_VIEW,
        STATUS_VIEW,
        AMOUNT_VIEW,
        MULTILINE_VIEW,
        HISTORY_VIEW,
        CONTENT_HEADER_VIEW,
        CONTENT_HISTORY_VIEW,
        LABEL_PICTURE_VIEW
    }

    public ViewType type;
    public String label;
    public String text1;
    public String text2;
    public String text3;
    public String text4;
    public String text5;
    public String text6;
    public Drawable icon;
}
