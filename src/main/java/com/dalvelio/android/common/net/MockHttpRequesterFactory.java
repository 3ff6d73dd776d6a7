/*
 * Test factory that hands out stub requesters, which return a preset status and body instead of
 * making network calls. It remembers the last request passed in so tests can check it. The body
 * comes from a resource file when one is set, otherwise from responseData. Headers are always
 * empty and the exception is always null.
 */
package com.dalvelio.android.common.net;

import com.dalvelio.android.common.util.FileUtils;
import com.dalvelio.android.common.util.StringUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MockHttpRequesterFactory implements ApiGateway.HttpRequesterFactory {

	private HttpUrlRequest httpUrlRequest;
	private int httpResponseCode = HttpURLConnection.HTTP_OK;
	private String responseFile;
	private byte[] responseData = new byte[0];

	@Override
	public HttpRequester newHttpRequester(HttpUrlRequest httpUrlRequest) {
		// Only the latest request is kept; clear() sets it back to null.
		this.httpUrlRequest = httpUrlRequest;
		// Values are captured per requester, so later setter calls do not change requesters
		// already handed out.
		return new StubHttpRequester(httpResponseCode, responseFile, responseData, Collections.<String, List<String>>emptyMap(), null);
	}
	
	public void clear() {
		httpUrlRequest = null;
	}

	public HttpUrlRequest getHttpUrlRequest() {
		return httpUrlRequest;
	}

	/**
	 * setResponseData does not clear responseFile, so a file once set keeps precedence until it is
	 * set to null.
	 */
	public void setResponseFile(int responseCode, String responseFile) {
		this.httpResponseCode = responseCode;
		this.responseFile = responseFile;
	}

	public void setResponseData(int responseCode, String responseData) {
		setResponseData(responseCode, StringUtils.toBytes(responseData));
	}

	public void setResponseData(int responseCode, byte[] responseData) {
		this.httpResponseCode = responseCode;
		this.responseData = StringUtils.clone(responseData);
	}

	static class StubHttpRequester implements HttpRequester {

		private final int httpResponseCode;
		private final String responseFile;
		private final byte[] responseData;
		private final Map<String, List<String>> headers;
		private final Exception exception;

		public StubHttpRequester(int httpResponseCode, String responseFile, byte[] responseData, Map<String, List<String>> headers,
				Exception exception) {
			this.httpResponseCode = httpResponseCode;
			this.responseFile = responseFile;
			this.responseData = responseData;
			this.headers = headers;
			this.exception = exception;
		}

		@Override
		public HttpUrlResponse execute() {
			try {
				return new HttpUrlResponse(
						httpResponseCode,
						responseFile != null ? FileUtils.readInputStreamAsByteArray(FileUtils.readResourceAsStream(responseFile))
								: responseData, headers, -1, exception);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
