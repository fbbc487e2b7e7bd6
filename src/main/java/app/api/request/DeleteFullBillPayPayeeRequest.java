/*
 * Removes a bill pay payee through the deletepayee endpoint and marks the cached profile stale,
 * but only on success. The parameters are built as common values, then device and session, then
 * the ProfileRequest config, with payee_id added last.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Map;

import api.response.BaseResponse;
import billpay.payment.Payee;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.ProfileRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

/**
 * Deletes a Payee.
 */
public class DeleteFullBillPayPayeeRequest extends SamiCall<BaseResponse>
{

  public final Payee payee;

  public DeleteFullBillPayPayeeRequest( Payee payee )
  {
    super( 102 );

    this.timeout = 102;
    this.payee = payee;
  }

  @Override
  public BaseResponse perform( RequestConfig config )
  {
    BaseRequest request;
    String id;
    Map<String, String> parameters;

    request = new ProfileRequest( config );
    // The payee's id is sent as payee_id.
    id = this.payee.getPayeeId();
    parameters = AppGlobals.buildCommonParams();
    parameters.put( "olddid", AppGlobals.config.getDeviceId() );
    parameters.put( "osversion", AppGlobals.config.getOsVersion() );
    parameters.put( "session", AppGlobals.config.session.text );
    parameters.putAll( request.config.getParams() );

    // Put after the config parameters, so it replaces any payee_id they carry.
    parameters.put( "payee_id", id );

    BaseResponse response;
    response = new BaseResponse( ApiClient.sendJsonRequest( "deletepayee", parameters ), true );

    if ( response.isSuccess() )
    {
      App app;

      app = App.instance;
      // The cached profile is marked dirty only after a successful delete. A failed delete leaves
      // it as it was.
      app.getListener().profile.stale = true;
    }

    // Failures are returned as well; callers decide from isSuccess.
    return response;
  }

}
