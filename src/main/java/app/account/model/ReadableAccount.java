package app.account.model;

/**
 * A {@link ReadableAccount} supports exposing balance information
 */
public interface ReadableAccount extends Account {

}
