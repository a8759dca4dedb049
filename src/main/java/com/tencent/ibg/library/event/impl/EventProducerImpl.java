/*
 * Fans out calls on one event interface to many handlers. fireEvent returns a dynamic proxy of the
 * interface; its calls arrive in invoke, which repeats each call on every live registered handler.
 * Objects that mark methods with @EventSubscribe are wrapped in an EventHandlerProxy, which routes
 * each interface call to the listener method with the same name-and-parameters key. Changes made
 * while a dispatch runs go into a cloned array, which becomes live when the next dispatch starts
 * or the last running one ends. Reflection results sit in static caches shared by all instances.
 */
package com.tencent.ibg.library.event.impl;

import android.util.SparseArray;

import com.tencent.ibg.library.event.EventSubscribe;
import com.tencent.ibg.library.event.IEvent;
import com.tencent.ibg.library.event.IEventProducer;
import com.tencent.ibg.utils.utils.GenericsUtil;
import com.tencent.zebra.util.logging.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.HashMap;

/**
 * Dispatches calls on the event interface to registered handlers. Handlers are held by weak
 * references in a SparseArray keyed by their hashCode. The caller must keep each handler
 * reachable, except that the proxy made for an annotated listener is held until it is removed,
 * and a handler with an equal hashCode replaces an earlier one.
 */
public class EventProducerImpl<IConcreteEvent extends IEvent>
                implements IEventProducer<IConcreteEvent>, InvocationHandler {

    /**
     * Invocation handler behind the proxy made for an annotated listener. It looks up the called
     * method's key in the listener's method table and calls the match on the target. Interface
     * methods with no annotated counterpart do nothing, and the result is always null.
     */
    public static class EventHandlerProxy implements InvocationHandler {

        Object mTarget;
        SparseArray<Method> mMethods;

        public EventHandlerProxy(Object target, SparseArray<Method> methods) {
            if (target == null) {
                throw new NullPointerException("Target: " + target + " must not be null!");
            }
            if (methods == null) {
                throw new NullPointerException("Methods: " + methods + " must not be null!");
            }

            mTarget = target;
            mMethods = methods;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            int hashCode = getMethodHashCode(method);
            Method methodImpl = mMethods.get(hashCode);
            if (methodImpl != null && mTarget != null) {
                methodImpl.invoke(mTarget, args);
            }
            return null;
        }
    }

    /**
     * Maps an event interface's hashCode to that interface's public methods, keyed by
     * getMethodHashCode.
     */
    private static final SparseArray<SparseArray<Method>> INTERFACE_METHODS_CACHE = new SparseArray<SparseArray<Method>>();
    private static final HashMap<Method, Integer> METHOD_HASHCODE_CACHE = new HashMap<Method, Integer>();
    /**
     * Maps a listener class hashCode to an event interface hashCode, then to a method key, then to
     * the listener's annotated method; one listener class can thus subscribe to several
     * interfaces.
     */
    private static final SparseArray<SparseArray<SparseArray<Method>>> SUBSCRIBERS_CACHE = new SparseArray<SparseArray<SparseArray<Method>>>();

    /**
     * Builds the key-to-method table once per interface. getMethods also returns public methods
     * inherited from super-interfaces, and a later method with an equal key overwrites an earlier
     * one.
     */
    private static SparseArray<Method> getInterfaceMethods(Class<? extends IEvent> interfaceClass) {
        SparseArray<Method> interfceMethods = INTERFACE_METHODS_CACHE.get(interfaceClass
                        .hashCode());
        if (interfceMethods != null) {
            return interfceMethods;
        }
        interfceMethods = new SparseArray<Method>();
        Method[] methods = interfaceClass.getMethods();
        for (Method method : methods) {
            interfceMethods.put(getMethodHashCode(method), method);
        }
        INTERFACE_METHODS_CACHE.put(interfaceClass.hashCode(), interfceMethods);
        return interfceMethods;
    }

    /**
     * Key is the method name's hash combined with each parameter type, so overloads of one name
     * get different keys. Subscriber and interface methods are matched by this key, so it leaves
     * out the declaring class.
     */
    private static int getMethodHashCode(Method method) {
        // For onEvent(String) the key is "onEvent".hashCode() ^ String.class.hashCode(); because
        // XOR ignores order, f(A, B) and f(B, A) get the same key.
        int hashcode;
        if (METHOD_HASHCODE_CACHE.containsKey(method)) {
            hashcode = METHOD_HASHCODE_CACHE.get(method);
        } else {
            hashcode = method.getName().hashCode();
            Class<?>[] params = method.getParameterTypes();
            for (Class<?> param : params) {
                hashcode ^= param.hashCode();
            }
            METHOD_HASHCODE_CACHE.put(method, hashcode);
        }
        return hashcode;
    }

    /**
     * Only methods declared by the listener's own class are scanned, not inherited ones. A broken
     * rule throws before the cache is written, so a rejected class is rescanned on every
     * registration, while a class with no annotated methods is cached as an empty table.
     */
    private static SparseArray<SparseArray<Method>> loadAnnotatedMethods(Class<?> listenerClass) {
        SparseArray<SparseArray<Method>> eventInterfaces = SUBSCRIBERS_CACHE.get(listenerClass
                        .hashCode());
        if (eventInterfaces != null) {
            return eventInterfaces;
        }

        eventInterfaces = new SparseArray<SparseArray<Method>>();
        for (Method method : listenerClass.getDeclaredMethods()) {
            if (method.isAnnotationPresent(EventSubscribe.class)) {
                EventSubscribe subscriber = method.getAnnotation(EventSubscribe.class);
                // Make sure it's an valid method
                if ((method.getModifiers() & Modifier.PUBLIC) == 0) {
                    // getDeclaredMethods also returns private and protected methods, so visibility
                    // is checked here; EventHandlerProxy calls the method through Method.invoke
                    // without setAccessible.
                    throw new IllegalArgumentException("Method " + method
                                    + " has @EventSubscribe annotation but is not 'public'.");
                }

                Class<? extends IEvent> eventType = subscriber.value();
                if (eventType == null) {
                    throw new IllegalArgumentException("Event: " + eventType + " is null.");
                }
                // The default value IEvent.class passes this check but declares no methods, so an
                // annotation without a value is rejected at the lookup below.
                if (!eventType.isInterface()) {
                    throw new IllegalArgumentException("Event: " + eventType
                                    + " is not an interface.");
                }
                Class<?>[] interfaces = listenerClass.getInterfaces();
                // Only interfaces this class names directly are compared; a class that implements
                // the event interface and also annotates methods for it is refused.
                for (Class<?> each : interfaces) {
                    if (each == eventType) {
                        throw new IllegalArgumentException("Class: "
                                        + listenerClass
                                        + " 不能同时用继承和标注两种方式实现 Event: "
                                        + eventType.getName()
                                        + ".只能选择一种");
                    }
                }

                int methodHashCode = getMethodHashCode(method);
                SparseArray<Method> interfceMethods = getInterfaceMethods(eventType);
                Method interfaceMethod = interfceMethods.get(methodHashCode);
                // Both the name and the parameter types must match an interface method, since the
                // lookup uses the same key; a method with the right name but other parameters ends
                // up here.
                if (interfaceMethod == null) {
                    throw new IllegalArgumentException("Event: " + eventType
                                    + " 不包括这个函数:" + method.getName()
                                    + ". 如果有就是参数个数/类型不对");
                }

                SparseArray<Method> eventInterface = eventInterfaces.get(eventType.hashCode());
                if (eventInterface == null) {
                    eventInterface = new SparseArray<Method>();
                }
                eventInterface.put(methodHashCode, method);
                eventInterfaces.put(eventType.hashCode(), eventInterface);
            }
        }
        SUBSCRIBERS_CACHE.put(listenerClass.hashCode(), eventInterfaces);
        return eventInterfaces;
    }

    public static <T extends IEvent> EventProducerImpl<T> newInstance(Class<T> eventType) {
        return new EventProducerImpl<T>(eventType);
    }

    protected Class<IConcreteEvent> mEventClass;
    protected IConcreteEvent mEventHandlerProxy;

    private SparseArray<WeakReference<IConcreteEvent>> mListEventHandlers = new SparseArray<WeakReference<IConcreteEvent>>();
    private SparseArray<WeakReference<IConcreteEvent>> mListEventHandlersCopyOnWrite = null;
    // Strong references to proxies of annotated listeners, keyed by the listener's hashCode.
    private SparseArray<IConcreteEvent> mAnnotatedProxies = new SparseArray<IConcreteEvent>();
    /**
     * Counts the invoke calls currently running, nested ones included; while it is above zero,
     * changes go to the copy-on-write array.
     */
    private int mTraversalCount = 0;

    /**
     * Takes the event type from GenericsUtil's reading of this object's generic superclass, so it
     * suits a subclass declared with a concrete interface as its type argument; a null or
     * non-interface result throws.
     */
    public EventProducerImpl() {
        Class<IConcreteEvent> eventType = (Class<IConcreteEvent>) GenericsUtil
                        .getSuperClassGenericType(getClass());
        if (eventType == null) {
            throw new IllegalArgumentException("SuperClass is not generic class");
        }
        if (!eventType.isInterface()) {
            throw new IllegalArgumentException("SuperClass generic parameter1: " + eventType
                            + " is not an interface.");
        }
        mEventClass = eventType;
        mEventHandlerProxy = createInterfaceProxy(this);
    }

    public EventProducerImpl(Class<IConcreteEvent> eventType) {
        if (eventType == null) {
            throw new IllegalArgumentException("Event type: " + eventType + " is null.");
        }
        if (!eventType.isInterface()) {
            throw new IllegalArgumentException("Event type: " + eventType
                            + " is not an interface.");
        }
        mEventClass = eventType;
        mEventHandlerProxy = createInterfaceProxy(this);
    }

    public void addEventHandler(IConcreteEvent eventHandler) {
        // hashCode is read before the null check in the private overload, so a null handler throws
        // NullPointerException here.
        addEventHandler(eventHandler, eventHandler.hashCode());
    }

    private synchronized void addEventHandler(IConcreteEvent eventHandler, int hashCode) {
        if (eventHandler == null) {
            return;
        }
        // With no dispatch running, the handler is written straight into the live array, replacing
        // an entry whose referent is another object or was collected.
        if (mTraversalCount <= 0) {
            WeakReference<IConcreteEvent> temp = mListEventHandlers.get(hashCode);
            if (temp == null || temp.get() != eventHandler) {
                mListEventHandlers.put(hashCode,
                                new WeakReference<IConcreteEvent>(eventHandler));
            }
        } else {
            // During a dispatch an existing key is left alone, even if its weak reference is
            // cleared; the first change clones the live array, so the running loop keeps its own
            // array unchanged.
            if (mListEventHandlersCopyOnWrite != null) {
                if (mListEventHandlersCopyOnWrite.get(hashCode) != null) {
                    return;
                }
            } else {
                if (mListEventHandlers.get(hashCode) != null) {
                    return;
                }
                mListEventHandlersCopyOnWrite = mListEventHandlers.clone();
            }
            mListEventHandlersCopyOnWrite.put(hashCode, new WeakReference<IConcreteEvent>(
                            eventHandler));
        }
    }

    public void addEventHandler(Object eventHandler) {
        // The annotation checks may throw IllegalArgumentException; a null listener throws
        // NullPointerException at getClass.
        SparseArray<SparseArray<Method>> eventHandlers = loadAnnotatedMethods(eventHandler
                        .getClass());
        SparseArray<Method> interfaceHandler = eventHandlers.get(mEventClass.hashCode());
        // A null table means the listener annotates nothing for this producer's interface, though
        // it may annotate methods for others.
        if (interfaceHandler != null && interfaceHandler.size() > 0) {
            IConcreteEvent proxy = createInterfaceProxy(new EventHandlerProxy(eventHandler,
                            interfaceHandler));
            synchronized (this) {
                // The producer's array holds the proxy only weakly, so this map keeps it alive
                // while the listener stays registered.
                mAnnotatedProxies.put(eventHandler.hashCode(), proxy);
            }
            // The entry is stored under the listener's hashCode, not the proxy's, so
            // removeEventHandler(listener) finds it.
            addEventHandler(proxy, eventHandler.hashCode());
        } else {
            throw new IllegalStateException("Target: " + eventHandler
                            + " must implement at least 1 method of Event " + mEventClass.getName());
        }
    }

    private IConcreteEvent createInterfaceProxy(InvocationHandler handler) {
        ClassLoader classLoader = mEventClass.getClassLoader();
        Class<?>[] interfaceArray = new Class<?>[] {
            mEventClass
        };
        Object proxy = Proxy.newProxyInstance(classLoader, interfaceArray, handler);
        return mEventClass.cast(proxy);
    }

    public IConcreteEvent fireEvent() {
        // Returns the same proxy object each time; a call on it dispatches synchronously on the
        // caller's thread through invoke.
        return mEventHandlerProxy;
    }

    @SuppressWarnings("unchecked")
    public Object invoke(Object proxy, Method method, Object[] args)
                    throws Throwable {
        // Must run before mListEventHandlers is read, so any pending copy becomes live first, and
        // must be matched by traversalEnd in finally.
        traversalBegin();
        try {
            // A local reference: if a handler triggers a nested dispatch that swaps in a new
            // array, this loop keeps walking the array it started with.
            final SparseArray<WeakReference<IConcreteEvent>> listEventHandlerReference = mListEventHandlers;
            for (int i = 0; i < listEventHandlerReference.size(); ++i) {
                WeakReference<IConcreteEvent> each = listEventHandlerReference.valueAt(i);
                if (each != null) {
                    IConcreteEvent eachEvent = each.get();
                    if (eachEvent != null) {
                        method.invoke(eachEvent, args);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e); // Should not happen
        } catch (InvocationTargetException e) {
            // An Error thrown by a handler is rethrown unwrapped; any other exception leaves still
            // wrapped, and the remaining handlers do not get this call.
            if (e.getCause() instanceof Error) {
                throw ((Error) e.getCause());
            }
            throw e;
        } finally {
            // If this were skipped after an exception, the count would stay above zero and later
            // additions would keep taking the during-dispatch path.
            traversalEnd();
        }
        // Return values of handlers are dropped; the proxy call always returns null.
        return null;
    }

    public IConcreteEvent postEvent() {
        throw new UnsupportedOperationException();
    }

    @Override
    public synchronized void removeAllEventHandler() {
        mAnnotatedProxies.clear();
        if (mTraversalCount <= 0) {
            mListEventHandlers.clear();
        } else {
            // During a dispatch the live array is left untouched; an empty copy replaces it when
            // the next dispatch starts or the last one ends.
            if (mListEventHandlersCopyOnWrite == null) {
                mListEventHandlersCopyOnWrite = new SparseArray<WeakReference<IConcreteEvent>>();
            }
            mListEventHandlersCopyOnWrite.clear();
        }
    }

    @Override
    public void removeEventHandler(IConcreteEvent eventHandler) {
        if (eventHandler != null) {
            // Removal is by hashCode, so any handler with an equal hashCode is removed, along with
            // an annotated proxy stored under that key.
            removeEventHandler(eventHandler.hashCode());
        }
    }

    private synchronized void removeEventHandler(int hashCode) {
        mAnnotatedProxies.remove(hashCode);
        if (mTraversalCount <= 0) {
            mListEventHandlers.remove(hashCode);
        } else {
            if (mListEventHandlersCopyOnWrite != null) {
                if (mListEventHandlersCopyOnWrite.get(hashCode) == null) {
                    return;
                }
            } else {
                if (mListEventHandlers.get(hashCode) == null) {
                    return;
                }
                mListEventHandlersCopyOnWrite = mListEventHandlers.clone();
            }
            mListEventHandlersCopyOnWrite.remove(hashCode);
        }
    }

    @Override
    public void removeEventHandler(Object eventHandler) {
        if (eventHandler != null) {
            removeEventHandler(eventHandler.hashCode());
        }
    }

    private synchronized void traversalBegin() {
        ++mTraversalCount;
        // A dispatch started from inside a handler therefore sees additions and removals made
        // earlier in the outer dispatch.
        if (mListEventHandlersCopyOnWrite != null) {
            mListEventHandlers = mListEventHandlersCopyOnWrite;
            mListEventHandlersCopyOnWrite = null;
        }
    }

    private synchronized void traversalEnd() {
        --mTraversalCount;
        // Guards against more ends than begins; the count is logged and reset to zero.
        if (mTraversalCount < 0) {
            Logger.e("EventProducer", "mTraversalCount < 0");
            mTraversalCount = 0;
        }
        if (mListEventHandlersCopyOnWrite != null && mTraversalCount <= 0) {
            mListEventHandlers = mListEventHandlersCopyOnWrite;
            mListEventHandlersCopyOnWrite = null;
        }
    }
}
