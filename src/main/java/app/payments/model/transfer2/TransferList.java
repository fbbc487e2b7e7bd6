/*
 * Serializable wrapper holding a list of Transfer objects under transfers.
 */
package app.payments.model.transfer2;

import java.io.Serializable;
import java.util.List;

public class TransferList implements Serializable{
	public List<Transfer> transfers;

}
