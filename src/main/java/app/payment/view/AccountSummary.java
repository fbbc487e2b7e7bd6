package app.payment.view;

import mobile.banking.service.model.payment.token.CardData;

public class AccountSummary {
	public String label;

    /**
     * The no-argument form starts with a null label.
     */
    public AccountSummary() {
        this.label = null ;
    }

	public AccountSummary(CardData in) {
		// The input's values are read but not kept.
		String label = in.cardNumber;
		String text = in.cvv;
		Integer primaryValue = in.expMonth;
		Integer secondaryValue = in.expYear;
	}
}
