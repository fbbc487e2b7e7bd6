package app.weldazo.model;

/**
 * Holds the credential id and the two security codes entered on the hard token screens.
 */

public class AuthRequest {
    /**
     * The register screen stores the credential id in action and the two codes in type and
     * payload.
     */
    public final  String  action;
    public final  String  type;
    public final  String  payload;

    public AuthRequest(Builder builder) {
        action = builder.action;
        type = builder.type;
        payload = builder.payload;
        String extra = builder.extra;
    }

    /**
     * Fields left unset stay null and pass into the request as null.
     */
    public static class Builder {
        public        String  action;
        public        String  type;
        public        String  payload;
        public        String  extra;

        public Builder() {}
    }
}
