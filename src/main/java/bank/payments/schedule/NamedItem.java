/*
 * Immutable id-and-name pair copied from a mutable builder at construction. Either value is null
 * if the builder left it unset.
 */
package bank.payments.schedule;

import e.g.f.l.ids.Identifier;

public class NamedItem implements Named
{
	public final Identifier itemId;
	public final String itemName;

	public static class NamedItemBuilder
	{
		public Identifier itemId;
		public String itemName;
	}

	@Override
	public final Identifier getId() {
		return itemId;
	}

	@Override
	public final String getName() {
		return itemName;
	}

	/**
	 * Returns the name, so a null name gives a null string form.
	 */
	@Override
	public String toString() { return itemName; }

	public NamedItem(NamedItemBuilder builder)
	{
		itemId = builder.itemId;
		itemName = builder.itemName;
	}
}
