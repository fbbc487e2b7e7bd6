package e.g.f.l.filter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * A transaction can be filtered by the transaction filter.
 * 
 * It should provide the following values:
 * 
 * Type - The type of transaction Status - The status of the transaction Date -
 * The date of the transaction Amount - The amount of the transaction Fee - The
 * fee associated with the transaction
 */

public interface Transaction extends Serializable {

	/**
	 * Return the type of the transaction
	 * 
	 * @return The type
	 */
	Object getType();

	/**
	 * Get the status of the transaction
	 * 
	 * @return The status
	 */
	Object getStatus();

	/**
	 * Gets the date of the transaction
	 * 
	 * @return The date - can be null
	 */
	Calendar getDate();

	/**
	 * Gets the amount of the transaction
	 * 
	 * @return The amount - can be null
	 */
	BigDecimal getAmount();

	/**
	 * Returns the fee, if any, related to the transaction
	 * 
	 * @return The fee or null if no fee is charged
	 */
	BigDecimal getFee();
}
