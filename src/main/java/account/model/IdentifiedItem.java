package account.model;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Identified;

import java.util.List;

/**
 * Wraps a string id as an Identifier and carries an optional tag list.
 */
public class IdentifiedItem implements Identified {
	public final Identifier identifier;
	/**
	 * Null until a caller assigns it.
	 */
	public List<String> tags;

	public IdentifiedItem(String id) {
		identifier = new Identifier(id);
	}

	@Override
	public Identifier getId() {
		return identifier;
	}
}
