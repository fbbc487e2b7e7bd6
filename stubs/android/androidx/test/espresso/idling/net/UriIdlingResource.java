// Stand-in for espresso idling-net's UriIdlingResource (androidx.test.espresso.idling.net), which
// no registry here serves. Written from this project's calls (app.res.IdlingResourceCounter).
package androidx.test.espresso.idling.net;

import android.os.Handler;
import android.os.Looper;

/**
 * Counts the loads in progress. It turns idle a timeout after the count falls to zero, unless a
 * new load begins before then.
 */
public class UriIdlingResource {

    private final String name;
    private final long timeoutMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable goIdle = () -> setIdle(true);
    private int count;
    private boolean idle = true;

    public UriIdlingResource(String name, long timeoutMillis) {
        this.name = name;
        this.timeoutMillis = timeoutMillis;
    }

    public synchronized void beginLoad(String uri) {
        count++;
        handler.removeCallbacks(goIdle);
        idle = false;
    }

    public synchronized void endLoad(String uri) {
        if (count == 0) {
            throw new IllegalStateException(name + ": endLoad for " + uri + " without a beginLoad");
        }
        count--;
        if (count == 0) {
            handler.postDelayed(goIdle, timeoutMillis);
        }
    }

    public synchronized boolean isIdleNow() {
        return idle;
    }

    private synchronized void setIdle(boolean idle) {
        this.idle = idle;
    }
}
