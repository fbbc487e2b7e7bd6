/*
 * Sends one alert's settings to the savealert command and hands the alert back with the reply. The
 * parameters start from the shared request map, add the ids and the three channel flags, then only
 * the optional fields the alert allows. The response bundle then carries the alert itself as a
 * serializable extra.
 */
package app.request;

import android.os.Bundle;
import android.text.format.DateFormat;

import app.core.AppGlobals;
import app.alerts.Alert;
import app.alerts.AlertChannel;
import api.response.BaseResponse;
import app.net.api.ApiClient;
import app.service.request.config.RequestConfig;
import text.format.MoneyFormats;

import java.util.Map;

public class SaveAlertRequest extends BaseRequest {

  public BaseResponse saveAlert(Alert alert) {

    final Map<String, String> params = AppGlobals.buildRequestParams(this);

    params.put("alert_id", String.valueOf(alert.alertId));
    params.put("alert_type", alert.note);
    params.put("account_number", alert.accountNumber);

    // The alert counts as enabled when at least one of email, SMS or push is on; with all three
    // off, alert_enabled is sent as false.
    final boolean email = alert.isEnabled(AlertChannel.EMAIL),
        sms = alert.isEnabled(AlertChannel.SMS),
        push = alert.isEnabled(AlertChannel.PUSH),
        enabled = email || sms || push;

    params.put("email_enabled", String.valueOf(email));
    params.put("phone_enabled", String.valueOf(sms));
    params.put("push_notification_enabled", String.valueOf(push));
    params.put("alert_enabled", String.valueOf(enabled));

    if (alert.allowKeyword) {
      params.put("keyword", alert.keyword);
    }

    if (alert.allowThreshold) {
      params.put("threshold_dollar_amount", MoneyFormats.formatCurrency(alert.thresholdAmount));
    }

    if (alert.allowIntegerThreshold) {
      params.put("integer threshold", String.valueOf(alert.integerThreshold));
    }

    if (alert.allowTimeOfDay) {
      // Time of day is sent in 24-hour form, e.g. 14:05.
      params.put("time_of_day", DateFormat.format("HH:mm", alert.timeOfDay).toString());
    }

    final BaseResponse res = new BaseResponse(ApiClient.sendJsonRequest("savealert", params), true);

    final Bundle bundle = res.getBundle();

    bundle.putSerializable("com.dortevik.intent.extra.ALERT", alert);

    return res;
  }

  public SaveAlertRequest(RequestConfig config) {
    super(config);
  }
}
