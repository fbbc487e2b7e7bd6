package e.g.f.l.filter;

import java.io.Serializable;

/**
 * The text filter holds information for text filtering
 *
 */
public class TextFilter implements Serializable {
	/**
	 * The value associated with the text
	 */
	public String text = "";
}
