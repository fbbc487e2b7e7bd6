/*
 * Holds four int resource ids, all assigned in the static block, so they are not constant
 * expressions and reading one from another class initializes this class.
 */
package app.core;

public final class SslResourceIds
{
    public static final int app_ssl_private_key;

    public static final int key_password_encrypted;

    public static final int key_store_password_encrypted;

    public static final int trusted_server_certs;

    static
    {
        app_ssl_private_key = 2131689493;
        key_password_encrypted = 2131689494;
        key_store_password_encrypted = 2131689495;
        trusted_server_certs = 2131689497;
    }

}
