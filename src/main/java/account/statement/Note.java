/*
 * A serializable holder for a single free-text note.
 */
package account.statement;

import java.io.Serializable;

public class Note implements Serializable
{
	
	public String text;

}
