/*
 * A serializable container for one form screen: its questions, buttons, titles, icon URL, type,
 * page number, timeout and final-page flag.
 */
package form.screen;

import java.io.Serializable;
import java.util.List;

public class FormScreen implements Serializable
{
	
	public List<FormButton> buttons;
	public String iconUrl;
	public String type;
	public List<FormQuestion> questions;
	public int timeoutSeconds;
	public String title;
	public boolean isFinal;
	public String subtitle;
	public int pageNumber;

}
