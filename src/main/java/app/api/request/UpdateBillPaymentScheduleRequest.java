/*
 * Sends an edited bill payment schedule to the ppupdateschedulebillpayment endpoint. perform
 * flattens the Payment into parameters: payee template, account number, formatted amount, optional
 * termination and frequency, start date, non-business-day option and memo. On success it marks the
 * menu data held by the app listener stale. onResultReady, when invoked with a result, reports a
 * qualifying action to the rating handler if a session exists.
 */
package app.api.request;

import com.dortevik.App;

import java.util.Date;
import java.util.Map;

import api.response.BaseResponse;
import app.core.AppGlobals;
import app.net.api.ApiClient;
import app.payments.Payment;
import app.rating.RatingEventHandler;
import app.rating.RatingEventSink;
import app.rating.model.RatingEvent;
import app.request.BaseRequest;
import app.request.PayeeRequest;
import app.sami.task.SamiCall;
import app.service.request.config.RequestConfig;
import d.y.AppUtils;
import bank.payments.schedule.TerminateCondition;
import bank.payments.schedule.TerminateCondition.TerminateOption;
import text.format.DateFormats;
import text.format.MoneyFormats;

/**
 * @details Update bill payment request
 */
public class UpdateBillPaymentScheduleRequest extends SamiCall<BaseResponse>
{

    /////// Member Variables ///////

    public final Payment schedule;

    public UpdateBillPaymentScheduleRequest (final Payment schedule)
    {
        super (5);
        this.schedule = schedule;
        this.timeout = 102;
    }

    @Override
    public void onResultReady (final BaseResponse response)
    {
        // Fires for every result, successful or not; with no current session nothing is reported,
        // and the cast requires the session to also be a RatingEventHandler.
        final RatingEventSink sink = App.instance.getSession ();
        if (sink != null)
        {
            ((RatingEventHandler) sink).handleEvent (RatingEvent.RATING_EVENT_QUALIFYING_ACTION_OCCURRED);
        }
    }

    @Override
    public BaseResponse perform (final RequestConfig config)
    {
        final BaseRequest request = new PayeeRequest (config);
        final Map<String, String> paramMap = AppGlobals.buildCommonParams ();

        // device id params
        paramMap.put ("olddid", AppGlobals.config.getAndroidId ());
        paramMap.put ("osversion", AppGlobals.config.getOsVersion ());

        // identification params
        paramMap.put ("session", AppGlobals.config.session.text);

        paramMap.putAll (request.config.getParams ());

        paramMap.put ("template_id", this.schedule.payee.payeeTemplateId);
        paramMap.put ("accountnumber", this.schedule.bankAccount.getAccountNumber ());

        // The amount is sent through the currency formatter rather than as a raw number.
        paramMap.put ("amount", MoneyFormats.formatCurrency (this.schedule.amount));

        // Without a schedule neither terminatecondition nor frequency is sent; the start date,
        // option and memo below still are.
        if (schedule.schedule != null)
        {
            if (schedule.schedule.terminateCondition != null)
            {
                final TerminateCondition tC = schedule.schedule.terminateCondition;
                paramMap.put ("terminatecondition", AppUtils.terminateOptionName (tC.condition));

                // The termination value's type depends on the option: a Date for END_DATE, sent as
                // ISO, or any value for NUMBER, sent through String.valueOf, so NUMBER with value
                // 12 sends untiltotalpayments=12. A null value sends only the condition name.
                if (tC.condition == TerminateOption.END_DATE && tC.value != null)
                {
                    paramMap.put ("untilbutnotafterdate", DateFormats.formatIso ((Date) tC.value));
                }

                if (tC.condition == TerminateOption.NUMBER && tC.value != null)
                {
                    paramMap.put ("untiltotalpayments", String.valueOf (tC.value));
                }
            }

            // frequency is read whenever a schedule exists, even when it has no terminate
            // condition.
            paramMap.put ("frequency", this.schedule.schedule.frequency.itemId.value);
        }

        // The start date goes through formatCalendar while the end date above uses formatIso, so
        // the two are produced by different formatters.
        paramMap.put ("startingdate", DateFormats.formatCalendar (this.schedule.nextDate));

        paramMap.put ("nonbusinessdayoption", this.schedule.nonBusinessDayOption.getId ().value);

        paramMap.put ("memo", this.schedule.memo);

        final BaseResponse response = new BaseResponse (ApiClient.sendJsonRequest ("ppupdateschedulebillpayment",
                                                                                   paramMap),
                                                        true);

        if (response.isSuccess ())
        {
            // Only a successful update marks the menu stale; the flag sits on the app-wide
            // listener reached through App.instance.
            App.instance.getListener ().menu.stale = true;
        }
        return response;
    }


}
