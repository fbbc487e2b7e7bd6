/*
 * Adds a display name to an identified item. NamedImpl is a mutable implementation whose getters
 * return its public fields.
 */
package bank.payments.schedule;

import e.g.f.l.ids.Identifier;

public interface Named extends Identified
{
	class NamedImpl implements Named
	{
		public Identifier itemId;
		public String itemName;

		@Override
		public final Identifier getId() {
			return itemId;
		}

		@Override
		public final String getName() {
			return itemName;
		}
	}

	public abstract String getName();
}
