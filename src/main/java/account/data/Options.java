/*
 * Carries paging and filter settings for a query: the item limit, the start offset, and whether
 * closed or hidden entries are included.
 */
package account.data;

public class Options {
	public final int maxItems;
	public final int offset;
	public final boolean includeClosed;
	public final boolean includeHidden;

	/**
	 * Copies the builder's values, so later changes to the builder do not affect this instance.
	 */
	public Options(Builder builder) {
		this.maxItems = builder.maxItems;
		this.offset = builder.offset;
		this.includeClosed = builder.includeClosed;
		this.includeHidden = builder.includeHidden;
	}

	/**
	 * Unset builder fields keep Java defaults of 0 and false.
	 */
	public static class Builder {
		public int maxItems;
		public int offset;
		public boolean includeClosed;
		public boolean includeHidden;

		public Options build() {
			return new Options(this);
		}
	}
}
