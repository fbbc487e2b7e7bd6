/*
 * Fetches the alert groups and alerts for one account and alert type from the "alertsallcontent"
 * endpoint and returns the groups as a ListResponse. perform sends the shared device and session
 * parameters plus the alert filters. On success it builds one group per entry of the JSON "groups"
 * array, then nests each counted group under the group whose id it names. Groups and parsed alerts
 * are also put into the response bundle. On failure the list is empty.
 */
package app.api.request;

import android.os.Bundle;
import android.util.SparseArray;

import app.core.AppGlobals;
import app.alerts.Alert;
import app.alerts.AlertGroup;
import app.alerts.AlertGroupBase;
import app.alerts.AlertType;
import app.alerts.CountedAlertGroup;
import app.alerts.SimpleAlertGroup;
import app.alerts.TitledAlertGroup;
import app.alerts.parse.AlertParser;
import api.response.BaseResponse;
import api.response.ListResponse;
import app.net.api.ApiClient;
import app.request.BaseRequest;
import app.request.SaveAlertRequest;
import app.service.request.config.RequestConfig;
import app.sami.task.SamiCall;
import app.res.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlertsRequest extends SamiCall {

    /**
     * The type of alerts to request.
     */
    public final AlertType alertType;

    /**
     *  The accountNumber for which we are requesting Alerts
     */
    public final String accountNumber;

    /**
     * Construct a new AlertsRequest.
     */
    public AlertsRequest(final AlertType alertType, final String accountNumber) {
        super(5);
        this.alertType = alertType;
        this.accountNumber = accountNumber;
        this.timeout = 104;
    }

    @Override
    @SneakyThrows
    public BaseResponse perform(final RequestConfig config) {
        // SaveAlertRequest is used here only to reach its config parameters, which are merged into
        // the request data below.
        final BaseRequest request = new SaveAlertRequest(config);
        final AlertType alertType = this.alertType;
        final String accountNumber = this.accountNumber;
        final Map<String,String> data = AppGlobals.buildCommonParams();
        data.put("olddid", AppGlobals.config.getAndroidId());
        data.put("osversion", AppGlobals.config.getOsVersion());
        data.put("session", AppGlobals.config.session.text);
        // Config parameters are merged after olddid, osversion and session, so a config key of the
        // same name replaces them. alert_type and account_number are put afterwards, so they
        // always win.
        data.putAll(request.config.getParams());
        data.put("alert_type", alertType.getValue());
        data.put("account_number", accountNumber);
        final BaseResponse response = new BaseResponse(ApiClient.sendJsonRequest("alertsallcontent", data), true);

        final ArrayList groups;
        if (response.isSuccess()) {
            JSONObject json = new JSONObject(response.getMessage());
            JSONArray ja = json.getJSONArray("groups");

            groups = new ArrayList<>(ja.length());

            final SparseArray idLookup = new SparseArray<>();
            for (int i = 0; i < ja.length(); i++) {
                final JSONObject jo = ja.getJSONObject(i);
                final AlertGroupBase group;
                // The checks run in order, so an entry with both card_number_ending and parent_id
                // becomes a TitledAlertGroup and is never nested under a parent.
                if (jo.has("card_number_ending")) {
                    group = new TitledAlertGroup();
                    ((TitledAlertGroup) group).note = jo.getString("card_number_ending");
                } else if (Analytics.optStringOrNull(jo, "parent_id") != null) {
                    // The parent id is kept in count as an int. A non-numeric parent_id makes
                    // Integer.valueOf throw NumberFormatException out of perform.
                    group = new CountedAlertGroup();
                    ((CountedAlertGroup) group).count = Integer.valueOf(jo.getString("parent_id"));
                } else {
                    group = new SimpleAlertGroup();
                }

                group.setId(jo.getInt("group_id"));
                group.setName(jo.getString("name"));

                groups.add(group);
                // idLookup is keyed by group_id for the nesting step. If two entries share an id,
                // the later one is what a lookup returns, but both stay in groups.
                idLookup.append(group.getId(), group);
            }

            // Migrate subgroups
            final rx.Single subgroupList = rx.Observable.from(groups).ofType(CountedAlertGroup.class).toList().toSingle();
            // Each parent_id must match a group_id from the same response, or get returns null and
            // the add fails. Example: entries {group_id 1} and {group_id 7, parent_id "1"} give
            // group 7 a count of 1, so it is added to group 1's subGroups. Both groups remain in
            // the top-level list.
            for (final CountedAlertGroup subgroup : (List<CountedAlertGroup>) subgroupList.toBlocking().value()) {
                ((AlertGroupBase) idLookup.get(subgroup.count)).subGroups.add(subgroup);
            }

            // A second id map typed as AlertGroup is built from the same groups for the alert
            // parser.
            SparseArray<AlertGroup> arr = new SparseArray<>(groups.size());
            for (AlertGroup alertGroup : (ArrayList<AlertGroup>) groups) {
                arr.put(alertGroup.getId(), alertGroup);
            }
            // The parser gets the whole response JSON together with the id map.
            ArrayList<Alert> alerts = AlertParser.parseAlerts(json, arr);
            Bundle bundle = response.getBundle();
            // The groups and alerts travel back to the caller in the response bundle, alongside
            // the list returned below.
            bundle.putSerializable("com.dortevik.intent.extra.group_data", groups);
            bundle.putSerializable("com.dortevik.intent.extra.ALERTS", alerts);
        } else {
            // On failure the empty list keeps the returned ListResponse non-null.
            groups = new ArrayList<>();
        }

        return new ListResponse<>(response, groups);

    }
}
