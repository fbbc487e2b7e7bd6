/*
 * Declares how data is reported: events, exceptions and levels are logged, a threshold is set,
 * data is flushed, and everything can be serialized to JSON.
 */
package reporting;

import org.json.JSONException;

/**
 * Collects logged data.
 */
public interface Reporter {
    public String toJson() throws JSONException;
    public void logLevel(int level);
    public void logEvent(int level, String message);
    public void logException(Throwable error);
    public void flush();
    public void setThreshold(int level);
}
