/*
 * Sends a card number and the requested on or off state to the toggledebitcard call, together with
 * the shared, device, OS and session parameters and those of a LegacyLimitRequest built on the
 * config. It returns the response unchanged.
 */
package app.api.request;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.LegacyLimitRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

/**
 * Enables or disables a debit card.
 */
public final class ToggleDebitCardRequest extends SamiCall<BaseResponse>
{
  public final String cardNumber;
  public final boolean enabled;

  public ToggleDebitCardRequest( String cardNumber, boolean activate )
  {
    super( 2 );

    this.timeout = 104;
    this.cardNumber = cardNumber;
    // The constructor's activate argument is stored as enabled and sent as is_enabled.
    this.enabled = activate;
  }

  @Override
  public BaseResponse perform( RequestConfig config )
  {
    BaseRequest request;
    String cardNumber;
    boolean enabled;
    Map<String, String> parameters;

    request = new LegacyLimitRequest( config );
    cardNumber = this.cardNumber;
    enabled = this.enabled;
    parameters = AppGlobals.buildCommonParams();
    parameters.put( "olddid", AppGlobals.config.getDeviceId() );
    parameters.put( "osversion", AppGlobals.config.getOsVersion() );
    parameters.put( "session", AppGlobals.config.session.text );
    // Request config params override same-named fixed keys, and cardnumber and is_enabled, added
    // after, override those.
    parameters.putAll( request.config.getParams() );

    parameters.put( "cardnumber", cardNumber );
    // The flag is sent as the text true or false.
    parameters.put( "is_enabled", Boolean.toString( enabled ) );

    BaseResponse response;
    response = new BaseResponse( ApiClient.sendJsonRequest( "toggledebitcard", parameters ), true );

    return response;
  }
}
