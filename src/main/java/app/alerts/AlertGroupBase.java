/*
 * Shared base for alert groups. It keeps the group's alerts and subgroups in mutable lists that
 * callers fill directly, and it shows the group by its name.
 */
package app.alerts;

import java.util.ArrayList;
import java.util.List;

public abstract class AlertGroupBase implements AlertGroup
{
    public final List<Alert> alerts = new ArrayList<Alert>();

    public final List<AlertGroup> subGroups = new ArrayList<AlertGroup>();

    public List<AlertGroup> getSubGroups()
    {
        return subGroups;
    }

    @Override
    public String toString()
    {
        return getName().toString();
    }
}
