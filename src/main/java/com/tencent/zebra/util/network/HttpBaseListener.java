/*
 * Failure callbacks for a failed HTTP request or a failed stream close.
 */
package com.tencent.zebra.util.network;

public interface HttpBaseListener {
	public void onGetResponseFailed(Exception e, int statusCode);
	public void onCloseReaderFailed(Exception e);
}
