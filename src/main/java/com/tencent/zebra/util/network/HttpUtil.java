/*
 * Sends one HTTP request inside run and reports the outcome through a listener instead of
 * returning it. The constructor chosen fixes the mode: the parameter constructor gives a
 * URL-encoded form POST (or a GET when the list is null) whose reply is read as text, and the byte
 * constructor POSTs raw bytes and reads the reply as a byte array. The URL, mode and payload are
 * set only in the constructors, so each instance describes a single request. Streams opened during
 * the read and the client are closed in finally, and an error while closing is reported through
 * its own callback.
 */
package com.tencent.zebra.util.network;

import android.os.Build;

import com.tencent.zebra.util.exception.HttpStatusException;
import com.tencent.zebra.util.logging.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 处理http的请求<br>
 * 使用方式：用线程池执行，或则使用new Thread<br>
 * step1 : 初始化对象<br>
 * <pre>
 * HttpUtil http = new HttpUtil(mUrl,mNameValuePairs,
 * new HttpListener() {
 *  
 *  @Override
 *  public void onGetResponseSucceed(Object data, int statusCode) {
 *      // 成功执行
 *  }
 *  
 *  @Override
 *  public void onGetResponseFailed(Exception e, int statusCode) {
 *      // 失败执行
 *  }
 *  
 *  @Override
 *  public void onCloseReaderFailed(IOException e) {
 *      // 释放资源失败执行
 *  }
 * });
 * </pre>
 * step2 : 执行http请求<br>
 * example:<br>
 * <pre>
 * mHttpPool.execute(http);
 * </pre>
 */
public class HttpUtil extends HttpCommon
{
    /**
     * Log tag passed to Logger, derived from the class name.
     */
    private static final String TAG = HttpUtil.class.getSimpleName();

    /** 请求地址 */
    private String mUrl;

    /** 请求结果回调 */
    private HttpListener mListener;

    /** 存放参数 */
    private List<NameValuePair> mParams;

    /** 是否为字节请求（POST字节数据，返回字节数据） */
    private boolean mIsReqBytesResponse;
    

    /** 存放请求的字节码的数据 */
    private byte[] mReqData;

    /**
     * Text mode: mReqData stays null, and a null parameter list makes run send a GET instead of a
     * POST.
     */
    public HttpUtil(String url, List<NameValuePair> nameValuePairs,
            HttpListener listener) {
        super();
        mUrl = url;
        this.mParams = nameValuePairs;
        this.mListener = listener;
        mIsReqBytesResponse = false;
    }

    /**
     * Byte mode: mParams stays null, and reqData must be non-null because run reads its length
     * while logging before it sends anything.
     */
    public HttpUtil(String url, HttpListener listener, byte[] reqData) {
        super();
        this.mUrl = url;
        this.mReqData = reqData;
        this.mListener = listener;
        mIsReqBytesResponse = true;
    }

    /**
     * Builds the request from the mode flags, executes it, and then calls exactly one of the
     * listener's success or failure callbacks for the handled paths, or none if the listener is
     * null.
     */
    @Override
    public void run()
    {
        HttpClient httpClient = null;
        InputStream is = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        ByteArrayOutputStream baos = null;
        // Stays -1 when an exception is thrown before a response arrives, so failure callbacks
        // then receive -1 instead of an HTTP code.
        int statusCode = -1;

        try
        {
            // A new client is created for each run and shut down in finally, so no connection is
            // reused between requests.
            httpClient = new DefaultHttpClient();
            HttpParams params = httpClient.getParams();
            // 连接超时
            HttpConnectionParams.setConnectionTimeout(params, 300000);
            // 请求超时
            HttpConnectionParams.setSoTimeout(params, 300000);
            // 设置socket缓冲区大小
            HttpConnectionParams.setSocketBufferSize(params, 2 * 1024);
            // The byte mode is checked first, so a byte-mode instance always POSTs mReqData; only
            // in text mode does a null mParams select GET.
            HttpUriRequest request;
            if(mIsReqBytesResponse){
                Logger.d(TAG, "run with req is bytes, reqData length = "+ mReqData.length +", url = "+ mUrl);
                HttpPost httpPost = new HttpPost(mUrl);
                // 设置请求内容
                httpPost.setEntity(new ByteArrayEntity(mReqData));
                request = httpPost;
            }
            else if (mParams != null) {
                Logger.d(TAG, "run with req is normal with post req, url = "+ mUrl);
                HttpPost httpPost = new HttpPost(mUrl);
                httpPost.setEntity(new UrlEncodedFormEntity(mParams,
                        "UTF-8"));
                request = httpPost;
            }
            else{
                request = new HttpGet(mUrl);
            }
            // Every request carries the device model in the "dm" header, whichever method is used.
            request.setHeader("dm", Build.MODEL);
            HttpResponse httpResponse = httpClient.execute(request);
            statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity httpEntity = httpResponse.getEntity();
            /* 请求成功 */
            if (httpEntity != null && statusCode == 200) {
                if(mIsReqBytesResponse){
                    is = httpEntity.getContent();
                    int len = -1;
                    // open the outputstream and write into a byte array
                    // page
                    byte[] byteBuf = new byte[1024];
                    baos = new ByteArrayOutputStream();
                    // Copies the body in 1024-byte chunks until read returns -1, so the result is
                    // exactly the bytes sent by the server.
                    while ((len = is.read(byteBuf)) != -1) {
                        baos.write(byteBuf, 0, len);
                    }
                    baos.flush();
                    byte[] result = baos.toByteArray();
                    // 成功返回
                    if (mListener != null) {
                        mListener.onGetResponseSucceed(result,statusCode);
                    }
                }else{
                    // Text replies are decoded with mEncoding, which comes from the parent class
                    // rather than from the response headers.
                    StringBuilder stringBuilder = new StringBuilder();
                    inputStreamReader = new InputStreamReader(
                            httpEntity.getContent(),
                            mEncoding);
                    bufferedReader = new BufferedReader(inputStreamReader,
                            8 * 1024);
                    // 读取响应内容
                    String line = "";
                    while ((line = bufferedReader.readLine()) != null) {
                        // readLine drops the line terminators, so a body "a\r\nb" becomes
                        // "a\nb\n", with a trailing newline always added.
                        stringBuilder.append(line + "\n");
                    }
                    String jsonStr = stringBuilder.toString();
                    // 成功返回
                    if (mListener != null) {
                        mListener.onGetResponseSucceed(jsonStr,statusCode);
                    }
                }
                // 发生错误
            } else {
                if (mListener != null) {
                    mListener.onGetResponseFailed(new HttpStatusException(
                            "http status got exception"),statusCode);
                }
            }
        } catch (UnsupportedEncodingException e) {
            if (mListener != null) {
                mListener.onGetResponseFailed(e,statusCode);
            }
        } catch (ClientProtocolException e) {
            if (mListener != null) {
                mListener.onGetResponseFailed(e,statusCode);
            }
        } catch (SocketTimeoutException e) {
            if (mListener != null) {
                mListener.onGetResponseFailed(e,statusCode);
            }
        } catch (IOException e) {
            if (mListener != null) {
                mListener.onGetResponseFailed(e,statusCode);
            }
        } catch (NumberFormatException e) {
            // Runtime exceptions other than NumberFormatException are not caught here; they leave
            // run after finally has released the resources.
            if (mListener != null) {
                mListener.onGetResponseFailed(e,statusCode);
            }
        } finally {
            // 释放资源
            try {
                // All closes share one try, so if one of them throws, the later closes and the
                // client shutdown are skipped and onCloseReaderFailed receives that exception.
                if (bufferedReader != null) {
                    bufferedReader.close();
                }

                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if(baos != null){
                    baos.close();
                }
                if(is != null){
                    is.close();
                }
                if (httpClient != null) {
                    // Shutting down the connection manager releases the sockets held by this run's
                    // private client.
                    httpClient.getConnectionManager().shutdown();
                }
            } catch (IOException e) {
                if (mListener != null) {
                    mListener.onCloseReaderFailed(e);
                }
            }
        }
    }
}
