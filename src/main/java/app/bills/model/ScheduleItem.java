/*
 * Serializable key, value and title triple; ScheduleDetails holds a list of them.
 */
package app.bills.model;

import java.io.Serializable;

public class ScheduleItem implements Serializable {

    public String key;

    public String value;

    public String title;

}
