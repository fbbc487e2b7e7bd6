/*
 * Marker type for card results; it adds only Serializable to its implementers.
 */
package app.cards;

import java.io.Serializable;

public interface CardResult
	extends Serializable {

}
