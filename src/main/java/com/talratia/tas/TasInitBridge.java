/*
 * Forwards initialization to the seven-parameter native a, passing each wrapper's long handle
 * alongside the wrapper. A null init_values gives handle 0 through getCPtr.
 */
package com.talratia.tas;

public final class TasInitBridge {

	public static int initialize(TasStringItemHandle item_handle,
				     private_tas_init_values init_values,
				     int option,
				     TasItemHandle[] linked_items,
				     int n_items)
	{
		return TasInitNative.a
			(TasStringItemHandle.getHandle(item_handle),
			 item_handle,
			 private_tas_init_values.getCPtr(init_values),
			 init_values,
			 option,
			 linked_items,
			 n_items);
	}
}
