/*
 * Downloads one HTTP URL into a file in a given folder when run, reporting progress, success and
 * failure through an optional listener. The constructor only stores its inputs; run() checks them,
 * prepares the folder and an empty target file, sends a GET, copies the body to disk in 8 KB
 * chunks, then closes the streams and shuts down the client in a finally block. Percentages during
 * the copy are sent only when progress was requested and the server reported a positive length.
 */
package com.tencent.zebra.util.network;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.exception.DstFolderIsFileException;
import com.tencent.zebra.util.exception.HttpStatusException;
import com.tencent.zebra.util.exception.SdCardFullException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 保存http文件util,使用异步线程
 */
public class HttpFileUtil extends HttpCommon {

	private String mUrl;
	private String mFolder;
	private String mFilename;
	private HttpFileListener mListener;
	private boolean mNeedProgress;
	/**
	 * Length reported by the response entity, set only in progress mode; it may be -1 when the
	 * server gives no length.
	 */
	private long mContentLength;
	/**
	 * Bytes written so far, counted only in progress mode.
	 */
	private long mDownloadingSize;
	
	/**
	 * 构造函数
	 * @param url http的图片url，其他protocol无效
	 * @param folder 保存的文件夹路径
	 * @param filename 保存的文件名
	 * @param listener 结果回调
	 * @param isProgressNeeded 是否需要进度
	 */
	public HttpFileUtil(String url, String folder, String filename, HttpFileListener listener, boolean isProgressNeeded) {
		
		mUrl      = url;
		mFolder   = folder;
		mFilename = filename;
		mListener = listener;
		mNeedProgress = isProgressNeeded;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void run() {
    	
        // Returns without any listener call if any input is empty or the URL lacks the "http"
        // prefix; the prefix check also accepts "https" URLs.
        if (TextUtils.isEmpty(mUrl) || TextUtils.isEmpty(mFolder) || TextUtils.isEmpty(mFilename) || !mUrl.startsWith("http")) {
        	return;
        }
        
        // 这里先假设文件来以http(s)为开头
        
        // 缓存目录检查
        File folder = new File(mFolder);
        
        if (!folder.exists()) {
        	
        	folder.mkdirs();
        } else if (folder.isFile() && mListener != null) {
            
        	// A plain file at the folder path is reported only when a listener exists.
        	mListener.onSaveFailed(new DstFolderIsFileException("Destination folder has same file exists, path = " + folder.getAbsolutePath()));
        	return;
        }
        
        // 创建缓存文件
        File file = new File(mFolder + File.separator + mFilename);
        
        InputStream is = null;
        FileOutputStream fos = null;
        HttpClient httpClient = null;
        
        try {
        
        	// Any existing file is replaced by an empty one before the request, so a failed
        	// download leaves an empty or partial file.
        	if (file.exists())
        		file.delete();
        		
        	file.createNewFile();
            
            httpClient = new DefaultHttpClient();
            
            // 设置链接参数
    		HttpParams httpParams = httpClient.getParams();
    		// TIMEOUT is 1000 * 60 * 5 = 300000 ms, applied both to connecting and to each socket
    		// read.
    		HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT);
    		HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT);
    		HttpConnectionParams.setSocketBufferSize(httpParams, SOCKET_BUFFER_SIZE);
            
    		HttpUriRequest hrb = new HttpGet(mUrl);
    		// Sends the device model in a request header named dm.
    		hrb.setHeader("dm", Build.MODEL);
    		
    		HttpResponse response = httpClient.execute(hrb);
    		int statusCode = response.getStatusLine().getStatusCode();
    		
            HttpEntity entity = response.getEntity();
            
            // Only status 200 with a body counts as success; any other code, including other 2xx
            // codes, goes to onSaveFailed with the code in the message.
            if (entity  != null && statusCode == 200) {
            
            	if (mNeedProgress) {
            		
            		mContentLength = entity.getContentLength();
            		
                	// Free space is checked only in progress mode, because only then is the
                	// content length read.
                	if (!StorageUtil.isSdCardStorageEnough(mContentLength)) {
                		
                		if (mListener != null)
                			mListener.onSaveFailed(new SdCardFullException("sdcard full when try to download file = " + mUrl + ", filesize = " + mContentLength));
                		
                		// Returning here still runs the finally block, which shuts down the
                		// client.
                		return;
                	}
            	}
            	
            	byte[] buff = new byte[BUFFERED_READER_SIZE];
            	is = entity.getContent();
            	fos = new FileOutputStream(file);
            	int readSize;
            
            	while (true) {
            		
            		// read returns -1 at end of stream; a short read writes only readSize bytes.
            		readSize = is.read(buff);
            		
            		if (readSize == -1)
            			break;
            		
            		fos.write(buff, 0, readSize);
            		
            		if (mNeedProgress) {
            			
            			mDownloadingSize += readSize;
            			
                    	// An unknown (-1) or zero length gives no percentage.
                    	if (mListener != null && mContentLength > 0) {

                    		// Example: 4096 of 16384 bytes gives 4096 * 100 / 16384 = 25; the
                    		// product is computed in long, so large files do not overflow before
                    		// the division.
                    		mListener.onProgressUpdate(
                    				(int)(mDownloadingSize * 100 / mContentLength));
                    	}
            		}
            	}
            	
            	fos.flush();
            	
            	if (mListener != null) {
            		
                	// 100 is sent on success even when progress was not requested, just before
                	// onSaveSuccess.
                	mListener.onProgressUpdate(100);
            		mListener.onSaveSuccess(file);
            	}
            } else {
                
            	if (mListener != null)
                	mListener.onSaveFailed(new HttpStatusException("http status got exception. code = " + statusCode));
            }
        } catch (Exception e) {
        	
            e.printStackTrace();
            
            // Failures in file creation, the request or the copy arrive here and are reported as
            // onGetResponseFailed with status -1, not as onSaveFailed.
            if (mListener != null)
            	mListener.onGetResponseFailed(e, -1);
        } finally {
            
            try {
            	
                // Closes in reverse order of opening; an IOException from one close skips the
                // remaining closes and the client shutdown.
                if (fos != null)
                    fos.close();
                
                if (is != null)
                    is.close();
                
                if (null != httpClient)
                	httpClient.getConnectionManager().shutdown();
                
            } catch (IOException e) {
                
            	e.printStackTrace();
                
                // This can fire after onSaveSuccess or a failure callback has already run.
                if (mListener != null)
                	mListener.onCloseReaderFailed(e);
            }
        }
	}
}
