/*
 * Serializable catalog holding the list of Section objects that group offers.
 */
package app.payments.model.offer;

import java.io.Serializable;
import java.util.ArrayList;

public class Catalog implements Serializable {

    public ArrayList<Section> sections;

    }
