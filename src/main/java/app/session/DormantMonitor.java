package app.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.core.AppGlobals;

/**
 * Monitor that watches for inactivity and broadcasts {@link Intent}s
 * for dormancy and dormancy warnings.
 */
public class DormantMonitor extends BroadcastReceiver implements Handler.Callback {

    private static final int BLOCKED_MESSAGE = 1003;
    private static final int WARNING_MESSAGE = 1002;
    private static final int DORMANT_MESSAGE = 1001;
    /**
     * The delays all count from lastActivityTime, so with the defaults the timeouts fire in order:
     * block at 60 s, warning at 120 s, dormant at 180 s. Changing these fields changes that order.
     */
    public static long dormantDelayMs = 180000L;
    public static long warningDelayMs = 120000L;
    public static long blockDelayMs = 60000L;

    // Signifies if the sdk should be checking the dormant state or not
    public boolean monitoring;

    // Set when the dormant timeout passed with an active session
    public boolean sessionPending;

    // Set once the block timeout has passed
    public boolean inactive;

    /**
     * This is measured with elapsedRealtime, which keeps running while the device sleeps, so time
     * with the screen off still counts.
     */
    public long lastActivityTime;
    /**
     * Handler(Callback) binds to the looper of the constructing thread, so the monitor must be
     * created on a thread that has a looper.
     */
    public final Handler handler = new Handler(this);
    public final LocalBroadcastManager broadcastManager;

    /**
     * Handles when the monitor's dormancy timeouts have fired and need to broadcast a dormancy
     * message or a dormancy warning message.
     *
     * @param what The id of the timeout message that fired.
     */
    public final void handleTimeout( final int what ) {

        final Intent dormancyIntent;

        switch(what){

            case BLOCKED_MESSAGE:

                // The block timeout only sets the flag and sends no broadcast.
                inactive = true;

                return;

            case WARNING_MESSAGE:

                inactive = false;
                dormancyIntent =
                        new Intent("com.dortevik.intent.action.DORMANT_WARNING");

                broadcastManager.sendBroadcast(dormancyIntent);

                break;

            case DORMANT_MESSAGE:

                inactive = false;
                dormancyIntent = new Intent("com.dortevik.intent.action.DORMANT");

                // sessionPending is set only if a session is active when the dormant timeout
                // fires.
                if( AppGlobals.config.session
                        .isValid() ){

                    sessionPending = true;
                }

                broadcastManager.sendBroadcast(dormancyIntent);

                break;

            default:

                dormancyIntent = null;
        }
    }

    /**
     * Signals the timer to be reset.
     */
    public void startTimers() {

        if( monitoring ){

            inactive = false;

            if( AppGlobals.config.session
                    .isValid() ){

                sessionPending = false;
            }

            // The reset is posted so that removals and re-queues run on the handler's thread, in
            // order with the timeout messages.
            handler.post(new Runnable() {

                @Override
                public void run() {

                    lastActivityTime = SystemClock.elapsedRealtime();

                    // Remove any queued messages in case they are still there
                    handler.removeMessages(BLOCKED_MESSAGE);
                    handler.removeMessages(WARNING_MESSAGE);
                    // The old messages are removed before re-queueing, so repeated activity leaves
                    // one pending message of each kind rather than stacking duplicates.
                    handler.removeMessages(DORMANT_MESSAGE);

                    // Restart the dormancy timers
                    handler.sendEmptyMessageDelayed(BLOCKED_MESSAGE, blockDelayMs);
                    handler.sendEmptyMessageDelayed(WARNING_MESSAGE, warningDelayMs);
                    handler.sendEmptyMessageDelayed(DORMANT_MESSAGE, dormantDelayMs);
                }
            });

        }else{

            // Cancellation starts the message cancelling sequence
            monitoring = false;

            handler.post(new Runnable() {

                @Override
                public void run() {

                    resetTimers();
                }
            });
        }
    }

    /**
     * Constructor that sets up the monitor that will be listening for activities.
     *
     * @param context The context that will be used for broadcasting messages.
     */
    public DormantMonitor( final Context context ) {

        // Register the monitor to screen on / screen off events
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered at runtime, as done here,
        // not receivers declared in the manifest.
        context.registerReceiver(this, filter);

        // Get the local broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * Resets the dormancy internally. Any active {@link #handler} dormancy calls are removed.
     */
    public void resetTimers() {

        // This cancels the pending timeouts without re-queueing them. Resetting lastActivityTime
        // makes a later screen-on measure from this moment.
        lastActivityTime = SystemClock.elapsedRealtime();

        handler.removeMessages(BLOCKED_MESSAGE);
        handler.removeMessages(WARNING_MESSAGE);
        handler.removeMessages(DORMANT_MESSAGE);
    }

    @Override
    public boolean handleMessage( final Message message ) {

        handleTimeout(message.what);

        // Returning true marks the message as handled.
        return true;
    }

    @Override
    public void onReceive( final Context context, final Intent intent ) {

        if( intent.getAction()
                .equals(Intent.ACTION_SCREEN_OFF) ){

            // Stop the timers while the screen is off
            handler.removeMessages(BLOCKED_MESSAGE);
            // lastActivityTime is left unchanged here, so time spent with the screen off still
            // counts toward the timeouts.
            handler.removeMessages(WARNING_MESSAGE);
            handler.removeMessages(DORMANT_MESSAGE);
        }else if( monitoring && lastActivityTime != 0 && intent.getAction()
                .equals(Intent.ACTION_SCREEN_ON) ){

            // For example, a screen-on 150 s after the last activity fires block and warning at
            // once, in that order, and requeues dormant for the remaining 30 s.
            final long deltaTime = SystemClock.elapsedRealtime() - lastActivityTime;

            // Remove only the blocked message then send a new message with the remaining delay
            handler.removeMessages(BLOCKED_MESSAGE);
            if( deltaTime < blockDelayMs ){

                handler.sendEmptyMessageDelayed(BLOCKED_MESSAGE, blockDelayMs - deltaTime);
            }else{

                handleTimeout(BLOCKED_MESSAGE);
            }

            // Remove only the warning message then send a new message with the remaining delay
            handler.removeMessages(WARNING_MESSAGE);
            if( deltaTime < warningDelayMs ){

                handler.sendEmptyMessageDelayed(WARNING_MESSAGE, warningDelayMs - deltaTime);
            }else{

                handleTimeout(WARNING_MESSAGE);
            }

            // Remove only the dormant message then send a new message with the remaining delay
            handler.removeMessages(DORMANT_MESSAGE);
            if( deltaTime < dormantDelayMs ){

                handler.sendEmptyMessageDelayed(DORMANT_MESSAGE, dormantDelayMs - deltaTime);
            }else{

                handleTimeout(DORMANT_MESSAGE);
            }
        }
    }
}
