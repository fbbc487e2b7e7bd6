/*
 * One-slot long cell whose get_value and set_value read and write element 0.
 */
package com.talratia.tas;

public class TAS_LONG_REF {
	public long[] values = new long[]{0};
	
	private long[] getValues(){
		return values;
	}
	public long get_value(){
		return values[0];
	}	
	
	public void set_value(long l){
		values[0] = l;
	}
}
