package com.dalvelio.android.common.net;

import java.io.ByteArrayOutputStream;

/**
 * A ByteArrayOutputStream that refuses to grow past a limit: a write that would exceed it throws
 * IllegalStateException, so an oversized response body is not read into memory.
 */
public class LimitedByteArrayOutputStream extends ByteArrayOutputStream {

	private final int limit;

	public LimitedByteArrayOutputStream(int limit) {
		this.limit = limit;
	}

	@Override
	public synchronized void write(int b) {
		checkLimit(1);
		super.write(b);
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) {
		checkLimit(len);
		super.write(b, off, len);
	}

	private void checkLimit(int len) {
		if (count + len > limit) {
			throw new IllegalStateException("Response exceeds " + limit + " bytes");
		}
	}
}
