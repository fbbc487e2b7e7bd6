package app.account.model;

/**
 * Marker interface for an extended {@link Account}.
 */
public interface ExtendedAccount extends Account {

}
