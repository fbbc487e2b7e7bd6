package app.deposit.image;

import android.content.Intent;
import android.os.AsyncTask;

import com.dortevik.app.deposits.activity.CreateDepositActivity;

import util.memory.MemoryUtil;
import deposit.check.DepositSession;
import app.res.Analytics;

import java.lang.ref.WeakReference;

/**
 * A simple asynctask to encode the deposit images without blocking the UI.
 */
public class DepositImageTask extends AsyncTask<Intent, Void, Void> {

    /**
     * The activity is held weakly so a pending task does not keep it alive, and get() may return
     * null when the result arrives.
     */
    public WeakReference<CreateDepositActivity> activity;
    public String colorImage;
    public String bwImage;
    public boolean front;
    public DepositSession session;

    /**
     * Constructor stores the necessary info for the task.
     *
     * @param act The calling Activity
     * @param session Deposit Session
     * @param isFront Front or back image
     */
    public DepositImageTask( final CreateDepositActivity act, final DepositSession session,
                             final boolean isFront ) {
        front = isFront;
        activity = new WeakReference<CreateDepositActivity>( act );
        this.session = session;
    }

    @Override
    public void onPreExecute() {
        // This runs on the UI thread before encoding starts, so the session's old images are
        // cleared before any new one is set.
        session.clearImages();
    }

    @Override
    public Void doInBackground( final Intent... params ) {
        // Only the first intent is read. If the black-and-white encoding throws, a color image
        // that was already encoded is still delivered.
        try {
            // Convert the images to strings.
            colorImage =
                Analytics.saveImage( params[ 0 ].getByteArrayExtra( "com.vertifi.deposit.image.color" ) );
            bwImage = Analytics.saveImage( params[ 0 ].getByteArrayExtra( "com.vertifi.deposit.image.bw" ) );
            MemoryUtil.collectGarbage();
        } catch ( final Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The black-and-white image (false) is delivered before the color one (true), and a null field
     * is skipped. Any exception, including one from a cleared activity reference, is caught and
     * dropped.
     */
    @Override
    public void onPostExecute( final Void result ) {
        try {
            if ( bwImage != null ) {
                activity.get()
                    .setCapturedImage( front, false, bwImage );
            }
            if ( colorImage != null ) {
                activity.get()
                    .setCapturedImage( front, true, colorImage );
            }
        } catch ( final Exception e ) {
            e.getMessage();
        }
    }
}
