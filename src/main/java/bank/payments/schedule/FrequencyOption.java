/*
 * A named item with an added one-time flag. Its id and name are copied from the base builder that
 * its own builder wraps.
 */
package bank.payments.schedule;

import java.io.Serializable;

public final class FrequencyOption extends NamedItem implements Serializable
{
	public final boolean oneTime;

	public FrequencyOption(FrequencyOptionBuilder builder)
	{
		super(builder.base);
		oneTime = builder.oneTime;
	}

	public final static class FrequencyOptionBuilder
	{
		public final NamedItemBuilder base;
		/**
		 * Stays false unless the parser sets it.
		 */
		public boolean oneTime = false;
		public FrequencyOptionBuilder(NamedItemBuilder builder) { base = builder; }
	}
}
