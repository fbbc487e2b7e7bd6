package app.request;

import android.content.Intent;

import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.service.request.config.RequestConfig;

import java.util.Map;

import org.json.JSONObject;

public class TextShareRequest extends BaseRequest {

  public TextShareRequest(RequestConfig config) {
    super(config);
  }

  /**
   * @return The {@code request}.
   */
  public static BaseResponse createRequest(String cmd, Map<String, String> params) {
    // The command and params are sent as given, with no base params added.
    return new BaseResponse(ApiClient.sendJsonRequest(cmd, params), true);
  }

  /**
   * Reads a {@link BaseResponse} to extract the "text" JSON property and
   * put it into the response bundle as {@link Intent#EXTRA_TEXT}.
   *
   * @param response to read and append the text to
   *
   * @return The parsed BaseResponse as a JSONObject
   */
  public static JSONObject parseShareBody(BaseResponse response) {

    try {

      // The message must be a JSON object with a string "text" field. Otherwise JSONException
      // escapes unchecked through rethrow.
      final JSONObject json = new JSONObject(response.getMessage());

      response.getBundle().putString(Intent.EXTRA_TEXT, json.getString("text"));

      return json;
    } catch (Throwable e) {
      // rethrow always throws, so this throw is never reached. It only satisfies the compiler.
      throw rethrow(e);
    }
  }

  /** Rethrows a checked exception without declaring it. */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // The cast is erased at runtime, so the original exception, checked or not, propagates
    // unchanged.
    throw (T) thrown;
  }
}
