/*
 * Compares two values by mapping each one through proxy and passing both proxies to the
 * EqualsEquivalence built in the constructor.
 */
package app.value;

import app.res.EqualsEquivalence;

public abstract class ProxyEquator<T, Proxy> implements Equator<T> {

	public final Equator<Proxy> equator;

	public ProxyEquator() {
		this.equator = new EqualsEquivalence();
	}

	public abstract Proxy proxy(T element);

	@Override public final boolean equate(T a, T b) {
		return equator.equate(proxy(a), proxy(b));
	}

}
