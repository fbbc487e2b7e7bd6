/*
 * Serializable history record holding a date, name, status, reason and payment id.
 */
package app.users;

import java.io.Serializable;
import java.util.Date;

public class HistoryEntry implements Serializable {
    public Date date;
    public String name;
    public String status;
    public String reason;
    public String paymentId;
}
