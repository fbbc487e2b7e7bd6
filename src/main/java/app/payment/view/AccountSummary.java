package app.payment.view;

public class AccountSummary {
	public String label;

    /**
     * The no-argument form starts with a null label.
     */
    public AccountSummary() {
        this.label = null ;
    }

	public AccountSummary(AccountSummaryInput in) {
		// The input's values are read but not kept.
		String label = in.label;
		String text = in.text;
		Integer primaryValue = in.primaryValue;
		Integer secondaryValue = in.secondaryValue;
	}
}
