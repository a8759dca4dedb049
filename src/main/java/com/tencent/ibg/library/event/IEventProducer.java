/*
 * Contract for registering and removing handlers of one event interface, given either as
 * implementations or as objects with annotated methods.
 */
package com.tencent.ibg.library.event;

// 事件发生者
public interface IEventProducer <IConcreteEvent extends IEvent> {
    public void addEventHandler(IConcreteEvent handler);

    public void addEventHandler(Object eventHandler);

    public void removeAllEventHandler();

    public void removeEventHandler(IConcreteEvent handler);

    void removeEventHandler(Object eventHandler);
}
