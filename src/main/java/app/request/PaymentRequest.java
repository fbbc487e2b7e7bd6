package app.request;

import app.payments.model.prompt.state.AnonymousSessionStore;
import app.core.AppGlobals;
import app.payments.model.payment.Payment;
import app.service.request.config.RequestConfig;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.TerminateCondition;
import text.format.DateFormats;

import java.util.Date;
import java.util.Map;

/**
 * Builds the request data for payments.
 *
 */
public class PaymentRequest extends BaseRequest {

    /**
     * Creates the request with the given configuration.
     *
     * @param requestConfig Request configuration info for the parameters for the request.
     */
    public PaymentRequest( final RequestConfig requestConfig ) {
        super(requestConfig);
    }

    /**
     * Builds the the default data for the payment request.
     *
     * @param payment The payment that the request will operate with.
     *
     * @return The default request data for the payment.
     */
    public final Map<String, String> buildPaymentParams( final Payment payment ) {

        // Build the requestData map
        final Map<String, String> requestData = AppGlobals.buildRequestParams(this);

        // Drop the session token for logged in sessions that are not anonymous
        if( AppGlobals.config.session.isValid() && !(AppGlobals.config.session instanceof AnonymousSessionStore) ) {

            // Logged-in, non-anonymous sessions omit the session parameter. An
            // AnonymousSessionStore keeps it even when logged in.
            requestData.remove("session");
        }

        // Default payment data
        requestData.put("payee_id", payment.payee.memo);
        requestData.put("payee_type", payment.payee.routingNumber);
        requestData.put("amount", String.valueOf(payment.amount));
        requestData.put("payment_date", DateFormats.formatIso(payment.paymentDate));

        // Only include the schedule and end date if the payment is recurring
        final FrequencySchedule schedule = payment.recurrence;

        // payment.recurrence must be non-null. Recurrence fields are sent only for a repeating
        // payment that has a terminate condition.
        if( !schedule.frequency.oneTime && schedule.terminateCondition != null ) {

            requestData.put("recurring_frequency", schedule.frequency.itemId.value);

            final String terminateType;
            final TerminateCondition condition = payment.recurrence.terminateCondition;

            final Object value = condition.value;
            // An END_DATE value must be a Date, or Date.class.cast throws ClassCastException.
            if((condition.condition == TerminateCondition.TerminateOption.END_DATE) &&
                    value != null) {

                requestData.put("end_date",
                        DateFormats.formatIso(Date.class.cast(value)));

                terminateType = "UntilEndDate";
            }else if( (payment.recurrence.terminateCondition.condition ==
                    TerminateCondition.TerminateOption.NUMBER) &&
                    payment.recurrence.terminateCondition.value != null ){

                // The count is sent as String.valueOf text; for example, an Integer 12 becomes
                // "12".
                requestData.put("recurring_count",
                        String.valueOf(payment.recurrence.terminateCondition.value));

                terminateType = "UntilTotalPayments";
            }else{

                // Any other condition, or END_DATE or NUMBER with a null value, sends only its
                // item id, with no end_date or recurring_count.
                terminateType = payment.recurrence.terminateCondition.condition
                        .typeId.value;
            }

            requestData.put("recurring_terminate_condition", terminateType);
        }

        // Payer information
        requestData.put("payer_first_name", payment.payer.firstName);
        requestData.put("payer_email", payment.payer.email);
        requestData.put("payer_phone", payment.payer.phone);
        requestData.put("payer_last_name", payment.payer.lastName);
        requestData.put("payer_address_line", payment.payer.address.name);
        requestData.put("payer_city", payment.payer.address.city);
        requestData.put("payer_state", payment.payer.address.state);
        requestData.put("payer_zip_code", payment.payer.address.postalCode);

        // payeeName must be non-null. An empty value leaves invoice_number out of the request.
        if( !payment.payeeName.isEmpty()) {

            requestData.put("invoice_number", payment.payeeName);
        }

        requestData.put("memo", payment.memo);

        return requestData;
    }
}
