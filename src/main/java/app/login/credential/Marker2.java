/*
 * Declares an empty interface with no methods or constants.
 */
package app.login.credential;

public interface Marker2 {}
