package e.g.f.l.transfers;

import app.json.parsers.ResponseParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TransferConfig includes the configuration for transfers, such as
 * recipients and transfers.
 */
public class TransferConfig implements Serializable {

	/**
	 * The recipients
	 */
	public final List<Recipient> recipients;

	/**
	 * The transfers
	 */
	public final List<Transfer> transfers;

	/**
	 * Indicates if the transfers can contain memo
	 */
	public final boolean memoSupported;

	/**
	 * Indicates if the transfers need single security phrase
	 */
	public final boolean singleSecurityPhraseSupported;

	/**
	 * Create an empty transfer config.
	 */
	public TransferConfig() {
		// An empty config allows memos and does not require a single security phrase.
		super();
		recipients = new ArrayList<Recipient>();
		transfers = new ArrayList<Transfer>();
		memoSupported = true;
		singleSecurityPhraseSupported = false;
	}

	/**
	 * Creates an instance of TransferConfig populated with recipients and the
	 * transfer history. Call getTransfers() and getRecipients() to get the
	 * details.
	 * @param config The config to read
	 * @throws JSONException On data format error
	 */
	public TransferConfig(JSONObject config) throws JSONException {
		// Build recipients list
		memoSupported = config.getBoolean("is_memo_supported");
		// is_memo_supported throws if missing, but this flag is optional and defaults to false.
		singleSecurityPhraseSupported = config.optBoolean("is_singlesecurityphrase_supported");
		final JSONArray recipientArray = config.getJSONArray("recipients");
		final int count = recipientArray.length();
		recipients = new ArrayList<Recipient>(count);
		for (int i = 0; i < count; i++) {
			final JSONObject item = recipientArray.getJSONObject(i);
			recipients.add(new Recipient(item));
		}
		// Keyed by recipient ID. If two recipients share an ID, the later one wins here, while
		// both stay in the list.
		Map<String, Recipient> recipientLookup = new HashMap<String, Recipient>(recipients.size());
		for (Recipient recipient : recipients) {
			recipientLookup.put(recipient.getId(), recipient);
		}

		// Build transfers List
		final JSONArray currentTransfersArray = config.getJSONArray("scheduledpayments");
		final JSONArray transferHistoryArray = config.getJSONArray("historypayments");
		final int currentTransfersCount = currentTransfersArray.length();
		final int transferHistoryCount = transferHistoryArray.length();
		final int numTransfers = currentTransfersCount + transferHistoryCount;
		// Sized for both arrays. Scheduled payments are passed first with true and history second
		// with false. The flag becomes each Transfer's hasRecipient.
		ArrayList<Transfer> transfersTemp = new ArrayList<Transfer>(numTransfers);
		ResponseParser.fillLookupItems(transfersTemp, currentTransfersArray, recipientLookup, true);
		ResponseParser.fillLookupItems(transfersTemp, transferHistoryArray, recipientLookup, false);
		transfers = transfersTemp;
	}

	/**
	 * Returns the recipients
	 * 
	 * @return The recipients
	 */
	public List<Recipient> getRecipients() {
		// Returns the live list, not a copy.
		return recipients;
	}

	/**
	 * Returns the transfers
	 * 
	 * @return The transfers
	 */
	public List<Transfer> getTransfers() {
		return transfers;
	}

	/**
	 * Returns if the memo is allowed.
	 * 
	 * @return True if allowed
	 */
	public boolean isMemoSupported() {
		return memoSupported;
	}

	/**
	 * Returns if single security phrase is supported.
	 * 
	 * @return True if supported
	 */
	public boolean isSingleSecurityPhraseSupported() {
		return singleSecurityPhraseSupported;
	}

}
