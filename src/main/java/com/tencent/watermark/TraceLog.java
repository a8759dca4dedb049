/*
 * Sends each message to Android's log at info level; nothing is kept or filtered.
 */
package com.tencent.watermark;

import android.util.Log;

/**
 * One-line traces of camera steps, written to the log under one tag.
 */
public class TraceLog {
    private static final String TAG = "TraceLog";

    public static void write(String msg) {
        Log.i(TAG, msg);
    }
}
