/*
 * Deprecated serializable wrapper holding a list of Mailbox objects.
 */
package app.payments.model.mailbox;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class MailboxList implements Serializable {
	public List<Mailbox> mailboxes;
}
