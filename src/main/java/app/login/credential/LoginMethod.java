/*
 * Lists the two login credential kinds: password and PIN.
 */
package app.login.credential;

public enum LoginMethod {

    PASSWORD,
    PIN;

}
