package account.model;

import java.io.Serializable;

/**
 * Records paging progress: a continuation token, the page count, the current page index and
 * whether paging is complete.
 */
public class PageState implements Serializable {
	public String token;
	public int pageCount;
	public int pageIndex;
	public boolean complete;

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
