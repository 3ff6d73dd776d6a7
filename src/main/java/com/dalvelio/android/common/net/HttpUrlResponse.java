/*
 * Carries the outcome of one HTTP call: status, body, headers, time spent and any exception. Queue
 * time and processed data are set later by the gateway's task.
 */
package com.dalvelio.android.common.net;

import com.dalvelio.android.common.util.StringUtils;

import java.util.List;
import java.util.Map;

/**
 * Represents the response of an HttpUrlRequest
 */
public class HttpUrlResponse {

	private final byte[] data;
	private final Map<String, List<String>> headers;
	private final int httpResponseCode;
	/**
	 * Milliseconds the requester took; the stub requester reports -1.
	 */
	private final long requestTime;
	
	private final Exception exception;
	/**
	 * Unlike the fields above, these are mutable and are filled in after the requester returns.
	 */
	private long queueTime;
	private Object processedData;

	public HttpUrlResponse(int httpResponseCode, byte[] data, Map<String, List<String>> headers, long requestTime,
			Exception exception) {
		this.httpResponseCode = httpResponseCode;
		this.data = StringUtils.clone(data);
		this.headers = headers;
		this.exception = exception;
		this.requestTime = requestTime;
	}

	public byte[] getData() {
		return StringUtils.clone(data);
	}

	public int getHttpResponseCode() {
		return httpResponseCode;
	}

	public boolean isSuccess() {
		// Same 2xx rule as the real requester: 204 counts as success, while 304 and the -1 failure
		// status do not.
		return httpResponseCode >= 200 && httpResponseCode < 300;
	}

	public Map<String, List<String>> getHeaders() {
		return headers;
	}

	public Exception getException() {
		return exception;
	}
	
	public long getRequestTime() {
		return requestTime;
	}

	public long getQueueTime() {
		return queueTime;
	}

	public void setQueueTime(long queueTime) {
		this.queueTime = queueTime;
	}

	public Object getProcessedData() {
		return processedData;
	}

	public void setProcessedData(Object processedData) {
		this.processedData = processedData;
	}

	@Override
	public String toString() {
		return "HttpUrlResponse[httpResponseCode=" + httpResponseCode + " (success=" + isSuccess() + "), headers=" + headers
				+ ", exception=" + exception + ", queueTime=" + queueTime + "]";
	}
	
}
