package app.main.util.crypto;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * The certificate the app is signed with.
 */
public final class CertificateUtils {

    /**
     * @return the signing certificate as hex text, or an empty string when it can't be read
     */
    @SuppressWarnings("deprecation")
    public static String getCertificate(Context context) {
        try {
            StringBuilder text = new StringBuilder();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // A package installed without signing (a test host) has none.
            for (Signature signature : signatures == null ? new Signature[0] : signatures) {
                text.append(signature.toCharsString());
            }
            return text.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
