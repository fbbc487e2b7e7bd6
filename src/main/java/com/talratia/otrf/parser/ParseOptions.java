package com.talratia.otrf.parser;

/**
 * The API level a dex file is read for; it decides the newest dex format version accepted.
 */
public final class ParseOptions {
	public final int apiLevel;

	public ParseOptions(int apiLevel) {
		this.apiLevel = apiLevel;
	}

	/**
	 * 035 is read at every level, 037 from API 24, 038 from API 26 and 039 from API 28.
	 */
	public boolean isSupportedVersion(int dexVersion) {
		switch (dexVersion) {
		case 35:
			return true;
		case 37:
			return apiLevel >= 24;
		case 38:
			return apiLevel >= 26;
		case 39:
			return apiLevel >= 28;
		default:
			return false;
		}
	}
}
