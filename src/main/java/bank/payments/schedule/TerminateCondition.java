/*
 * Pairs an end-condition choice with a value whose type depends on that choice. BillPayment stores
 * a Date for END_DATE, an Integer for NUMBER and null for NONE.
 */
package bank.payments.schedule;

import e.g.f.l.ids.Identifier;

import java.io.Serializable;

public class TerminateCondition implements Serializable
{
	public final TerminateOption condition;
	public final Object value;

	public TerminateCondition(TerminateOption condition, Object value)
	{
		this.condition = condition;
		this.value = value;
	}

	public static enum TerminateOption implements Named
	{
		NONE(new Identifier("UntilCanceled")),
		NUMBER(new Identifier("UntilTotalTransfersMade")),
		END_DATE(new Identifier("UntilButNotAfterDate"));

		/**
		 * Mutable and null until assigned. It serves as both the name and the string form.
		 */
		public String label;
		public final Identifier typeId;

		TerminateOption(Identifier typeId)
		{
			this.typeId = typeId;
		}

		@Override
		public Identifier getId() { return typeId; }

		@Override
		public String getName() { return label; }

		@Override
		public String toString() { return label; }
	}
}
