package app.net.api;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.webkit.WebView;

import app.alias.ResourceProvider;
import app.core.AppGlobals;
import app.core.SslResourceIds;
import app.res.Analytics;
import app.res.SessionConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP access of the app. A service call is a JSON POST of the request parameters to
 * ResourceProvider.getJsonUri(command), the secured app services URI set from the routing info.
 * The reply is a JSON object whose members come back as a map of strings (objects and arrays as
 * their JSON text); "code" and "message" are read by BaseResponse. A failed exchange comes back
 * as code 201 without a message.
 */
public final class ApiClient
{
    public static Map<String, String> sendJsonRequest(String command, Map<String, String> params)
    {
        return post(command, new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8), null);
    }

    public static Map<String, String> execute(String command, Map<String, String> params)
    {
        return sendJsonRequest(command, params);
    }

    public static Map<String, String> send(String command, Map<String, String> params)
    {
        return sendJsonRequest(command, params);
    }

    /**
     * Like sendJsonRequest, with the Base64 HMAC of the request body under the "Signature" header.
     */
    public static Map<String, String> sendSignedRequest(String command, Map<String, String> params, Key key) throws InvalidKeyException
    {
        byte[] body = new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8);
        Mac mac;
        try
        {
            mac = Mac.getInstance(key.getAlgorithm());
        }
        catch (GeneralSecurityException e)
        {
            throw new AssertionError("signing failed - " + e);
        }
        mac.init(key);
        return post(command, body, Base64.encodeToString(mac.doFinal(body), Base64.NO_WRAP));
    }

    /**
     * GET of the uri with the params (null values left out) as query; the body comes back as the
     * message, with code 200 for HTTP 200 and 201 otherwise.
     */
    public static Map<String, String> fetchUri(Uri uri, Map<String, String> params)
    {
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> param : params.entrySet())
            if (param.getValue() != null)
                builder.appendQueryParameter(param.getKey(), param.getValue());
        Map<String, String> result = new HashMap<>();
        try
        {
            HttpURLConnection connection = open(builder.build().toString());
            try
            {
                result.put("code", connection.getResponseCode() == HttpURLConnection.HTTP_OK ? "200" : "201");
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    result.put("message", new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8));
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (IOException e)
        {
            Analytics.getReporter().logException(e);
            result.put("code", "201");
        }
        return result;
    }

    public static URLConnection openCachedConnection(String url) throws IOException
    {
        URLConnection connection = new URL(url).openConnection();
        connection.setUseCaches(true);
        return connection;
    }

    public static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** The params as an application/x-www-form-urlencoded body; null values are left out. */
    public static byte[] buildQueryBytes(Map<String, String> params)
    {
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet())
            if (param.getValue() != null)
                builder.appendQueryParameter(param.getKey(), param.getValue());
        String query = builder.build().getEncodedQuery();
        return (query == null ? "" : query).getBytes(StandardCharsets.UTF_8);
    }

    public static void postBytes(WebView webView, String url, byte[] postData)
    {
        webView.postUrl(url, postData);
    }

    public static void postParams(WebView webView, String url, Map<String, String> params)
    {
        postBytes(webView, url, buildQueryBytes(params));
    }

    /** Posts the common parameters and the session key, so the page opens in the user's session. */
    public static void postWithDefaultKey(WebView webView, String url)
    {
        Map<String, String> params = AppGlobals.buildCommonParams();
        params.put("session", AppGlobals.config.session.text);
        postParams(webView, url, params);
    }

    /**
     * The factory App installs for HTTPS: it trusts the certificates of the trusted_server_certs
     * resource, or the platform's when that resource gives none. The client key store
     * (app_ssl_private_key) is opened only with its passwords, which are kept encrypted; it is
     * not opened here, so no client key is presented.
     */
    public static SSLSocketFactory createSslSocketFactory()
    {
        TrustManager[] trustManagers = null;
        try (InputStream in = SessionConfig.getInstance().getContext().getResources().openRawResource(SslResourceIds.trusted_server_certs))
        {
            Collection<? extends Certificate> certificates = CertificateFactory.getInstance("X.509").generateCertificates(in);
            if (!certificates.isEmpty())
            {
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                store.load(null, null);
                Iterator<? extends Certificate> it = certificates.iterator();
                for (int i = 0; it.hasNext(); i++)
                    store.setCertificateEntry("trusted_server_cert_" + i, it.next());
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(store);
                trustManagers = factory.getTrustManagers();
            }
        }
        catch (Exception e)
        {
            Analytics.getReporter().logException(e);
        }
        try
        {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, null);
            return context.getSocketFactory();
        }
        catch (GeneralSecurityException e)
        {
            Analytics.getReporter().logException(e);
            return HttpsURLConnection.getDefaultSSLSocketFactory();
        }
    }

    /** AES/CBC with a random IV ahead of the cipher text, Base64 encoded; for saved user names. */
    public static String encryptBase64(String text)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, storageKey());
            byte[] iv = cipher.getIV();
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        }
        catch (GeneralSecurityException e)
        {
            throw new AssertionError("encryption failed - " + e);
        }
    }

    /** Reverses encryptBase64; a value it cannot read gives null. */
    public static String decryptBase64(String saved)
    {
        try
        {
            byte[] in = Base64.decode(saved, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, storageKey(), new IvParameterSpec(in, 0, 16));
            return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            return null;
        }
    }

    /** The AES key for saved values, made on first use and kept in the app's preferences. */
    private static SecretKeySpec storageKey()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SessionConfig.getInstance().getContext());
        String key = prefs.getString("preference_key_storage_key", null);
        if (key == null)
        {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("preference_key_storage_key", key).apply();
        }
        return new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
    }

    private static Map<String, String> post(String command, byte[] body, String signature)
    {
        try
        {
            HttpURLConnection connection = open(ResourceProvider.instance.getJsonUri(command).toString());
            try
            {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length); // a streamed body is never sent again when the answer is lost
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (signature != null)
                    connection.setRequestProperty("Signature", signature);
                try (OutputStream out = connection.getOutputStream())
                {
                    out.write(body);
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    JSONObject json = new JSONObject(new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8));
                    Map<String, String> result = new HashMap<>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); )
                    {
                        String name = keys.next();
                        result.put(name, json.isNull(name) ? null : json.get(name).toString());
                    }
                    return result;
                }
            }
            finally
            {
                connection.disconnect();
            }
        }
        catch (IOException | JSONException e)
        {
            Analytics.getReporter().logException(e);
        }
        Map<String, String> failure = new HashMap<>();
        failure.put("code", "201");
        return failure;
    }

    /** A connection with the read timeout App sets in SessionConfig (https_read_timeout, ms). */
    private static HttpURLConnection open(String url) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        Bundle options = SessionConfig.getInstance().getBundle();
        int timeout = options != null ? options.getInt("https_read_timeout", 60000) : 60000;
        connection.setConnectTimeout(timeout);
        connection.setReadTimeout(timeout);
        return connection;
    }
}
