/*
 * Checks a loaded alert group list response and, when it reports failure, has the groups screen
 * show a load error with the response's message.
 */
package app.alerts.ui2;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import api.response.BaseResponse;
import api.response.ListResponse;

public class AlertErrorAction implements rx.functions.Action1 {

    public final AlertGroupsDisplayActivity activity;

    public AlertErrorAction(AlertGroupsDisplayActivity activity) {
            this.activity = activity;
    }

    @Override
    public void call(Object response) {
        // The incoming object must be a ListResponse; only its success flag and message are read.
        BaseResponse listAlertGroupResponse = (ListResponse) response;
        if (!listAlertGroupResponse.isSuccess()) {
            AlertGroupsDisplayActivity.showLoadError(activity, listAlertGroupResponse.getMessage());
        }
    }

}
