package com.tencent.ibg.library.event;

// 事件回调
public interface IEvent {
}
