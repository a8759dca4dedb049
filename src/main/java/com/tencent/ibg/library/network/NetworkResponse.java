/*
 * Mutable result record for one request: token, raw response bytes, failure cause and a phase
 * code. The start, success, failure and finish methods only set mState and check nothing, so any
 * order of calls is accepted; reset returns every field to its initial value so the object can be
 * reused.
 */
package com.tencent.ibg.library.network;

/**
 * 网络应答：请求标识、应答数据、失败原因和所处状态
 */
public class NetworkResponse {
    public static final int STATE_NONE = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_SUCCEEDED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_FINISHED = 4;

    public int mToken;
    public byte[] mResponse;
    public Throwable mResponseThrowable;
    public int mState = STATE_NONE;

    public void reset() {
        mToken = 0;
        mResponse = null;
        mResponseThrowable = null;
        mState = STATE_NONE;
    }

    public void start() {
        mState = STATE_STARTED;
    }

    public void finish() {
        mState = STATE_FINISHED;
    }

    public void success() {
        mState = STATE_SUCCEEDED;
    }

    public void failure() {
        mState = STATE_FAILED;
    }
}
