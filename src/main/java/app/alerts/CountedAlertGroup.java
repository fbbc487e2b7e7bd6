/*
 * Alert group whose AlertGroup setters and getters read and write its public id and name fields,
 * with an extra count field alongside them.
 */
package app.alerts;

public class CountedAlertGroup extends AlertGroupBase
{
    public int groupId;
    public CharSequence groupName;
    public int count;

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
