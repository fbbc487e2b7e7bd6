/*
 * Plain holder for four client strings, each public and also exposed through a getter and setter
 * that store or return it unchanged; a new instance has all four null.
 */
package com.talratia.tas;

public class TAS_CLIENT_INFO {
	public String clientId;
	public String clientKey;
	public String comment;
	public String vendorId;

	public TAS_CLIENT_INFO(){
	}

	public String getClientId() {
		return clientId;
	}

	public String getClientKey() {
		return clientKey;
	}

	public String getComment() {
		return comment;
	}

	public String getVendorId() {
		return vendorId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setVendorId(String vendorId) {
		this.vendorId = vendorId;
	}
}
