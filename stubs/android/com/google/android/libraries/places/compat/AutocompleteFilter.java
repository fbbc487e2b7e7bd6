// Stand-in for the Places compat library (com.google.android.libraries.places.compat), which no registry
// here serves. Written from this project's calls (AutoCompleteAddressComponent); only the members it calls.
package com.google.android.libraries.places.compat;

/** Which kind of places an autocomplete offers: the places here are addresses only (PlaceAutocomplete), so a filter holds no setting. */
public final class AutocompleteFilter {

    public static final int TYPE_FILTER_ADDRESS = 2;

    private AutocompleteFilter() {
    }

    public static final class Builder {
        public Builder setTypeFilter(int typeFilter) {
            return this;
        }

        public AutocompleteFilter build() {
            return new AutocompleteFilter();
        }
    }
}
