/*
 * Serializable wrapper holding a list of ContactMedia addresses as locations.
 */
package app.payments.model.offer;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationList implements Serializable {



    public ArrayList<ContactMedia> locations;

    }
