/*
 * Listener callbacks that ProtocolJsonBase fires, with itself as argument, when a request starts
 * and finishes.
 */
package com.tencent.ibg.logic.protocol.json;

import com.tencent.ibg.library.event.IEvent;

/**
 * 结构体协议事件分发接口
 */
public interface IProtocolJsonBaseEvent extends IEvent
{
	public void onStart(ProtocolJsonBase<?> request);
	public void onFinish(ProtocolJsonBase<?> request);
}
