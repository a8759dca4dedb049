/*
 * Checks the event library through its public calls. A handler can be registered with the global
 * manager, or with a producer built for one event interface. Firing returns an interface proxy,
 * and calling that proxy reaches every registered handler. All handlers write into the shared
 * mCalls list, so each test reads who was called, with what, and in what order. Global
 * registrations outlive a test, so the first test removes its handlers at the end.
 */
package com.tencent.ibg.library.event.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.tencent.ibg.library.event.EventSubscribe;
import com.tencent.ibg.library.event.IEvent;
import com.tencent.ibg.library.event.IGlobalEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The event bus: a fired event reaches every registered handler, by interface or annotation. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventDispatchTest {

    public interface IStateEvent extends IGlobalEvent {
        void onChanged(String state);
    }

    public interface IOtherEvent extends IEvent {
        void onOther();
    }

    /**
     * Filled by Handler and Subscriber, which are inner-class instances of the running test.
     * Entries look like "name:state", so toString gives strings such as "[b:mobile]" for the
     * asserts.
     */
    final List<String> mCalls = new ArrayList<String>();

    /**
     * Not static, so each instance writes into the mCalls of the enclosing test instance.
     */
    class Handler implements IStateEvent {
        final String mName;

        Handler(String name) {
            mName = name;
        }

        @Override
        public void onChanged(String state) {
            mCalls.add(mName + ":" + state);
        }
    }

    /**
     * Implements no event interface. It is bound only through the annotation naming IStateEvent,
     * and its method has the same signature as onChanged(String).
     */
    public class Subscriber {
        @EventSubscribe(IStateEvent.class)
        public void onChanged(String state) {
            mCalls.add("subscriber:" + state);
        }
    }

    @Test
    public void globalEventReachesEachHandlerUntilRemoved() {
        Handler a = new Handler("a");
        Handler b = new Handler("b");
        GlobalEventManager.addGlobalEventHandler(IStateEvent.class, a);
        GlobalEventManager.addGlobalEventHandler(IStateEvent.class, b);

        GlobalEventManager.fireGlobalEvent(IStateEvent.class).onChanged("wifi");
        // Both a and b received "wifi". Clearing the list lets the next assert compare its whole
        // content.
        assertEquals(2, mCalls.size());
        mCalls.clear();

        GlobalEventManager.removeGlobalEventHandler(IStateEvent.class, a);
        GlobalEventManager.fireGlobalEvent(IStateEvent.class).onChanged("mobile");
        assertEquals("[b:mobile]", mCalls.toString());
        // Without this, b stays in the process-wide manager and would receive events that later
        // tests fire.
        GlobalEventManager.removeAllGlobalEventHandler(IStateEvent.class);
    }

    @Test
    public void annotatedMethodsReceiveTheEvent() {
        EventProducerImpl<IStateEvent> producer = EventProducerImpl.newInstance(IStateEvent.class);
        Subscriber subscriber = new Subscriber();
        // The cast selects the Object overload, the path that looks for annotated methods instead
        // of taking an IStateEvent.
        producer.addEventHandler((Object) subscriber);
        producer.fireEvent().onChanged("on");
        assertEquals("[subscriber:on]", mCalls.toString());
    }

    @Test
    public void listenerWithoutMethodsOfTheEventIsRefused() {
        EventProducerImpl<IOtherEvent> producer = EventProducerImpl.newInstance(IOtherEvent.class);
        try {
            // Subscriber's only annotated method names IStateEvent, so nothing matches IOtherEvent
            // and adding it must throw.
            producer.addEventHandler((Object) new Subscriber());
            fail();
        } catch (IllegalStateException expected) {
            // the subscriber only handles IStateEvent
        }
    }

    @Test
    public void aThrowingHandlerDoesNotFreezeTheHandlerList() {
        EventProducerImpl<IStateEvent> producer = EventProducerImpl.newInstance(IStateEvent.class);
        IStateEvent thrower = new IStateEvent() {
            @Override
            public void onChanged(String state) {
                throw new IllegalStateException("broken handler");
            }
        };
        producer.addEventHandler(thrower);
        try {
            // Only a RuntimeException is expected, so the handler's exception may come out of the
            // proxy wrapped or unchanged.
            producer.fireEvent().onChanged("x");
            fail();
        } catch (RuntimeException expected) {
            // delivered through the proxy
        }
        // Removing and adding must still work after the failed dispatch. If the handler list were
        // left locked, c would not be called or thrower would fire again.
        producer.removeEventHandler(thrower);
        Handler c = new Handler("c");
        producer.addEventHandler(c);
        producer.fireEvent().onChanged("y");
        assertEquals("[c:y]", mCalls.toString());
    }
}
