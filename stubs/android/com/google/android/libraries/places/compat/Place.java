// Stand-in for the Places compat library (com.google.android.libraries.places.compat), which no registry
// here serves. Written from this project's calls (AutoCompleteAddressComponent); only the members it calls.
package com.google.android.libraries.places.compat;

/** A place picked in the autocomplete: its one-line address. */
public final class Place {

    private final String address;

    public Place(String address) {
        this.address = address;
    }

    public boolean isDataValid() {
        return address != null;
    }

    public CharSequence getAddress() {
        return address;
    }

    /** The data source here asks for no attribution. */
    public CharSequence getAttributions() {
        return null;
    }

    @Override
    public String toString() {
        return "Place{address=" + address + "}";
    }
}
