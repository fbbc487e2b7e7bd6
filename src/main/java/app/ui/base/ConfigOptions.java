/*
 * Immutable options copied from the four public fields of a mutable Builder, whose defaults are
 * false, a null label, false and false.
 */
package app.ui.base;

public class ConfigOptions {

    public final boolean enabled;
    public final String label;
    public final boolean persistent;
    public final boolean silent;

    private ConfigOptions(Builder builder) {
        this.enabled = builder.enabled;
        this.label = builder.label;
        this.persistent = builder.persistent;
        this.silent = builder.silent;
    }

    public static class Builder {

        public boolean enabled = false;
        public String label;
        public boolean persistent = false;
        public boolean silent = false;

        public Builder() {
        }

        /**
         * Each build copies the builder's current values, so later changes to the builder don't
         * affect options already built.
         */
        public ConfigOptions build() {
            return new ConfigOptions(this);
        }

    }

}
