/*
 * A RiskCheck subclass whose constructor ignores its mode argument.
 */
package app.risk.talratia;

/**
 * Stub
 */
public class StubRiskCheck extends RiskCheck {

	public StubRiskCheck(TalratiaManager.RiskCalcMode modeSwitch) {
	}

	@Override
	public RiskSource assess() {
		throw new AssertionError("todo");
	}
}
