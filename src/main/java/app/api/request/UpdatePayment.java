/*
 * Updates or resubmits a scheduled payment. perform splits first on hasBatch and then on
 * recurring. Each branch builds its own parameter map from the common session parameters and the
 * CardRequest config, adds the fields for its endpoint, and returns the server response unchanged.
 * Batch branches identify the payment by batch id and payee list, and single branches by payment
 * id and amount. No branch marks listener data stale.
 */
package app.api.request;

import java.util.Date;
import java.util.Map;

import app.sami.task.SamiCall;
import app.core.AppGlobals;
import app.users.ScheduledPayment;
import app.users.termination.TerminationMapper;
import api.response.BaseResponse;
import bank.payments.schedule.TerminateCondition;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.CardRequest;
import app.service.request.config.RequestConfig;
import text.format.DateFormats;

/**
 * UpdatePayment is used to update or resubmit a scheduled payment or batch payment.
 */
public class UpdatePayment extends SamiCall<BaseResponse> {
    public final ScheduledPayment payment;

    public UpdatePayment(ScheduledPayment payment) {
        super(15);
        this.timeout = 102;

        this.payment = payment;
    }

    /**
     * Four endpoints, picked by hasBatch and recurring: batch update, batch resubmit, single update
     * and single resubmit. Only the update paths send frequency and termination fields.
     */
    @Override
    public BaseResponse perform(RequestConfig config) {
        // The batch path needs payment.batch to be non-null, because batchId and payees are read
        // from it.
        if (payment.hasBatch()) {
            BaseResponse response;

            if (payment.recurring) {
                BaseRequest request = new CardRequest(config);

                // This local copy shadows the field; each of the four branches does the same.
                final ScheduledPayment payment = this.payment;

                Map<String, String> map = AppGlobals.buildCommonParams();
                map.put("olddid", AppGlobals.config.getAndroidId());
                map.put("osversion", AppGlobals.config.getOsVersion());
                map.put("session", AppGlobals.config.session.text);
                map.putAll(request.config.getParams());

                map.put("batch_id", payment.batch.batchId);
                // The payee list is sent in whatever text form its toString produces.
                map.put("payees", payment.batch.payees.toString());
                map.put("accountnumber", payment.accountNumber);
                map.put("effectivedate", DateFormats.formatIso(payment.effectiveDate));
                // is_same_day compares the effective date with the current moment: an effective
                // date of today sends "true", and any other day sends "false".
                map.put("is_same_day", String.valueOf(DateFormats.isSameDay(new Date(), payment.effectiveDate)));
                map.put("memo", payment.memo);
                // prenote goes out as "true" or "false".
                map.put("prenote", String.valueOf(payment.prenote));

                // The two originating keys are added together or not at all; when originatingId is
                // set, its inner originatingId must be non-null.
                if (payment.originatingId != null) {
                    map.put("originating_identifier", payment.originatingId.originatingId.value);
                    map.put("originating_name", payment.originatingId.name);
                }

                // Here recurrence is read without a null check, so a recurring batch payment must
                // carry a recurrence with a frequency.
                map.put("frequency", payment.recurrence.frequency.itemId.value);
                if (payment.recurrence.terminateCondition != null) {
                    // The condition type passes through TerminationMapper.toSami before sending,
                    // but the value key below is chosen by ordinal, not by the mapped name.
                    map.put("terminate_condition", TerminationMapper.toSami(payment.recurrence.terminateCondition.condition.typeId.value));
                    // ordinal 1 ends after a payment count, ordinal 2 on an end date
                    final int ordinal = payment.recurrence.terminateCondition.condition.ordinal();
                    if (ordinal == 1) {
                        // For example, a count of 6 is sent as until_total_payments "6".
                        map.put("until_total_payments", String.valueOf(payment.recurrence.terminateCondition.value));
                    } else if (ordinal == 2) {
                        // For ordinal 2 the value must be a Date, or the cast throws.
                        String value = DateFormats.formatIso((Date) payment.recurrence.terminateCondition.value);
                        map.put("until_end_date", value);
                    }
                }

                response = new BaseResponse(ApiClient.sendJsonRequest("updatescheduleretailplusbatchpayment", map), true);
            } else {
                BaseRequest request = new CardRequest(config);

                final ScheduledPayment payment = this.payment;

                Map<String, String> map = AppGlobals.buildCommonParams();
                map.put("olddid", AppGlobals.config.getAndroidId());
                map.put("osversion", AppGlobals.config.getOsVersion());
                map.put("session", AppGlobals.config.session.text);
                map.putAll(request.config.getParams());

                map.put("batch_id", payment.batch.batchId);
                map.put("payees", payment.batch.payees.toString());
                map.put("accountnumber", payment.accountNumber);
                map.put("effectivedate", DateFormats.formatIso(payment.effectiveDate));
                map.put("is_same_day", String.valueOf(DateFormats.isSameDay(new Date(), payment.effectiveDate)));
                map.put("memo", payment.memo);
                map.put("prenote", String.valueOf(payment.prenote));

                if (payment.originatingId != null) {
                    map.put("originating_identifier", payment.originatingId.originatingId.value);
                    map.put("originating_name", payment.originatingId.name);
                }

                // The batch resubmit sends the same batch fields as the update, with no frequency
                // or termination keys.
                response = new BaseResponse(ApiClient.sendJsonRequest("resubmitretailbatchpayment", map), true);
            }

            return response;
        } else {
            BaseResponse response;

            if (payment.recurring) {
                BaseRequest request = new CardRequest(config);

                final ScheduledPayment payment = this.payment;

                Map<String, String> map = AppGlobals.buildCommonParams();
                map.put("olddid", AppGlobals.config.getAndroidId());
                map.put("osversion", AppGlobals.config.getOsVersion());
                map.put("session", AppGlobals.config.session.text);
                map.putAll(request.config.getParams());

                map.put("payment_id", payment.paymentId);
                map.put("amount", payment.amountText);
                map.put("effectivedate", DateFormats.formatIso(payment.effectiveDate));
                map.put("memo", payment.memo);

                // is_same_day is sent only when the option key equals "ACH" exactly; "ach" or a
                // null key leaves it out, and a null key throws.
                if (payment.paymentOption.getOptionKey().equals("ACH"))
                    map.put("is_same_day", String.valueOf(DateFormats.isSameDay(new Date(), payment.effectiveDate)));

                if (payment.originatingId != null) {
                    map.put("originating_identifier", payment.originatingId.originatingId.value);
                    map.put("originating_name", payment.originatingId.name);
                }

                // For an unbalanced payment the accountnumber key is put with a null value.
                map.put("accountnumber", payment.unbalanced == true ? null : payment.accountNumber);
                map.put("is_credit", String.valueOf(payment.credit));
                // A currency code is added only for international wires, and currency must then be
                // non-null.
                if (payment.internationalWire == true) {
                    map.put("currency", payment.currency.getCurrencyCode());
                }


                // Unlike the batch path, the single recurring path tolerates a null recurrence by
                // sending no frequency or termination keys.
                if (payment.recurrence != null) {
                    map.put("frequency", payment.recurrence.frequency.itemId.value);

                    final TerminateCondition terminateCondition = payment.recurrence.terminateCondition;
                    if (terminateCondition != null) {
                        // Here the termination keys are chosen by the mapped name rather than by
                        // ordinal, and names are compared case-insensitively.
                        String type = TerminationMapper.toSami(terminateCondition.condition.typeId.value);
                        // A mapped "OneTime" is not sent as terminate_condition, and it matches
                        // neither end key, so nothing about termination is sent.
                        if (!type.equalsIgnoreCase("OneTime"))
                            map.put("terminate_condition", type);

                        // For example, a mapped "untilenddate" matches this check and sends the
                        // formatted end date as until_end_date.
                        if (type.equalsIgnoreCase("UntilEndDate")) {
                            final String value = DateFormats.formatIso((Date) terminateCondition.value);
                            map.put("until_end_date", value);
                        } else if (type.equalsIgnoreCase("UntilTotalPayments")) {
                            // A count such as 12 is sent as "12"; a null value would be sent as
                            // the string "null".
                            final String endValue = String.valueOf(terminateCondition.value);
                            map.put("until_total_payments", endValue);
                        }
                    }
                }

                // The update endpoint receives the single payment fields together with any
                // recurrence data added above.
                response = new BaseResponse(ApiClient.sendJsonRequest("updatescheduleretailpluspayment", map), true);
            } else {
                BaseRequest request = new CardRequest(config);

                final ScheduledPayment payment = this.payment;

                Map<String, String> map = AppGlobals.buildCommonParams();
                map.put("olddid", AppGlobals.config.getAndroidId());
                map.put("osversion", AppGlobals.config.getOsVersion());
                map.put("session", AppGlobals.config.session.text);
                map.putAll(request.config.getParams());

                map.put("payment_id", payment.paymentId);
                map.put("amount", payment.amountText);
                map.put("effectivedate", DateFormats.formatIso(payment.effectiveDate));
                map.put("memo", payment.memo);

                if (payment.paymentOption.getOptionKey().equals("ACH"))
                    map.put("is_same_day", String.valueOf(DateFormats.isSameDay(new Date(), payment.effectiveDate)));

                if (payment.originatingId != null) {
                    map.put("originating_identifier", payment.originatingId.originatingId.value);
                    map.put("originating_name", payment.originatingId.name);
                }

                map.put("accountnumber", payment.unbalanced == true ? null : payment.accountNumber);
                map.put("is_credit", String.valueOf(payment.credit));
                if (payment.internationalWire == true) {
                    map.put("currency", payment.currency.getCurrencyCode());
                }

                // The single resubmit sends the same fields as the single update, without
                // frequency or termination keys.
                response = new BaseResponse(ApiClient.sendJsonRequest("resubmitretailpayment", map), true);
            }

            return response;
        }
    }
}
