/*
 * Mutable text cell kept in a StringBuffer.
 */
package com.talratia.tas;

public class TAS_STRING_REF {

	public StringBuffer buffer = new StringBuffer();
	
    private StringBuffer getBuffer(){
    	return buffer;
    }
	
    public String get_value(){
    	return buffer.toString();
    }
    
    /**
     * Clears then appends, so a null argument stores the four characters null.
     */
    public void set_value(String str){
    	buffer.delete(0, buffer.length());
    	buffer.append(str);
    }
	
}
