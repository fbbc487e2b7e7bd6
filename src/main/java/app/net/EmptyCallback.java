/*
 * Implements Callback with both methods empty, so results and completion are ignored.
 */
package app.net;

import api.response.BaseResponse;

public class EmptyCallback implements Callback<BaseResponse> {

    @Override
    public void onResult(BaseResponse response) {
    }

    @Override
    public void onComplete() {
    }
}
