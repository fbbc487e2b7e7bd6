package app.alerts.ui2;

import com.dortevik.app.alerts.activity.AlertGroupsDisplayActivity;

import rx.Observable;

import java.util.List;

public class ListToObservable implements rx.functions.Func1 {

    public ListToObservable(AlertGroupsDisplayActivity activity) { }

    /**
     * A null list maps to Observable.empty() instead of being passed to Observable.from.
     */
    @Override
    public Object call(Object groups) {
        return groups == null ? Observable.empty() : Observable.from((List)groups);
    }

}
