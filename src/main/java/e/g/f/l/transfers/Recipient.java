package e.g.f.l.transfers;

import app.res.Analytics;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Recipient class represents a recipient of a transfer.
 */
public class Recipient implements Serializable {

	/**
	 * The recipient ID
	 */
	public final String recipientId;

	/**
	 * The name of the recipient
	 */
	public final String name;

	/**
	 * The contact representing the recipient. This can be either a phone or an
	 * email. The type is indicated by the contactType
	 */
	public final String contact;

	/**
	 * The contactType indicating what type of information is represented by
	 * contact
	 */
	public final TransferMethod contactType;

	/**
	 * Whether an email recipient
	 */
	public boolean emailRecipient;

	/**
	 * Instantiates a recipient.
	 * 
	 * @param recipientId
	 *            The unique identifier of the recipient
	 * @param name
	 *            The name of the recipient
	 * @param contact
	 *            The contact
	 * @param contactType
	 *            The type of the contact
	 */
	public Recipient(String recipientId, String name, String contact, TransferMethod contactType) {
		this.recipientId = recipientId;
		this.name = name;
		this.contact = contact;
		this.contactType = contactType;
		// A null contactType throws NullPointerException here. PHONE leaves emailRecipient false.
		if (contactType.equals(TransferMethod.EMAIL)) {
			emailRecipient = true;
		}
	}

	/**
	 * Initializes an instance of the recipient based on the JSON representation
	 * provided.
	 * 
	 * @param jsonObject
	 *            JSONObject representation of the recipient
	 * @throws JSONException
	 *             on malformed response.
	 */
	public Recipient(JSONObject jsonObject) throws JSONException {

		// Populate the recipient fields
		recipientId = jsonObject.getString("recipient_id");
		name = Analytics.optStringOrNull(jsonObject, "name");

		// figure contact type
		if (!jsonObject.isNull("email")) {
			contactType = TransferMethod.EMAIL;
			contact = jsonObject.getString("email");
			emailRecipient = true;
		} else {
			contactType = TransferMethod.PHONE;
			contact = jsonObject.optString("phone");
			emailRecipient = false;
		}
	}

	/**
	 * Returns the contact - which may be either an email address or the phone
	 * number
	 * 
	 * @return The contact - may be an email address or a phone number.
	 */
	public String getContact() {
		return contact;
	}

	/**
	 * The type of the contact, email or phone
	 * 
	 * @return Either TransferMethod.PHONE or TransferMethod.EMAIL
	 */
	public TransferMethod getContactType() {
		return contactType;
	}

	/**
	 * Returns if the recipient is by email
	 * 
	 * @return True if the contact method is email
	 */
	public boolean isEmailRecipient() {
		return emailRecipient;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Requires an exact class match, so a subclass instance never equals a Recipient.
		if (o == null || (Recipient.class != o.getClass()))
			return false;

		Recipient recipient = (Recipient) o;

		// Identity is the recipient ID alone, and name and contact are ignored. hashCode must stay
		// consistent with this.
		return recipientId.equals(recipient.recipientId);
	}

	/**
	 * Gets the identifier
	 * 
	 * @return The identifier
	 */
	public String getId() {
		return recipientId;
	}

	/**
	 * Gets the name
	 * 
	 * @return The name
	 */
	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		return recipientId.hashCode();
	}
}
