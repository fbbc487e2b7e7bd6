/*
 * Checked exception built from an integer code and a message; only the message is passed up to
 * Exception.
 */
package app.errors;

public class ServiceException extends Exception {

  public ServiceException(int code, String message) {
    super(message);
  }
}
