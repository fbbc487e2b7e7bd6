/*
 * Updates an existing payment, choosing the card or ACH endpoint by payment method. Parameters
 * start from buildRequestParams for a PaymentRequest rather than the hand-built device and session
 * set, then add amount, date, optional recurrence, invoice number, payment id, payer contact and
 * address, and memo. On success the tip data held by the app listener is marked stale.
 */
package app.api.request;

import java.util.Date;
import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.model.payment.Payment;
import app.payments.model.payment.PaymentMethod;
import app.request.PaymentRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import app.payments.model.prompt.state.AnonymousSessionStore;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import bank.payments.schedule.TerminateCondition.TerminateOption;
import com.dortevik.App;
import text.format.DateFormats;

/**
 * @details Update payment request
 */
public class UpdatePaymentRequest extends SamiCall<BaseResponse>
{

    /////// Member Variables ///////

    public final Payment payment;

    public UpdatePaymentRequest (final Payment payment)
    {
        super (6);
        this.payment = payment;
        this.timeout = 102;
    }

    @Override
    public BaseResponse perform (final RequestConfig config)
    {
        final PaymentRequest request = new PaymentRequest (config);
        final Map<String, String> paramMap = AppGlobals.buildRequestParams (request);

        // only anonymous sessions send the session id along
        if (AppGlobals.config.session.isValid () && !(AppGlobals.config.session instanceof AnonymousSessionStore))
        {
            // So a valid non-anonymous session has its session key dropped, while an invalid
            // session, anonymous or not, keeps whatever buildRequestParams put there.
            paramMap.remove ("session");
        }

        // The raw amount goes through String.valueOf, not a currency formatter, so it is sent as
        // Java prints it.
        paramMap.put ("amount", String.valueOf (payment.amount));
        paramMap.put ("payment_date", DateFormats.formatIso (payment.paymentDate));

        // Recurring schedule info
        final FrequencySchedule sched = payment.recurrence;
        // payment.recurrence must be set even for one-time payments, since its frequency is read
        // here without a null check; recurrence fields go out only for a repeating frequency with
        // a terminate condition.
        if (!sched.frequency.oneTime && sched.terminateCondition != null)
        {
            paramMap.put ("recurring_frequency", sched.frequency.itemId.value);

            final String termCond;
            final TerminateCondition tc = payment.recurrence.terminateCondition;
            // END_DATE with a date sends end_date and UntilEndDate; NUMBER with value 4 sends
            // recurring_count=4 and UntilTotalPayments; any other case, including END_DATE or
            // NUMBER with a null value, sends the option's own typeId value.
            if (tc.condition == TerminateOption.END_DATE && tc.value != null)
            {
                paramMap.put ("end_date", DateFormats.formatIso ((Date) tc.value));
                termCond = "UntilEndDate";
            }
            else if (payment.recurrence.terminateCondition.condition == TerminateOption.NUMBER
                     && payment.recurrence.terminateCondition.value != null)
            {
                paramMap.put ("recurring_count", String.valueOf (payment.recurrence.terminateCondition.value));
                termCond = "UntilTotalPayments";
            }
            else
            {
                termCond = payment.recurrence.terminateCondition.condition.typeId.value;
            }
            paramMap.put ("recurring_terminate_condition", termCond);
        }

        // payeeName is sent as invoice_number only when non-empty, and must not be null since
        // isEmpty is called on it.
        if (!payment.payeeName.isEmpty ())
        {
            paramMap.put ("invoice_number", payment.payeeName);
        }

        paramMap.put ("payment_id", payment.paymentId);

        // payer and its address must both be non-null; the address name fills the address line.
        paramMap.put ("payer_first_name", payment.payer.firstName);
        paramMap.put ("payer_email", payment.payer.email);
        paramMap.put ("payer_phone", payment.payer.phone);
        paramMap.put ("payer_last_name", payment.payer.lastName);
        paramMap.put ("payer_address_line", payment.payer.address.name);
        paramMap.put ("payer_city", payment.payer.address.city);
        paramMap.put ("payer_state", payment.payer.address.state);
        paramMap.put ("payer_zip_code", payment.payer.address.postalCode);
        paramMap.put ("memo", payment.memo);

        final PaymentMethod type = payment.type;
        // Any method other than CC and RECURRING_CC, including a null type, goes to the ACH
        // endpoint.
        final String apiMethod = type != PaymentMethod.CC && type != PaymentMethod.RECURRING_CC
                                 ? "ralrovel_update_payment_ach"
                                 : "ralrovel_update_payment_card";

        final BaseResponse response = new BaseResponse (ApiClient.sendJsonRequest (apiMethod, paramMap), true);

        if (response.isSuccess ())
        {
            // Only a successful update marks the tip data stale; failed replies leave it
            // untouched.
            App.instance.getListener ().tip.stale = true;
        }
        return response;
    }


}
