/*
 * Provides static helpers for a JCE/WUP request protocol: a nested class of name constants, a
 * builder for the common request header, a URL builder and a response decoder. Constants groups
 * service names (APPLY_), command names (CMD_) and request/response struct names (ST_REQ_/ST_RSP_)
 * by service. buildHeader and buildJceUrl both take an apply and a cmd, so the same pair can place
 * the call in the header and in the endpoint path. decodeResponse turns reply bytes into a
 * UniPacket with UTF-8 decoding. None of the methods keep state.
 */
package com.tencent.zebra.util.network;

import CommonClientInterface.stReqComm;
import CommonClientInterface.stReqHeader;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.qq.jce.wup.UniPacket;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.logging.Logger;

/**
 * Jce framework protocal
 * 
 */

public final class JceUtils
{
	/**
	 * Log tag for Logger in buildHeader.
	 */
	private static final String TAG = "JceUtils";

	/**
	 * Holds only compile-time names and codes: RSP_ codes of 1 and 0 mark success with or without
	 * data, and negative codes mark encode or decode errors.
	 */
	public static final class Constants
    {

        /** JCE文件解析时采用的默认编码方案 */
        public static final String DEFAULT_ENCODING = "UTF-8";

        /** 表示从服务器返回没有数据的返回码，接口内部使用，业务模块可以忽略 */
        public static final int RSP_SUCCESS_WITHOUT_DATA = 0;
        /** 表示从服务器返回有数据的返回码，接口内部使用，业务模块可以忽略 */
        public static final int RSP_SUCCESS_WITH_DATA = 1;
        /** 表示服务器返回的编码出错,接口内部使用，业务模块可以忽略 */
        public static final int RSP_ERROR_ENCODE = -1;
        /** 表示服务器返回的解码出错,接口内部使用，业务模块可以忽略 */
        public static final int RSP_ERROR_DECODE = -2;

        /** 存放有关android的信息  */
        public static final String APPLY_ANDROID = "Android";
        /** 获取Android黑名单 */
        public static final String CMD_ANDROID_BLACKLIST = "VerifyBlackList";
        /** 用户获取Android黑名单的 */
        public static final String ST_REQ_ANDROID_BLACKLIST= "stVerifyBlackListReq";

        /** 通用的 */
        public static final String ST_REQ_HEADER = "stReqHeader";
        /**
         * Response-header struct name that pairs with ST_REQ_HEADER.
         */
        public static final String ST_RSP_HEADER = "stRspHeader";
        
        /** 存放oidb的信息 */
        public static final String APPLY_OIDB = "OIDB";
        /** 获取头像的 */
        public static final String CMD_OIDB_PROFILE = "GetSimpleProfiles";
        /** 获取头像的高清版本 */
        public static final String CMD_OIDB_GET_FACE = "GetFaceUrl";

        /** 存放http的应用名称的信息 */
        public static final String APPLY_DC = "dataCollection";
        /** 可以收集多个用户数据 */
        public static final String CMD_DC_UPLOAD_DATA_COMPRESS = "uploadDataCompress";
        /** 用于收集一个用户数据 */
        public static final String CMD_DC_UPLOAD_DATA = "uploadData";
        /** 存放dc里面需要收集的数据 */
        public static final String ST_REQ_DC_COLLECTION = "stDataCollectionReq";

        /** 获取安装包 */
        public static final String APPLY_GET_WMX_APK = "GetWmxjApk";

        /** 下载水印信息 */
        public static final String APPLY_WATERMARK_DB = "WatermarkDB";
        /** Android 上拉水印接口请求协议 */
        public static final String CMD_WMDB_ANDROID_PUSH = "WMDBAndroidPush";
        /** 水印网络在线联网请求 */
        public static final String CMD_WMDB_GET_ONLINE_REQUEST = "GetPicUrlByKeys";
        /** stGetPicUrlByKeysReq */
        public static final String ST_REQ_GET_ONLINE_REQUEST = "stGetPicUrlByKeysReq";
        /** stGetPicUrlByKeysRsp */
        public static final String ST_RSP_GET_ONLINE_REQUEST = "stGetPicUrlByKeysRsp";

        /** 存放Android推送的  */
        public static final String ST_REQ_WMDB_PUSH = "stWMDBAndroidPushReq";
        /**
         * Response struct for the WMDBAndroidPush command under WatermarkDB.
         */
        public static final String ST_RSP_WMDB_PUSH = "stWMDBAndroidPushRsp";
        /** 存放聚合的数据 */
        public static final String CMD_WMDB_COMBIN = "WMDBCombin";
        /**
         * Request and response structs for WMDBCombin; the compressed command
         * CMD_WMDB_COMBIN_COMPRESS has no struct names of its own here.
         */
        public static final String ST_REQ_WMDB_COMBIN = "stWMDBCombinReq";
        public static final String ST_RSP_WMDB_COMBIN = "stWMDBCombinRsp";
        /** 用压缩方式 */
        public static final String CMD_WMDB_COMBIN_COMPRESS = "WMDBCombinCompress";

        /** LBS服务 */
        public static final String APPLY_LBS = "LBS";
        /** 存放POI的数据 */
        public static final String CMD_LBS_GET_POI_INFO = "GetPoiInfo";
        public static final String ST_REQ_LBS_GET_POI_INFO = "stGetPoiInfoReq";
        /** 拉取天气 */
        public static final String CMD_LBS_GET_WEATHER = "GetWeather";
        /**
         * Request and response struct names for GetWeather under the LBS service.
         */
        public static final String ST_REQ_LBS_GET_WEATHER = "stGetWeatherReq";
        public static final String ST_RSP_WEATHER = "stGetWeatherRsp";
        /** 存放聚合的信息 */
        public static final String CMD_LBS_COMBIN = "GetLBSCombin";
        /**
         * Request struct for GetLBSCombin; its compressed command has no struct name of its own.
         */
        public static final String ST_REQ_LBS_COMBIN = "stGetLbsCombinReq";
        
        /** 用压缩格式 */
        public static final String CMD_LBS_COMBIN_COMPRESS = "GetLBSCombinCompress";
        /** 用于上拉一批poi跟踪点  */
        public static final String CMD_LBS_POI_TRACE = "AddPoiTrace";
        /**
         * Request struct for the AddPoiTrace command.
         */
        public static final String ST_REQ_LBS_ADD_POI_TRACE = "stAddPoiTraceReq";

    }

	

	/**
	 * 构建请求头
	 */
	public static stReqHeader buildHeader(String apply, String cmd, String versionInfo,
			String deviceId) {
		// Created before the try so that a header is always returned; if filling it fails,
		// reqComm, sApply or sCmd may be left unset.
		stReqHeader header = new stReqHeader();
		try
		{
			stReqComm reqComm = new stReqComm();
			
			// App id and platform are fixed values, not taken from any argument.
			reqComm.iAppId = 1005;
			reqComm.iPlat = 1;
			// String.valueOf turns a null versionInfo into the text "null", unlike the fields
			// below, which fall back to "-1".
			reqComm.sAppVersion = String.valueOf(versionInfo);
			// A null or empty device model, OS release or device id is sent as "-1", so these
			// fields are never empty.
			reqComm.sDeviceName = TextUtils.isEmpty(Build.MODEL) ? "-1" : Build.MODEL;
			reqComm.sOSVersion = TextUtils.isEmpty(Build.VERSION.RELEASE) ? "-1" : Build.VERSION.RELEASE;
			reqComm.sDeviceID = TextUtils.isEmpty(deviceId) ? "-1" : deviceId;
			
			header.reqComm = reqComm;
			header.sApply = apply;
			header.sCmd = cmd;
		}
		catch (Exception e)
		{
			// The error is only logged; the caller still receives the partly filled header.
			Logger.e(TAG, "buildHeader got error. ", e);
		}
		return header;
	}
	
	/**
	 * Jce协议的URL
	 * 
	 * @param apply 表示服务提供的名字。
     * @param cmd 表示服务提供的操作。
	 * @return 
	 */
	public static String buildJceUrl(String apply, String cmd)
    {
	    // Logs the base-plus-apply part and the cmd separately under the tag "NETDEBUG".
	    Log.d("NETDEBUG", "apply: " + AddressUtil.JCE_COMMON_URL + "/" + apply + "; cmd: " + cmd);
		// For example, apply "LBS" and cmd "GetWeather" give JCE_COMMON_URL + "/LBS/GetWeather";
		// no escaping is applied to either part.
		return AddressUtil.JCE_COMMON_URL + "/" + apply + "/" + cmd;	
	}

	/**
	 * 得到jce框架协议的返回包列表
	 * 
	 * @param responseJce 服务器返回的数据，byte[]格式
	 * @return UniPacket包
	 */
	public static UniPacket decodeResponse(byte[] responseJce) {
		// Returns a new packet for each call, with no caching.
		UniPacket uniPacket = new UniPacket();
		// The encoding is set before decode so that strings in the reply are read as UTF-8, the
		// value of Constants.DEFAULT_ENCODING.
		uniPacket.setEncodeName(Constants.DEFAULT_ENCODING);
		// No exception is caught here, so anything decode throws passes to the caller.
		uniPacket.decode(responseJce);
		return uniPacket;
	}


}
