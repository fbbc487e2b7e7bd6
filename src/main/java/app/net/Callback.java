package app.net;

import api.response.BaseResponse;

/*
 * The base response callback
 */
public interface Callback<T extends BaseResponse> {

    /**
     * Receives the parsed response. T limits it to BaseResponse subtypes.
     */
    public void onResult(T response);

    /**
     * Called separately from onResult. The interface sets no order between the two.
     */
    public void onComplete();
}
