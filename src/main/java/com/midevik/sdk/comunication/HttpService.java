/*
 * Posts JSON to the middleware and returns the response text. post builds the URL through
 * UtilsMidevik and Base64-encodes the JSON as the body. It adds a Basic Authorization header from
 * the SDK main and secret keys and reads the body only on status 200, with readStream joining its
 * lines. Each call opens and then disconnects its own connection.
 */
package com.midevik.sdk.comunication;

import android.content.Context;
import android.util.Base64;

import com.midevik.sdk.utils.UtilsMidevik;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * Http post service
 */
public class HttpService {
	public static final String TAG = "Http service";

	/**
	 * Posts the Base64-encoded JSON with basic authentication; returns the
	 * response body on status 200, otherwise null.
	 */
	public String post(Context context, String action, JSONObject json) {
		URL url;
		HttpURLConnection connection = null;
		try {
			try {
				// The tasks already pass a full URL built from ConstsService, and it still goes
				// through toMiddlewareUrl before parsing.
				url = new URL(UtilsMidevik.getInstance(context).toMiddlewareUrl(action));
			} catch (MalformedURLException e) {
				// This is the only failure that leaves post as an exception; the others yield
				// null.
				throw new IllegalArgumentException("invalid url: " + action);
			}
			String encodedCredentials;
			// Base64.DEFAULT breaks the output with newlines every 76 characters, and the body
			// goes out as text/plain, not as raw JSON.
			byte[] postData = Base64.encodeToString(json.toString().getBytes(),
					Base64.DEFAULT).getBytes();
			try {
				connection = (HttpURLConnection) url.openConnection();
				connection.setDoOutput(true);
				connection.setUseCaches(false);
				// The length must equal the bytes written below, which is why the encoded array is
				// built before the connection.
				connection.setFixedLengthStreamingMode(postData.length);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "text/plain");
				encodedCredentials = UtilsMidevik.getInstance(context)
						.getSDKMainKey()
						+ ":"
						+ UtilsMidevik.getInstance(context).getSDKSecretKey();
				// NO_WRAP keeps the header value on one line; the "key:secret" pair is
				// Base64-encoded as Basic auth requires.
				connection.setRequestProperty(
						"Authorization",
						"Basic "
								+ Base64.encodeToString(
										encodedCredentials.getBytes(),
										Base64.NO_WRAP));

				// send the POST out
				OutputStream out = connection.getOutputStream();
				out.write(postData);
				out.close();

				int status = connection.getResponseCode();

				// Any other status, other 2xx codes included, returns null without reading the
				// body.
				if (status == 200) {
					InputStream in = connection.getInputStream();

					String result = readStream(in);

					return result;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		} finally {
			if (connection != null) {
				// The finally block disconnects on every path, including after the body has been
				// returned.
				connection.disconnect();
			}
		}
	}

	private String readStream(InputStream is) throws IOException {

		StringBuilder sb = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		// readLine drops line terminators, so a body "a\nb" comes back as "ab".
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			sb.append(line);
		}
		return sb.toString();
	}

	public HttpService() {
	}
}
