/*
 * A RiskCheck that ignores its mode and always assesses to an empty MapSource with null detected
 * info.
 */
package app.risk.talratia;

import java.util.Collections;

/**
 * Empty risk check
 */
public class EmptyRiskCheck extends RiskCheck {

	public EmptyRiskCheck(TalratiaManager.RiskCalcMode modeSwitch) {
	}

	@Override
	public RiskSource assess() {
		return new RiskSource.MapSource(Collections.<String, Integer>emptyMap(), null);
	}
}
