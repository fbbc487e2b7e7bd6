package app.sami.task;

import android.os.Bundle;
import android.util.SparseArray;

import api.response.BaseResponse;
import app.core.AppConfig;
import app.core.AppGlobals;
import app.alias.ResourceProvider;
import app.hrt.flow.WeldaZoAuthPresenter;
import app.login.gate.Gate;
import app.login.gate.LoginRequirements;
import app.payments.error.PaymentException;
import app.res.AnalyticsTracker;
import app.res.IdlingResourceCounter;
import app.service.request.config.RequestConfig;
import eform.presenter.EformPresenter;

import com.trello.rxlifecycle.components.support.RxFragment;

import rx.Subscriber;
import rx.Subscription;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Runs requests for a screen and tracks in-flight requests by request code. Requests that need a
 * login wait for the listener. Responses taken by a hook are resent once a hook emits a matching
 * config.
 */
public class RequestFragment extends RxFragment {

    /* Subjects of requests that are in flight, by request code. */
    public SparseArray<rx.Observable<? extends BaseResponse>> cachedRequests;

    /* Pool of request hooks. */
    public final List<FragmentHook> hooks;

    /* Contains any in flight request task ids based on their unique request code */
    public Set<Integer> inFlightIds;

    /* Configs published by the hooks; used to resend requests the hooks took over. */
    public rx.subjects.PublishSubject<RequestConfig> hookConfigs = rx.subjects.PublishSubject.create();

    /**
     * Request ids from the listener, forwarded only while resumed. A 1 resends requests waiting
     * for a login; any other value ends them with onComplete.
     */
    public rx.subjects.PublishSubject<Integer> reauthResults = rx.subjects.PublishSubject.create();

    /* Listener asked before requests that need a login, and the listener receiving results. */
    public WeakReference<ScreenListener> listener;
    public WeakReference<ResultListener> callbacks;

    /* Composite used to manage when cancellation should occur. */
    public rx.subscriptions.CompositeSubscription subscriptions;
    /**
     * Holds at most one pending resend per request code; a newer one ends the older one first.
     */
    public SparseArray<Subscription> pendingSubscribers;

    public final Gate loginRequirements;

    public RequestFragment() {
        this.subscriptions = new rx.subscriptions.CompositeSubscription();
        this.pendingSubscribers = new SparseArray<>();
        this.hooks = new LinkedList<>();
        this.inFlightIds = new HashSet<>();
        this.cachedRequests = new SparseArray<>();
        this.loginRequirements = new LoginRequirements();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the in-flight maps, hooks and subjects survive a configuration change.
        // onCreate then runs once per instance, so the hooks are added once.
        setRetainInstance(true);

        // initialize hooks
        EformPresenter eformPresenter = new EformPresenter();
        hooks.add(eformPresenter);

        WeldaZoAuthPresenter authPresenter = new WeldaZoAuthPresenter();
        hooks.add(authPresenter);
    }


    /**
     * Held weakly so the fragment does not keep the screen alive; once it is collected,
     * getListener returns null.
     */
    public void setListener(ScreenListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public ScreenListener getListener() {
        return this.listener != null ? this.listener.get() : null;
    }


    public void setCallbacks(ResultListener callbacks) {
        this.callbacks = new WeakReference<>(callbacks);
    }

    public ResultListener getCallbacks() {
        return this.callbacks != null ? this.callbacks.get() : null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // end all stateful operations.
        subscriptions.unsubscribe();
        // A new container is made so the subscriptions added in onResume are not tied to the one
        // just ended.
        subscriptions = new rx.subscriptions.CompositeSubscription();

    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwarding is set up again on each resume because onPause ended the previous links.
        // Values emitted while paused are not forwarded.
        for (FragmentHook hook : hooks) {
            subscriptions.add(hook.observeSession().subscribe(hookConfigs));
            hook.attachTo(getChildFragmentManager());
        }

        if (getListener() != null) {
            rx.Observable<Integer> reauthNotifier = getListener().observeRequestId();
            subscriptions.add(reauthNotifier.subscribe(reauthResults));
        }
    }

    /**
     * Executes a single request that is used by the current fragment to query data for the fragment.
     * The result is delivered to the {@link ResultListener}.
     *
     * @param request The request to execute with the fragment.
     */
    public <T extends BaseResponse> void executeRequest(final SamiCall<T> request) {
        loadRequest(false, request, false);
    }

    /**
     * Undoes the counter increment and frees the code so the same request can be sent again.
     */
    public final void forgetRequest(int requestCode) {
        IdlingResourceCounter.instance.decrement(String.valueOf(requestCode));
        this.inFlightIds.remove(requestCode);
        this.cachedRequests.remove(requestCode);
    }


    public <T extends BaseResponse> rx.Observable<T> startRequest(
            final SamiCall<T> call, final boolean showErrors, rx.subjects.Subject<T, T> behaviorSubject) {

        // Deduplicates by request code. A second call with the same code gets the first subject,
        // and its behaviorSubject argument is ignored.
        if (cachedRequests.get(call.requestCode) != null) {
            // hand out the subject of the request that is already in flight
            return ((rx.Observable<T>) cachedRequests.get(call.requestCode));
        }

        //------------------------------------------------------------------------------------------
        // Dispatch this request since its not already in flight
        //------------------------------------------------------------------------------------------
        if (behaviorSubject == null) {
            behaviorSubject = rx.subjects.ReplaySubject.createWithSize(1);
        }

        boolean requiresLogin = ((LoginRequirements) loginRequirements).requiresLoginForView(call);
        boolean needs_offline_notice = !AppGlobals.config.session.isValid() && requiresLogin;
        // if the call needs a login that is missing, ask the listener first instead of firing it
        final rx.subjects.Subject<T, T> safeBehaviorSubject = behaviorSubject;

        rx.Observable chainExecutor;
        Subscriber executionMonitor;

        // The login path records nothing in cachedRequests or the counter, so a repeat call before
        // login sets up another wait.
        if (needs_offline_notice) {
            // without a listener, return the subject without sending the call
            if (getListener() == null) {
                // With no listener, the returned subject receives nothing from this call.
                return safeBehaviorSubject;
            } else {
                getListener().onLoadStarted();

                chainExecutor = reauthResults.take(1);

                // The resend reuses the same subject, so the caller keeps receiving from the
                // subject it was given.
                executionMonitor = new EmptySubscriber() {
                    @Override
                    public void onNext(Object reauthResult) {
                        // relaunch the request when the listener reports 1
                        if ((Integer) reauthResult == 1) {
                            startRequest(call, showErrors, safeBehaviorSubject);
                        } else {
                            if (getCallbacks() != null) {
                                getCallbacks().onComplete();
                            }
                        }
                    }
                };
            }

        } else {
            // normal request chain and monitor
            int request_id = call.requestCode;
            // The counter and cache are set before subscribing; ResultSubscriber.onCompleted() undoes both
            // through forgetRequest.
            IdlingResourceCounter.instance.increment(String.valueOf(request_id));
            cachedRequests.put(request_id, safeBehaviorSubject);

            chainExecutor = rx.Observable.fromCallable(call)
                    .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .map(new ResponseBundleMapper());

            executionMonitor = new TransformingSubscriber(call, showErrors, safeBehaviorSubject);
        }

        chainExecutor.subscribe(executionMonitor);

        return safeBehaviorSubject;
    }

    /**
     * Executes a new background request that is executed within the request fragment rather than
     * that of the originating fragment. A request whose code is already in flight is only sent
     * again when queue_request is set.
     *
     * @param call The request that should be executed.
     */
    public <T extends BaseResponse> void loadRequest(boolean queue_request,
                                                     final SamiCall<T> call, final boolean showErrors) {

        boolean requiresLogin = ((LoginRequirements) loginRequirements).requiresLoginForView(call);
        boolean needs_offline_notice = !AppGlobals.config.session.isValid() && requiresLogin;

        // if the call needs a login that is missing, ask the listener first instead of firing it
        if (needs_offline_notice) {
            // Without a listener, a call that needs a login is dropped and the callbacks hear
            // nothing.
            if (getListener() != null) {
                getListener().onLoadStarted();

                reauthResults.take(1).subscribe(new EmptySubscriber() {
                    @Override
                    public void onNext(Object reauthResult) {
                        // relaunch the request when the listener reports 1
                        if ((Integer) reauthResult == 1) {
                            // The resend passes queue_request and showErrors as false, whatever
                            // the first call used.
                            loadRequest(false, call, false);
                        } else {
                            if (getCallbacks() != null) {
                                getCallbacks().onComplete();
                            }
                        }
                    }
                });

            }
        } else {
            int tickleRequestId = call.requestCode;
            // add returns false for a code already in flight, which drops the duplicate. With
            // queue_request set, add is skipped, so this call does not record the code.
            boolean shouldRunRequest = queue_request || inFlightIds.add(tickleRequestId);

            if (shouldRunRequest) {
                IdlingResourceCounter.instance.increment(String.valueOf(tickleRequestId));
                rx.Observable.fromCallable(call)
                        .compose(bindUntilEvent(com.trello.rxlifecycle.android.FragmentEvent.DESTROY))
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .map(new ResponseBundleMapper())
                        .subscribe(new ResultSubscriber(call, showErrors));
            }
        }
    }

    /**
     * Subscriber that also forwards results, completion and errors to a subject, in addition to
     * the normal callbacks.
     *
     * @param <T> response type
     */
    public class TransformingSubscriber<T extends BaseResponse> extends ResultSubscriber<T> {

        public final rx.subjects.Subject<T, T> transform;


        public TransformingSubscriber(SamiCall<T> request, boolean showErrors, rx.subjects.Subject<T, T> transform) {
            super(request, showErrors);
            this.transform = transform;
        }

        /**
         * Unlike the parent, a response that no hook takes goes only to the subject, not to
         * onResponse.
         */
        @Override
        public void onNext(T response) {
            if (response.isSuccess()) {
                try {
                    request.onResultReady(response);
                } catch (Exception e) {
                    // A failure in onResultReady reaches both the callbacks and the subject, and
                    // the response is not dispatched.
                    TransformingSubscriber.super.onError(e); // forward through the normal error channel
                    transform.onError(e); // forward through the subject
                    unsubscribe(); // the stream's own completion would end the load a second time
                    return;
                }
            }

            if (dispatchToHooks(response)) {
                transform.onNext(response);
            }
        }

        @Override
        public void onCompleted() {
            super.onCompleted();
            transform.onCompleted();
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
            transform.onError(throwable);
        }

    }

    /**
     * Subscriber used to watch request completion through {@link ResultListener}.
     *
     * @param <T> the type of response bundle to handle within this subscriber
     */
    public class ResultSubscriber<T extends BaseResponse> extends Subscriber<T> {
        public final SamiCall<T> request;
        public final boolean showErrors;


        public ResultSubscriber(SamiCall<T> request, boolean showErrors) {
            this.request = request;
            this.showErrors = showErrors;
        }

        @Override
        public void onStart() {
            AnalyticsTracker.instance.logEvent("sami_call_initiated",
                    "interface_canonical_name", request.getClass().getCanonicalName());
            AppGlobals.dispatcher.startTimers();

            // Callbacks hear of start and completion only when showErrors is false.
            if (!showErrors) {
                if (getCallbacks() != null) {
                    getCallbacks().onRequestStarted(request.requestCode, request.timeout);
                }
            }
        }

        @Override
        public void onCompleted() {
            finishRequest();
        }

        private void finishRequest() {
            AnalyticsTracker.instance.logEvent("sami_call_finalized",
                    "interface_canonical_name", request.getClass().getCanonicalName());
            // Forgetting first frees the code, so a request sent from onComplete is not treated as
            // a duplicate.
            forgetRequest(request.requestCode);

            if (!showErrors) {
                if (getCallbacks() != null) {
                    getCallbacks().onComplete();
                }
            }

        }

        @Override
        public void onError(Throwable e) {
            AnalyticsTracker.instance.logEvent("sami_call_failed",
                    "interface_canonical_name", request.getClass().getCanonicalName());
            // Completion runs first: the code is forgotten and onComplete fires before any error
            // response.
            finishRequest();

            Bundle errs = new Bundle();
            BaseResponse errorResponse;

            // Without callbacks, only the completion above happens.
            if (getCallbacks() == null) {
                return;
            }

            if (e instanceof PaymentException) {
                PaymentException paymentException = (PaymentException) e;
                Throwable rootCause = rootCause(paymentException);

                errs.putString("android.intent.extra.TEXT", rootCause.getMessage());

                BaseResponse cause = paymentException.cause;
                // With a null cause, nothing is sent to the callbacks.
                if (cause != null) {
                    try {
                        // An empty or missing cause message is replaced by the GENERAL_1 text.
                        errs.putString("android.intent.extra.TEXT",
                            cause.getMessage() == null || cause.getMessage().isEmpty()
                                    ? errorMessageFor(AppConfig.ErrorType.GENERAL_1)
                                    : cause.getMessage());
                        cause.bundle = errs;
                        errorResponse = cause;
                        getCallbacks().onResponse(request, errorResponse);
                    } catch (Exception err) {
                        Bundle b = new Bundle();
                        b.putString("android.intent.extra.TEXT",
                                AppGlobals.config.ready
                                        ? rootCause(err).getLocalizedMessage()
                                        : errorMessageFor(AppConfig.ErrorType.GENERAL_1));
                        errorResponse = new BaseResponse();
                        errorResponse.bundle = b;
                        errorResponse.code = 201;
                        getCallbacks().onResponse(request, errorResponse);
                    }
                }

            } else {
                // While config is not ready, the root message is not used. I/O failures then get
                // the GENERAL_2 text and all others the GENERAL_1 text.
                if (e instanceof IOException) {
                    errorResponse = new BaseResponse();

                    String message = AppGlobals.config.ready
                            ? rootCause(e).getLocalizedMessage()
                            : errorMessageFor(AppConfig.ErrorType.GENERAL_2);
                    errs.putString("android.intent.extra.TEXT", message);
                } else {
                    errorResponse = new BaseResponse();

                    String message = AppGlobals.config.ready
                            ? rootCause(e).getLocalizedMessage()
                            : errorMessageFor(AppConfig.ErrorType.GENERAL_1);

                    errs.putString("android.intent.extra.TEXT", message);
                }

                errorResponse.bundle = errs;
                // Built error responses carry status 201 and keep their message under the
                // EXTRA_TEXT key.
                errorResponse.code = 201;
                getCallbacks().onResponse(request, errorResponse);
            }
        }

        @Override
        public void onNext(T response) {

            // onResultReady runs only for successful responses; a failure there takes the error
            // path instead of delivery.
            if (response.isSuccess()) {
                try {
                    request.onResultReady(response);
                } catch (Exception e) {
                    onError(e);
                    unsubscribe(); // onError has completed; the stream's own completion would repeat it
                    return;
                }
            }

            if (dispatchToHooks(response) && getCallbacks() != null) {
                getCallbacks().onResponse(request, response);
            }
        }


        /**
         * Returns false when a hook took the response, so callers must not deliver it. Once one
         * hook takes it, later hooks are not asked.
         */
        public boolean dispatchToHooks(BaseResponse response) {
            //--------------------------------------------------------------------------
            // Forward response object into hooks to see if they handle any responses
            //--------------------------------------------------------------------------
            for (FragmentHook hook : hooks) {
                androidx.fragment.app.FragmentManager manager

                        = getChildFragmentManager();
                if (hook.handleResult(manager, response, request.requestCode)) {
                    // Hook absorbed the message, swallow it and retry the request once a matching config arrives
                    if (pendingSubscribers.get(request.requestCode) != null) {
                        pendingSubscribers.get(request.requestCode)
                                .unsubscribe();
                    }

                    // Waits for a config whose getTimeout() equals the request code and stores it
                    // as the request's params. It then resends through loadRequest with showErrors
                    // false, so the result goes to the callbacks, not to a subject.
                    pendingSubscribers.put(request.requestCode, hookConfigs
                            .filter(config -> request.requestCode == config.getTimeout())
                            .take(1)
                            .subscribe(new EmptySubscriber() {
                                @Override
                                public void onNext(Object o) {
                                    RequestConfig config = (RequestConfig) o;

                                    // re-set session config for the request
                                    request.params = config;

                                    // reload the request with an updated call
                                    loadRequest(false, request, false);
                                }
                            }));

                    return false;
                }
            }

            return true;
        }

        /**
         * Follows the cause chain of a throwable.
         *
         * @param throwable The object to use for extracting value
         * @return the bottom of the exception chain
         */
        public final Throwable rootCause(Throwable throwable) {
            // Returns the throwable itself when it has no cause.
            Throwable root = throwable;
            while (root.getCause() != null) {
                root = root.getCause();
            }

            return root;
        }

    }

    /**
     * Extracts an error message from the application configuration.
     *
     * @param type
     *        The type of message to retrieve.
     *
     * @return the resource string for the configured code, else the configured message, else
     * "An Error Has Occurred".
     */
    public final String errorMessageFor(AppConfig.ErrorType type) {
        // check for extracted error code first
        Integer readyCode = AppGlobals.config.errorCodes.get(type);
        // A missing code and -1 are treated the same.
        int errorCode = readyCode != null ? readyCode : -1;

        if (errorCode != -1) {
            String message_key = AppGlobals.config.errorMessages.get(type);
            // With a code, the resource string is read with the configured message, or "An Error
            // Has Occurred", as second argument. A null result falls back to the configured
            // message, then to that text.
            String message = (message_key == null)
                    ? ResourceProvider.instance.getString(errorCode, "An Error Has Occurred")
                    : ResourceProvider.instance.getString(errorCode, message_key);

            // fall back to the configured message
            if (message == null) {
                message = AppGlobals.config.errorMessages.get(type);
                return message == null ? "An Error Has Occurred" : message;
            } else {
                return message;
            }
        } else {
            String message = AppGlobals.config.errorMessages.get(type);
            return message == null ? "An Error Has Occurred" : message;
        }
    }


    /**
     * Subscriber that ignores completion and errors.
     *
     * @param <T> the item type.
     */
    public abstract static class EmptySubscriber<T> extends Subscriber<T> {
        /**
         * Errors and completion are dropped, so a failed wait ends silently and subclasses handle
         * only items.
         */
        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onCompleted() {
        }
    }

}
