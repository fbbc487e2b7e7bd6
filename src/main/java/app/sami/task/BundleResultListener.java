package app.sami.task;

import android.os.Bundle;

/**
 * Basic contract for communicating service call results in the form of <code>Bundle</code> objects
 */
public interface BundleResultListener extends ResultListener
{
    /**
     * Called with the result of a <code>SamiCall</code> request.
     *
     * @param request_code used to identify a specific request; the request code of the <code>SamiCall</code>
     * @param flags        response code of the call
     * @param payload      contextual data associated with the results of the call
     */
    void onResult(int request_code, int flags, Bundle payload);
}
