/*
 * Holds the pending image list, a mutable ArrayList that starts empty.
 */
package deposit.check;

import java.util.ArrayList;

public class DepositQueue {

	public DepositQueue() {
		this.images = new java.util.ArrayList<>();
	}

	public ArrayList<Object> images;
}
