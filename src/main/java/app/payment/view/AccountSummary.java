package app.payment.view;

import com.google.gson.annotations.SerializedName;

import mobile.banking.service.model.payment.token.CardData;

public class AccountSummary {
	public String label;
	// The card sent to the token service, and the token it answers with.
	public CardData card;
	@SerializedName("token_value")
	public String tokenValue;

    /**
     * The no-argument form starts with a null label.
     */
    public AccountSummary() {
        this.label = null ;
    }

	public AccountSummary(CardData in) {
		this.card = in;
		String label = in.cardNumber;
		String text = in.cvv;
		Integer primaryValue = in.expMonth;
		Integer secondaryValue = in.expYear;
	}
}
