/*
 * Maps a list response to its items so the next Rx step works on the groups alone; the activity
 * argument is not stored.
 */
package app.alerts.ui2;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import api.response.ListResponse;

public class AlertGroupSelector implements rx.functions.Func1 {
    public AlertGroupSelector(AlertGroupsDisplayActivity activity) { }

    @Override
    public Object call(Object resp){
        return ((ListResponse)resp).items;
    }
}
