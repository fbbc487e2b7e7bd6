// Stand-in for the Places compat library (com.google.android.libraries.places.compat), which no registry
// here serves. Written from this project's calls (AutoCompleteAddressComponent); only the members it calls.
package com.google.android.libraries.places.compat;

/** Which kind of places an autocomplete offers. */
public final class AutocompleteFilter {

    public static final int TYPE_FILTER_ADDRESS = 2;

    private final int typeFilter;

    private AutocompleteFilter(int typeFilter) {
        this.typeFilter = typeFilter;
    }

    public int getTypeFilter() {
        return typeFilter;
    }

    public static final class Builder {
        private int typeFilter;

        public Builder setTypeFilter(int typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter);
        }
    }
}
