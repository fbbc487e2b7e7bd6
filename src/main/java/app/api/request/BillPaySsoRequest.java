/*
 * Asks the billpaysso call for single sign-on data for bill pay. The request carries only the
 * shared, device, OS and session parameters plus those of a GoalRequest built on the config. On
 * success the message is parsed as JSON into a web request, which is placed in a new bundle on the
 * response.
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.parser.PaymentJsonParser;
import app.request.BaseRequest;
import app.request.GoalRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import lombok.SneakyThrows;

public class BillPaySsoRequest extends SamiCall<BaseResponse>
{

  public BillPaySsoRequest()
  {
    super( 3 );

    this.timeout = 104;
  }

  /**
   * SneakyThrows lets the checked JSONException from parsing the message escape perform without a
   * throws clause.
   */
  @SneakyThrows
  @Override
  public BaseResponse perform( RequestConfig config )
  {
    BaseRequest request;
    Map<String, String> parameters;

    request = new GoalRequest( config );
    parameters = AppGlobals.buildCommonParams();
    parameters.put( "olddid", AppGlobals.config.getDeviceId() );
    parameters.put( "osversion", AppGlobals.config.getOsVersion() );
    parameters.put( "session", AppGlobals.config.session.text );
    parameters.putAll( request.config.getParams() );

    BaseResponse response;
    response = new BaseResponse( ApiClient.sendJsonRequest( "billpaysso", parameters ), true );

    if ( response.isSuccess() )
    {
      Bundle data;
      JSONObject message;

      data = new Bundle();
      message = new JSONObject( response.getMessage() );
      data.putSerializable( "com.dortevik.intent.extra.EXTRA_SSO_DATA", PaymentJsonParser.parseWebRequest( message ) );

      response.bundle = data;
    }

    return response;
  }
}
