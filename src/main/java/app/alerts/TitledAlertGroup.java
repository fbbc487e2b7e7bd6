/*
 * Alert group whose AlertGroup accessors map onto its public id and name fields, with an extra
 * note field that the accessors leave untouched.
 */
package app.alerts;

public class TitledAlertGroup extends AlertGroupBase
{
    public int groupId;
    public CharSequence groupName;
    public CharSequence note;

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
