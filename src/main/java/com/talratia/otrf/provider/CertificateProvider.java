/*
 * Resolves a package name to an X.509 certificate parsed from the first signing entry reported by
 * the package manager. The last package name and the parsed certificate are held per thread, so
 * asking again for the same package on the same thread skips the lookup. Failures show up as
 * printed stack traces or a null result.
 */
package com.talratia.otrf.provider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public final class CertificateProvider extends ValueProvider {
    /**
     * This name is set as soon as the package info is found, before the certificate is parsed.
     */
    public static ThreadLocal<String> lastPackageName = new ThreadLocal<>();
    public static ThreadLocal<Object> cachedCertificate = new ThreadLocal<>();

    public CertificateProvider(Context context) {
        super(context);
    }

    // Returns the first signing certificate of the given package.
    @Override
    public final synchronized Object resolve(String packageName) {
        // A cache hit is decided by package name alone, separately for each thread.
        if (packageName.equals(lastPackageName.get())) {
            return cachedCertificate.get();
        }
        PackageManager packageManager = this.context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 65535);
            lastPackageName.set(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // An unknown package returns null without setting the cache, so the next call tries the
        // lookup again.
        if (packageInfo == null) {
            return null;
        }
        // Only the first signature entry is converted.
        byte[] rawCert = packageInfo.signatures[0].toByteArray();
        X509Certificate x509Certificate = null;
        InputStream certInputStream = new ByteArrayInputStream(rawCert);
        CertificateFactory tCertFactory = null;
        try {
            // "X509" is the certificate type name requested from the factory.
            tCertFactory = CertificateFactory.getInstance("X509");
        } catch (CertificateException e2) {
            e2.printStackTrace();
        }
        try {
            x509Certificate = (X509Certificate) tCertFactory.generateCertificate(certInputStream);
            cachedCertificate.set(x509Certificate);
        } catch (CertificateException e3) {
            e3.printStackTrace();
        }
        return x509Certificate;
    }
}
