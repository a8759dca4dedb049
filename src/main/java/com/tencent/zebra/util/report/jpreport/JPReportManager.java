/*
 * Measures one network request and reports it. A caller calls collectingBegin before the request,
 * which creates a fresh JPData and stamps terminal, version, network type and start time. The
 * caller then calls collectingEnd after the request, which copies URL, size, error code, extend
 * and message from a Bundle, computes the delay and immediately calls startReport. startReport
 * picks the up or down address from the action, packs the record into a single JSON "data" form
 * parameter and sends it on a new thread through HttpUtil, whose outcome is only logged. One
 * shared instance holds the current record and start time, so begin/end pairs must not overlap.
 */
package com.tencent.zebra.util.report.jpreport;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.network.HttpListener;
import com.tencent.zebra.util.network.HttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class JPReportManager {

	private static final String TAG = "JPReportManager";

	/**
	 * Action codes given to collectingEnd and startReport; they select the report address.
	 */
	public static final int REPORT_ACTION_UP = 0;
	public static final int REPORT_ACTION_DOWN = 1;

	/**
	 * Created lazily on the first getInstance call and shared by every caller afterwards.
	 */
	private static JPReportManager instance;
	/**
	 * The record being measured; each collectingBegin replaces it, discarding any earlier unsent
	 * one.
	 */
	private JPData mData = null;

	/**
	 * Wall-clock milliseconds taken at collectingBegin; collectingEnd subtracts this value to get
	 * the delay.
	 */
	private long mStartTime;
	private long mEndTime;

	/**
	 * Captured once, when the singleton is built.
	 */
	private Context mContext = GlobalConfig.getContext();

	public static JPReportManager getInstance() {
		if (instance == null) {
			instance = new JPReportManager();
		}
		return instance;
	}

	public void collectingBegin(){
		mData = new JPData();
		Log.i(TAG, "[collectingBegin] + Being");
		if (mData != null) {
			mData.setTerminal(JPData.S_TERMINAL_ANDROID);
			mData.setTerminalver(QPUtil.getAppVersionName(mContext));
			mData.setRefer(0);
			mData.setNetwork(QPUtil.getNetworkType(mContext));
			PreferenceManager.getDefaultSharedPreferences(mContext);

			// Example: a start of 5,000,123 ms gives a time of 5,000 seconds.
			mStartTime = Calendar.getInstance().getTimeInMillis(); 
			mData.setTime((int)(mStartTime/1000));

			Log.d(TAG, "[collectingBegin] mData = " + mData.toString());
		}
		Log.i(TAG, "[collectingBegin] + End");
	}

	public void collectingEnd(int action, Bundle bundle){
		Log.i(TAG, "[collectingEnd] + Being");
		// Bundle.getInt returns 0 for a missing key, so an absent size or errcode is reported as
		// 0. Empty strings are skipped, so those fields stay null in the fresh record.
		if (bundle != null) {
			String mUrl = bundle.getString(JPData.key_url);
			int mSize = bundle.getInt(JPData.key_size);
			int mErrCode = bundle.getInt(JPData.key_errorcode);
			String mExtend = bundle.getString(JPData.key_extend);
			String mMsg = bundle.getString(JPData.key_msg);

			if(!TextUtils.isEmpty(mUrl)){
				mData.setUrl(mUrl);		
			}
			mData.setSize(mSize);
			if(!TextUtils.isEmpty(mExtend)){
				mData.setExtend(mExtend);
			}
			mData.setErrorcode(mErrCode);
			if(!TextUtils.isEmpty(mMsg)){
				mData.setMsg(mMsg);
			}
		}
		mEndTime = Calendar.getInstance().getTimeInMillis();
		// Example: a begin at 1,000,000 ms and an end at 1,000,250 ms give a delay of 250.
		long delayTime = mEndTime - mStartTime;
		if (mData != null) {
			mData.setDelay((int)delayTime);
			mData.setFlow(0);
			mData.setRetry(0);
			Log.d(TAG, "[collectingEnd] mData = " + mData.toString());
		}
		Log.i(TAG, "[collectingEnd] + End");

		// The report is sent straight away; there is no batching or queue.
		startReport(action);	
	}

	/**
	 * Returns a one-element list holding "data" set to the JSON text. org.json removes a key whose
	 * value is null, so unset strings are left out. Any exception from put is caught, so a partly
	 * built object is still sent.
	 */
	private List<NameValuePair> generateParams(JPData data) {
		if (data == null) {
			return null;
		}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject json =new JSONObject();
		try {
			json.put(JPData.key_terminal, data.getTerminal());
			json.put(JPData.key_terminalver, data.getTerminalver());
			json.put(JPData.key_refer, data.getRefer());
			json.put(JPData.key_network, data.getNetwork());
			json.put(JPData.key_uin, data.getUin());
			json.put(JPData.key_time, data.getTime());
			json.put(JPData.key_url, data.getUrl());
			json.put(JPData.key_size, data.getSize());
			json.put(JPData.key_delay, data.getDelay());
			json.put(JPData.key_extend, data.getExtend());
			json.put(JPData.key_errorcode, data.getErrorcode());
			json.put(JPData.key_flow, data.getFlow());
			json.put(JPData.key_retry, data.getRetry());
			json.put(JPData.key_msg, data.getMsg());
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.d(TAG, "[generateParams] json = " + json.toString());

		params.add(new BasicNameValuePair("data", json.toString()));
		return params;
	}

	/**
	 * The callbacks only log; a failed report is neither retried nor stored.
	 */
	HttpListener listener = new HttpListener() {

		@Override
		public void onGetResponseSucceed(String responseStr, int statusCode) {
			Log.d(TAG, "[onGetResponseSucceed] statusCode = " + statusCode);
		}

		@Override
		public void onGetResponseSucceed(byte[] responseByte, int statusCode) {
		}

		@Override
		public void onGetResponseFailed(Exception e, int statusCode) {
			Log.d(TAG, "[onGetResponseFailed] statusCode = " + statusCode
					+ ", Exception =" + e.toString());
		}

		@Override
		public void onCloseReaderFailed(Exception e) {
		}
	};

	/**
	 * REPORT_ACTION_DOWN selects the down address and REPORT_ACTION_UP selects the up address; the
	 * current mData is sent as it stands.
	 */
	public void startReport(int action){
		Log.i(TAG, "[startReport] + Begin");
		Log.d(TAG, "[startReport] action = " + action);

		String mUrl = null;
		if(action == JPReportManager.REPORT_ACTION_DOWN){
			mUrl = AddressUtil.JP_REPORT_DOWN_URL;
		}else if(action == JPReportManager.REPORT_ACTION_UP){
			mUrl = AddressUtil.JP_REPORT_UP_URL;
		}

		final List<NameValuePair> params = generateParams(mData);

		Log.d(TAG, "[startReport] params: " + params.toString());

		HttpUtil mHttpUtil = new HttpUtil(mUrl, params, listener);
		// The HTTP work runs on a new thread, so the caller is not blocked and Android's ban on
		// network access from the main thread is respected.
		new Thread(mHttpUtil).start();

		Log.i(TAG, "[startReport] + End");
	}

}
