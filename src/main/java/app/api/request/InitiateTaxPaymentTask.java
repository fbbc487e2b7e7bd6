/*
 * Starts a tax payment from a payment2 Payment and returns the server's response without changing
 * any local state. perform merges the common device, session and config parameters with a tax
 * period end date built from the payment's month and year. It also sends the account number, payee
 * id, ISO effective date, amount, form id and more-info text. One more parameter may be added,
 * keyed by the more-info text, holding either the subcategory id or a text list of the amounts.
 */
package app.api.request;

import app.res.Analytics;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.model.payment2.Biller;
import app.payments.model.payment2.Payment;
import app.request.BaseRequest;
import app.request.KycRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import bank.payments.schedule.Identified;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

public class InitiateTaxPaymentTask extends SamiCall<BaseResponse> {

    public Payment payment;

    public InitiateTaxPaymentTask(Payment payment) {
        super(1);
        this.payment = payment;
        timeout = 102;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new KycRequest(config);
        Payment payment = this.payment;

        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());

        Locale currentLocale = Analytics.getLocale();
        // The calendar starts at the current time; only day, month and year are replaced below.
        Calendar c = Calendar.getInstance(currentLocale);
        // The cast requires a PaymentImpl, and the BillerImpl cast on details below requires that
        // type as well; either mismatch throws ClassCastException.
        Payment.PaymentImpl pm = (Payment.PaymentImpl) payment;
        String sDate;
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, pm.month);
        c.set(Calendar.YEAR, pm.year);
        // Calendar months are 0-based, so month 3 gives "04". The day is always the literal 01.
        // The day is set to 1 first, so a short target month does not roll over.
        sDate = new SimpleDateFormat("yyMM01", currentLocale).format(c.getTime());
        params.put("tax_period_end_date", sDate);
        params.put("accountnumber", pm.account.getAccountNumber());
        params.put("originating_id", pm.payee.getId().value);
        params.put("effectivedate", DateFormats.formatIso(pm.date));
        params.put("amount", MoneyFormats.formatCurrency(pm.amount));
        params.put("form_number", pm.details.getId().value);
        String moreInfoValue = ((Biller.BillerImpl) pm.details).moreInfo;
        params.put("more_info", moreInfoValue);
        final Identified subcatalog = pm.subcategory;

        // When a subcategory exists its id takes precedence and the amounts are ignored; a null id
        // adds nothing.
        if (subcatalog != null) {
            String value = subcatalog.getId().value;
            if (value != null) {
                params.put(moreInfoValue, value);
            }
        } else {
            if (pm.amounts != null) {
                // Arrays.toString writes the list as bracketed text, so two elements whose text is
                // 10 and 20 become "[10, 20]".
                String value = Arrays.toString(pm.amounts.toArray());
                if (value != null) {
                    params.put(moreInfoValue, value);
                }
            }
        }

        final BaseResponse response = new BaseResponse(
                ApiClient.sendJsonRequest("initiatetaxpayment", params), true);
        return response;
    }

}
