/*
 * Immutable serializable pair of a string key and a string value.
 */
package billpay.model;

public class NameValue implements java.io.Serializable
{
	public final String key;
	public final String value;

	public NameValue(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
}
