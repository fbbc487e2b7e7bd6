package app.cards;

import android.view.View;

import d.y.v;

import h.o.o;

/**
 * Casts its argument to View and passes it to v.a, so other types throw ClassCastException. The
 * fragment argument is not kept.
 */
public class ViewClickFunc implements o {

    public ViewClickFunc(FacetedNavigationFragment fragment) {

    }

    @Override
    public Object a(Object view) {
        return v.a((View) view);
    }

}
