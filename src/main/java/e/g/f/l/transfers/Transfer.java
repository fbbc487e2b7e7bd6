package e.g.f.l.transfers;

import app.core.AppGlobals;
import app.account.model.Account;
import app.model.store.AccountDataStore;
import app.res.Analytics;
import text.format.DateFormats;
import text.format.MoneyFormats;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Transfer class represents a transfer of funds.
 */
public class Transfer implements Serializable {

	/**
	 * The ID of the transfer
	 */
	public String transferId;

	/** The sender name */
	public String senderName;

	/**
	 * The direction type
	 */
	public TransferDirection direction;

	/**
	 * Transfer Direction Type can be either send or receive
	 */
	public enum TransferDirection {
		/** Transfer Send method */
		SEND("send"),
		/** Transfer Receive method */
		RECEIVE("receive");

		/** Label */
		public final String label;

		/** Label to enumeration lookup */
		public static final Map<String, TransferDirection> byLabel;

		/**
		 * Instantiates the transfer direction type
		 * 
		 * @param label
		 *            "send" or "receive"
		 */
		TransferDirection(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}

		static {
			// Runs after all constants are built, so values() is complete. Keys are lowercased
			// with Locale.US so lookups ignore case whatever the device locale.
			Map<String, TransferDirection> map = new HashMap<String, Transfer.TransferDirection>(2);
			for (TransferDirection type : values()) {
				map.put(type.label.toLowerCase(Locale.US), type);
			}
			byLabel = Collections.unmodifiableMap(map);
		}
	}

	/** The method used to transfer the funds */
	public TransferMethod method;

	/**
	 * The status of the transaction
	 */
	public String status;

	/** The message of the transfer */
	public String message;

	/** The creation date of the transfer */
	public Date creationDate;

	/** True if we have a memo on the transfer */
	public boolean hasMemo;

	/** The memo */
	public String memo;

	/** The amount of the transaction */
	public BigDecimal amount;

	/** The fee associated with the transaction */
	public BigDecimal fee;

	/**
	 * Details about the recipient of the funds. See Recipient for details about
	 * this.
	 */
	public Recipient recipient;

	/** True if the transfer was read from the scheduled transfers */
	public boolean hasRecipient;

	/** True if details of payment can be seen */
	public boolean detailsEnabled;

	/** True if we have a security phrase */
	public boolean hasSecurityPhrase;

	/** The security phrase */
	public String securityPhrase;

	/** The account used to fund the transaction */
	public Account account;

	/** The note associated with the transfer */
	public String note;

	/**
	 * Returns the transfer ID
	 * 
	 * @return The ID
	 */
	public String getId() {
		return transferId;
	}

	/**
	 * Creates a new instance of a transfer from the JSON representation
	 * 
	 * @param transfer
	 *            JSON representation of a transfer
	 * @param recipientLookup Mapping from ID to recipient
	 * @param scheduled True when transfer is scheduled
	 * @throws JSONException
	 *             on malformed JSON object
	 */
	public Transfer(JSONObject transfer, Map<String, Recipient> recipientLookup, boolean scheduled) throws JSONException {
		transferId = transfer.getString("transfer_id");
		// Defaults to SEND when transaction_type is absent or null. A label not in byLabel makes
		// direction null.
		TransferDirection directionTemp = TransferDirection.SEND;
		if (!transfer.isNull("transaction_type")) {
			String value = transfer.getString("transaction_type");
			directionTemp = TransferDirection.byLabel.get(value.toLowerCase(Locale.US));
		}
		direction = directionTemp;
		String sourceMethod = transfer.getString("transfermethod");
		TransferMethod methodTemp;
		// Matched against the exact label. Any other value, including one differing only in case,
		// aborts with RuntimeException rather than JSONException.
		if (TransferMethod.EMAIL.label.equals(sourceMethod)) {
			methodTemp = TransferMethod.EMAIL;
		} else if (TransferMethod.PHONE.label.equals(sourceMethod)) {
			methodTemp = TransferMethod.PHONE;
		} else {
			throw new RuntimeException();
		}
		method = methodTemp;
		senderName = Analytics.optStringOrNull(transfer, "name");
		detailsEnabled = transfer.optBoolean("is_details_enabled");
		amount = MoneyFormats.parseDecimal(transfer.getString("amount4Display"));
		// A null fee means no fee was charged, and the transaction filter then skips its fee
		// check.
		fee = transfer.isNull("fee4Display") ? null : MoneyFormats.parseDecimal(transfer.getString("fee4Display"));
		creationDate = !transfer.isNull("creationDate") ? DateFormats.parseDate(transfer.getString("creationDate"))
				: null;
		message = Analytics.optStringOrNull(transfer, "message");
		status = transfer.getString("status");
		// Only transfers read from the scheduled list get hasRecipient true.
		hasRecipient = scheduled;

		// Reuses the shared Recipient from the config lookup. For an unknown ID a new one is built
		// from the transfer's own fields, which also requires recipient_id there.
		Recipient existingRecipient = recipientLookup.get(transfer.getString("recipient_id"));
		this.recipient = existingRecipient != null ? existingRecipient : new Recipient(transfer);

		// AppGlobals.hook must be an AccountDataStore at this point, or the cast throws
		// ClassCastException.
		account = ((AccountDataStore) AppGlobals.hook).findItem(transfer.optString("accountnumber"));
	}

	/**
	 * Creates a blank Transfer.
	 */
	public Transfer() {
		// A blank transfer starts with a zero amount rather than null.
		amount = BigDecimal.ZERO;
	}

}
