package account.model;

import java.util.List;

/**
 * Groups one page's state with its items under an optional label.
 */
public class Section {
	public final PageState header;
	public final List<IdentifiedItem> items;
	public String label;

	public Section(PageState pageState, List<IdentifiedItem> items) {
		this.header = pageState;
		// Keeps the caller's list itself, so later changes to that list show up in the section.
		this.items = items;
	}
}
