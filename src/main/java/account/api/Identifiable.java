/*
 * Declares an account that can be parceled and named, with its id typed as Identifier.
 */
package account.api;

import android.os.Parcelable;

import e.g.f.l.ids.Identifier;
import bank.payments.schedule.Named;

public interface Identifiable extends Parcelable, Named {
	@Override
	Identifier getId();

	@Override
	String getName();
}
