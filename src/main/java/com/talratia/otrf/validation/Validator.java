package com.talratia.otrf.validation;

import java.util.regex.Pattern;

/**
 * Checks the text of patterns and identifiers before they are used. Both throw on null.
 */
public final class Validator {

	/**
	 * True when the text compiles as a regular expression; a syntax error throws
	 * PatternSyntaxException.
	 */
	public static boolean isValidPattern(String regex) {
		Pattern.compile(regex);
		return true;
	}

	/**
	 * True when the text is a Java identifier, such as a field or class name part.
	 */
	public static boolean isValidIdentifier(String ident) {
		if (ident.isEmpty() || !Character.isJavaIdentifierStart(ident.charAt(0))) {
			return false;
		}
		for (int i = 1; i < ident.length(); i++) {
			if (!Character.isJavaIdentifierPart(ident.charAt(i))) {
				return false;
			}
		}
		return true;
	}
}
