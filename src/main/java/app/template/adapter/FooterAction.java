/*
 * Holds one footer slot: a title, a kind constant that picks how the slot's button is styled, and
 * the action buttons collected for it.
 */
package app.template.adapter;

import app.template.model.ActionButton;

import java.util.ArrayList;
import java.util.List;

public class FooterAction {

    public static final int KIND_PRIMARY = 1;
    public static final int KIND_SECONDARY = 0;
    public static final int KIND_OTHER = 2;

    public final int kind;
    public final String title;
    public String overrideText;

    public final List<ActionButton> items = new ArrayList<>();

    public FooterAction(String title, int kind) {
        this.title = title;
        this.kind = kind;
    }

    public String getText() {
        String text = overrideText;
        // The override wins; otherwise exactly one item shows its own text, while zero or several
        // items show the title.
        if (text == null) text = items.size() == 1 ? items.get(0).getText() : title;
        return text;
    }
}
