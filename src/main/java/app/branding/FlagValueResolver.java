package app.branding;

import app.alias.ResourceProvider;

import h.o.o;

/**
 * Reads the flag's value each time it is called, not at construction.
 */
public final class FlagValueResolver implements o<Integer, Boolean> {


    public final ResourceProvider flags;

    public FlagValueResolver(ResourceProvider flags) {
        this.flags = flags;
    }

    @Override
    public Boolean a(Integer resId) {
        return flags.getBoolean3(resId);
    }
}
