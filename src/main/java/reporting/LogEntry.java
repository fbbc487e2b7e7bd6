/*
 * Holds one log record: its level, message and tag, and the time the constructor ran.
 */
package reporting;

import java.util.Date;

public class LogEntry {
    public final int level;
    public final String message;
    public final Date createdAt;
    public final String tag;

    public LogEntry(int level, String message, String tag) {
        this.level = level;
        this.message = message;
        this.createdAt = new Date();
        this.tag = tag;
    }
}
