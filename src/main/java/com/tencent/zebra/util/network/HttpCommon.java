/*
 * Runnable base for HTTP jobs with shared limits: a five-minute millisecond timeout, buffer sizes
 * and UTF-8 encoding.
 */
package com.tencent.zebra.util.network;

public abstract class HttpCommon implements Runnable {

	protected static final int TIMEOUT = 1000 * 60 * 5;
	protected static final int SOCKET_BUFFER_SIZE = 2048;
	protected static final int BUFFERED_READER_SIZE = 1024 * 8;
	
	protected String mEncoding = "UTF-8";
	
	public HttpCommon() {}
}
