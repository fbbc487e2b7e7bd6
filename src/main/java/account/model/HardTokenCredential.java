package account.model;

/**
 * Bundles a hard-token user, two one-time passwords, a credential id and a nickname into a value
 * that cannot be changed after construction. The fields are filled by setting them on the Builder
 * and passing it to the constructor.
 */
public class HardTokenCredential {
	public final String hardTokenUser;
	public final String otp1;
	public final String otp2;
	public final String credentialId;
	public final String nickname;

	public HardTokenCredential(Builder builder) {
		hardTokenUser = builder.hardTokenUser;
		otp1 = builder.otp1;
		otp2 = builder.otp2;
		credentialId = builder.credentialId;
		nickname = builder.nickname;
	}

	/**
	 * The builder has no build method; pass it to the HardTokenCredential constructor, which
	 * copies each field once.
	 */
	static public class Builder {
		public String hardTokenUser;
		public String otp1;
		public String otp2;
		public String nickname;
		public String credentialId;
	}
}
