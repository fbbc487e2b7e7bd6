/*
 * Singleton Rx function that takes a StringBuilder, passes it to
 * BankCardControlGroupDetailsUi.trimTrailingSeparator, and returns the same builder instance.
 */
package app.cards;

import com.dortevik.app.cards.BankCardControlGroupDetailsUi;

import rx.functions.Func1;

public final class BuilderFunction
	implements Func1 {

	public static final BuilderFunction instance = new BuilderFunction();

	private BuilderFunction() {
	}

	@Override
	public final Object call(final Object value) {
		final StringBuilder builder = (StringBuilder) value;
		BankCardControlGroupDetailsUi.trimTrailingSeparator(builder);
		return builder;
	}
}
