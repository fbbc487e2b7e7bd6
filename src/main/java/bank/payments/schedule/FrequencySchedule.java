/*
 * Immutable pairing of how often a payment repeats with the condition that ends it. Both parts are
 * stored exactly as passed, null included.
 */
package bank.payments.schedule;

import java.io.Serializable;

public final class FrequencySchedule implements Serializable
{
	public final FrequencyOption frequency;
	public final TerminateCondition terminateCondition;

	public FrequencySchedule(FrequencyOption frequency, TerminateCondition terminateCondition)
	{
		this.frequency = frequency;
		this.terminateCondition = terminateCondition;
	}
}
