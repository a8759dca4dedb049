/*
 * Wraps the ExceptionUpload crash-reporting library in a single eagerly created instance. init
 * configures the library flags and its upload instance once per process, guarded by an atomic
 * flag. The other methods set the user id, trigger uploads, or report caught throwables wrapped in
 * an Exception whose message begins with a fixed tag. Failures inside each wrapper are printed and
 * never rethrown.
 */
package com.tencent.zebra.util;

import android.content.Context;

import com.tencent.feedback.common.Constants;
import com.tencent.feedback.eup.ExceptionUpload;

import java.util.concurrent.atomic.AtomicBoolean;

public class RqdUtils {
	private static final boolean DEBUG = false;
	/**
	 * 是否启用EUP的merge
	 */
	private static final boolean EUP_MERGE = false;
	/**
	 * 查询后是否开启上报，敏感类型数据，查询后再上报
	 */
	private static final boolean START_AFTER_QUERY = false;
	/**
	 * 当前上报文件最大条数
	 */
	private static final int MAX_RECORD_NUM = 1000;
    /**
     * 自定义一个TAG，区分这个是我们主动上报的异常
     */
    private static final String CUSTOM_EXCEPTION_TAG = "Catched throwable";

	/**
	 * Passed to ExceptionUpload.getInstance inside init, so a value set by setUserId only reaches
	 * that call if it runs before init.
	 */
	private String mUserId = "10000";
	
	/**
	 * Set only after setup finishes, so an exception during init leaves it false and a later init
	 * call retries.
	 */
	private AtomicBoolean mAlreadyInit = new AtomicBoolean(false);
	private static RqdUtils mInstance = new RqdUtils();
	
	private RqdUtils() {
	}

	public static RqdUtils getInstance() {
		return mInstance;
	}
	
	public void init(Context context){
		try {
			// The check and the set are separate steps, so two threads calling init at the same
			// moment could both run the setup.
			if (!mAlreadyInit.get()) {
				Constants.IS_DEBUG = DEBUG;
				Constants.IS_CORE_DEBUG = DEBUG;
				Constants.IS_USETESTSERVER = DEBUG;
				Constants.Is_AutoCheckOpen = false;
				Constants.isStoreEupLogSdcard = DEBUG;
				ExceptionUpload.setDefaultEUP(true);
				ExceptionUpload.setEupParams(null, 300);
				ExceptionUpload exp = ExceptionUpload.getInstance(context, mUserId, EUP_MERGE, ExceptionUpload.getDefaultUpload(context), false);
				exp.setIsUseEup(true);
				mAlreadyInit.set(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the stored id and passes it to the library as both the user id and the contract.
	 */
	public void setUserId(String userId){
		try {
			mUserId = userId;
			ExceptionUpload.setUserID(mUserId);
			ExceptionUpload.setDefaultContract(mUserId);
		} catch (Exception e) {
			e.printStackTrace();
			handleCatchException(e);
		}
	}
	
	public void doUploadExceptionDatas(){
		try {
			ExceptionUpload.doUploadExceptionDatas(MAX_RECORD_NUM);
		} catch (Exception e) {
			e.printStackTrace();
			handleCatchException(e);
		}
	}
	
	/**
	 * Wraps tr as the cause, so the reported message is the fixed tag and the original trace is
	 * kept beneath it; the library receives a new, unstarted Thread object.
	 */
	public void handleCatchException(Throwable tr) {
		try {
			// 在构造的Exception里指定tag，区分主动上报的异常
			Throwable newTr = new Exception(CUSTOM_EXCEPTION_TAG, tr);
			ExceptionUpload.handleCatchException(new Thread(), newTr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a throwable with no cause, whose message is the tag followed by CR LF and then msg.
	 */
	public static void sendErrorMsg(String msg){
		try {
			// 在构造的Exception里指定tag，区分主动上报的异常
			Throwable newTr = new Exception(CUSTOM_EXCEPTION_TAG + "\r\n" + msg);
			ExceptionUpload.handleCatchException(new Thread(), newTr);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 目前不做任何处理
	public void tryToLoadUserId() {
	}
}
