// Stand-in for the device's AndroidKeyStore, which Robolectric lacks: the "AndroidKeyStore" provider played in memory,
// an RSA key pair per alias, made from a KeyGenParameterSpec. A test installs it with TestKeyStore.install().
package com.dortevik;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * Registered under the name "AndroidKeyStore", so that KeyStore.getInstance("AndroidKeyStore") and
 * KeyPairGenerator.getInstance("RSA", "AndroidKeyStore") resolve to the nested classes. The JCA
 * creates those classes reflectively from the class names put below, which is why they are public
 * static classes with no-argument constructors.
 */
public final class TestKeyStore extends Provider {
    /**
     * Alias to key pair, shared by every Generator and Store instance; the one place keys live, so
     * a key made by the generator is at once readable through the key store. It is static and
     * outlives a test, which is why install clears it.
     */
    static final Map<String, KeyPair> entries = new HashMap<>();

    private TestKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory key store of the tests");
        // Only these two services are offered: a KeyStore type and an RSA key pair generator; any
        // other algorithm asked of this provider is not found.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Registers the provider afresh, with no entries. */
    static void install() {
        // Cleared first so that aliases made by an earlier test are not seen by the next one.
        entries.clear();
        // Security.addProvider does nothing when a provider of the same name is already installed,
        // so the earlier registration is removed before the new instance is added.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new TestKeyStore());
    }

    /**
     * Each generated pair is stored under the spec's alias, replacing any pair already kept under
     * that alias.
     */
    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override public void initialize(int keysize, SecureRandom random) {
            // The alias comes only from a KeyGenParameterSpec, so initialising by key size alone
            // is refused.
            throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
        }

        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            // A parameter spec of any other class fails here with a ClassCastException.
            spec = (KeyGenParameterSpec) params;
        }

        @Override public KeyPair generateKeyPair() {
            try {
                // The RSA work is done by the JDK's SunRsaSign provider with the spec's own
                // algorithm parameters; the spec's alias is the only other part of it used.
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(spec.getAlgorithmParameterSpec());
                KeyPair pair = rsa.generateKeyPair();
                entries.put(spec.getKeystoreAlias(), pair);
                return pair;
            } catch (Exception e) {
                // Any failure, including generateKeyPair called before initialize (spec still
                // null), surfaces as an unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) {
            // The password is ignored; an unknown alias gives null, not an exception.
            return entries.containsKey(alias) ? entries.get(alias).getPrivate() : null;
        }

        @Override public Certificate engineGetCertificate(String alias) {
            if (!entries.containsKey(alias)) return null;
            PublicKey key = entries.get(alias).getPublic();
            // The certificate carries only the public key: getEncoded returns the key's own
            // encoding and toString the alias.
            return new Certificate("X.509") {
                @Override public byte[] getEncoded() { return key.getEncoded(); }
                @Override public void verify(PublicKey k) { }
                @Override public void verify(PublicKey k, String p) { }
                @Override public String toString() { return alias; }
                @Override public PublicKey getPublicKey() { return key; }
            };
        }

        @Override public Certificate[] engineGetCertificateChain(String alias) {
            // A chain of exactly one certificate, or null for an unknown alias.
            return entries.containsKey(alias) ? new Certificate[] {engineGetCertificate(alias)} : null;
        }

        @Override public void engineDeleteEntry(String alias) { entries.remove(alias); }
        @Override public boolean engineContainsAlias(String alias) { return entries.containsKey(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(entries.keySet()); }
        @Override public int engineSize() { return entries.size(); }
        /**
         * Every alias holds a key pair, so each entry is a key entry and none is a certificate
         * entry.
         */
        @Override public boolean engineIsKeyEntry(String alias) { return entries.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public Date engineGetCreationDate(String alias) { return null; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Loading does nothing, so the usual KeyStore.load(null) before use succeeds and keeps the
         * entries already made.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
        /**
         * Writes are refused: entries come only from Generator.generateKeyPair.
         */
        @Override public void engineStore(OutputStream stream, char[] password) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
    }
}
