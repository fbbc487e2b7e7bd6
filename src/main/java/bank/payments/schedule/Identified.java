/*
 * A serializable item that exposes an identifier.
 */
package bank.payments.schedule;

import e.g.f.l.ids.Identifier;

import java.io.Serializable;

public interface Identified extends Serializable
{
	public abstract Identifier getId();
}
