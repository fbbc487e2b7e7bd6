/*
 * One-element int array used as a mutable cell; get_value reads element 0.
 */
package com.talratia.tas;

public class TAS_INT_REF {

	public int[] values = new int[]{0};
	
	public final int[] getValues(){
		return values;
	}
	
	public int get_value(){
		return values[0];
	}	
	
	
}
