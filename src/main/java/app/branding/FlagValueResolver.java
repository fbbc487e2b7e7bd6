/*
 * Rx predicate that returns the boolean resource for an id; StartScreen.fromName filters billpay
 * flag keys with it.
 */
package app.branding;

import app.alias.ResourceProvider;

import rx.functions.Func1;

public final class FlagValueResolver implements Func1<Integer, Boolean> {


    public final ResourceProvider flags;

    public FlagValueResolver(ResourceProvider flags) {
        this.flags = flags;
    }

    @Override
    public Boolean call(Integer resId) {
        return flags.getBoolean(resId);
    }
}
