/*
 * Holds a recipient's addresses and display flags. An instance initializer sets the defaults, and
 * one method checks whether any address can be used.
 */
package app.alerts;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Contact details for the recipient of an {@link Alert}.
 */
public class AlertRecipient implements Serializable
{
    public String primaryAddress;
    public String label;

    public boolean blocked;
    public String fallbackAddress;

    public String displayText;

    public boolean preferred;

    public boolean selected;

    public boolean hasAddress()
    {
        // A null or empty primary address defers to the fallback address, which must itself be
        // non-empty, so a default recipient with no addresses set gives false.
        if (this.primaryAddress == null || TextUtils.isEmpty(this.primaryAddress))
        {
            return this.fallbackAddress != null && !TextUtils.isEmpty(this.fallbackAddress);
        }
        return true;
    }

    {
        this.blocked = false;
        this.fallbackAddress = "";
        this.displayText = "";

        this.preferred = false;
        this.selected = false;
    }

    public boolean isActive()
    {
        return this.blocked || this.preferred;
    }
}
