package app.alerts.ui2;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import app.alerts.AlertGroupBase;
import app.alerts.TitledAlertGroup;

import h.e_2;
import h.u.a_2;

import java.util.List;

public class AlertGroupsAction implements h.o.b_2 {
    public final AlertGroupsDisplayActivity activity;

    /**
     * With a card id extra, only the matching group's subgroups are shown, with that group as
     * parent. Otherwise the whole list is shown with no parent.
     */
    @Override
    public void a(Object o) {
        List<TitledAlertGroup> list = (List<TitledAlertGroup>) o;
        if (activity.getIntent().hasExtra("com.dortevik.extra.CARD_ID")) {
            String str = activity.getIntent().getStringExtra("com.dortevik.extra.CARD_ID");
            // Show the subgroups of the group whose card id came with the intent
            AlertGroupBase parent = (TitledAlertGroup) new a_2<>(e_2.a(list).f(new CardIdFilter(this,str)).m()).a();
            AlertGroupsDisplayActivity.showGroupListFor(activity, parent.getSubGroups() , parent);
            return;
        }
        AlertGroupsDisplayActivity.showGroupListFor(activity, list, null);
    }

    public AlertGroupsAction(AlertGroupsDisplayActivity avtivity) {
        this.activity = avtivity;
    }
}
