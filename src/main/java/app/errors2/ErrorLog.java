/*
 * Collects LogEntry records in an in-memory list and serves them as a JSON array. Each logging
 * method appends under this object's lock, tags the entry with the current status text from
 * App.instance, and then calls refreshShutdownState on it. toJson copies the list under the lock
 * and builds the JSON outside it, with UTC timestamps. flush swaps in an empty list.
 */
package app.errors2;

import com.dortevik.App;

import reporting.LogEntry;
import reporting.Reporter;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ErrorLog implements Reporter
{
    /**
     * Every method here touches this list only while holding the monitor. flush replaces the list
     * object instead of clearing it.
     */
    public List<LogEntry> entries = new ArrayList<>();

    @Override
    public synchronized void logLevel(int level) {
        // Records the level with no message text.
        entries.add(new LogEntry(level, null, App.instance.getCurrentStatus().text));
        App.instance.refreshShutdownState();
    }

    @Override
    public synchronized void setThreshold(int level) {
        entries.add(new LogEntry(level, null, App.instance.getCurrentStatus().text));
        App.instance.refreshShutdownState();
    }

    @Override
    public synchronized void logEvent(int level, String event) {
        entries.add(new LogEntry(level, event, App.instance.getCurrentStatus().text));
        App.instance.refreshShutdownState();
    }

    @Override
    public synchronized void logException(Throwable ex) {
        StringWriter writer = new StringWriter();
        // The whole stack trace, including any causes, becomes the entry text.
        ex.printStackTrace(new PrintWriter(writer));
        String stackTrace = writer.toString();
        String sessionId = App.instance.getCurrentStatus().text;
        entries.add(new LogEntry(1355, stackTrace, sessionId));
        App.instance.refreshShutdownState();
    }

    @Override
    public String toJson() {

        List<LogEntry> buff;
        // Copying under the lock lets formatting run without blocking loggers, and keeps appends
        // made during the loop out of it.
        synchronized (this) {
            buff = new ArrayList<>(entries);
        }
        try {

            // Setup the JSON structures
            JSONArray parentArray = new JSONArray();

            // Setup the date format
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // SimpleDateFormat keeps mutable state, so a fresh instance per call avoids sharing
            // it. UTC makes the timestamps independent of the device zone.
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Build a snapshot list
            List<LogEntry> snapshot = new ArrayList(buff);

            // For each item in the error log
            for (LogEntry ve : snapshot) {
                // A tag equal to the text "null" counts as missing. JSONObject.NULL keeps the
                // session key with a JSON null, whereas putting a Java null would drop the key.
                if (ve.tag != null && !ve.tag.equals("null"))
                {
                    parentArray.put(
                            new JSONObject()
                                    .put("code", ve.level)
                                    .put("description", ve.message)
                                    .put("timestamp", df.format(ve.createdAt))
                                    .put("session", ve.tag));
                }
                else
                {
                    parentArray.put(
                            new JSONObject()
                                    .put("code", ve.level)
                                    .put("description", ve.message)
                                    .put("timestamp", df.format(ve.createdAt))
                                    .put("session", JSONObject.NULL));
                }
            }

            // Return a string representation of the JSON array
            return parentArray.toString();
        }
        catch (Throwable th) {
            // rethrow the original exception unchanged, even if it is checked
            throw sneakyThrow(th);
        }
    }

    @Override
    public synchronized void flush() {
        // A list already copied by toJson is not affected.
        entries = new ArrayList<>();
    }

    /**
     * Erasure makes the cast to T unchecked, so any Throwable, checked or not, propagates as is.
     * The return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
