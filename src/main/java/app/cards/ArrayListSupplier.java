package app.cards;

import h.o.n;

import java.util.ArrayList;

public class ArrayListSupplier
	implements n {

	@Override
	public Object call() {
		return new ArrayList<>();
	}

	/**
	 * The converter is not kept; every call returns a new, empty list.
	 */
	public ArrayListSupplier(final CardListData.CardListConverter converter) {
	}
}
