package app.risk.talratia;

/**
 * Risk Assessment scan modes
 */
public enum ScanMode {

	/**
	 * The constants carry no data, only their identity and name.
	 */
	MANUAL,
	AUTONOMOUS,
	AUTONOMOUS_WITH_SERVICE
}
