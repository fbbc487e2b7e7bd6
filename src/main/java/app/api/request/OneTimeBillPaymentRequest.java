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
            final Account        a,
            final Payee          b,
            final String         m,
            final BucketEntry c,
            final Date           d) {
        super( 2 );

        account = a;
        payee = b;
        amount = m;
        deliveryOption = c;
        date = d;
    }

    @Override
    public BaseResponse perform( RequestConfig config ) {
        BaseRequest h = new InfoRequest( config );

        final String          o = amount;
        final String          n = DateFormats.formatUs( date );
        final Account a = account;
        final Payee   p = payee;
        final BucketEntry c = deliveryOption;

        final String          a2 = o;
        final String          d = n;
        final String          r = a.getAccountNumber();
        final String          i = p.getPayeeId();
        final String          e = c.key;
        final String          f = c.formatTotal();

        // client information
        Map<String, String> p2 = AppGlobals.buildCommonParams();

        // device information
        p2.put( "olddid", AppGlobals.config.getAndroidId() );
        p2.put( "osversion",        AppGlobals.config.getOsVersion() );

        // session information
        p2.put( "session",        AppGlobals.config.session.text );

        // request configuration
        p2.putAll( h.config.getParams() );

        p2.put( "amount", a2 );
        p2.put( "date", d );
        p2.put( "accountnumber", r );
        p2.put( "id", i );
        p2.put( "deliveryoption_id", e );
        p2.put( "deliveryoptionFee", f );

        // package up the inner response
        Map<String, String> maps = ApiClient.sendJsonRequest( "onetimebillpayment", p2 );
        BaseResponse result = new BaseResponse(maps, true);

        if( result.isSuccess() ) {
            App.instance.getListener().profile.stale = true;
        }

        return result;
    }

    @Override
    public void onResultReady(BaseResponse result) {
        final RatingEventSink s = App.instance.getSession();

        if( s != null ) {
            final RatingEvent event = RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED;
            ( (RatingEventHandler) s ).handleEvent( event );
        }
    }

}
