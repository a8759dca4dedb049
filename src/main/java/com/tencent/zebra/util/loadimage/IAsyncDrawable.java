/*
 * Lets ImageWorker find the loading task behind a view's drawable.
 */
package com.tencent.zebra.util.loadimage;

/**
 * A drawable that knows the task that is loading its bitmap.
 */
public interface IAsyncDrawable {

    ImageWorker.BitmapWorkerTask getBitmapWorkerTask();
}
