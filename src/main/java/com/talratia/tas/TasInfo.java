/*
 * Version strings matching the suffixes of LibraryLoaderHelper's default library names; change
 * both together.
 */
package com.talratia.tas;

public class TasInfo {
	public static final String TAS_VERSION_NUMBER = "4.4.0.32";
	public static final String OPENSSL_VERSION_NUMBER = "1.0.2k";
	public static final String CARES_VERSION_NUMBER = "1.10.0";	
}
