/*
 * Serializable bag of date bounds, dates, names, keys, a label and two flags, with getters for
 * four of the dates. Every field is public and unset by default, so each getter may return null.
 */
package bank.payments.network;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class DateBounds implements Serializable {

    public Date minDate;

    public Date maxDate;

    public Date startDate;

    public Date endDate;

    public boolean visible;

    public boolean enabled;

    public HashSet<String> keys;

    public List<String> names;

    public List<Date> dates;

    public Date firstDate;

    public Date secondDate;

    public Date thirdDate;

    public String label;

    public Date modifiedDate;

    public Date createdDate;

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getMaxDate() {
        return maxDate;
    }
}
