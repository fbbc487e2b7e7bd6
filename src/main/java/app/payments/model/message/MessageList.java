/*
 * Serializable wrapper holding a list of StatementAccount entries under messages.
 */
package app.payments.model.message;

import java.io.Serializable;
import java.util.List;

public class MessageList implements Serializable{
	public List<StatementAccount> messages;

}
