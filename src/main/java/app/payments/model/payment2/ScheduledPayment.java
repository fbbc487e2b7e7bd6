/*
 * ScheduledPayment extends Payment with an account Identifier and a set of allowed Action values.
 * ScheduledPaymentImpl parcels the base fields first through super, then accountNumber, then the
 * actions as an array, and reads them back in that same order.
 */
package app.payments.model.payment2;

import android.os.Parcel;
import android.os.Parcelable;

import e.g.f.l.ids.Identifier;
import app.parcel.TypedParcelableCreator;
import bank.payments.schedule.Identified;

import java.util.EnumSet;
import java.util.Set;

public interface ScheduledPayment extends Payment
{

	enum Action implements Identified {

		DELETE("DELETE"),
		/**
		 * The Identifier string for EDIT is RESUBMIT, not the constant's own name.
		 */
		EDIT("RESUBMIT");
		public final Identifier id;

		Action(String p_id)
		{
			this.id = new Identifier(p_id);
		}

		@Override
		public Identifier getId()
		{
			return this.id;
		}
	}

	class ScheduledPaymentImpl extends Payment.PaymentImpl implements ScheduledPayment
	{

		public static final Parcelable.Creator<ScheduledPayment.ScheduledPaymentImpl> CREATOR = new TypedParcelableCreator<ScheduledPayment.ScheduledPaymentImpl>(ScheduledPayment.ScheduledPaymentImpl.class)
		{
			@Override
			public ScheduledPayment.ScheduledPaymentImpl createFromParcel(Parcel p_source, ClassLoader p_loader)
			{
				return new ScheduledPayment.ScheduledPaymentImpl(p_source, p_loader);
			}
		};
		public ScheduledPaymentImpl()
		{
			// Starts empty, so actions is never null for objects built by setters.
			actions = EnumSet.noneOf(Action.class);
		}

		public ScheduledPaymentImpl(Parcel p_object, ClassLoader p_loader)
		{
			// Base fields must be consumed first because writeToParcel writes them first.
			super(p_object, p_loader);
			accountNumber = (Identifier) p_object.readValue(p_loader);
			// The set is rebuilt element by element from the array, so duplicates collapse to one
			// entry per action.
			actions = EnumSet.noneOf(Action.class);
			for(final Object object : p_object.readArray(p_loader))
			{
				this.actions.add((ScheduledPayment.Action)object);
			}
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			// Calling super first puts the subclass fields after the base ones, which matches the
			// read order in the Parcel constructor.
			super.writeToParcel(dest, flags);
			dest.writeValue(this.accountNumber);
			dest.writeArray(this.actions.toArray());
		}

		public Identifier accountNumber;
		public Set<Action> actions;
	}
}
