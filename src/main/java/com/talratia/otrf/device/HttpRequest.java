/*
 * Sends one HTTP request through HttpURLConnection, optionally through an HTTP proxy with
 * credentials, and keeps the response body and connection on the instance for later reads. Callers
 * fill requestHeaders and requestBody, then call execute. execute runs performRequest and, if that
 * fails while a proxy is set, runs it again with a Proxy-Authorization header. Results come back
 * as 0 or -100, and failures are also stored in the inherited error fields. The status code and
 * headers are read afterwards from the kept connection, and forwardHeaders hands each header to
 * the native method a along with a caller-supplied handle.
 */
package com.talratia.otrf.device;

import android.content.Context;
import android.util.Base64;

import com.talratia.taz.detection.ShellCommands;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpRequest extends ErrorHolder {

	public HttpURLConnection		connection		= null;
	public Map<String, String> 	requestHeaders	= new HashMap<String, String>();
	public byte[]					requestBody		= null;
	public byte[]					responseBody	= null;
	public String					method;
	public String					proxyHost;
	public int						proxyPort;
	public String					proxyUser;
	public String					proxyPassword;
	public static int				defaultTimeoutMs = 4000;

	public HttpRequest(String method, String proxyHost, int proxyPort, String proxyUser, String proxyPassword) {
		this.method = method;
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.proxyUser = proxyUser;
		this.proxyPassword = proxyPassword;
	}

	/**
	 * Returns 0 when the exchange completes, whatever the HTTP status, and -100 when any exception
	 * is thrown; the status itself is read later through getResponseCode.
	 */
	private int performRequest(final String url, int timeoutMs, boolean useProxyAuth) {

		int result = 0;
		try {
			if ((null != proxyHost) && !proxyHost.isEmpty()) {
				if (null != proxyUser && !proxyUser.isEmpty() && null != proxyPassword && !proxyPassword.isEmpty()) {
					// Authenticator.setDefault is process-wide, so these credentials answer
					// authentication challenges for every later connection in the process, not
					// only this one.
					Authenticator.setDefault(new Authenticator() {
						public PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(proxyUser, proxyPassword.toCharArray());
						}
					});
				}

				final Proxy httpProxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
				connection = (HttpURLConnection) new URL(url).openConnection(httpProxy);

				if (useProxyAuth) {
					String authorizationString = proxyUser + ":" + proxyPassword;
					// NO_WRAP keeps the Base64 text on one line, as a header value requires.
					String basicAuthentication = "Basic " + Base64.encodeToString(authorizationString.getBytes(), Base64.NO_WRAP);
					connection.setRequestProperty("Proxy-Authorization", basicAuthentication);
				}

			} else {
				connection = (HttpURLConnection) new URL(url).openConnection();
			}

			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			// setFollowRedirects is static and turns off redirects for every HttpURLConnection
			// created later; the instance call is still needed for this connection, which was
			// opened before it.
			HttpURLConnection.setFollowRedirects(false);
			connection.setInstanceFollowRedirects(false);

			connection.setRequestMethod(method);

			// POST / PUT require DoOutput to be true
			if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
				connection.setDoOutput(true);
			}

			// Headers are applied after setRequestMethod and before any body is written, because
			// HttpURLConnection rejects request properties once it is connected and
			// getOutputStream connects it.
			for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
				connection.setRequestProperty(entry.getKey(), entry.getValue());

			}

			if (!method.equalsIgnoreCase("GET") && requestBody != null) {
				OutputStream outputStream = connection.getOutputStream();
				outputStream.write(requestBody);
				outputStream.close();
			}

			connection.connect();
			final int statusCode = connection.getResponseCode();

			// Try to read the response content
			InputStream inputStream;
			// HttpURLConnection throws from getInputStream on 4xx and 5xx codes, so error bodies
			// come from getErrorStream, which can be null when there is no body.
			if (statusCode >= 400) {
				inputStream = connection.getErrorStream();
			} else {
				inputStream = connection.getInputStream();
			}

			// 407 response (proxy auth required). We will retry the request
			// with no proxy
			if (407 == statusCode) {
				if ((null == proxyHost) || proxyHost.isEmpty()) {
					NativeLog.logInfo(connection.getResponseMessage() + ". Attempting to send request without using proxy");
					connection.disconnect();
					connection = (HttpURLConnection) new URL(url).openConnection(Proxy.NO_PROXY);
					if (null != inputStream) {
						inputStream.close();
					}
					inputStream = connection.getInputStream();
				}
			}

			// A missing stream gives an empty array rather than null, so getResponseBody returns
			// an array after any request that completes.
			if (null != inputStream) {
				responseBody = ShellCommands.readStream(inputStream).toByteArray();
				inputStream.close();
			} else {
				responseBody = new byte[0];
			}
			// Headers are cleared only on success; after an exception they stay, so the retry in
			// execute sends the same headers again.
			requestHeaders.clear();
		} catch (Exception e) {
			result = -100;
			errorCode = -100;
			errorMessage = e.getClass().toString() + ":" + e.getMessage();
			NativeLog.logVerbose("last error text is " + errorMessage);
		} finally	{
			// The connection is disconnected but kept in the field, and the header and status
			// readers below still use it afterwards.
			if (null != connection) {
				connection.disconnect();
			}		
		}

		return result;
	}

	public final int execute(Context context, String url, int timeoutMs) {
		int response;
		
		response = performRequest(url, timeoutMs, false);
		// A second attempt runs only when the first threw and a proxy host is set; that attempt
		// adds a Basic Proxy-Authorization header built from proxyUser and proxyPassword.
		if ((0 != response) && (null != proxyHost) && !proxyHost.isEmpty()) {
			// Retry with a Proxy-Authorization header
			response = performRequest(url, timeoutMs, true);	
		}

		return response;
	}

	/**
	 * Joins all values of one header with commas, so values ["a", "b"] give "a,b"; an unknown key
	 * or no connection gives an empty string.
	 */
	private String getHeaderValue(String key) {
		String result = "";

		if (connection != null) {
			Map<String, List<String>> headerFields = connection.getHeaderFields();
			if (headerFields != null) {
				List<String> values = headerFields.get(key);

				if (values != null) {
					for (String value : values) {
						result = result + value + ",";
					}
					if (result.length() > 0) {
						result = result.substring(0, result.length() - 1);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Builds "key=v1,v2 " for each header, ending with a trailing space. The map from
	 * getHeaderFields can hold a null key for the status line, which then appears as "null=...".
	 */
	private String getHeaders() {
		String result = "";

		if (connection != null) {
			Map<String, List<String>> headerFields = connection.getHeaderFields();
			if (headerFields != null) {
				for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
					String values = "";

					for (String value : entry.getValue()) {
						values = values + value + ",";
					}
					if (values.length() > 0) {
						values = values.substring(0, values.length() - 1);
					}

					result = result + entry.getKey() + "=" + values + " ";
				}
			}
		}

		return result;
	}

	private void addHeader(String key, String value) {
		requestHeaders.put(key, value);
	}

	/**
	 * Joins each header's values with commas, as getHeaders does, and passes the key and joined
	 * value with the handle to the native method a, one call per header.
	 */
	private void forwardHeaders(long cppHttpResponse) {

		if (connection != null) {
			Map<String, List<String>> headerFields = connection.getHeaderFields();
			if (headerFields != null) {
				for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {

					String values = "";
					for (String value : entry.getValue()) {
						values = values + value + ",";
					}
					if (values.length() > 0) {
						values = values.substring(0, values.length() - 1);
					}

					a(cppHttpResponse, entry.getKey(), values);
				}
			}
		}

	}

	private void setRequestBody(byte[] data) {
		requestBody = data;
	}

	private native void a(long cppHttpResponse, String key, String value);

	/**
	 * Returns 0 when no connection exists or when reading the status throws IOException.
	 */
	private int getResponseCode() {
		int result = 0;

		if (connection != null) {
			try {
				result = connection.getResponseCode();
			} catch (IOException e) {
			}
		}

		return result;
	}

	private byte[] getResponseBody() {

		return responseBody;
	}

	/**
	 * 0 matches the success value returned by performRequest and execute.
	 */
	public static int getDefaultStatus() {
		
		return 0;
	}
}
