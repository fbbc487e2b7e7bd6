/*
 * Sends an account number and two amounts to the a2aactivateaccount call. perform builds one map
 * from the shared parameters, the device, OS and session values and the params of a
 * TextShareRequest built on the config. It returns whatever TextShareRequest.createRequest makes
 * of that map.
 */
package app.api.request;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.request.BaseRequest;
import app.request.TextShareRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;

public class ActivateA2aAccountRequest extends SamiCall<BaseResponse>
{
  public final String accountNumber;
  public final String amount1;
  public final String amount2;

  public ActivateA2aAccountRequest( String accountNumber, String amount1, String amount2 )
  {
    super( 1 );

    this.timeout = 102;
    this.accountNumber = accountNumber;
    this.amount1 = amount1;
    this.amount2 = amount2;

  }

  @Override
  public BaseResponse perform( RequestConfig config )
  {

    BaseRequest req = new TextShareRequest( config );
    String accountNumber = this.accountNumber;
    String amount1 = this.amount1;
    String amount2 = this.amount2;

    Map<String, String> parameters = AppGlobals.buildCommonParams();
    parameters.put( "olddid", AppGlobals.config.getDeviceId() );
    parameters.put( "osversion", AppGlobals.config.getOsVersion() );
    parameters.put( "session", AppGlobals.config.session.text );
    // These are put after the device and session keys, so a same-named key from the request config
    // replaces them.
    parameters.putAll( req.config.getParams() );
    parameters.put( "accountnumber", accountNumber );
    parameters.put( "amount1", amount1 );
    parameters.put( "amount2", amount2 );

    return TextShareRequest.createRequest( "a2aactivateaccount",
        parameters );
  }

}
