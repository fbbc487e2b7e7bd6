/*
 * Names a payment option after its payment type, using the type's label when no name is given.
 */
package account.data;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

public class PaymentPayee implements Named {
	public final String name;

	public Identifier id;
	public PaymentSchedule.PaymentType type;

	public PaymentPayee(PaymentSchedule.PaymentType type, String name) {
		this.type = type;
		this.name = name;
		// The id is the enum constant's name, so two payees of the same type share an id.
		id = new Identifier(type.toString());
	}

	@Override
	public String getName() {
		// An empty name falls back to the type's label when one is set, otherwise the empty name
		// is returned; a null name throws here.
		return name.isEmpty() && type.label != null ? type.label : name;
	}

	@Override
	public Identifier getId() {
		return id;
	}
}
