package app.alerts.ui2;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import h.e_2;
import h.p.a.c_2;

import java.util.List;

public class ListToObservable implements h.o.o {

    public ListToObservable(AlertGroupsDisplayActivity activity) { }

    /**
     * A null list maps to c_2.b instead of being passed to e_2.a.
     */
    @Override
    public Object a(Object groups) {
        return groups == null ? c_2.b : e_2.a((List)groups);
    }

}
