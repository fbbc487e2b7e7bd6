/*
 * One-slot handle array; get_value wraps the current handle in a new TAS_OBJECT on each call.
 */
package com.talratia.tas;

public class TAS_OBJECT_REF {

	public long handles[] = new long[]{0};
	
	public final long[] getHandles(){
		return handles;
	}
	
	public TAS_OBJECT get_value(){
		return new TAS_OBJECT(handles[0]);
	}	
	
}
