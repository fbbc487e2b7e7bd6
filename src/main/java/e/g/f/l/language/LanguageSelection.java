/*
 * Mutable, serializable language choice: code, names, locale tag, and default and enabled flags,
 * each set through its own plain setter.
 */
package e.g.f.l.language;

import java.io.Serializable;

public class LanguageSelection implements Serializable{

	public String languageCode;
	public String displayName;
	public String name;
	/**
	 * Returned by getLocaleTag as stored, so it is null until setLocaleTag is called.
	 */
	public String localeTag;
	public boolean isDefault;
	public boolean isEnabled;
	
	
	public String getLocaleTag(){
		return localeTag;
	}

	public void setLocaleTag(String localeTag) {
		this.localeTag = localeTag;
	}

	public void setIsDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEnabled(boolean isEnable) {
		this.isEnabled = isEnable;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setName(String name) {
		this.name = name;
	}

}
