/*
 * Implements Reporter by ignoring every call, except that toJson returns an empty JSON object.
 */
package reporting;

/**
 * Discards all reported data
 */
public class NoOpReporter implements Reporter {

    @Override
    public String toJson() {
        // This is an empty JSON object literal, never null.
        return "{}";
    }

    @Override
    public void logLevel(int level) {
    }

    @Override
    public void logEvent(int level, String message) {
    }

    @Override
    public void logException(Throwable error) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void setThreshold(int level) {
    }

}
