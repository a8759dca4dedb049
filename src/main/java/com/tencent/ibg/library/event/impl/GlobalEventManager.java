/*
 * A process-wide registry holding one EventProducerImpl per event interface, keyed by the
 * interface's fully qualified name in a public static HashMap. Adding a handler or firing an event
 * creates the producer on first use. fireGlobalEvent returns that producer's proxy, so calling a
 * method on it reaches every handler registered for the interface. Removal calls do nothing for an
 * interface never seen.
 */
package com.tencent.ibg.library.event.impl;

import com.tencent.ibg.library.event.IGlobalEvent;

import java.util.HashMap;

public class GlobalEventManager {
    public static HashMap<String, EventProducerImpl<? extends IGlobalEvent>> mEventHashMap = new HashMap<String, EventProducerImpl<? extends IGlobalEvent>>();

    /**
     * 注册事件
     *
     * @param event :事件
     * @param eventHandler:CALLBACK
     */
    public static <T extends IGlobalEvent> void addGlobalEventHandler(Class<T> event,
                                                                      T eventHandler) {
        String clazzName = event.getName();
        EventProducerImpl<T> eventProducer;
        if (!mEventHashMap.containsKey(clazzName)) {
            eventProducer = new EventProducerImpl<T>(event);
            mEventHashMap.put(clazzName, eventProducer);
        } else {
            eventProducer = (EventProducerImpl<T>) mEventHashMap.get(clazzName);
        }
        // Resolves to the typed overload, so the handler must implement the interface itself, and
        // a null handler throws NullPointerException.
        eventProducer.addEventHandler(eventHandler);
    }

    /**
     * 解注册事件
     */
    public static <T extends IGlobalEvent> void removeGlobalEventHandler(Class<T> event,
                                                                         T eventHandler) {
        String clazzName = event.getName();
        if (mEventHashMap.containsKey(clazzName)) {
            EventProducerImpl<T> eventProducer = (EventProducerImpl<T>) mEventHashMap
                    .get(clazzName);
            eventProducer.removeEventHandler(eventHandler);
        }
    }

    public static void removeAllGlobalEventHandler(Class<? extends IGlobalEvent> event) {
        String clazzName = event.getName();
        if (mEventHashMap.containsKey(clazzName)) {
            // The producer stays in the map, only emptied, so later adds reuse it.
            mEventHashMap.get(clazzName).removeAllEventHandler();
        }
    }


    public static <T extends IGlobalEvent> T fireGlobalEvent(Class<T> event) {
        String clazzName = event.getName();
        EventProducerImpl<T> eventProducer;
        // Firing before any registration still yields a working proxy whose calls reach no
        // handler.
        if (!mEventHashMap.containsKey(clazzName)) {
            eventProducer = new EventProducerImpl<T>(event);
            mEventHashMap.put(clazzName, eventProducer);
        } else {
            eventProducer = (EventProducerImpl<T>) mEventHashMap.get(clazzName);
        }
        return eventProducer.fireEvent();
    }
}
