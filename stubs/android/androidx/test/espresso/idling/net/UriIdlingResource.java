// Stand-in for espresso idling-net's UriIdlingResource (androidx.test.espresso.idling.net), which
// no registry here serves. Written from this project's calls (app.res.IdlingResourceCounter).
package androidx.test.espresso.idling.net;

/**
 * Counts the loads in progress.
 */
public class UriIdlingResource {

    private final String name;
    private int count;

    public UriIdlingResource(String name, long timeoutMillis) {
        this.name = name;
    }

    public synchronized void beginLoad(String uri) {
        count++;
    }

    public synchronized void endLoad(String uri) {
        if (count == 0) {
            throw new IllegalStateException(name + ": endLoad for " + uri + " without a beginLoad");
        }
        count--;
    }
}
