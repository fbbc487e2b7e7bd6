package app.sami.task;

import api.response.BaseResponse;

/**
 * Basic contract for communicating service call progress
 */
public interface ResultListener
{
    /**
     * Called for a <code>SamiCall</code> request when it starts, to show its progress dialog.
     *
     * @param requestCode used to identify a specific request
     * @param progressDialogType the kind of progress dialog to show
     */
    void showRequestProgress(int requestCode, int progressDialogType);

    /**
     * Called for a <code>SamiCall</code> request when the result is ready.
     *
     * @param call     the <code>SamiCall</code>
     * @param response typically a <code>T</code> response object
     */
    void onResponse(SamiCall call, BaseResponse response);

    /**
     * Called when processing is complete
     */
    void onComplete();

    /**
     * Called when a <code>SamiCall</code> request starts. Only listeners that show progress act on it.
     *
     * @param requestCode        used to identify a specific request
     * @param progressDialogType the kind of progress dialog to show
     */
    default void onRequestStarted(int requestCode, int progressDialogType) {}
}
