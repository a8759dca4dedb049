/*
 * Adds success callbacks that receive a response as text or bytes plus its status.
 */
package com.tencent.zebra.util.network;

public interface HttpListener extends HttpBaseListener{

	public void onGetResponseSucceed(String string, int statusCode);
	
	public void onGetResponseSucceed(byte[] data, int statusCode);
}
