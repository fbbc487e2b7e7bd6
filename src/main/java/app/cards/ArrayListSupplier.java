/*
 * Returns a new empty ArrayList on every call, so each caller fills its own list.
 */
package app.cards;

import rx.functions.Func0;

import java.util.ArrayList;

public class ArrayListSupplier
	implements Func0 {

	@Override
	public Object call() {
		return new ArrayList<>();
	}

	public ArrayListSupplier(final CardListData.CardListConverter converter) {
	}
}
