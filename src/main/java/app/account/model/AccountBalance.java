/*
 * Pairs a balance amount with its type identifier and finds the Android string resource for that
 * type's label. BalanceTypes holds the shared type keys used to look balances up.
 */
package app.account.model;

import android.content.Context;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

import e.g.f.l.ids.Identifier;

public class AccountBalance implements Serializable {

	public Identifier type;

	public BigDecimal balance;

	public Identifier getType() {
		return type;
	}

	public int getBalanceLabelId(Context context) {
		// Builds the resource name from the type's value, so a value of picturepay would give
		// alias_picturepay_balance_label_txt. getIdentifier returns 0 when no such string exists
		// in the app package.
		return context.getResources().getIdentifier(String.format(Locale.US, "alias_%s_balance_label_txt", this.type.value), "string", context.getPackageName());
	}

	public static final class BalanceTypes {

		public static final Identifier PICTURE_PAY = new Identifier("picturepay");
		public static final Identifier TRANSFERS = new Identifier("transfers");
	}

}
