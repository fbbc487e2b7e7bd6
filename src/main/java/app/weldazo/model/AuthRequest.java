package app.weldazo.model;

/**
 * Holds the credential id and the two security codes entered on the hard token screens.
 */

public class AuthRequest {
    public final  String  credentialId;
    public final  String  otp1;
    public final  String  otp2;

    public AuthRequest(Builder builder) {
        credentialId = builder.credentialId;
        otp1 = builder.otp1;
        otp2 = builder.otp2;
        String extra = builder.extra;
    }

    /**
     * Fields left unset stay null and pass into the request as null.
     */
    public static class Builder {
        public        String  credentialId;
        public        String  otp1;
        public        String  otp2;
        public        String  extra;

        public Builder() {}
    }
}
