package e.g.f.l.filter;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Holds the range for amount filter
 */
public class AmountRange implements Serializable {

	/**
	 * Min amount
	 */
	public BigDecimal minimum = BigDecimal.ZERO;

	/**
	 * Maximum amount
	 */
	public BigDecimal maximum = BigDecimal.ZERO;

}
