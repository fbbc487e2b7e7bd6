package app.risk.talratia;

/**
 * Risk Assessment check
 */
public abstract class RiskCheck {

	/**
	 * Perform risk assessment
	 *
	 * @return the result of the assessment
	 */
	public abstract RiskSource assess();

}
