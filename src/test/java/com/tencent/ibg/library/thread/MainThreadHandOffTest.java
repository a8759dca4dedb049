/*
 * Checks that ThreadManager runs a NORMAL_TASK on a pool thread, and that postToMainThread, first
 * called from that worker, still delivers to the test's main thread. The latch only proves that
 * the worker ran and posted. The posted runnable waits on the main looper until idle() runs it.
 */
package com.tencent.ibg.library.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Work runs on a pool thread and hands its result back to the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainThreadHandOffTest {

    /**
     * Written by the worker and read by the test thread; volatile makes the writes visible without
     * other locking.
     */
    private volatile Thread mWorker;
    private volatile Thread mDelivery;

    @Test
    public void poolTaskPostsItsResultToTheMainThread() throws Exception {
        final Thread main = Thread.currentThread();
        final CountDownLatch posted = new CountDownLatch(1);
        ThreadManager.execute(ThreadTask.NORMAL_TASK, new Runnable() {
            @Override
            public void run() {
                mWorker = Thread.currentThread();
                // the first use of the hand-off comes from this worker thread
                ThreadManager.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mDelivery = Thread.currentThread();
                    }
                });
                posted.countDown();
            }
        });
        assertTrue(posted.await(5, TimeUnit.SECONDS));
        assertNotSame(main, mWorker);
        // The name prefix tells the normal pool's threads apart from any other thread.
        assertTrue(mWorker.getName().startsWith("NormalThreadPool"));

        // Runs the queued runnable now; until this call mDelivery is still null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main, mDelivery);
    }
}
