/*
 * Holds one scheduled payment and links its stored names to real objects. resolveReferences maps
 * displayName and memo to accounts and maps payeeName to a payee, creating an unsupported-type
 * payee when the name is unknown. It then finds the transaction for displayName through the global
 * AccountDataStore. Its attachments supply the frequency option and its extras the end condition,
 * and together these build the repeat schedule. The setters only assign fields.
 */
package account.data;

import app.core.AppGlobals;
import app.account.model.Transaction;
import e.g.f.l.ids.Identifier;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.FrequencySchedule;
import bank.payments.schedule.NamedItem;
import bank.payments.schedule.TerminateCondition;
import app.model.store.AccountDataStore;
import app.res.Analytics;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

public class ScheduledPayment implements Serializable {
	/**
	 * Parses occurrenceCount with the locale from Analytics; it is one shared static instance.
	 */
	public static final NumberFormat integerFormat = NumberFormat
			.getIntegerInstance(Analytics.getLocale());
	public Identifier id;

	public boolean deleted;

	public Date nextDate;
	public boolean repeating;
	public boolean editable;

	public String label;
	public String statusText;

	public Account secondaryAccount;
	public String note;
	public String category;

	public Account account;

	public PaymentPayee payee;
	public String payeeName;
	/** The resolved payee's name, shown as the transfer's title. */
	public String title;

	public String displayName;

	public String terminateTypeId;

	public String memo;
	public String sourceName;
	public Date terminateDate;
	public String occurrenceCount;


	public FrequencySchedule schedule;
	public BigDecimal maximumAmount;
	public BigDecimal minimumAmount;

	/**
	 * Looks up the accounts, payee and repeat schedule that the stored names refer to.
	 */
	public void resolveReferences(HashMap<String, Account> namesToAccounts,
								  HashMap<String, Account> nicknamesToAccounts,
								  HashMap<String, PaymentPayee> payeeNamesToPayees)
			throws ParseException {
		// Each lookup runs only when both the map and its key are present; otherwise the current
		// field value is kept.
		if (namesToAccounts != null && displayName != null) {
			account = namesToAccounts.get(displayName);
		}
		if (nicknamesToAccounts != null && memo != null) {
			secondaryAccount = nicknamesToAccounts
					.get(memo);
		}
		if (payeeNamesToPayees != null && payeeName != null) {
			PaymentPayee payee = payeeNamesToPayees
					.get(payeeName);
			// An unknown payee name still gets a payee, so title is always set when this branch
			// runs; with an empty name, title becomes the unsupported type's label if one is set.
			if (payee == null) {
				payee = new PaymentPayee(
						PaymentSchedule.PaymentType.unsupported,
						payeeName);
			}
			this.payee = payee;
			this.title = payee.getName();
		}

		final Transaction transaction;
		if (displayName == null) {
			transaction = null;
		} else {
			transaction = ((AccountDataStore) AppGlobals.hook).findItem(displayName);
		}
		// The instanceof test also rejects a null result, and when no transaction is found
		// schedule is left as it was rather than cleared.
		if (transaction instanceof Transaction) {
			final FrequencyOption option;
			if (sourceName == null) {
				option = null;
			} else {
				// Selects the first attachment whose item id matches sourceName; blocking makes
				// the lookup synchronous.
				rx.Observable matching = rx.Observable.from(transaction.attachments).filter(new rx.functions.Func1() {
					@Override
					public Object call(Object value) {
						return ((FrequencyOption) value).itemId.value.equals(ScheduledPayment.this.sourceName);
					}
				});
				NamedItem.NamedItemBuilder itemBuilder = new NamedItem.NamedItemBuilder();
				itemBuilder.itemId = new Identifier(sourceName);
				itemBuilder.itemName = sourceName;
				FrequencyOption.FrequencyOptionBuilder optionBuilder = new FrequencyOption.FrequencyOptionBuilder(itemBuilder);
				optionBuilder.oneTime = false;
				// When nothing matches, a repeating option named after sourceName is used, so a
				// non-null sourceName always yields a schedule.
				FrequencyOption fallback = new FrequencyOption(optionBuilder);
				rx.Single single = matching.take(1).defaultIfEmpty(fallback).toSingle();
				option = (FrequencyOption) single.toBlocking().value();
			}
			final TerminateCondition condition;
			// Only repeating options get an end condition; a one-time option gets a schedule with
			// a null condition.
			if (option != null && !option.oneTime) {
				TerminateCondition.TerminateOption type = (TerminateCondition.TerminateOption) rx.Observable.from(transaction.extras).filter(
						new rx.functions.Func1() {
							@Override
							public Object call(Object value) {
								return ((TerminateCondition.TerminateOption) value).typeId.value.equals(ScheduledPayment.this.terminateTypeId);
							}
						}).toBlocking().firstOrDefault(TerminateCondition.TerminateOption.NONE);
				// ordinal 1 carries an occurrence count, ordinal 2 an end date
				int ordinal = type.ordinal();
				// Any other ordinal gets a null payload. An occurrenceCount of "12" parses to 12,
				// while text with no leading digits throws ParseException out of this method.
				final Object payload = ordinal != 1 ? ordinal != 2 ? null : terminateDate : integerFormat
						.parse(occurrenceCount);
				condition = new TerminateCondition(type, payload);
			} else {
				condition = null;
			}
			schedule = option == null ? null : new FrequencySchedule(option, condition);
		}
	}


	public void setNextDate(Date nextDate) {
		this.nextDate = nextDate;
	}

	public void setMaximumAmount(BigDecimal maximumAmount) {
		this.maximumAmount = maximumAmount;
	}

	public void setMinimumAmount(BigDecimal minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
