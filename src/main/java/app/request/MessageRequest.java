package app.request;

import android.content.Intent;

import api.response.BaseResponse;
import app.service.request.config.RequestConfig;

import org.json.JSONObject;

public class MessageRequest extends BaseRequest {

  public MessageRequest(RequestConfig config) {
    super(config);
  }

  /** Puts the response's "message" JSON property into its bundle as {@link Intent#EXTRA_TEXT}. */
  public static void applyMessageText(BaseResponse response) {

    try {

      // The message must be a JSON object with a string "message" field. Parse failures escape
      // unchecked through rethrow.
      final JSONObject json = new JSONObject(response.getMessage());

      response.getBundle().putString(Intent.EXTRA_TEXT, json.getString("message"));
    } catch (Throwable e) {
      throw rethrow(e);
    }
  }

  /** Rethrows a checked exception without declaring it. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the original exception propagates unchanged.
    throw (T) thrown;
  }
}
