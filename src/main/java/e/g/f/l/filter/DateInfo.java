package e.g.f.l.filter;

import java.io.Serializable;
import java.util.Date;

/**
 * The DateInfo holds the information
 *
 */
public class DateInfo implements Serializable {
	/**
	 * Start date
	 */
	public Date startDate;

	/**
	 * End date
	 */
	public Date endDate;

	/**
	 * Last updated date
	 */
	public Date updatedDate;

	/**
	 * Preset
	 */
	public TransactionFilter.DatePreset preset;
}
