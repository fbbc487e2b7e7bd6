/*
 * Holds one account-like item, built by copying a Builder field by field. Most fields are final;
 * displayName and visible can change later. The transient fields hold loaded statement data and
 * dates that serialization drops. isVisibleFor maps each TransactionType to one flag, direction
 * filter or status code. Balances come from the shared AccountBalances: picture-pay and transfers
 * from its map, available and current from its own fields.
 */
package app.account.model;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import app.payments.model.CachedValue;
import app.payments.model.mailbox.Mailbox;
import account.statement.TransactionTypeFilter;
import bank.payments.schedule.FrequencyOption;
import bank.payments.schedule.Named;
import bank.payments.schedule.TerminateCondition;
import e.g.f.l.ids.Identifier;
import text.format.MoneyFormats;

public class Transaction implements ReadableAccount, ExtendedAccount, Summarizable {

	/**
	 * Builder with public fields that callers assign directly; only memos has a chained setter. It
	 * is then passed to the Transaction constructor.
	 */
	public static class Builder {

		public String displayName;
		public String nickname;
		public String accountNumber;
		public Identifier type;
		public AccountBalances balanceMap;
		public String currency;
		public boolean cancellable;
		public boolean reversible;
		public boolean recurring;
		public boolean scheduled;
		public Identifier sourceType;
		public Direction fromFilter;
		public String statusCode;
		public boolean canEdit;
		public boolean canRepeat;
		public boolean canShare;
		public boolean showAmount;
		public Direction toFilter;
		public boolean canDispute;
		public boolean canRemind;
		public boolean isInternal;
		public boolean isDraft;
		public boolean isDeleted;
		public boolean isHidden;
		public Boolean flagOverride;
		public List<Named> details;
		public List<Memo> memos;
		public List<FrequencyOption> attachments;
		public List<TerminateCondition.TerminateOption> extras;
		public RewardsProgress[] rewards;
		public Mailbox[] fees;
		public BigDecimal amount;
		public String category;
		public boolean favorite;

		public Builder setMemos(List<Memo> memos) {
			this.memos = memos;
			return this;
		}
	}

	public String displayName;
	public final String nickname;

	public boolean visible = true;
	/**
	 * Transient fields are skipped by serialization, so after deserialization loaded is false and
	 * the rest are null, and the data must be loaded again.
	 */
	public transient boolean loaded;
	public transient List<TransactionTypeFilter> entries;
	public transient CachedValue<List<account.statement.Transaction>> upcomingItems;
	public transient CachedValue<List<account.statement.Transaction>> pastItems;
	public transient Calendar startDate;
	public transient Calendar endDate;

	public final String accountNumber;
	public final Identifier type;
	public final AccountBalances balanceMap;
	public final String currency;
	public final boolean cancellable;
	public final boolean reversible;
	public final boolean recurring;
	public final boolean scheduled;
	public final Direction fromFilter;
	public final String statusCode;
	public final boolean canEdit;
	public final boolean canRepeat;
	public final boolean canShare;
	public final boolean showAmount;
	public final Direction toFilter;
	public final boolean canDispute;
	public final boolean canRemind;
	public final boolean isInternal;
	public final boolean isDraft;
	public final boolean isDeleted;
	public final boolean isHidden;
	public final Boolean flagOverride;
	public final List<Named> details;
	public final List<Memo> memos;
	public final List<FrequencyOption> attachments;
	public final List<TerminateCondition.TerminateOption> extras;
	public final RewardsProgress[] rewards;
	public final Mailbox[] fees;
	public final BigDecimal amount;
	public final String category;
	public final boolean favorite;

	/**
	 * Copies references only. The builder's lists, arrays and balance map are shared with the new
	 * object, so later changes to them through the builder show here too.
	 */
	public Transaction(Builder in) {
		this.displayName = in.displayName;
		this.nickname = in.nickname;
		this.accountNumber = in.accountNumber;
		this.type = in.type;
		this.balanceMap = in.balanceMap;
		this.cancellable = in.cancellable;
		this.reversible = in.reversible;
		this.recurring = in.recurring;
		this.scheduled = in.scheduled;
		// The source type is read but not kept.
		Identifier sourceType = in.sourceType;
		this.fromFilter = in.fromFilter;
		this.statusCode = in.statusCode;
		this.canEdit = in.canEdit;
		this.canRepeat = in.canRepeat;
		this.canShare = in.canShare;
		this.showAmount = in.showAmount;

		this.toFilter = in.toFilter;
		this.canDispute = in.canDispute;
		this.canRemind = in.canRemind;
		this.isInternal = in.isInternal;
		this.isDraft = in.isDraft;
		this.isDeleted = in.isDeleted;
		this.isHidden = in.isHidden;
		this.flagOverride = in.flagOverride;
		this.details = in.details;
		this.attachments = in.attachments;
		this.extras = in.extras;
		this.rewards = in.rewards;
		this.fees = in.fees;
		this.memos = in.memos;
		this.amount = in.amount;
		this.category = in.category;
		this.favorite = in.favorite;
		this.currency = in.currency;

	}

	/**
	 * Determines whether this transaction matches the given transaction type.
	 */
	public boolean isVisibleFor(TransactionType type) {
		boolean match = false;
		// Every TransactionType constant has its own case, so default is reached only by constants
		// added later, and gives false. A null type, or a null field read by the chosen case,
		// throws NullPointerException.
		switch (type) {
			case SMART_TRANSFER:
				match = this.canShare;
				break;
			case TRANSFER_FROM:
				// ALL counts as both directions. A fromFilter of ALL or SEND matches
				// TRANSFER_FROM, ALL or RECEIVE matches TRANSFER_TO, and NONE matches neither.
				match = this.fromFilter.equals(Direction.ALL) || this.fromFilter.equals(Direction.SEND);
				break;

			case TRANSFER_TO:
				match = this.fromFilter.equals(Direction.ALL) || this.fromFilter.equals(Direction.RECEIVE);
				break;

			case RDC:
				match = this.canEdit;
				break;

			case PICTURE_PAYMENT:
				match = this.showAmount;
				break;

			case PERSON_TO_PERSON_FROM:
				// The person-to-person cases apply the same rule to toFilter, not fromFilter.
				match = this.toFilter.equals(Direction.ALL) || this.toFilter.equals(Direction.SEND);
				break;

			case PERSON_TO_PERSON_TO:
				match = this.toFilter.equals(Direction.ALL) || this.toFilter.equals(Direction.RECEIVE);
				break;

			case CUSTOMER_TO_CUSTOMER:
				match = this.canRemind;
				break;

			case INTERNAL_PERSON_TO_PERSON:
				match = this.isInternal;
				break;

			case TEXT_BANKING_FROM:
				// Compares the raw status code with the same letters Direction.fromCode reads.
				// TEXT_BANKING_FROM accepts A or S, and TEXT_BANKING_PRIMARY accepts A or R.
				match = this.statusCode.equals("A") || this.statusCode.equals("S");
				break;

			case ALL:
				match = true;
				break;

			case TEXT_BANKING_PRIMARY:
				match = this.statusCode.equals("A") || this.statusCode.equals("R");
				break;

			case ACCOUNT_TO_ACCOUNT:
				match = this.canDispute;
				break;
			default:
				break;
		}

		return match;
	}

	/**
	 * Gets the picturepay balance. If no match is found, returns null.
	 */
	public AccountBalance getPictureBalance() {
			// The HashMap lookup depends on Identifier's equals and hashCode matching the shared
			// constant. A null balanceMap throws here, as in the other balance getters.
			return this.balanceMap.balances.get(AccountBalance.BalanceTypes.PICTURE_PAY);
	}

	public AccountBalance getTransfersBalance() {
		return this.balanceMap.balances.get(AccountBalance.BalanceTypes.TRANSFERS);
	}

	@Override
	public BigDecimal getAvailableBalance() {
		// A missing available entry gives null rather than throwing; getCurrentBalance treats
		// current the same way.
		return this.balanceMap.available == null ? null : this.balanceMap.available.balance;
	}

	@Override
	public BigDecimal getCurrentBalance() {
		return this.balanceMap.current == null ? null : this.balanceMap.current.balance;
	}

	@Override
	public String toString() {

		if(this.showAmount) {
			// With showAmount set, a picture-pay balance must be present, because its balance is
			// read with no null check before formatting.
			return this.displayName + " " + this.nickname + " " + MoneyFormats.formatAmount(this.getPictureBalance().balance);
		}
		else {
			return this.displayName + " " + this.nickname;
		}
	}

	public enum Direction {
		ALL, SEND, RECEIVE, NONE;

		public static Direction fromCode(String code) {
			// Switching on a String throws NullPointerException for a null code. Any other code
			// not listed maps to NONE.
			switch (code) {
				case "A" :
					return ALL;

				case "S" :
					return SEND;

				case "R" :
					return RECEIVE;

				default:
						return NONE;
			}

		}
	}

	public BigDecimal getAmount() {
		return this.amount;
	}

	/**
	 * flagOverride is a boxed Boolean, so null means no override. Null with a default of true
	 * gives true, while an override of false gives false whatever the default.
	 */
	public boolean resolveFlag(boolean defaultValue) {
		if (flagOverride != null) {
			return flagOverride;
		}

		return defaultValue;
	}

	public List<Named> getDetails() {
		return details;
	}

	public boolean isReversible() {
		return reversible;
	}

	@Override
	public String getAccountNumber() {
		return accountNumber;
	}

	@Override
	public String getName() {
		return displayName;
	}

	@Override
	public String getNickname() {
		return nickname;
	}

	@Override
	public String getCurrency() {
		return currency;
	}
}
