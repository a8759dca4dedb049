/*
 * Sends HTTP requests through one shared AsyncHttpClient and tracks Wi-Fi and mobile connection
 * state, announcing changes as a global event. A caller on the main thread passes a request, a
 * response and listeners to addNetworkRequest. It takes a NetworkTask from a static free list or
 * makes one, fills it, and dispatches on the request type to get, post or put. The task's default
 * handler fills the response, fires start, finish, success and failure to the listeners, and
 * pushes the task back on the free list after success or failure. RawAsyncHttpResponseHandler
 * reads the whole body into a byte array, treats status codes from 300 up as failures, and unpacks
 * its own messages in handleMessage.
 */
package com.tencent.ibg.library.network.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.ibg.library.ApplicationHolder;
import com.tencent.ibg.library.event.impl.EventProducerImpl;
import com.tencent.ibg.library.event.impl.GlobalEventManager;
import com.tencent.ibg.library.exception.NetworkException;
import com.tencent.ibg.library.network.INetworkBaseEvent;
import com.tencent.ibg.library.network.INetworkStateChangeEvent;
import com.tencent.ibg.library.network.NetworkRequestBase;
import com.tencent.ibg.library.network.NetworkResponse;
import com.tencent.ibg.library.thread.ThreadManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Vector;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.ByteArrayBuffer;

public class NetworkManager {
    /**
     * One client serves every request; the static block below swaps in the shared normal pool
     * before first use.
     */
    private static AsyncHttpClient mAsyncHttpClient = new AsyncHttpClient();

    static {
        // The cast requires getNormalPool to return a ThreadPoolExecutor; any other executor makes
        // class initialization fail with a ClassCastException.
        mAsyncHttpClient.setThreadPool((ThreadPoolExecutor) ThreadManager.getNormalPool());
    }

    /**
     * Both states stay null until updateNetworkState runs with a non-null context, and stay null
     * on devices lacking that radio, so the getters retry the lookup on every call while null.
     */
    private static NetworkInfo.State mWifiState;
    private static NetworkInfo.State mMobileState;

    /**
     * Set on the first updateNetworkState call that has a context; the null check keeps the
     * receiver registered only once.
     */
    private static NetworkStateReceiver mNetworkStateReciever;

    static class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // State is refreshed before the event fires so listeners receive the values current at
            // the broadcast, not the cached ones.
            updateNetworkState(context);
            GlobalEventManager.fireGlobalEvent(INetworkStateChangeEvent.class).onNetworkStateChanged(
                    mWifiState, mMobileState);
        }
    }

    /**
     * Also lazily registers the connectivity receiver; with a null context nothing happens and the
     * cached states keep their old values.
     */
    public static void updateNetworkState(Context context) {
        if (context != null) {
            if (mNetworkStateReciever == null) {
                mNetworkStateReciever = new NetworkStateReceiver();
                IntentFilter mFilter = new IntentFilter();
                mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                context.registerReceiver(mNetworkStateReciever, mFilter);
            }
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // devices without a given radio report no info for that network type
            mMobileState = mobNetInfo != null ? mobNetInfo.getState() : null;
            mWifiState = wifiNetInfo != null ? wifiNetInfo.getState() : null;
        }
    }

    /**
     * Lazy getter: queries the system only while the cached value is null, otherwise returns the
     * state last stored by updateNetworkState or the receiver.
     */
    public static NetworkInfo.State getMobileState(Context context) {
        if (mMobileState == null) {
            updateNetworkState(context);
        }

        return mMobileState;
    }

    public static NetworkInfo.State getWifiState(Context context) {
        if (mWifiState == null) {
            updateNetworkState(context);
        }

        return mWifiState;
    }

    /**
     * 判断网络是否可用，包括采用2G，3G和wifi网络，在不同网络切换中该函数也能正常工作。
     */
    public static boolean isNetworkAvailable() {
        // Wi-Fi is checked first and CONNECTING counts as available, e.g. Wi-Fi DISCONNECTED with
        // mobile CONNECTING still returns true.
        NetworkInfo.State state = getWifiState(ApplicationHolder.getApplication());
        if (state != null
                && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
            return true;
        }
        state = getMobileState(ApplicationHolder.getApplication());
        if (state != null
                && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
            return true;
        }

        return false;
    }

    public static HttpClient getHttpClient() {
        return mAsyncHttpClient.getHttpClient();
    }

    /**
     * 添加网络请求，以只含一个监听器的集合调用
     * <code>addNetworkRequest(request, response, listeners, callback)</code>
     *
     * @throws NetworkException
     */
    public static int addNetworkRequest(NetworkRequestBase<?> request, NetworkResponse response,
            INetworkBaseEvent listener, AsyncHttpResponseHandler callback) throws NetworkException {
        // A one-slot Vector wraps the single listener; a null listener is kept here but skipped
        // when initialize adds handlers.
        Collection<INetworkBaseEvent> listeners = new Vector<INetworkBaseEvent>(1);
        listeners.add(listener);
        return addNetworkRequest(request, response, listeners, callback);
    }

    /**
     * 必须在主线程(UI线程)中调用
     *
     * @param request  请求
     * @param response 应答
     * @param listeners 调用者事件监听器，获取应答状态的回调函数，例如：成功、失败、开始
     * @param callback 扩展回调函数，非空时替代默认回调
     * @return 发起网络请求的标识
     * @throws NetworkException 非主线程调用、请求为空或无法创建任务时抛出
     */
    public static int addNetworkRequest(NetworkRequestBase<?> request, NetworkResponse response,
            Collection<INetworkBaseEvent> listeners, AsyncHttpResponseHandler callback)
            throws NetworkException {
        // A background thread without a looper gives null, and one with its own looper differs
        // from the main looper; both are rejected.
        if (Looper.myLooper() == null || Looper.myLooper() != Looper.getMainLooper()) {
            throw new NetworkException("can not be called in non-main thread!", null);
        }
        if (request == null) {
            throw new NetworkException("request == null", null);
        }
        // Reuses a pooled task when one is free, which also assigns a fresh token.
        NetworkTask task = NetworkTask.obtain(request, response, listeners, callback);
        if (mAsyncHttpClient == null || task == null) {
            throw new NetworkException("mAsyncHttpClient == null || task == null", null);
        }
        task.request(mAsyncHttpClient);
        // The token also sits in response.mToken, so listeners can match callbacks to this call.
        return task.mToken;
    }

    /**
     * 在应用运行过程中，封装所有网络访问的封装包括开始、结束访问等行为
     */
    public static class NetworkTask extends EventProducerImpl<INetworkBaseEvent> {
        /**
         * Shared counter for tokens: the first task gets 1 and each obtained task gets the next
         * value.
         */
        public static int mCount = 0;

        public NetworkRequestBase<?> mRequest;
        public NetworkResponse mResponse;
        public AsyncHttpResponseHandler mOtherHandler;
        public AsyncHttpResponseHandler mDefaultHandler;
        public int mToken;

        /**
         * Link to the next free task while this one sits in the recycle list headed by mBegin.
         */
        public NetworkTask mNext = null; // for recycle
        /**
         * True while the task is on the free list; release checks it so a task is not pushed
         * twice.
         */
        public boolean mReleaseState; // for release state
        public static NetworkTask mBegin = null; // for recycle
        public static int mRecycleCount = 0; // for recycle limit

        public NetworkTask(NetworkRequestBase<?> request, NetworkResponse response,
                Collection<INetworkBaseEvent> listeners, AsyncHttpResponseHandler handler) {
            // The token is taken before initialize so the response receives it. A task reused
            // from the pool takes a new one in obtain.
            mToken = ++mCount;
            initialize(request, response, listeners, handler);
        }

        private static NetworkTask obtain(NetworkRequestBase<?> request, NetworkResponse response,
                Collection<INetworkBaseEvent> listeners, AsyncHttpResponseHandler handler) {
            NetworkTask task = null;
            // Pops the head of the free list and unlinks it so the old chain is not carried into
            // the reused task.
            if (mBegin != null) {
                mRecycleCount--;
                task = mBegin;
                mBegin = mBegin.mNext;
                task.mNext = null;
            }
            if (task != null) {
                task.mToken = ++mCount;
                task.initialize(request, response, listeners, handler);
            } else {
                task = new NetworkTask(request, response, listeners, handler);
            }
            return task;
        }

        private static void release(NetworkTask task) {
            // Pushes only tasks not already released, and only while the pool count is within its
            // cap, so the list cannot grow without limit.
            if (mRecycleCount <= 100 && task != null && !task.mReleaseState) {
                task.mNext = mBegin;
                task.mReleaseState = true;
                mBegin = task;
                mRecycleCount++;
            }
        }

        public void release() {
            release(this);
        }

        /**
         * 发送到网络后的进行回调通知
         */
        public void initialize(NetworkRequestBase<?> request, NetworkResponse response,
                Collection<INetworkBaseEvent> listeners, AsyncHttpResponseHandler handler) {
            mRequest = request;
            mResponse = response;
            if (mResponse != null) {
                // The response object is reused, so its earlier data is cleared and it is stamped
                // with this task's token before any callback sees it.
                mResponse.reset(); // instead of new instance, and reset data
                mResponse.mToken = mToken;
            }
            mReleaseState = false;
            // A reused task still holds the previous caller's listeners; clearing them first keeps
            // old listeners from getting new events.
            removeAllEventHandler();
            // The collection itself must not be null, since the for-each loop would throw; null
            // entries inside it are skipped.
            for (INetworkBaseEvent listener : listeners) {
                if (listener != null) {
                    addEventHandler(listener);
                }
            }
            mOtherHandler = handler;
            // initialize default handler only once.
            if (mDefaultHandler == null) {
                // The handler reads mRequest and mResponse through NetworkTask.this at callback
                // time, so one handler built on first use serves every request a reused task
                // carries.
                mDefaultHandler = new RawAsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        if (mResponse != null) {
                            mResponse.start();
                        }
                        NetworkTask.this.<INetworkBaseEvent> fireEvent().onStart(mRequest, mResponse);
                    }

                    @Override
                    public void onFinish() {
                        if (mResponse != null) {
                            mResponse.finish();
                        }
                        NetworkTask.this.<INetworkBaseEvent> fireEvent().onFinish(mRequest,
                                mResponse);
                    }

                    @Override
                    public void onSuccess(byte[] content) {
                        if (mResponse != null) {
                            mResponse.mResponse = content;
                            mResponse.success();
                        }
                        NetworkTask.this.<INetworkBaseEvent> fireEvent().onSuccess(mRequest,
                                mResponse);
                        // Release comes last, after the response is filled and listeners are
                        // notified, so the task rejoins the pool only once it is done with this
                        // result.
                        NetworkTask.this.release();
                    }

                    @Override
                    public void onFailure(Throwable error, byte[] content) {
                        if (mResponse != null) {
                            mResponse.mResponse = content;
                            mResponse.mResponseThrowable = error;
                            mResponse.failure();
                        }
                        NetworkTask.this.<INetworkBaseEvent> fireEvent().onFailure(mRequest,
                                mResponse);
                        // A failed request is recycled the same way, after the error and any body
                        // are stored on the response.
                        NetworkTask.this.release();
                    }
                };
            }
        }

        public void request(AsyncHttpClient client) {
            if (client != null) {
                // mRequest is non-null here because addNetworkRequest rejects a null request
                // before obtaining the task.
                int requestType = mRequest.getRequestType();
                String url = mRequest.getRequestURL();
                RequestParams requestParams = mRequest.getRequestParams();
                Header[] headers = mRequest.getAllHeaders();
                // An empty header array is turned into null before it is passed to the client.
                if (headers != null && headers.length == 0) {
                    headers = null;
                }
                // A caller-supplied handler replaces the default one entirely, so listeners are
                // then not notified and the task is not returned to the pool by the default
                // handler.
                AsyncHttpResponseHandler callback = mOtherHandler != null ? mOtherHandler : mDefaultHandler;

                // Request type codes: 0 sends GET, 1 sends POST, 2 sends PUT; any other value
                // sends nothing.
                switch (requestType) {
                case 0:
                    client.get(null, url, headers, requestParams, callback);
                    break;
                case 1:
                    // A request with a body (such as a JSON protocol) posts the body, others the
                    // params.
                    HttpEntity entity = mRequest.getEntity();
                    if (entity != null) {
                        client.post(null, url, headers, entity, null, callback);
                    } else {
                        client.post(null, url, headers, requestParams, null, callback);
                    }
                    break;
                case 2:
                    // This PUT call passes only the URL, params and callback; the headers read
                    // above are not sent.
                    client.put(url, requestParams, callback);
                    break;
                default:
                    // other request types are ignored
                    break;
                }
            }
        }
    }

    /**
     * Response handler that delivers the response body as a byte array
     */
    @SuppressWarnings("rawtypes")
    public static class RawAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Fired when a request returns successfully, override to handle in your own code
         */
        public void onSuccess(final byte[] content) { }

        /**
         * Forwards to {@link #onSuccess(byte[])}
         */
        public void onSuccess(final int statusCode, final byte[] content) {
            // The status code is dropped, so subclasses that override onSuccess(byte[]) see only
            // the body.
            onSuccess(content);
        }

        /**
         * Fired when a request fails, override to handle in your own code
         */
        public void onFailure(final Throwable error, final byte[] content) {
            // Forwards to the library's single-argument onFailure, so the body is dropped unless a
            // subclass overrides this method.
            onFailure(error);
        }

        protected void sendSuccessMessage(int statusCode, byte[] responseBody) {
            // Message codes: what 0 carries {status, body} for success and what 1 carries {error,
            // body} for failure; handleMessage unpacks these same layouts.
            sendMessage(obtainMessage(0, new Object[]{Integer.valueOf(statusCode), responseBody}));
        }

        protected void sendFailureMessage(Throwable e, byte[] responseBody) {
            sendMessage(obtainMessage(1, new Object[]{e, responseBody}));
        }

        protected void handleSuccessMessage(int statusCode, byte[] responseBody) {
            onSuccess(statusCode, responseBody);
        }

        protected void handleFailureMessage(Throwable e, byte[] responseBody) {
            onFailure(e, responseBody);
        }

        @Override
        protected void handleMessage(Message msg) {
            Object[] response;

            switch (msg.what) {
                case 0:
                    response = (Object[]) msg.obj;
                    if (response[1] instanceof String) {
                        // String bodies are turned into bytes with the platform default charset.
                        handleSuccessMessage(((Integer)response[0]).intValue(), ((String)response[1]).getBytes());
                    } else if (response[1] instanceof byte[]) {
                        handleSuccessMessage(((Integer) response[0]).intValue(), (byte[]) response[1]);
                    }
                    break;
                case 1:
                    response = (Object[]) msg.obj;
                    // The client's own failures (no connection...) come as {status, headers, body,
                    // error}.
                    if (response.length == 4) {
                        // In the four-element layout the error is element 3 and the body element
                        // 2.
                        handleFailureMessage((Throwable) response[3], (byte[]) response[2]);
                    } else if (response[1] instanceof String) {
                        handleFailureMessage((Throwable)response[0], ((String)response[1]).getBytes());
                    } else {
                        // a byte[] body, or none
                        handleFailureMessage((Throwable)response[0], (byte[])response[1]);
                    }
                    break;
                default:
                    // Other message codes, such as start and finish, are left to the base handler.
                    super.handleMessage(msg);
                    break;
            }
        }

        /**
         * Returns byte array of response HttpEntity contents
         *
         * @param entity must not be null
         * @return response entity body or null
         * @throws IOException if reading entity or creating byte array failed
         */
        public static byte[] toByteArray(final HttpEntity entity) throws IOException {
            if (entity == null) {
                throw new IllegalArgumentException("HTTP entity may not be null");
            }
            InputStream instream = entity.getContent();
            if (instream == null) {
                return null;
            }
            try {
                // Lengths beyond int range are rejected before the cast below can truncate them.
                if (entity.getContentLength() > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
                }
                // An unknown length comes back as -1 and falls back to a 4096-byte starting
                // capacity; e.g. a length of 10000 gives capacity 10000, filled by reads of at
                // most 4096 bytes, such as 4096, 4096, 1808.
                int i = (int)entity.getContentLength();
                if (i < 0) {
                    i = 4096;
                }
                ByteArrayBuffer buffer = new ByteArrayBuffer(i);
                byte[] tmp = new byte[4096];
                int l;
                while((l = instream.read(tmp)) != -1) {
                    buffer.append(tmp, 0, l);
                }
                return buffer.toByteArray();
            } finally {
                // The stream is closed on every path out of the try, including the too-large
                // exception and read errors.
                instream.close();
            }
        }

        @Override
        public void sendResponseMessage(HttpResponse response) {
            StatusLine status = response.getStatusLine();
            byte[] responseBody = null;
            try {
                HttpEntity temp = response.getEntity();
                if (temp != null) {
                    // BufferedHttpEntity reads the content into memory first, so toByteArray reads
                    // from that buffered copy.
                    HttpEntity entity = new BufferedHttpEntity(temp);
                    responseBody = toByteArray(entity);
                }
            } catch (IOException e) {
                // A read error is reported as a failure with no body, and the status line is
                // ignored.
                sendFailureMessage(e, (byte[]) null);
                return;
            }

            // Redirects count as failures too: e.g. 304 sends an HttpResponseException(304,
            // reason) with the body, while 200 sends a success.
            if (status.getStatusCode() >= 300) {
                sendFailureMessage(new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()), responseBody);
            } else {
                sendSuccessMessage(status.getStatusCode(), responseBody);
            }
        }

    }
}
