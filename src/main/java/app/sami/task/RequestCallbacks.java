package app.sami.task;

/**
 * Result callbacks that are also told when a request starts, with the progress dialog it shows.
 */
public interface RequestCallbacks extends BundleResultListener
{
    void onRequestStarted(int requestCode, int progressDialogType);
}
