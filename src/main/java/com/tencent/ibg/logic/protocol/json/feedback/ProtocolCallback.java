package com.tencent.ibg.logic.protocol.json.feedback;

import com.tencent.ibg.logic.protocol.json.IProtocolJsonBaseEvent;

/**
 * 反馈协议的回调
 */
public interface ProtocolCallback extends IProtocolJsonBaseEvent
{
	/**
	 * @param result 0: success, -1: failed
	 * @param errorMsg the server's message
	 */
	public void onResponseFeedbackResult(int result, String errorMsg);
}
