/*
 * Serializable code and label pair, used as an Offer's choices.
 */
package app.payments.model.offer;

import java.io.Serializable;

public class Choice implements Serializable{
	  public String code;
      public String label;
}
