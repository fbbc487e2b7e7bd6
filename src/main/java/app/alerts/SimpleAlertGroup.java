/*
 * Final alert group whose AlertGroup accessors read and write its public id and name fields, with
 * its lists inherited from AlertGroupBase.
 */
package app.alerts;

public final class SimpleAlertGroup extends AlertGroupBase
{
    public int groupId;

    public CharSequence groupName;

    @Override
    public void setName(CharSequence name)
    {
        this.groupName = name;
    }

    @Override
    public void setId(int idx)
    {
        this.groupId = idx;
    }

    @Override
    public int getId()
    {
        return this.groupId;
    }

    @Override
    public CharSequence getName()
    {
        return this.groupName;
    }
}
