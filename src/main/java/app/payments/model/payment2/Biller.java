/*
 * Biller is a Named type; its BillerImpl adds info text, subcategories, preset amount strings and
 * a list of valid months.
 */
package app.payments.model.payment2;

import bank.payments.schedule.Named;

import java.util.List;

public interface Biller extends Named
{

	class BillerImpl extends Named.NamedImpl implements Biller
	{

		public String moreInfo;
		public List<Named> subcategories;
		public List<String> amounts;
		public List<Integer> validMonths;
	}
}
