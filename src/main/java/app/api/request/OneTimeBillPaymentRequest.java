/*
 * Submits a one-time bill payment through the onetimebillpayment endpoint and reports it as a
 * rating-qualifying action. perform formats the date with DateFormats.formatUs and reads the
 * account number, payee id, and the delivery option key and fee. It adds these after the usual map
 * of common client params, device ID, OS version, session and InfoRequest config params. A
 * successful reply marks the listener's profile data stale. onResultReady does not check success:
 * whenever a session exists, it sends RATING_EVENT_QUALIFYING_ACTION_OCCURRED to it.
 */
package app.api.request;

import api.response.BaseResponse;
import billpay.payment.Account;
import billpay.payment.Payee;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import app.request.BaseRequest;
import app.request.InfoRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import bank.payments.network.BucketEntry;
import com.dortevik.App;
import text.format.DateFormats;

import java.util.Date;
import java.util.Map;

/**
 * Requests to perform a one time bill payment for the references provided.
 */
public class OneTimeBillPaymentRequest extends SamiCall<BaseResponse> {

    public final Account account;
    public final Payee   payee;
    public final String          amount;
    public final BucketEntry deliveryOption;
    public final Date            date;

    {               timeout = 102;
    }

    public OneTimeBillPaymentRequest(
            final Account        account,
            final Payee          payee,
            final String         amount,
            final BucketEntry deliveryOption,
            final Date           date) {
        super( 2 );

        this.account = account;
        this.payee = payee;
        this.amount = amount;
        this.deliveryOption = deliveryOption;
        this.date = date;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) {
        BaseRequest request = new InfoRequest( config );

        // The derived values are read before the map is built, so a null account, payee or
        // deliveryOption fails here before anything is sent.
        final String          formattedDate = DateFormats.formatUs( date );

        final String          accountNumber = account.getAccountNumber();
        final String          payeeId = payee.getPayeeId();
        final String          deliveryOptionId = deliveryOption.key;
        final String          deliveryOptionFee = deliveryOption.formatTotal();

        // client information
        Map<String, String> params = AppGlobals.buildCommonParams();

        // device information
        params.put( "olddid", AppGlobals.config.getAndroidId() );
        params.put( "osversion",        AppGlobals.config.getOsVersion() );

        // session information
        params.put( "session",        AppGlobals.config.session.text );

        // request configuration
        params.putAll( request.config.getParams() );

        // These payment keys are put after the config params and so replace any config entry of
        // the same name. amount goes out exactly as the caller passed it.
        params.put( "amount", amount );
        params.put( "date", formattedDate );
        params.put( "accountnumber", accountNumber );
        params.put( "id", payeeId );
        params.put( "deliveryoption_id", deliveryOptionId );
        params.put( "deliveryoptionFee", deliveryOptionFee );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "onetimebillpayment", params );
        BaseResponse result = new BaseResponse(maps, true);

        if( result.isSuccess() ) {
            App.instance.getListener().profile.stale = true;
        }

        return result;
    }

    @Override
    public void onResultReady(BaseResponse result) {
        final RatingEventSink session = App.instance.getSession();

        // When App.instance.getSession() is null no rating event is sent. Otherwise the session is
        // cast to RatingEventHandler, which it must implement.
        if( session != null ) {
            final RatingEvent event = RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED;
            ( (RatingEventHandler) session ).handleEvent( event );
        }
    }

}
