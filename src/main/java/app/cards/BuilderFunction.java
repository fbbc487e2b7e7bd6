package app.cards;

import com.dortevik.app.cards.BankCardControlGroupDetailsUi;

import h.o.o;

public final class BuilderFunction
	implements o {

	public static final BuilderFunction instance = new BuilderFunction();

	private BuilderFunction() {
	}

	/**
	 * Trims the builder in place and returns the same instance, not a copy.
	 */
	@Override
	public final Object a(final Object value) {
		final StringBuilder builder = (StringBuilder) value;
		BankCardControlGroupDetailsUi.trimTrailingSeparator(builder);
		return builder;
	}
}
