/*
 * Runs background tasks on one shared thread at background priority. The static instance is
 * created when the class loads, and the constructor starts the thread straight away. The post
 * methods lazily create a single Handler on its looper, so tasks run one at a time in the order
 * they were queued.
 */
package com.tencent.zebra.util.report;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * 该类用于协助执行一些后台任务，比如上报、备份、网络请求等。
 * 
 * 对任务的异步提交是通过继承HandlerThread实现的，如果任务有依赖关系，比如下周期任务依赖上一周期任务的结果，则提交的时候也需要考虑这个因素
 * 
 * 
 */
public class CommonTaskThread extends HandlerThread {

    private static CommonTaskThread thread = new CommonTaskThread(
            "CommonTaskThread");
    private Handler handler;

    public CommonTaskThread(String name) {
        super(name, Process.THREAD_PRIORITY_BACKGROUND);
        start();
    }

    public static CommonTaskThread getInstance() {
        return thread;
    }

    /**
     * 提交一项异步任务
     */
    public synchronized void post(Runnable r) {
        if (null == handler) {
            // getLooper waits until the already started thread has prepared its looper. The
            // synchronized methods ensure only one Handler is ever created.
            handler = new Handler(getLooper());
        }
        handler.post(r);
    }

    /**
     * 延后一小段时间来提交一项异步任务
     * 
     * @param delayMilis 延后的时间，毫秒为单位
     */
    public synchronized void postDelay(Runnable r, long delayMilis) {
        if (null == handler) {
            handler = new Handler(getLooper());
        }
        handler.postDelayed(r, delayMilis);
    }

}
