/*
 * Pays a Payment once through one of two server calls, chosen by the payment's expired flag. Both
 * paths share the common device, session and config parameters plus the account number, delivery
 * option and memo. An expired payment uses the picture-payment call, which also sends the amount,
 * the date and the paying account's current picture balance from the account store. Any other
 * payment uses the bill-payment call, and on success its message gets the confirmation number and
 * delivery date appended. Any success flags the menu data stale, and onResultReady sends a
 * qualifying rating event.
 */
package app.api.request;

import app.core.AppGlobals;
import app.core.EventMarker;
import app.model.store.AccountDataStore;
import app.net.api.ApiClient;
import app.payments.Payment;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import app.request.BaseRequest;
import app.request.PayeeRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import api.response.BaseResponse;
import bank.payments.network.BucketEntry;
import text.format.DateFormats;
import text.format.MoneyFormats;
import com.dortevik.App;

import java.util.Map;

public class CreateOneTimePaymentTask extends SamiCall<BaseResponse> {

    public final Payment payment;

    public CreateOneTimePaymentTask(Payment payment) {
        super(2);
        this.payment = payment;
        timeout = 102;
    }

    @Override
    public BaseResponse perform(RequestConfig config) {
        BaseRequest request = new PayeeRequest(config);
        Payment payment = this.payment;


        boolean isPastDue = payment.expired;

        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("olddid", AppGlobals.config.getDeviceId());
        params.put("osversion", AppGlobals.config.getOsVersion());
        params.put("session", AppGlobals.config.session.text);
        params.putAll(request.config.getParams());
        params.put("accountnumber", payment.bankAccount.getAccountNumber());
        BucketEntry recurrence = payment.recurrence;

        // A payment with no recurrence sends a null delivery option instead of failing.
        params.put("deliveryoption_id", recurrence != null ? recurrence.key : null);
        params.put("memo", payment.memo);

        BaseResponse response;
        if (isPastDue) {
            params.put("picture_id", payment.payeeName);
            params.put("paymentamount", MoneyFormats.formatCurrency(payment.amount));
            params.put("paymentdate", DateFormats.formatCalendar(payment.nextDate));

            EventMarker hook = AppGlobals.hook;
            String accountNumber = payment.bankAccount.getAccountNumber();
            // The cast requires AppGlobals.hook to be an AccountDataStore, because the balance is
            // read from the store's entry for the paying account.
            AccountDataStore listener = (AccountDataStore) hook;
            params.put("balance", MoneyFormats.formatCurrency(
                    listener.findItem(accountNumber).getPictureBalance().balance));

            response = new BaseResponse(ApiClient.sendJsonRequest("onetimepicturepayment", params), true);
        } else {
            params.put("amount", MoneyFormats.formatCurrency(payment.amount));
            params.put("date", DateFormats.formatCalendar(payment.nextDate));
            params.put("template_id", payment.payee.payeeTemplateId);
            response = new BaseResponse(ApiClient.sendJsonRequest("pponetimebillpayment", params), true);
            if (response.isSuccess()) {
                // Example: a message "Done" with confirmation "A1" and delivery date "D" becomes
                // "Done. Confirmation Number: A1. Delivery Date: D".
                final String confirmationNumber = response.data.get("confirmationNumber");
                final String expectedDeliveryDate = response.data.get("expectedDeliveryDate");
                response.setMessage(response.getMessage() + ". " + "Confirmation Number: " + confirmationNumber + ". " +
                        "Delivery Date: " + expectedDeliveryDate);
            }
        }
        // This check covers both paths, so a successful picture payment also flags the menu data
        // stale.
        if (response.isSuccess()) {
            App.instance.getListener().menu.stale = true;
        }
        return response;
    }

    @Override
    public void onResultReady(BaseResponse response) {
        // The rating event goes out only when a session exists; a null session skips it.
        RatingEventSink handler = App.instance.getSession();
        if (handler != null) {
            final RatingEvent qualifyingAction = RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED;
            ((RatingEventHandler) handler).handleEvent(qualifyingAction);
        }
    }
}
