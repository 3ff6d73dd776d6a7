/*
 * Performs one HTTP call with HttpURLConnection for a given HttpUrlRequest and returns failures
 * inside the HttpUrlResponse rather than throwing them. execute sets headers and timeouts, plus
 * the body for POST and PUT, and then reads the status. openResponseStream picks the normal or
 * error stream and unwraps gzip, and readFully copies that stream into memory. Any exception along
 * the way is stored in the response together with whatever status, data and headers were reached.
 */
package com.dalvelio.android.common.net;

import com.dalvelio.android.common.util.Logger;
import com.dalvelio.android.common.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpRequesterImpl implements HttpRequester {

	private static final String logTag = HttpRequesterImpl.class.getName();

	private final HttpUrlRequest httpUrlRequest;

	public HttpRequesterImpl(HttpUrlRequest httpUrlRequest) {
		this.httpUrlRequest = httpUrlRequest;
	}

	@Override
	public HttpUrlResponse execute() {
		InputStream inputStream = null;
		// Defaults kept when the call fails early: no headers, empty data and status -1, which is
		// outside the 2xx success range.
		Map<String, List<String>> responseHeaders = Collections.emptyMap();
		byte[] responseData = new byte[0];
		int status = -1;
		Exception exception = null;
        long currentTime = System.currentTimeMillis();
		try {
			if (Logger.isEnabled()) {
				Logger.debug(logTag, "Requesting " + httpUrlRequest.getMethod() + " '" + httpUrlRequest.getUrl() + "'");
			}
			URL url = new URL(httpUrlRequest.getUrl());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			if (httpUrlRequest.getUserAgent() != null) {
				// The platform http.agent value is appended, so the server sees both the request's
				// agent and the platform's.
				connection.setRequestProperty("User-Agent", httpUrlRequest.getUserAgent() + " " + System.getProperty("http.agent"));
			}
			// One timeout in milliseconds bounds both connecting and each read; 0 means no limit.
			connection.setReadTimeout(httpUrlRequest.getTimeout());
			connection.setConnectTimeout(httpUrlRequest.getTimeout());
			applyRequestHeaders(connection);			
			
			// Only POST and PUT set a method; other requests rely on HttpURLConnection defaulting
			// to GET.
			if (httpUrlRequest.getMethod() == HttpUrlRequest.HttpMethod.POST || httpUrlRequest.getMethod() == HttpUrlRequest.HttpMethod.PUT) {
				if (Logger.isEnabled()) {
					Logger.debug(logTag, "Posting '" + StringUtils.toString(httpUrlRequest.getPostContent()) + "'");
				}

				connection.setRequestMethod(httpUrlRequest.getMethod().toString());
				connection.setDoOutput(true);
				
				if (StringUtils.isNotEmpty(httpUrlRequest.getPostContent())) {
					OutputStream outputStream = connection.getOutputStream();
					outputStream.write(httpUrlRequest.getPostContent());
					outputStream.flush();
				}
			}
			try {
				status = connection.getResponseCode();
				Logger.debug(logTag, "Received responseCode " + status + " from '" + httpUrlRequest.getUrl() + "' after " + (System.currentTimeMillis() - currentTime) + "ms");
			}
			catch (IOException e) {
				Logger.debug(logTag, "1.Received exception " + e + " from '" + httpUrlRequest.getUrl() + "' after " + (System.currentTimeMillis() - currentTime) + "ms");
				status = connection.getResponseCode();
				Logger.debug(logTag, "Received responseCode " + status + " from '" + httpUrlRequest.getUrl() + "' after " + (System.currentTimeMillis() - currentTime) + "ms");
			}
			
			
			inputStream = openResponseStream(connection, status);
			
			responseData = readFully(inputStream);
			Logger.debug(logTag, "Read data from '" + httpUrlRequest.getUrl() + "' after " + (System.currentTimeMillis() - currentTime) + "ms");
			// Headers are read only after the body, so a failure before this point leaves the
			// empty map.
			responseHeaders = connection.getHeaderFields();
			
		} catch (Exception e) {
			// Catches everything, including the unchecked wrapper thrown by openResponseStream, so
			// the failure travels inside the returned response.
			exception = e;
			Logger.debug(logTag, "2.Received exception " + e + " from '" + httpUrlRequest.getUrl() + "' after " + (System.currentTimeMillis() - currentTime) + "ms");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger.debug(logTag, "Received exception " + e + " closing input stream");
				}
			}
		}
		return new HttpUrlResponse(status, responseData, responseHeaders, System.currentTimeMillis() - currentTime, exception);
	}

	private void applyRequestHeaders(HttpURLConnection connection) {
		Map<String, String> requestHeaders = httpUrlRequest.getRequestHeaders();

		// Entries with a null key or value are skipped. setRequestProperty replaces earlier
		// values, so a User-Agent entry here overrides the one set above.
		for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
			String key = header.getKey();
			String value = header.getValue();
			if (key != null && value != null) {
				if (Logger.isEnabled()) {
					Logger.debug(logTag, "Sending header " + key + ": " + value);
				}
				connection.setRequestProperty(key, value);
			}
		}
	}

	private InputStream openResponseStream(HttpURLConnection connection, int status) {
		InputStream inputStream;
        try {
        	// Any encoding containing gzip is unwrapped; GZIPInputStream reads the gzip header
        	// when it is built, so a malformed body fails here.
        	if (connection.getContentEncoding() != null && connection.getContentEncoding().indexOf("gzip") != -1) {
        		if (Logger.isEnabled())
        			Logger.debug(logTag, "Received gzip response");
        		inputStream = new GZIPInputStream(isSuccessCode(status) ? connection.getInputStream() : connection.getErrorStream());
        	} else {
        		// Non-2xx statuses, including -1, read the error stream, which is null when there
        		// is no body; readFully turns that into empty data.
        		inputStream = isSuccessCode(status) ? connection.getInputStream() : connection.getErrorStream();
        	}
        } catch (IOException e) {
            if (Logger.isEnabled()) {
                Logger.error(logTag, "Could not open connection to '" + httpUrlRequest.getUrl() + "'", e);
            }
            // For 2xx the failure is rethrown unchecked and ends up as the response's exception.
            if (isSuccessCode(status)) {
                throw new RuntimeException(e);
            }
            // An error stream that cannot be opened gives empty data rather than an exception.
            inputStream = null;
        }
		return inputStream;
	}

	private boolean isSuccessCode(int status) {
		return status >= 200 && status < 300;
	}

	private byte[] readFully(InputStream inputStream) throws IOException {
		byte[] byteBuffer;
		if (inputStream == null) {
			byteBuffer = new byte[0];
		} else {
			byte[] buffer = new byte[4096];
			// Created with a limit of 2000 * 1024 = 2,048,000 bytes; the body is copied into it in
			// 4096-byte chunks.
			ByteArrayOutputStream byteArrayOutputStream = new LimitedByteArrayOutputStream(2000 * 1024);
			try {
				int length;
				while ((length = inputStream.read(buffer)) != -1) {
					byteArrayOutputStream.write(buffer, 0, length);
				}
				byteBuffer = byteArrayOutputStream.toByteArray();
			} finally {
				byteArrayOutputStream.close();
				inputStream.close();			
			}
		}
		return byteBuffer;
	}
}
