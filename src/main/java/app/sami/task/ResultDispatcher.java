package app.sami.task;

import api.response.BaseResponse;

public final class ResultDispatcher
{

  /**
   * @param listener <code>BundleResultListener</code> callback to use
   * @param call     the <code>SamiCall</code> the response belongs to
   * @param response generic <code>BaseResponse</code> object received for the call
   */
  public static void dispatch(final BundleResultListener listener,
                              final SamiCall call, final BaseResponse response)
  {
    // Only the bundle reaches the listener, so data not mapped into it is not delivered.
    listener.onResult(call.requestCode, response.code, response.getBundle());

  }
}
