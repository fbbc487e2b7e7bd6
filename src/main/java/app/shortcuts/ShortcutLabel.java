/*
 * Holds a shortcut's title, resolved text, target class name, active flag and a count that starts
 * at zero. The text comes from a second resource lookup keyed by the string of textResId.
 */
package app.shortcuts;

import app.alias.ResourceProvider;

public class ShortcutLabel
{
    public String title;
    public String text;
    public String target;
    public boolean active;
    public int count;

    public ShortcutLabel(String title, boolean active, int textResId, String targetClass)
    {
        this.title = title;
        this.active = active;
        ResourceProvider provider = ResourceProvider.instance;
        this.text = provider.getString(provider.context.getString(textResId));
        this.target = targetClass;
        this.count = 0;
    }

    /**
     * Takes the active flag from a boolean resource instead of a passed value.
     */
    public ShortcutLabel(String title, int availablityResId, int textResId, String targetClass) {
        this.title = title;
        this.active = ResourceProvider.instance.getBoolean(availablityResId);
        ResourceProvider provider = ResourceProvider.instance;
        this.text = provider.getString(provider.context.getString(textResId));
        this.target = targetClass;
        this.count = 0;
    }

    /**
     * Labels compare equal by title alone. This label's title must not be null.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof ShortcutLabel && ((ShortcutLabel)obj).title.equals(this.title);
    }
}
