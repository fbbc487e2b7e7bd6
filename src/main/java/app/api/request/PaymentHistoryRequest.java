/*
 * Loads a page of payment history from the ralrovel_payments endpoint, optionally narrowed by a
 * filter, and merges it into the shared PaymentSettings held by the app listener's tip state.
 * Filter fields are gathered in a JSONObject and then copied into the request parameters. The
 * pending array, flagged ready, is placed ahead of the processed array. The combined page either
 * replaces the stored items or, for a non-zero start index, is appended after the stored list is
 * cut back to that index. Each new status is then recorded in notes, the locked flag is set from
 * the page size, and the tip state is made visible.
 */
package app.api.request;

import com.dortevik.App;

import app.core.AppGlobals;
import e.g.f.l.filter.AmountRange;
import app.payments.model.payment.Payment;
import app.payments.model.payment.PaymentLimits;
import app.payments.model.payment.PaymentSettings;
import app.core.payments.model.payment.json.PaymentParser;
import api.response.BaseResponse;
import api.response.ValueResponse;
import app.net.api.ApiClient;
import app.request.PaymentRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import text.format.DateFormats;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class PaymentHistoryRequest extends SamiCall
{
    /**
     * Null means an unfiltered request: no filter keys are sent and the stored items are replaced
     * rather than extended.
     */
    public final PaymentLimits filter;

    public PaymentHistoryRequest(final PaymentLimits filter)
    {
        super(4);
        timeout = 104;
        this.filter = filter;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(final RequestConfig config)
    {
        // create request with common request params
        final PaymentRequest request = new PaymentRequest(config);

        // Shared state: this instance is changed below and is the same object put in the bundle
        // and returned in the ValueResponse.
        final PaymentSettings settings = App.instance.getListener().tip.value;
        PaymentLimits filter = this.filter;

        Map<String, String> params = AppGlobals.buildRequestParams(request);

        // build api call
        if (filter != null) // if filtered payments list requested
        {
            final JSONObject obj = new JSONObject();
            if (filter.perTransactionLimit != null) {
                AmountRange range = filter.perTransactionLimit;
                obj.put("from_amount" , range.maximum);
                obj.put("to_amount" , range.minimum);
            }
            if (filter.rule != null) obj.put("name" , filter.rule.text);
            if (filter.weeklyLimit != null) obj.put("email", filter.weeklyLimit.text);
            if (filter.dailyLimit != null) obj.put("status", filter.dailyLimit.text);
            if (filter.monthlyLimit  != null) obj.put("phone" , filter.monthlyLimit.text);
            // limit and offset are sent only when they differ from 20 and 0, e.g. pageSize 20 with
            // startIndex 40 sends offset=40 and no limit.
            if (filter.pageSize != 20) obj.put("limit", String.valueOf(filter.pageSize));
            if (filter.startIndex != 0) obj.put("offset", String.valueOf(filter.startIndex));
            // The submission date is sent only when the policy and its startDate are both present,
            // in the DateFormats US form.
            if (filter.policy != null && filter.policy.startDate != null)
            {
                obj.put("date_submitted", DateFormats.formatUs(filter.policy.startDate));
            }

            // Only the keys set above are copied, each under the same name, so filter fields that
            // were null never reach params.
            for (Iterator<?> iter = obj.keys(); iter.hasNext(); )
            {
                final String key = (String) iter.next();
                params.put(key, obj.getString(key));
            }
        }

        // execute call
        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("ralrovel_payments", params), false);
        if (response.isSuccess())
        {
            // getJSONArray throws if pending or processed is missing; @SneakyThrows lets that
            // escape perform unchecked.
            final List<Payment> pending =
                    PaymentParser.parsePayments(new JSONObject(response.getMessage()).getJSONArray("pending"), settings);

            // Only pending payments get ready set; processed ones keep whatever the parser
            // assigned.
            for (Payment payment : pending) payment.ready = true; // set pending flag
            final List<Payment> processed =
                    PaymentParser.parsePayments(new JSONObject(response.getMessage()).getJSONArray("processed"), settings);

            final List<Payment> items = new ArrayList<Payment>(); // add pending first, then processed
            items.addAll(pending);
            items.addAll(processed);

            // With a non-zero startIndex, the new page is appended after the stored list is cut
            // back to that index.
            if (filter != null && filter.startIndex != 0) // if searching
            {
                // Trace: 30 stored items and startIndex 20 removes the item at index 20 ten times,
                // leaving 20, then appends the page; with startIndex 40 nothing is removed.
                if (filter.startIndex < settings.items.size()) // remove overlapping items
                {
                    while (settings.items.size() > filter.startIndex)
                    {
                        settings.items.remove(filter.startIndex);
                    }
                }
                settings.addItems(items);
            }
            else
            {
                // An unfiltered call, or one with offset 0, swaps in the new list wholesale.
                settings.items = items;
            }

            final List<String> notes = settings.notes;
            // Each status not yet in notes is added once, so notes builds up distinct statuses
            // across pages in first-seen order.
            for (Payment payment : items)
            {
                if (!notes.contains(payment.status))
                {
                    notes.add(payment.status);
                }
            }

            // locked is true when the page is not exactly 20 items, or when a filter's pageSize
            // differs from the item count; e.g. 20 items with no filter gives false, and 15 items
            // gives true.
            settings.locked =
                    ((filter != null && filter.pageSize != items.size()) ||
                            items.size() != 20)
                            ? true
                            : false;

            response.getBundle().putSerializable("com.dortevik.intent.extra.RALROVEL_DATA_BUNDLE", settings);
        }

        // report result
        final ValueResponse<PaymentSettings> result = new ValueResponse<>(response, settings);
        // Visibility is set only on success; on failure settings is returned as the value with
        // none of the changes above applied.
        if (result.isSuccess())
        {
            App.instance.getListener().tip.value.setVisible(true);
        }
        return result;
    }
}
