package account.model;

public class HardTokenCredential {
	public final String title;
	public final String subtitle;
	public final String note;
	public final String code;
	public final String description;

	/**
	 * Values are read from the builder once, and later builder changes don't reach this object.
	 */
	public HardTokenCredential(Builder builder) {
		title = builder.title;
		subtitle = builder.subtitle;
		note = builder.note;
		code = builder.code;
		description = builder.description;
	}

	static public class Builder {
		public String title;
		public String subtitle;
		public String note;
		public String description;
		public String code;
	}
}
