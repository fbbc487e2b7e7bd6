package app.locations.adapters;

import app.locator.Branch;
import app.res.AbstractValueComparator;

/**
 * an {@link AbstractValueComparator} for use with locations
 **/
public class LocationTypeToken extends AbstractValueComparator<Branch> {
}
