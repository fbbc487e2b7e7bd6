package app.cards;

import android.widget.SearchView;

import d.y.v;

import e.f.a.b.i;

import h.e_2;
import h.o.o;

public class SearchViewQueryFunc
        implements o {

    public SearchViewQueryFunc(FacetedNavigationFragment fragment) {
    }

    /**
     * Casts to SearchView, so any other argument throws ClassCastException, and wraps the view in
     * a new e_2.
     */
    @Override
    public Object a(Object object) {
        SearchView view = (SearchView) object;
        v.b(view, "view == null");
        return e_2.a(new i(view));
    }

}
