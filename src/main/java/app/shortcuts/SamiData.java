/*
 * Serializable key-value pair with visible and enabled flags.
 */
package app.shortcuts;

import java.io.Serializable;

public class SamiData implements Serializable
{
    public boolean visible;
    public boolean enabled;
    public String key;
    public String value;
}
