package app.cards;

import android.widget.SearchView;

import com.jakewharton.rxbinding.widget.RxSearchView;

import rx.functions.Func1;

public class SearchViewQueryFunc
        implements Func1 {

    public SearchViewQueryFunc(FacetedNavigationFragment fragment) {
    }

    /**
     * Casts to SearchView, so any other argument throws ClassCastException, and returns the
     * stream of its query text changes.
     */
    @Override
    public Object call(Object object) {
        SearchView view = (SearchView) object;
        return RxSearchView.queryTextChanges(view);
    }

}
