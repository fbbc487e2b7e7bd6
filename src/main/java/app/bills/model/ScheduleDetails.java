/*
 * Serializable data holder for one schedule: ids, a label, a list of key/value items, tags and
 * string status fields, with getters for category, code and status.
 */
package app.bills.model;

import java.io.Serializable;
import java.util.List;

public class ScheduleDetails implements Serializable {

    public String id;

    public String label;

    public String reference;

    public List<ScheduleItem> items;

    /**
     * Starts as null rather than an empty list, so readers must check for null.
     */
    public List<String> tags = null;

    public String category;

    public String code;

    public String status;

    public String score;

    public String getCategory() {
        return category;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }
}
