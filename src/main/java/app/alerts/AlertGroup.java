/*
 * Contract for a serializable alert group that has an integer id and a name.
 */
package app.alerts;

import java.io.Serializable;

public interface AlertGroup extends Serializable
{
    void setName(CharSequence name);

    void setId(int idx);

    int getId();

    CharSequence getName();
}
