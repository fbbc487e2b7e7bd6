/*
 * Sends one redemption id to the loyaltyredemptiondetails call along with the shared, device, OS
 * and session parameters and those of a JoinRequest built on the config. Unlike its sibling calls,
 * it reads the OS version from the osVersion field rather than through getOsVersion().
 */
package app.api.request;

import android.os.Bundle;

import java.util.Map;

import api.response.BaseResponse;
import app.account.reward.Message;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.JoinRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

/**
 * Fetches the details of one loyalty redemption. On success they are parsed into a Message and
 * returned in a new bundle.
 */
public class LoyaltyRedemptionDetailsRequest extends SamiCall<BaseResponse>
{

  public final String redemptionId;

  public LoyaltyRedemptionDetailsRequest( String redemptionId )
  {
    super( 5 );

    this.timeout = 104;
    this.redemptionId = redemptionId;
  }

  @Override
  public BaseResponse perform( RequestConfig config )
  {
    BaseRequest request;
    String redemptionId;
    Map<String, String> parameters;

    request = new JoinRequest( config );
    redemptionId = this.redemptionId;
    parameters = AppGlobals.buildCommonParams();
    parameters.put( "olddid", AppGlobals.config.getDeviceId() );
    parameters.put( "osversion", AppGlobals.config.osVersion );
    parameters.put( "session", AppGlobals.config.session.text );
    // These are added after the fixed keys, so a same-named key from the request config replaces
    // them; redemption_id comes last and overrides both.
    parameters.putAll( request.config.getParams() );

    parameters.put( "redemption_id", redemptionId );

    BaseResponse response;
    response = new BaseResponse( ApiClient.sendJsonRequest( "loyaltyredemptiondetails", parameters ), false );

    if ( response.isSuccess() )
    {
      Message message;
      Bundle data;

      // The raw message is handed to Message without JSON parsing here.
      message = new Message( response.getMessage() );

      data = new Bundle();
      // Assigning a new bundle drops anything the response's bundle held before, so only the
      // details entry is carried.
      data.putSerializable( "com.dortevik.intent.extra.BUZZ_POINTS_REWARD_DETAILS", message );
      response.bundle = data;
    }

    return response;
  }

}
