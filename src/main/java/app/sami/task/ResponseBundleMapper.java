/*
 * Copies the outcome of a service response into the Bundle that response.getBundle returns,
 * choosing keys by the response code, and returns the same response. Code 200 parses the message
 * as JSON into a SamiData and stores it along with its text. Codes 202, 203 and 211 copy fields
 * from response.data or the parsed message. Any other code stores an error text under EXTRA_TEXT.
 * It uses AppGlobals.config for fallback error text, so config must be set before this runs.
 */
package app.sami.task;

import android.content.Intent;
import android.os.Bundle;

import api.response.BaseResponse;
import app.alias.ResourceProvider;
import app.core.AppConfig;
import app.core.AppGlobals;
import app.eform.dialog.EformDialogFragment;
import app.json.parsers.ResponseParser;
import app.shortcuts.SamiData;

import rx.functions.Func1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This maps the response bundle back to the intent bundle given to the sami message
 *
 * @param <T> {@link BaseResponse}
 */
public class ResponseBundleMapper<T extends BaseResponse> implements Func1
{
  @Override
  public Object call(Object input)
  {
    // Func1 is raw, so any input that is not a BaseResponse fails here with ClassCastException.
    BaseResponse response = (BaseResponse) input;
    Bundle extra = null;
    String message = null;
    String key = null;
    extra = response.getBundle();

    switch (response.code)
    {
      // For 200 the message is expected to be a JSON object. Example:
      // {"account_refresh":true,"message_text":"Hi"} gives enabled=true and value="Hi", and "Hi"
      // is stored under the MESSAGE key at the end.
      case 200:
        message = response.getMessage();
        SamiData samiSettingsData = new SamiData();
        JSONObject json = null;
        try
        {
          // A message that is not a JSON object leaves json null, so SAMI_DATA is still stored,
          // holding a SamiData with its default fields.
          json = new JSONObject(message);
        }
        catch (Exception e)
        {
        }
        // Each field is set only when its key is present; a key holding the wrong type resets that
        // field to false or null instead of failing the whole mapping.
        if (json != null)
        {
          if (json.has("account_refresh"))
          {
            try
            {
              samiSettingsData.enabled = json.getBoolean("account_refresh");
            }
            catch (Exception e)
            {
              samiSettingsData.enabled = false;
            }
          }
          if (json.has("refresh_account"))
          {
            try
            {
              samiSettingsData.key = json.getString("refresh_account");
            }
            catch (Exception e)
            {
              samiSettingsData.key = null;
            }
          }
          if (json.has("transaction_refresh"))
          {
            try
            {
              samiSettingsData.visible = json.getBoolean("transaction_refresh");
            }
            catch (Exception e)
            {
              samiSettingsData.visible = false;
            }
          }
          if (json.has("message_text"))
          {
            try
            {
              samiSettingsData.value = json.getString("message_text");
            }
            catch (Exception e)
            {
              samiSettingsData.value = null;
            }
          }
        }
        extra.putSerializable("com.dortevik.intent.extra.SAMI_DATA", samiSettingsData);

        // With strict set, the raw message text is also kept under EXTRA_TEXT, alongside the
        // parsed message_text stored below, unless the request already put its own text there.
        if (response.strict)
          if (response.getMessage() != null && !extra.containsKey(Intent.EXTRA_TEXT))
            extra.putString(Intent.EXTRA_TEXT, response.getMessage());

        // When message_text is absent, this is the SamiData's default value, and that value is
        // still written under MESSAGE.
        message = samiSettingsData.value;
        key = "com.dortevik.intent.extra.MESSAGE";
        break;
      // Question id and text come from response.data, and its error entry is written under
      // ERROR_MESSAGE by the shared put at the end.
      case 202:
        extra.putString("com.dortevik.extra.QUESTION_ID", response.data.get("question_id"));
        extra.putString("com.dortevik.extra.QUESTION", response.data.get("question"));
        message = response.data.get("error");
        key = "com.dortevik.extra.ERROR_MESSAGE";
        break;
      // A message that is not valid JSON leaves ARG_EFORM unset, but the three data fields below
      // are still written.
      case 203:
        try
        {
          extra.putSerializable(EformDialogFragment.ARG_EFORM, ResponseParser.parseEForm(new JSONObject(response.getMessage())));
        }
        catch (JSONException jsonExc)
        {
        }
        extra.putString("initial_params", response.data.get("initial_params"));
        extra.putString("target_url", response.data.get("target_url"));
        extra.putString(EformDialogFragment.ARG_SESSION, response.data.get("session"));

        // Returns early, as do 211 and default, so the shared put at the end runs only for 200 and
        // 202.
        return response;
      // The uid goes under EXTRA_TEXT, overwriting any text already there.
      case 211:
        message = response.data.get("uid");
        extra.putString(Intent.EXTRA_TEXT, message);
        return response;
      // A non-empty response message wins; otherwise the text comes from config. Example:
      // errorCodes is empty and errorMessages maps GENERAL_1 to "Try later", so code becomes -1
      // and message is "Try later".
      default:
        if (response.getMessage() != null && !response.getMessage().isEmpty())
          message = response.getMessage();
        else
        {
          Integer code = AppGlobals.config.errorCodes.get(AppConfig.ErrorType.GENERAL_1);
          if (code == null)
            code = -1;
          // With a usable code, the configured message or the literal is passed as the second
          // argument of ResourceProvider.getString; a null result falls back to that same chain.
          if (code != -1)
          {
            message = ResourceProvider.instance.getString(code, AppGlobals.config.errorMessages.get(AppConfig.ErrorType.GENERAL_1) != null ? AppGlobals.config.errorMessages.get(AppConfig.ErrorType.GENERAL_1) : "An Error Has Occurred");
            if (message == null)
            {
              message = AppGlobals.config.errorMessages.get(AppConfig.ErrorType.GENERAL_1);
              if (message == null)
                message = "An Error Has Occurred";
            }
          }
          else
          {
            message = AppGlobals.config.errorMessages.get(AppConfig.ErrorType.GENERAL_1);
            if (message == null)
              message = "An Error Has Occurred";
          }

        }
        extra.putString(Intent.EXTRA_TEXT, message);
        return response;
    }
    // The key is always set by the 200 or 202 branch before reaching here.
    extra.putString(key, message);
    return response;
  }
}
