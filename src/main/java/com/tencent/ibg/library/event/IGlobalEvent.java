package com.tencent.ibg.library.event;

/**
 * 全局事件
 */
public interface IGlobalEvent extends IEvent {
}
