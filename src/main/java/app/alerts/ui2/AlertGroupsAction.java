/*
 * Shows loaded alert groups on the groups screen. When the launching intent carries a card id, it
 * shows only the subgroups of the one group whose note matches that id, with that group as parent.
 * Otherwise it shows the full list with no parent.
 */
package app.alerts.ui2;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import app.alerts.AlertGroupBase;
import app.alerts.TitledAlertGroup;

import rx.Observable;

import java.util.List;

public class AlertGroupsAction implements rx.functions.Action1 {
    public final AlertGroupsDisplayActivity activity;

    @Override
    public void call(Object groups) {
        List<TitledAlertGroup> list = (List<TitledAlertGroup>) groups;
        if (activity.getIntent().hasExtra("com.dortevik.extra.CARD_ID")) {
            String cardId = activity.getIntent().getStringExtra("com.dortevik.extra.CARD_ID");
            // Show the subgroups of the group whose card id came with the intent
            AlertGroupBase parent = (TitledAlertGroup) Observable.from(list).filter(new CardIdFilter(this,cardId)).toSingle().toBlocking().value();
            // Getting here means toSingle found exactly one matching group; with none or several,
            // value() throws before this line.
            AlertGroupsDisplayActivity.showGroupListFor(activity, parent.getSubGroups() , parent);
            return;
        }
        AlertGroupsDisplayActivity.showGroupListFor(activity, list, null);
    }

    public AlertGroupsAction(AlertGroupsDisplayActivity activity) {
        this.activity = activity;
    }
}
