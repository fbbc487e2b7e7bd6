/*
 * Serializable pair of a memo's display text and its value.
 */
package app.account.model;

import java.io.Serializable;

public class Memo implements Serializable {

	public String text;
	public String value;
}
