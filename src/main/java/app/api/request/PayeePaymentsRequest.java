/*
 * Loads the scheduled and past payments of one payee from the ppbillpayments_bypayee call and
 * stores them on that same Payee object. The payee is then returned wrapped in a ValueResponse.
 * Because the payee is changed in place, callers holding it see the new lists and the active flag.
 */
package app.api.request;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

import api.response.BaseResponse;
import api.response.ValueResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.Payee;
import app.request.PayeeList;
import app.request.PayeeRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import d.y.AppUtils;
import lombok.SneakyThrows;

public class PayeePaymentsRequest extends SamiCall
{
  public final Payee payee;

  /**
   * Unlike payee, this field is not final, so it can be changed after construction and before
   * perform reads it.
   */
  public boolean includeAll;

  public PayeePaymentsRequest( Payee payee, boolean incldAll )
  {

    super( 15 );

    this.payee = payee;
    this.includeAll = incldAll;
    this.timeout = 104;
  }

  @SneakyThrows
  @SuppressWarnings( "unchecked" )
  @Override
  public BaseResponse perform( RequestConfig config )
  {
    PayeeRequest request;
    Payee payee;
    boolean includeAll;
    Map<String, String> parameters;

    request = new PayeeRequest( config );
    payee = this.payee;
    includeAll = this.includeAll;
    parameters = AppGlobals.buildRequestParams( request );
    parameters.put( "payee_id", payee.payeeTemplateId );

    BaseResponse response;
    response = new BaseResponse( ApiClient.sendJsonRequest( "ppbillpayments_bypayee", parameters ), false );

    if ( response.isSuccess() )
    {
      // An empty but successful message skips parsing, so the payee keeps its old lists and active
      // flag and is still put in the bundle.
      if ( !response.getMessage().isEmpty() )
      {
        JSONObject outerJson;

        outerJson = new JSONObject( response.getMessage() );
        PayeeList list = new PayeeList( request, payee );

        // A missing or JSON-null key yields an empty list instead of failing in getJSONArray;
        // includeAll goes to the parser for both lists.
        payee.setScheduledPayments( !outerJson.isNull( "scheduledpayments" )
            ? AppUtils.parsePayments( outerJson.getJSONArray( "scheduledpayments" ), includeAll, list )
            : new ArrayList() );

        payee.setHistoryPayments( !outerJson.isNull( "historypayments" )
            ? AppUtils.parsePayments( outerJson.getJSONArray( "historypayments" ), includeAll, list )
            : new ArrayList() );

        payee.active = true;
      }

      response.getBundle().putSerializable( "com.dortevik.intent.extra.PAYEE", payee );
    }

    return new ValueResponse<>( response, payee );
  }
}
