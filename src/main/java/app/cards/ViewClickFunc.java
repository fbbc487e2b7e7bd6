package app.cards;

import android.view.View;

import com.jakewharton.rxbinding.view.RxView;

import rx.functions.Func1;

/**
 * Casts its argument to View and passes it to RxView.clicks, so other types throw ClassCastException. The
 * fragment argument is not kept.
 */
public class ViewClickFunc implements Func1 {

    public ViewClickFunc(FacetedNavigationFragment fragment) {

    }

    @Override
    public Object call(Object view) {
        return RxView.clicks((View) view);
    }

}
