package com.dortevik.sami.smarttext;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.PeriodicTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.gcm.TaskParams;
import com.dortevik.App;
import com.dortevik.annotations.exception.FactoryNotSupportedException;

import app.core.AppGlobals;
import api.response.BaseResponse;
import app.payments.model.prompt.state.ResetSessionState;
import app.net.Callback;
import app.net.EmptyCallback;
import app.widget.BalanceWidgetUpdater;
import app.api.request.CreateSmartTextSessionTask;
import app.sami.task.SamiCall;
import app.sami.task.SamiCallFactory;
import app.res.AutoLoginPreferences;
import app.res.SessionConfig;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Schedules and runs {@link SamiCall} background tasks through {@link GcmNetworkManager}.
 * <p>
 * Calls that keep failing are put off and resumed later.
 * </p>
 */

public class SmartTextControllerService extends GcmTaskService {

    /** The constant KEY_CALL. */
    public static final String KEY_CALL = "com.dortevik.sami.smarttext.CALL";

    /** The constant KEY_RECEIVER. */
    public static final String KEY_RECEIVER = "com.dortevik.sami.smarttext.RECEIVER";

    /** The constant ACTION_SYNC. */
    private static final String ACTION_SYNC = "action.SYNC";

    /** The constant ACTION_RESUME. */
    private static final String ACTION_RESUME = "action.RESUME";

    /** The constant ACTION_ONCE. */
    private static final String ACTION_ONCE = "action.ONCE";

    /** The constant MAX_ERROR_COUNT. */
    private static final int MAX_ERROR_COUNT = 5;

    /**
     * Runs the task according to the action at the start of its tag
     */
    @Override
    public int onRunTask(TaskParams aTaskParams) {
        int result = GcmNetworkManager.RESULT_SUCCESS;

        // Tags have the form "<action>//<class names>", so the part before "//" selects the
        // action. An unknown prefix falls through and reports success.
        switch (aTaskParams.getTag().split("//")[0]) {
            case ACTION_SYNC:
            case ACTION_ONCE:

                result = executeTask(aTaskParams.getExtras(), aTaskParams.getTag());
                break;
            case ACTION_RESUME:
                result = GcmNetworkManager.RESULT_FAILURE;
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SessionConfig.getInstance().getContext());
                String className = aTaskParams.getExtras().getString(KEY_CALL);
                if (className != null) {
                    // The SYNC tag is rebuilt so that setUpdateCurrent replaces the periodic task
                    // cancelled by scheduleRetry instead of adding a second one.
                    String tag = buildTag(className, ACTION_SYNC);
                    // The stored period is in seconds. Zero means the call was never scheduled
                    // periodically, so a resumed one-off call is not rescheduled and the task
                    // reports failure.
                    long interval = prefs.getLong(tag + "_interval", 0L);
                    if (interval > 0) {
                        String receiverClassName = aTaskParams.getExtras().getString(KEY_RECEIVER);
                        Bundle bundle = new Bundle();
                        bundle.putString(KEY_CALL, className);
                        if (receiverClassName != null) {
                            bundle.putString(KEY_RECEIVER, receiverClassName);
                        }

                        /* Schedule a task for the stored period of time */
                        GcmNetworkManager.getInstance(this).schedule(
                                new PeriodicTask.Builder()
                                        .setService(SmartTextControllerService.class)
                                        .setPeriod(interval)
                                        .setTag(tag)
                                        .setUpdateCurrent(true)
                                        .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                                        .setRequiresCharging(false)
                                        .setPersisted(true)
                                        .setExtras(bundle)
                                        .build());
                        result = GcmNetworkManager.RESULT_SUCCESS;
                    }
                }
                break;
        }

        return result;
    }

    /**
     * Generate a periodic task to be run according to the provided parameters
     *
     * @param context The context used to schedule
     * @param call A class that implements the {@link SamiCall} interface
     * @param period Time span in given unit which tells how often we want to schedule the task
     * @param unit Time unit used as a base with the passed period
     * @param callback A {@link Callback} to receive response if it is needed,
     * null if you do not want to receive a result.
     *
     * @param <T> Type of the response expected and used for the callback parameters
     */
    public <T extends BaseResponse> void schedulePeriodicSync(Context context,
                                                              Class<? extends SamiCall<T>> call,
                                                              long period,
                                                              TimeUnit unit,
                                                              Class<? extends Callback<T>> callback) {
        GcmNetworkManager taskManager = GcmNetworkManager.getInstance(context);

        // The period is stored before scheduling so that a RESUME task can recreate the periodic
        // task with the same period. toSeconds truncates: 90000 ms gives 90 s, and 500 ms gives 0.
        PreferenceManager.getDefaultSharedPreferences(SessionConfig.getInstance().getContext())
                .edit()
                .putLong(buildTag(call.getCanonicalName(), ACTION_SYNC) + "_interval", unit.toSeconds(period))
                .apply();

        // setUpdateCurrent(true) makes a repeated schedule for the same call replace the existing
        // task with that tag.
        PeriodicTask.Builder taskBuilder = new PeriodicTask.Builder()
                .setService(SmartTextControllerService.class)
                .setPeriod(unit.toSeconds(period))
                .setTag(buildTag(call.getCanonicalName(), ACTION_SYNC))
                .setUpdateCurrent(true)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                .setRequiresCharging(false)
                .setPersisted(true);

        /* Create the Bundle with the rest of the parameters and set the Extras of the builder */
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CALL, call.getCanonicalName());
        if (callback != null) {
            bundle.putString(KEY_RECEIVER, callback.getCanonicalName());
        }
        /* Schedule a task for the given period of time */
        taskManager.schedule(taskBuilder.setExtras(bundle).build());
    }

    /**
     * Create a Bundle containing the necessary fields for a OneOff Task
     *
     * @param call A class which implements SamiCall interface
     * @param callback A class implementing Callback interface
     * @param <T> Type of the response expected and used for the callback parameters
     * @return a Bundle containing the necessary fields for a OneOff Task
     */
    public <T extends BaseResponse> Bundle createArgsBundle(Class<? extends SamiCall<T>> call,
                                                            Class<? extends Callback<T>> callback) {
        /* Create the Bundle with the parameters */
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CALL, call.getCanonicalName());
        if (callback != null) {
            bundle.putString(KEY_RECEIVER, callback.getCanonicalName());
        }
        return bundle;
    }

    /**
     * Build a tag from the action and the capitalised parts of the call's class name.
     *
     * @param callName the canonical name of the SamiCall
     * @param action SYNC or RESUME corresponding to the target task
     * @return Tag used to cancel the tasks on
     * {@link GcmNetworkManager#cancelTask(String, Class)} and start a task
     */
    public final String buildTag(String callName, String action) {
        // Only dot-separated segments starting with an uppercase letter are kept, e.g.
        // "com.example.calls.AccountCall" with ACTION_SYNC gives "action.SYNC//AccountCall". A
        // nested class keeps both names, e.g. "Outer.Inner".
        StringBuilder builtTag = new StringBuilder(action).append("//");
        for (String str : Arrays.asList(callName.split("\\."))) {
            // An empty segment, as in a name with ".." or a leading dot, makes charAt(0) throw.
            if (Character.isUpperCase(str.charAt(0))) {
                builtTag.append(str).append(".");
            }
        }
        // Drops the trailing dot left by the loop.
        builtTag.deleteCharAt(builtTag.lastIndexOf("."));

        /* Limit the tag to 100 chars */
        if (builtTag.length() > 100) {
            // Names agreeing in their first 100 characters end up sharing one tag, and so share
            // one task and one error counter.
            builtTag.delete(100, builtTag.length());
        }

        return builtTag.toString();
    }

    /**
     * Cancels all the tasks of this service
     */
    public void cancelAllTasks(Context context) {
        GcmNetworkManager tasks = GcmNetworkManager.getInstance(context);
        tasks.cancelAllTasks(SmartTextControllerService.class);
    }

    /**
     * Cancels both the SYNC and RESUME occurrences of a SamiCall
     *
     * @param context The context used to schedule
     * @param call A class which implements SamiCall interface
     */
    public void cancelSyncTasks(Context context, Class<? extends SamiCall> call) {
        GcmNetworkManager tasks = GcmNetworkManager.getInstance(context);
        // Both tags are cancelled because a call that kept failing waits under its RESUME tag.
        tasks.cancelTask(buildTag(call.getCanonicalName(), ACTION_SYNC),
                SmartTextControllerService.class);

        tasks.cancelTask(buildTag(call.getCanonicalName(), ACTION_RESUME),
                SmartTextControllerService.class);
    }

    /**
     * Method used to run a OneOff Task
     *
     * @param bundle A Bundle built like the return of createArgsBundle
     */
    public void runTaskFromBundle(Bundle bundle) {
        String className = bundle.getString(KEY_CALL);
        if (className == null) {
            throw new IllegalArgumentException("No call class provided");
        }
        // Runs on the calling thread under the SYNC tag, so it shares the error counter with the
        // periodic task. The result code is discarded.
        executeTask(bundle, buildTag(className, ACTION_SYNC));
    }

    /**
     * Schedule a retry operation using the RESUME action on GMS Core
     *
     * @param tag The Tag of the task which we are targeting
     * @param className The canonical name of the SamiCall
     * @param receiverClassName The name of the receiver, may be null
     */
    public final void scheduleRetry(String tag, String className, String receiverClassName) {
        GcmNetworkManager tasks = GcmNetworkManager.getInstance(SessionConfig.getInstance().getContext());
        // Cancelling the failing task stops it from running while the retry is pending. The RESUME
        // action re-creates it.
        tasks.cancelTask(tag, SmartTextControllerService.class);

        Bundle bundle = new Bundle();
        bundle.putString(KEY_CALL, className);
        // A null receiver is stored as null, and it reads back as absent.
        bundle.putString(KEY_RECEIVER, receiverClassName);

        // The window is 14400 to 18000 seconds, which is 4 to 5 hours.
        tasks.schedule(new OneoffTask.Builder()
                .setService(SmartTextControllerService.class)
                .setExecutionWindow(TimeUnit.SECONDS.convert(4, TimeUnit.HOURS),
                        TimeUnit.SECONDS.convert(5, TimeUnit.HOURS))
                .setTag(buildTag(className, ACTION_RESUME))
                .setExtras(bundle)
                .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                .build());
    }

    /**
     * Creates a session if needed and executes the task
     *
     * <p>
     * This method executes the SamiCall created by the {@link SamiCallFactory}.
     * The task ends by notifying the {@link Callback} named in the extras, if any, and forwarding
     * the resulting {@link BaseResponse} object.
     * </p>
     *
     * @param aBundle The extras of the task which hold the parameters for executing it
     * @param tag The tag of the task, used to count its errors
     * @return int representing the result of the task
     */
    public final int executeTask(Bundle aBundle, String tag) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.instance.getApplicationContext());
        // Failures are counted per tag and persisted, so the count survives separate runs of the
        // same task.
        int errorCount = prefs.getInt(tag + "_error_count", 0);

        String call = aBundle.getString(KEY_CALL);
        // Declared outside the try so the catch blocks can still notify it.
        Callback receiver = null;
        if (call != null) {
            try {
                /* Attempt to create the SamiCall class of the task */
                SamiCall samiCall = new SamiCallFactory().create(call);
                String receiverClassName = aBundle.getString(KEY_RECEIVER);
                /* Create a SamiResultReceiver instance if provided */
                if (receiverClassName != null) {
                    switch (receiverClassName) {
                        case "com.dortevik.sami.DefaultReceiver":
                            receiver = new EmptyCallback();
                            break;
                        case "app.widget.BalanceWidgetUpdater":
                        case "com.dortevik.sami.receivers.AccountListReceiver":
                            receiver = new BalanceWidgetUpdater();
                            break;

                        default:
                            throw new FactoryNotSupportedException("SamiResultReceiverFactory", receiverClassName);
                    }
                }
                /* Reject task if it already failed MAX_ERROR_COUNT times */
                if (errorCount >= MAX_ERROR_COUNT) {
                    if (receiver != null) {
                        receiver.onComplete();
                    }
                    /* Schedule a retry of the task four to five hours later */
                    scheduleRetry(tag, call, receiverClassName);
                    // The reset happens after the retry is scheduled, so the resumed task starts
                    // with a fresh count.
                    prefs.edit().putInt(tag + "_error_count", 0).apply();
                    return GcmNetworkManager.RESULT_FAILURE;
                } else {
                    /* A reset session needs a new session created with the auto-login token */
                    boolean noResetSession = !(AppGlobals.config.session instanceof ResetSessionState);
                    // A new session is created only when the current session is a
                    // ResetSessionState. Otherwise the call runs directly.
                    boolean result = noResetSession;
                    if (!result) {
                        result = new CreateSmartTextSessionTask(new AutoLoginPreferences(App.instance).getAutoLoginToken()).call().isSuccess();
                    }
                    if (result) {
                        BaseResponse response = samiCall.call();
                        if (receiver != null) {
                            receiver.onResult(response);
                        }
                        // Any success clears the counter, so only consecutive failures reach
                        // MAX_ERROR_COUNT.
                        prefs.edit().putInt(tag + "_error_count", 0).apply();
                        return GcmNetworkManager.RESULT_SUCCESS;
                    }else {
                        /* The session could not be created, count the failure */
                        prefs.edit().putInt(tag + "_error_count", errorCount + 1).apply();
                        /* Call onComplete to ensure completion. */
                        if (receiver != null) {
                            receiver.onComplete();
                        }
                        return GcmNetworkManager.RESULT_FAILURE;
                    }
                }
            } catch (RuntimeException e) {
                if (receiver != null) {
                    receiver.onComplete();
                }
                /* Cancel the task and resume it later */
                GcmNetworkManager.getInstance(SessionConfig.getInstance().getContext())
                        .cancelTask(tag, SmartTextControllerService.class);
                scheduleRetry(tag, call, aBundle.getString(KEY_RECEIVER));
                return GcmNetworkManager.RESULT_FAILURE;
            } catch (Exception e) {
                // A checked failure is counted and the task is rescheduled, so repeated ones lead
                // to the retry path above.
                if (receiver != null) {
                    receiver.onComplete();
                }
                prefs.edit().putInt(tag + "_error_count", errorCount + 1).apply();
                return GcmNetworkManager.RESULT_RESCHEDULE;
            }
        } else {
            /* No class provided, cancel the task */
            GcmNetworkManager.getInstance(SessionConfig.getInstance().getContext())
                    .cancelTask(tag, SmartTextControllerService.class);
            // Without a call class the task can never run, so it is cancelled.
            return GcmNetworkManager.RESULT_FAILURE;
        }
    }
}
