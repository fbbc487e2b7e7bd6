package app.api.request;

import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CardRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import app.users.ScheduledPayment;

/**
 * DeletePaymentRequest takes the {@link ScheduledPayment} provided, constructs and completes the
 * matching delete request.
 */

public class DeletePaymentRequest extends SamiCall<BaseResponse>
{

  public final ScheduledPayment payment;
  public final String reason;

  /**
   * The reason is sent with whichever delete call is made.
   */
  public DeletePaymentRequest( ScheduledPayment payment, String reason )
  {
    super( 13 );

    this.timeout = 102;
    this.payment = payment;
    this.reason = reason;
  }

  @Override
  public BaseResponse perform( RequestConfig config )
  {
    BaseResponse response;
    String paymentId = payment.paymentId;

    // The ACH upload check comes first. An ACH upload therefore always goes to its own endpoint,
    // even if it also reports itself as a batch. After that, batch is checked before retail plus.
    if ( payment.fileInfo )
    {
      response = deleteACHUpload( config, paymentId );
    }
    else if ( payment.hasBatch() )
    {
      if ( payment.recurring )
      {
        response = deleteBatchFenbeRiaPayment( config, paymentId );
      }
      else
      {
        response = deleteBatchPayment( config, paymentId );
      }
    }
    else
    {
      if ( payment.recurring )
      {
        response = deleteFenbeRiaPayment( config, paymentId );
      }
      else
      {
        response = deletePayment( config, paymentId );
      }
    }

    return response;
  }

  /**
   * Makes a call to the deleteachuploadedfilebatches API to remove an uploaded ACH file batch.
   *
   * @param config the config
   * @param refId the ID of the uploaded file batch to remove
   * @return the {@link BaseResponse} that resulted from the API request
   */
  private BaseResponse deleteACHUpload( RequestConfig config, String refId )
  {
    BaseRequest request;
    Map<String, String> parameters;

    request = new CardRequest( config );
    parameters = AppGlobals.buildCommonParams();
    parameters.put( "olddid", AppGlobals.config.getDeviceId() );
    parameters.put( "osversion", AppGlobals.config.getOsVersion() );
    parameters.put( "session", AppGlobals.config.session.text );
    // Config parameters are added after the common ones and replace any with the same key. The id
    // and reason that follow replace config keys in turn.
    parameters.putAll( request.config.getParams() );

    // Each endpoint names its id differently: retailplusachbatchfileupload_id here, batch_id for
    // batches and payment_id for single payments.
    parameters.put( "retailplusachbatchfileupload_id", refId );
    parameters.put( "reason", this.reason );

    BaseResponse response;
    response = new BaseResponse( ApiClient.sendJsonRequest( "deleteachuploadedfilebatches", parameters ), true );

    return response;
  }

  /**
   * Makes a call to the deletescheduleretailplusbatchpayment API to remove a batch retail plus
   * payment.
   *
   * @param config the config
   * @param refId the ID of the batch to remove
   * @return the {@link BaseResponse} that resulted from the API request
   */
  private BaseResponse deleteBatchFenbeRiaPayment( RequestConfig config, String refId )
  {
    BaseRequest request;
    Map<String, String> parameters;

    request = new CardRequest( config );
    parameters = AppGlobals.buildCommonParams();
    parameters.put( "olddid", AppGlobals.config.getDeviceId() );
    parameters.put( "osversion", AppGlobals.config.getOsVersion() );
    parameters.put( "session", AppGlobals.config.session.text );
    parameters.putAll( request.config.getParams() );

    // Batch deletes send the id as batch_id, both with and without retail plus.
    parameters.put( "batch_id", refId );
    parameters.put( "reason", this.reason );

    BaseResponse response;
    response = new BaseResponse( ApiClient.sendJsonRequest( "deletescheduleretailplusbatchpayment", parameters ), true );

    return response;
  }

  /**
   * Makes a call to the deleteretailbatchpayment API to remove a batch payment.
   *
   * @param config the config
   * @param refId the ID of the batch to remove
   * @return the {@link BaseResponse} that resulted from the API request
   */
  private BaseResponse deleteBatchPayment( RequestConfig config, String refId )
  {
    BaseRequest request;
    Map<String, String> parameters;

    request = new CardRequest( config );
    parameters = AppGlobals.buildCommonParams();
    parameters.put( "olddid", AppGlobals.config.getDeviceId() );
    parameters.put( "osversion", AppGlobals.config.getOsVersion() );
    parameters.put( "session", AppGlobals.config.session.text );
    parameters.putAll( request.config.getParams() );

    // This uses the same batch_id key as the retail-plus batch call; only the endpoint differs.
    parameters.put( "batch_id", refId );
    parameters.put( "reason", this.reason );

    BaseResponse response;
    response = new BaseResponse( ApiClient.sendJsonRequest( "deleteretailbatchpayment", parameters ), true );

    return response;
  }

  /**
   * Makes a call to the deletescheduleretailpluspayment API to remove a retail plus payment.
   *
   * @param config the config
   * @param refId the ID of the payment to remove
   * @return the {@link BaseResponse} that resulted from the API request
   */
  private BaseResponse deleteFenbeRiaPayment( RequestConfig config, String refId )
  {
    BaseRequest request;
    Map<String, String> parameters;

    request = new CardRequest( config );
    parameters = AppGlobals.buildCommonParams();
    parameters.put( "olddid", AppGlobals.config.getDeviceId() );
    parameters.put( "osversion", AppGlobals.config.getOsVersion() );
    parameters.put( "session", AppGlobals.config.session.text );
    parameters.putAll( request.config.getParams() );

    // Single-payment deletes send the id as payment_id, both with and without retail plus.
    parameters.put( "payment_id", refId );
    parameters.put( "reason", this.reason );

    BaseResponse response;
    response = new BaseResponse( ApiClient.sendJsonRequest( "deletescheduleretailpluspayment", parameters ), true );

    return response;
  }

  /**
   * Makes a call to the deleteretailpayment API to remove a payment.
   *
   * @param config the config
   * @param refId the ID of the payment to remove
   * @return the {@link BaseResponse} that resulted from the API request
   */
  private BaseResponse deletePayment( RequestConfig config, String refId )
  {
    BaseRequest request;
    Map<String, String> parameters;

    request = new CardRequest( config );
    parameters = AppGlobals.buildCommonParams();
    parameters.put( "olddid", AppGlobals.config.getDeviceId() );
    parameters.put( "osversion", AppGlobals.config.getOsVersion() );
    parameters.put( "session", AppGlobals.config.session.text );
    parameters.putAll( request.config.getParams() );

    parameters.put( "payment_id", refId );
    parameters.put( "reason", this.reason );

    BaseResponse response;
    response = new BaseResponse( ApiClient.sendJsonRequest( "deleteretailpayment", parameters ), true );

    return response;
  }

}
