/*
 * Holds only constants used in reports. They cover API return codes, string codes for network
 * type, launch source, camera, flash, watermark text, effects and login source, POI error codes,
 * event kinds, and operation-log codes at two levels. OPL2 values are reused across groups, so a
 * value such as 3 can mean LOCAL_PHOTO, LOGOUT_FB or SHARE_INSTAGRAM_DONE; a reader must know
 * which group applies.
 */
package com.tencent.zebra.util.report;

public class ReportConfig {
	
	///API上报的APPID
	public static final int REPORT_APPID_I18N = 1005;
	
	///API上报的超时定义
	public static final int REPORT_TIMEOUT = 120 * 1000;
	///API上报的返回值定义
	public static final int RET_SUCCESS            = 0;
	/**
	 * API return codes run from 0 to 5, with RET_OTHERS as the catch-all for failures not listed.
	 */
	public static final int RET_NETWORK_UNAVAILABLE= 1;
	public static final int RET_CONNECTION_TIMEOUT = 2;
	public static final int RET_CONNECTION_FAIL    = 3;
	public static final int RET_PARAMS_ERROR       = 4;
	public static final int RET_OTHERS             = 5;
	
	/**
	 * This is a string, so it fits the string-coded fields below, unlike the int -1 sentinels used
	 * elsewhere.
	 */
	public static final String VALUE_UNKNOWN       = "-1";
	
	///API上报时网络类型值定义
	public static final String NET_2G    = "0";
	/**
	 * Network types run from "0" to "4". No network is coded "3", which is different from
	 * VALUE_UNKNOWN.
	 */
	public static final String NET_3G    = "1";
	public static final String NET_WIFI  = "2";
	public static final String NET_NONE  = "3";
	public static final String NET_OTHER = "4";
	///启动来源值定义
	public static final String REFER_LAUNCH_DEFAULT      = "1"; 
	/**
	 * Launch-source codes start at "1" rather than "0".
	 */
	public static final String REFER_LAUNCH_PUSH         = "2";
	public static final String REFER_LAUNCH_FROM_OTHER_APP = "3";
	public static final String REFER_LAUNCH_OTHER        = "4";
	///拍摄时镜头值定义
	public static final String CAMERA_FRONT = "0";
	/**
	 * Front is "0" and rear is "1".
	 */
	public static final String CAMERA_REAR  = "1";
	///闪光灯状态值定义
	public static final String FLASHLIGHT_AUTO = "0";
	/**
	 * Flash states run from "0" to "2", with auto as "0".
	 */
	public static final String FLASHLIGHT_OFF  = "1";
	public static final String FLASHLIGHT_ON   = "2";
	///是否使用了水印
	public static final String TEXT_DEFAULT    = "0";
	/**
	 * Watermark text source runs from "0" to "2", with the default text as "0".
	 */
	public static final String TEXT_CUSTOM     = "1";
	public static final String TEXT_NET        = "2";
	///是否使用了特效（音频抽动、拍照速度、拍照高度）
	public static final String SPECIAL_SOUND   = "0";
	/**
	 * Effect codes run from "0" to "2", in the order listed in the comment above.
	 */
	public static final String SPECIAL_SPEED   = "1"; 
	public static final String SPECIAL_ALTITUDE  = "2";
	//登录来源上报
	public static final String REFER_LOGIN_SETTING = "1";
	/**
	 * Login-source codes start at "1", like the launch-source codes.
	 */
	public static final String REFER_LOGIN_SHARE = "2";
	public static final String REFER_LOGIN_OTHER = "3";
	///定位服务上报的错误码定义
	public static final int POI_RET_SUCCESS            = 0;
	/**
	 * POI codes share 0 to 4 with the RET codes but add 5 and 6, moving "others" to 7. So 5 means
	 * RET_OTHERS in one table and POI_RET_LOC_OFF in the other; values from the two tables must
	 * not be compared.
	 */
	public static final int POI_RET_NETWORK_UNAVAILABLE= 1; //网络错误
	public static final int POI_RET_CONNECTION_TIMEOUT = 2;
	public static final int POI_RET_CONNECTION_FAIL    = 3;
	public static final int POI_RET_PARAMS_ERROR       = 4; //一般为caller的逻辑错误，需要排查使用方的错误
	public static final int POI_RET_LOC_OFF            = 5; //地理位置信息关闭
	public static final int POI_RET_LOC_NO_LOCATION    = 6; //无法获取有效位置信息（比如弱网）或者无地点
	public static final int POI_RET_OTHERS             = 7; 
	
	/** 以下是各类API上报的通用接口 **/
	///事件上报的事件类别值定义
	public static final String EVENT_DEFAULT = "0";
	/**
	 * Event kinds: "0" is the default and "1" is custom.
	 */
	public static final String EVENT_CUSTOM  = "1";
	
	/** 以下是操作日志上报的事件定义 **/
	public static final int OPL1_LAUNCH_AND_USE = 0x01;
	/**
	 * Level-one categories run in order from 0x01 to 0x0A (10).
	 */
	public static final int OPL1_PHOTO_SOURCE   = 0x02;
	public static final int OPL1_SAVE_PIC       = 0x03;
	public static final int OPL1_WM_OPERATION   = 0x04;
	public static final int OPL1_BUTTON_CLICK   = 0x05;
	public static final int OPL1_DOWNLOAD       = 0x06;
	public static final int OPL1_LOGIN          = 0x07;
	public static final int OPL1_PIC_SHARE      = 0x08;
	public static final int OPL1_SETTING        = 0x09;
	public static final int OPL1_RESULT         = 0x0A;

	public static final int OPL2_LAUNCH         = 1;  //启动操作
	public static final int OPL2_ACTIVATE       = 2;  //激活操作
	public static final int OPL2_LOCAL_PHOTO    = 3;  //导入图片
	public static final int OPL2_EXIT           = 6;  //退出
	public static final int OPL2_CATEGORY   	= 7;

	/**
	 * These logout codes reuse values held by other OPL2 constants: 3 is also LOCAL_PHOTO and 4 is
	 * also SHOOT.
	 */
	public static final int OPL2_LOGOUT_FB             = 3;  //退出fb
	public static final int OPL2_LOGOUT_TW             = 4;  //退出tw
	public static final int OPL2_LOGOUT_XINLANG        = 12; //退出新浪
	public static final int OPL2_LOGOUT_QQ             = 11; //退出QQ

	public static final int OPL2_SHOOT_SOUND       = 32; //移动至声音设置界面
	
	/**
	 * Sign-in uses 1, 2 and 10, while logout for QQ and Xinlang uses 11 and 12.
	 */
	public static final int OPL2_SIGNIN_FB             = 1;  //登录fb
	public static final int OPL2_SIGNIN_TW             = 2;  //登录twitter
	public static final int OPL2_SIGNIN_XINLANG        = 10; //登录新浪
	
	/**
	 * Upload-done codes 1 to 3 repeat the values of LAUNCH, ACTIVATE and LOCAL_PHOTO.
	 */
	public static final int OPL2_SHARE_FB_DONE         = 1;  //分享fb上传成功
	public static final int OPL2_SHARE_TW_DONE         = 2;  //分享twitter上传成功
	public static final int OPL2_SHARE_INSTAGRAM_DONE  = 3;  //分享instagram上传成功
	
	/**
	 * Shooting and the first share targets take 4 to 8.
	 */
	public static final int OPL2_SHOOT                 = 4;  //拍摄
	public static final int OPL2_SHARE_FB              = 5;
	public static final int OPL2_SHARE_TW              = 6;
	public static final int OPL2_SHARE_INSTAGRAM       = 7;
	public static final int OPL2_SHARE_EMAIL           = 8;
	
	/**
	 * Share targets continue from 13 to 18, and OPL2_SHARE_OTHER jumps to 24.
	 */
	public static final int OPL2_SHARE_QZONE           = 13;  //qzone分享
	public static final int OPL2_SHARE_WEIBO           = 14;  //weibo分享
	public static final int OPL2_SHARE_XINLANG         = 15;  //xinlang分享
	public static final int OPL2_SHARE_WEIXIN          = 16;  //weixin朋友圈
	public static final int OPL2_SHARE_FRIENDS         = 17;  //weixin朋友分享
	public static final int OPL2_SHARE_QQ              = 18;  //qq分享
	public static final int OPL2_SHARE_OTHER           = 24;
	
	/**
	 * Photo and watermark switching takes 19 to 21.
	 */
	public static final int OPL2_NEXT_PHOTO            = 19; //前后切换照片
	public static final int OPL2_BUTTOM_POSITION       = 20; //切换水印位置
	public static final int OPL2_WATERMARK_POSITION    = 21; //切换照片角标
	
	public static final int OPL2_NEW_WATERMARK         = 22; //点击下一张水印
	public static final int OPL2_NEW_SCENE             = 23; //点击场景功能
	//点击提示
	public static final int OPL2_CLICK_HINT            = 1000;
	/**
	 * CANCEL equals EXIT (6), and UPDATE and SAVE are both 5.
	 */
	public static final int OPL2_CANCEL                = 6;
	public static final int OPL2_UPDATE                = 5; //升级操作
	public static final int OPL2_SAVE                  = 5;
	
	public static final int OPL2_QQ                    = 31;
	
	//设置
	public static final int OPL2_SETTINGS_TEMPERATURE   = 1;
	/**
	 * Settings codes run from 1 to 3.
	 */
	public static final int OPL2_SETTINGS_SAVE_ORIGINAL_PHOTO    = 2;
	public static final int OPL2_SETTINGS_PICTURE_ORIENTATION    = 3;
	
	/**
	 * These repeat the share targets at 13 to 17 under separate values from 26 to 30.
	 */
	public static final int OPL2_QZONE            = 26;  //qzone分享
	public static final int OPL2_WEIBO            = 27;  //weibo分享
	public static final int OPL2_XINLANG          = 28;  //xinlang分享
	public static final int OPL2_WEIXIN           = 29;  //weixin朋友圈
	public static final int OPL2_FRIENDS          = 30;  //weixin朋友分享
	
	//EX_Activity
	public static final int OPL2_EX_WEATHER       = 33;
	/**
	 * The extended codes run from 33 to 45; 38 is not assigned here.
	 */
	public static final int OPL2_EX_POI       	  = 34;
	public static final int OPL2_EX_TEXT  		  = 35;
	public static final int OPL2_EX_FLASHPAGE  	  = 36;
	public static final int OPL2_EX_SCENE_DOWNLOAD = 37;
	public static final int OPL2_EX_WM_DOWNLOAD    = 39;
	public static final int OPL2_EX_SHARE          = 40;
	public static final int OPL2_EX_CONFIRM_BLACKLIST          = 41;
	public static final int OPL2_EX_CONFIRM_LOW_HARDWARE          = 42;
	public static final int OPL2_EX_SHOOT_SDK_EXCEPTION          = 43;
	public static final int OPL2_EX_FLASHPAGEPHOTO         = 44; //闪屏界面拍摄图片上报
	public static final int OPL2_EX_SERVER_BLACKLIST         = 45; //服务器端黑名单用户上报
	
	/**
	 * Font choices take 49 to 54, right after OPL2_MOVE at 48.
	 */
	public static final int OPL2_CHOOSE_FONT_FOUNDER = 49;//方正兰亭黑
	public static final int OPL2_CHOOSE_FONT_XINGKAI = 50;//新华钢笔行楷
	public static final int OPL2_CHOOSE_FONT_MIFU = 51;//方正米芾
	public static final int OPL2_CHOOSE_FONT_YEGEN = 52;//叶根钢笔行楷
	public static final int OPL2_CHOOSE_FONT_HUAKANG = 53;//华康翩翩体
	public static final int OPL2_CHOOSE_FONT_DEFAULT = 54;//默认
	public static final int OPL2_MOVE                  = 48; 
	public static final int OPL2_BANNER1_CLICK                  = 55;
	public static final int OPL2_BANNER2_CLICK                  = 56;
	public static final int OPL2_DELETE_WM            = 57;  //删除水印收费
	public static final int OPL2_DOWNLOAD_ALL   = 58;//"一键下载”的使用场景
	
	//PUSH
	public static final int OPL2_RE_PUSH_GET_SUCCUSS = 1;
	/**
	 * Push click is 70, which sits just below the recommend-to-friend codes at 71 to 76.
	 */
	public static final int OPL2_PUSH_CLICK = 70;
	
	/**
	 * The two codes starting with OPL2_SELF are 80 and 81.
	 */
	public static final int OPL2_SELF_LOAD = 80;
	public static final int OPL2_SELF_PHOTO = 81;
	
	//推荐给好友
	public static final int OPL2_SET_NAME = 71;
	/**
	 * Together with OPL2_SET_NAME at 71, these recommend-to-friend fields run in order up to 76.
	 */
	public static final int OPL2_SET_PHONE = 72;
	public static final int OPL2_SET_SIGNATURE = 73;
	public static final int OPL2_SET_WEBSITE = 74;
	public static final int OPL2_SET_COMPANY = 75;
	public static final int OPL2_SET_SCHOOL = 76;
	
	
	
}
