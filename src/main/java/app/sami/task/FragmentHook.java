package app.sami.task;

import api.response.BaseResponse;
import app.service.request.config.RequestConfig;

import androidx.fragment.app.FragmentManager;

/**
 * Hooks are asked in list order, and the first to take a response wins. Resent requests are
 * matched by comparing a config's getTimeout() with the request code.
 */
public interface FragmentHook {


    /**
     * Offers a response to the hook. Returning true means the hook took over the response; the
     * request is then sent again once a config for its request code is emitted.
     */
    boolean handleResult(FragmentManager manager, BaseResponse response, int requestCode);

    /**
     * Called during onResume with the child fragment manager of the request fragment.
     *
     * @param manager
     *        fragment manager to attach to
     */
    void attachTo(FragmentManager manager);

    /**
     * Configs emitted here are forwarded to the request fragment and used to resend requests
     * that this hook took over.
     */
    rx.Observable<? extends RequestConfig> observeSession();

}
