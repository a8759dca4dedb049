/*
 * Holds, in one shared instance, the request data a caller passes in by Bundle (uid, sid, version,
 * output Uri and platform) together with the outcome of handling it. setData copies the fields in,
 * and setDataLegal records whether the data was valid and, when it was, picks up the share topic
 * of the current watermark from the cache. clearResult resets the outcome before a new request.
 */
package com.tencent.zebra.logic.mgr;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.watermark.WatermarkDataManager;
import com.tencent.watermark.data.WaterMarkDomData;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.logic.memory.WatermarkCache;
import com.tencent.zebra.util.logging.Logger;

public class ProxyDataManager {
    private static ProxyDataManager instance;

	/**
	 * Bundle keys read by setData; the output Uri is stored under "output", not as a path string.
	 */
	public static final String KEY_UID = "uid";
	public static final String KEY_SID = "sid";
	public static final String KEY_VERSION = "version";
	public static final String KEY_IMAGE_PATH = "output";
	
	public static final String KEY_PLATFORM = "platform";
	/**
	 * Platform value that makes isFromMobileQQ true; mPlatform starts at 0, which matches no
	 * constant here.
	 */
	public static final int REQ_PLATFORM_QQ = 1;
    public static final String KEY_TOPIC = "topic";

	public String mUid = "";
	public String mSid = "";
	public String mVersion = "";
	public Uri mOutputUri;
	public int mPlatform = 0;
    public String mShareTopic = "";//分享的topic

    /**
     * mIsDataSetted tells whether setDataLegal has run since the last clearResult, so a false
     * mIsDataLegal can be told apart from no answer yet.
     */
    private volatile boolean mIsDataLegal = false;
    private volatile boolean mIsDataSetted = false;


	public volatile boolean mNeedInvokeOnRestartProxyActivity = true;

    public static ProxyDataManager getInstance() {

        if (instance == null) {
            synchronized (ProxyDataManager.class) {
                if (instance == null) {
                    synchronized (ProxyDataManager.class) {
                        instance = new ProxyDataManager();
                    }
                }
            }
        }
        return instance;
    }

    /**
     * Only keys present in the bundle overwrite a field; absent keys keep their earlier values,
     * and a null bundle changes nothing.
     */
    public void setData(Bundle bundle){
    	if(bundle != null){
    		if(bundle.containsKey(KEY_UID)){
    			mUid =  bundle.getString(KEY_UID);
    		}
    		if(bundle.containsKey(KEY_SID)){
                mSid = bundle.getString(KEY_SID);
            }
    		if(bundle.containsKey(KEY_VERSION)){
    		    mVersion =  bundle.getString(KEY_VERSION);
    		}
    		if(bundle.containsKey(KEY_IMAGE_PATH)){
    		    // The value must be a Uri; a Parcelable of another type fails the cast.
    		    mOutputUri =  (Uri) bundle.getParcelable(KEY_IMAGE_PATH);
    		}
    		if(bundle.containsKey(KEY_PLATFORM)){
    		    mPlatform =  bundle.getInt(KEY_PLATFORM);
    		}
    	}
    }

    /**
     * A new request starts with no result, output or cancel of an earlier one.
     */
    public void clearResult() {
        // mUid, mSid, mVersion, mPlatform and mShareTopic are not reset here.
        mIsDataLegal = false;
        mIsDataSetted = false;
        mOutputUri = null;
        mNeedInvokeOnRestartProxyActivity = true;
    }

	public Uri getOutputUri() {
		return mOutputUri;
	}

    public void setOutputUri(Uri outputUri) {
        mOutputUri = outputUri;
    }

    /**
     * 设置数据的合法性
     * */
    public void setDataLegal(boolean legacy) {
        Logger.d("ProxyActivity", "ProxyDataManager setDataLegal legacy:" + legacy);
        mIsDataLegal = legacy;
        mIsDataSetted = true;

        // Only a legal result updates mShareTopic; a false one, an empty current sid or a cache
        // miss at any step keeps the previous topic.
        if (legacy) {
            String currentSid = WatermarkDataManager.getInstance()
                    .getCurrentWatermarkSid();
            if (!TextUtils.isEmpty(currentSid)) {
                WatermarkCache domCache = CacheManager.getInstance().getWatermarkCache();
                if (domCache != null) {
                    WaterMarkDomData domData = domCache.getWatermarkDomFromCache(currentSid);
                    if (domData != null) {
                        mShareTopic = domData.getShareTopic();
                    }
                }
            }
        }
    }

    public boolean isDataLegal() {
        return mIsDataLegal;
    }

    public boolean isDataSetted() {
        return mIsDataSetted;
    }

    public boolean isFromMobileQQ() {
        return mPlatform == REQ_PLATFORM_QQ;
    }

    public int getPlatform() {
        return mPlatform;
    }

    public void setPlatform(int mPlatform) {
        this.mPlatform = mPlatform;
    }
}
