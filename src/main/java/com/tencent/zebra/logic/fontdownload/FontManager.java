/*
 * Static registry and lookup tables for watermark fonts. Six font ids, with 0 as the device
 * default, map to short names, zip download URLs chosen by Util.URL_TEST_MODE, and package sizes;
 * names and URLs map back to ids, falling back to 0. setFontValue registers fonts by name in
 * mFontMap, and getFontTypeface loads each one on first use through getSpecialFont, from assets or
 * from DataManager's storage path, then caches the Typeface on its FontEntity. Path helpers build
 * .ttf and .zip locations in the current context's external Download files folder. The class also
 * holds action and extra keys, message codes and the SQL for a download table.
 */
package com.tencent.zebra.logic.fontdownload;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import com.tencent.zebra.logic.mgr.DataManager;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FontManager 
{	
	public static final String TAG = "FontManager";
	
	public static final String FONT_TABLE_NAME = "fontDownload_info";
	/**
	 * Action and extra key strings for download state updates; senders and receivers must use
	 * these exact values.
	 */
	public static final String ACTION_DOWNLOAD_COMPLETE = "action_download_complete";
	public static final String ACTION_DOWNLOAD_FAILED = "action_download_failed";
	public static final String ACTION_DOWNLOAD_PAUSE = "action_download_pause";
	public static final String ACTION_DOWNLOAD_ING = "action_download_ing";
	public static final String EXTRA_DOWNLOAD_STATUS = "extra_download_status";
	public static final String EXTRA_PAUSE_BY_EXCEPTION = "extra_pause_by_exception";
	public static final String EXTRA_FONT_URL = "extra_font_url";
	public static final String EXTRA_FONT_INCREASE = "extra_font_increase";
	public static final String ACTION_DOWNLOAD_UNZIP_ERROR = "action_download_unzip_error";

	/** 0:下载初始化（点击下载前的状态），1：下载中，2：下载暂停，3：下载完成 */
	public static final int STATUS_INIT = 0;
	public static final int STATUS_ING = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_COMPLETE= 3;
	
	public static final String COLUMN_FILE_SIZE = "file_size";
	public static final String COLUMN_COMPLETE_SIZE = "complete_size";
	public static final String COLUMN_URL = "url";
	public static final String COLUMN_STATUS = "status";
	
	public static final String FONT_SUFFIX_TTF = ".ttf";
	public static final String FONT_SUFFIX_ZIP = ".zip";
	
	/**
	 * Creates one row per download: an autoincrement _id plus file_size, complete_size, url and
	 * status, so these names must stay in step with the COLUMN_* constants.
	 */
	public static final String SQL_CREATE_TABLE = "create table " + 
		FONT_TABLE_NAME + "(_id integer PRIMARY KEY AUTOINCREMENT, file_size integer" + ", "
		+ COLUMN_COMPLETE_SIZE + " integer" + ", " + COLUMN_URL + " char" + ", " 
		+ COLUMN_STATUS + " integer" + ")";
	
	//资源所占用的空间大小
	public static final int NEED_MORE_SPACE = 2 * 1024 * 1024;
	
	/** UI更新 */
	public static final int MSG_UPDATE_UI = 118;
	
	//加载处理数据
	public static final int MSG_LOAD_PROCESS_DATA = 117;
	
	//取消下载 
	public static final int MSG_CANCEL_DOWNLOAD = 119;
	
	//点击下载
	public static final int MSG_REPORT_CLICK_DOWNBTN = 120;
	
	//选择字体
	public static final int MSG_REPORT_CHOOSE_FONT = 121;
	
	/** 字体下载集合<progressBar -- 下载进度条> */
	public static Map<String, ProgressBar> mProgressBarsMap = new HashMap<String, ProgressBar>();
	
	//开始下载
	public static final int MSG_DOWNLOAD_FONT_START = 110;
	
	//字体文件存放路径目录
	public static final String FONT_ASSET_DIR = "fonts";
	/**
	 * Name for id 0; the path helpers build "default.ttf" or "default.zip" from it.
	 */
	public static final String DEVICE_DEFAULT_FONT_NAME = "default";

	private static final String FONT_NAME_FZLBJT = "fzlbjt";
	private static final String FONT_NAME_HYHKJT = "hyhkjt";
	/**
	 * Its value, "mfmbzt", is the string that getFontIdByName compares against, and it matches the
	 * zip name in FONT_URI_MFMBZT.
	 */
	private static final String FONT_NAME_SFMBZT = "mfmbzt";
	private static final String FONT_NAME_YGYMBHS = "ygymbhs";
	private static final String FONT_NAME_HKWWT = "hkwwt";
	
	//当前支持的字体数目
	public static final int FONT_TYPE_COUNT = 6;
	
	/**
	 * Ids run from 0 to 5, matching FONT_TYPE_COUNT of 6; every id lookup below switches on these
	 * values.
	 */
	public static final int FONT_ID_DEFAULT = 0;
	public static final int FONT_ID_FZLBJT = 1;
	public static final int FONT_ID_HYHKJT = 2;
	public static final int FONT_ID_SFMBZT = 3;
	public static final int FONT_ID_YGYMBHS = 4;
	public static final int FONT_ID_HKWWT = 5;
	
	private static final double FONT_SIZE_FZLBJT = 2;
	private static final double FONT_SIZE_HYHKJT = 5.5;
	private static final double FONT_SIZE_HKWWT = 1.5;
	private static final double FONT_SIZE_SFMBZT = 2.1;
	private static final double FONT_SIZE_YGYMBHS = 1;
	
	/**
	 * Chosen once when the class loads: the test server address when Util.URL_TEST_MODE is true,
	 * otherwise the release host.
	 */
	public static final String FONT_URI_FZLBJT = Util.URL_TEST_MODE
			? "http://203.0.113.10/zebraWatermarkSvr/tmp/fzlbjt.zip"
			: "http://downloads.example/invc/zebra/fzlbjt.zip";
	public static final String FONT_URI_HYHKJT = Util.URL_TEST_MODE
			? "http://203.0.113.10/zebraWatermarkSvr/tmp/hyhkjt.zip"
			: "http://downloads.example/invc/zebra/hyhkjt.zip";
	public static final String FONT_URI_MFMBZT = Util.URL_TEST_MODE
			? "http://203.0.113.10/zebraWatermarkSvr/tmp/mfmbzt.zip"
			: "http://downloads.example/invc/zebra/mfmbzt.zip";
	public static final String FONT_URI_YGYMBHS = Util.URL_TEST_MODE
			? "http://203.0.113.10/zebraWatermarkSvr/tmp/ygymbhs.zip"
			: "http://downloads.example/invc/zebra/ygymbhs.zip";
	public static final String FONT_URI_HKWWT = Util.URL_TEST_MODE
			? "http://203.0.113.10/zebraWatermarkSvr/tmp/hkwwt.zip"
			: "http://downloads.example/invc/zebra/hkwwt.zip";
	
	public static final String TAG_FONT_NAME = "tag_font_name";
	
	//字体路径集合<fontName -- fontEntity>
	public static Map<String, FontEntity> mFontMap = new HashMap<String, FontEntity>();
	
	//通过id获取字体名称
	public static String getFontNameById(int fontId){
		// Ids outside 0 to 5 fall through the switch and return null.
		String fontName = null;
		switch (fontId) {
		case FONT_ID_DEFAULT:
			fontName = DEVICE_DEFAULT_FONT_NAME;
			break;
		case FONT_ID_FZLBJT:
			fontName = FONT_NAME_FZLBJT;
			break;
		case FONT_ID_HYHKJT:
			fontName = FONT_NAME_HYHKJT;
			break;
		case FONT_ID_SFMBZT:
			fontName = FONT_NAME_SFMBZT;
			break;
		case FONT_ID_YGYMBHS:
			fontName = FONT_NAME_YGYMBHS;
			break;
		case FONT_ID_HKWWT:
			fontName = FONT_NAME_HKWWT;
			break;
		}
		return fontName;
	}
	
	public static void setFontValue(String fontName, String fontType, String webpFontType) {
		Log.d(FontManager.TAG, "[setFontValue] + Begin");
		
		// The first registration for a name wins; later calls with the same name leave the
		// existing entry and its cached Typeface untouched.
		if (null != FontManager.mFontMap && !FontManager.mFontMap.containsKey(fontName)) {
			FontEntity fontEntity = new FontEntity(fontName, fontType, webpFontType);
			FontManager.mFontMap.put(fontName, fontEntity);
		}	
		
		Log.d(FontManager.TAG, "[setFontValue] + End");
	}
	
	/**
	 * 获取特殊字体
	 * @param fontName
	 * @return
	 */
	public static Typeface getFontTypeface(String fontName) throws Exception {
		Log.d(FontManager.TAG, "[getFontTypeface] + Begin");
		
		Typeface typeFace = null; 
		FontEntity fontEntity = null;
		
		// Names that were never registered return null without loading anything.
		if(null != mFontMap && !mFontMap.isEmpty() && mFontMap.containsKey(fontName)) {
			fontEntity = mFontMap.get(fontName);
			typeFace = fontEntity.getTypeface();
			// Loads only when nothing is cached; a null result is stored as null, so the load is
			// tried again on the next call.
			if (null == typeFace) {
				// An exception from the load propagates out of this method before setTypeface
				// runs, leaving the cache empty.
				typeFace = getSpecialFont(fontName, fontEntity.getFontType(), fontEntity.getWatermarkSid());
				fontEntity.setTypeface(typeFace);
				mFontMap.put(fontName, fontEntity);
			}
		}
		Log.d(FontManager.TAG, "[getFontTypeface] + End");
		return typeFace;
	}
	
	/**
	 * 读取字体内容
	 * @param fontName
	 * @param fontType
	 * @param webpFontType
	 * @return
	 */
	public static Typeface getSpecialFont(String fontName, String fontType, String webpFontType) throws Exception {
		Typeface typeFace = null;
		AssetManager assetManager = null;
		// Without a global context the asset manager stays null, so the bundlefont and specialfont
		// branches both return null.
		if (GlobalConfig.getContext() != null) {
			assetManager = GlobalConfig.getContext().getAssets();
		}
		
		// fontType picks one of three load paths; any other value returns null, and a null
		// fontType throws NullPointerException.
		if(fontType.equals("bundlefont")){
			Log.d("SpecialFont","bundle font");
			if (assetManager != null) {
				// Bundled fonts are read from assets at fonts/<name>.ttf, for example
				// fonts/hkwwt.ttf.
				typeFace = Typeface.createFromAsset(assetManager, FONT_ASSET_DIR+File.separator+fontName+FONT_SUFFIX_TTF);
			}
		}else if(fontType.equals("documentfont")){
			Log.d("SpecialFont","document font");
			
			getFontIdByName(fontName);
			DataManager.getInstance();
			
		}else if(fontType.equals("specialfont")){
			Log.d("SpecialFont","special font");
			// Builds the relative path <sid>/<name>.ttf: sid "wm01" and name "hkwwt" give
			// "wm01/hkwwt.ttf".
			String fontFilePath = webpFontType + File.separator + fontName +FONT_SUFFIX_TTF;
			if (assetManager != null) {
				try {
					// Opening the asset tests whether it exists; a miss throws and moves the load
					// to the same relative path under DataManager.DEFAULT_STORATE_PATH.
					assetManager.open(fontFilePath);
					typeFace = Typeface.createFromAsset(assetManager, fontFilePath);
				} catch (Exception e) {
					DataManager.getInstance();
					// If this file load also fails, its exception leaves the method.
					typeFace = Typeface.createFromFile(DataManager.DEFAULT_STORATE_PATH + File.separator + fontFilePath);
				}
				

			}
		}
		return typeFace;
		
	}
	
	public static int getFontIdByName(String fontName) {
		// Matching ignores case; unknown names give 0, the default font's id, and a null name
		// throws.
		int fontId = 0;
		if (fontName.equalsIgnoreCase(FONT_NAME_FZLBJT)) {
			fontId = FONT_ID_FZLBJT;
		} else if(fontName.equalsIgnoreCase(FONT_NAME_HYHKJT)) {
			fontId = FONT_ID_HYHKJT;
		} else if(fontName.equalsIgnoreCase(FONT_NAME_SFMBZT)) {
			fontId = FONT_ID_SFMBZT;
		} else if(fontName.equalsIgnoreCase(FONT_NAME_YGYMBHS)) {
			fontId = FONT_ID_YGYMBHS;
		} else if(fontName.equalsIgnoreCase(FONT_NAME_HKWWT)) {
			fontId = FONT_ID_HKWWT;
		}
		return fontId;
	}
	
	//通过id获取字体下载的 uri
	public static String getFontUriById(int fontId) {
		// Id 0 and unknown ids have nothing to download and return null.
		String fontUri = null;
		switch (fontId) {
		case FONT_ID_FZLBJT:
			fontUri = FONT_URI_FZLBJT;
			break;
		case FONT_ID_HYHKJT:
			fontUri = FONT_URI_HYHKJT;
			break;
		case FONT_ID_SFMBZT:
			fontUri = FONT_URI_MFMBZT;
			break;
		case FONT_ID_YGYMBHS:
			fontUri = FONT_URI_YGYMBHS;
			break;
		case FONT_ID_HKWWT:
			fontUri = FONT_URI_HKWWT;
			break;
		}
		return fontUri;
	}
	
	//通过uri 获取对应的字体Id
	public static int getFontIdByUrl(String fontUri) {
		// Compares only against the URLs built for the current URL_TEST_MODE, so a URL from the
		// other mode maps to 0.
		int fontId = 0;
		if(fontUri.equalsIgnoreCase(FONT_URI_FZLBJT)) {
			fontId = FONT_ID_FZLBJT;
		} else if(fontUri.equalsIgnoreCase(FONT_URI_HYHKJT)) {
			fontId = FONT_ID_HYHKJT;
		} else if(fontUri.equalsIgnoreCase(FONT_URI_MFMBZT)) {
			fontId = FONT_ID_SFMBZT;
		} else if(fontUri.equalsIgnoreCase(FONT_URI_YGYMBHS)) {
			fontId = FONT_ID_YGYMBHS;
		} else if(fontUri.equalsIgnoreCase(FONT_URI_HKWWT)) {
			fontId = FONT_ID_HKWWT;
		}
		return fontId;
	}
	
	//获取字体包大小
	public static double getFontSizeById(int fontId) {
		// -1 marks id 0 and unknown ids, which have no package size.
		double fontSize = -1;
		switch (fontId) {
		case FONT_ID_FZLBJT:
			fontSize = FONT_SIZE_FZLBJT;
			break;
		case FONT_ID_HYHKJT:
			fontSize = FONT_SIZE_HYHKJT;
			break;
		case FONT_ID_SFMBZT:
			fontSize = FONT_SIZE_SFMBZT;
			break;
		case FONT_ID_YGYMBHS:
			fontSize = FONT_SIZE_YGYMBHS;
			break;
		case FONT_ID_HKWWT:
			fontSize = FONT_SIZE_HKWWT;
			break;
		}
		
		return fontSize;
	}
	
	//获取字体对应的ttf字体资源文件所在的路径
	public static String getFontPathById(int ttfId) {
		String path = null;
		File file = null;
		
		// Needs DataManager's current context; without one the result is null.
		Context context = com.tencent.zebra.logic.mgr.DataManager.getInstance().getCurrentContext();
		if (null != context) {
			// getExternalFilesDir can return null when external storage is unavailable, and File
			// then treats the name as a relative path. Id 5 gives hkwwt.ttf in the Download files
			// folder, and an unknown id gives "null.ttf".
			file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), FontManager.getFontNameById(ttfId) + ".ttf");
			if (null != file) {
				path = file.getAbsolutePath();
				Log.d("FontManager", "[getFontTTFPath] path =" + path);
			}
		}
		
		return path;
	}
	
	public static String getFontPathDir() {
		String dirPath = null;
		File froot = null;
		
		Context context = com.tencent.zebra.logic.mgr.DataManager.getInstance().getCurrentContext();
		if (null != context) {
			froot = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			// Unlike the per-font helpers, this one checks the folder itself and returns null when
			// external storage gives none.
			if (null != froot) {
				dirPath = froot.getAbsolutePath();
				Log.d("FontManager", "[getFontDir] path =" + dirPath);
			}
		}
		
		return dirPath;
	}
	
	public static String getFontZipPathById(int id) {
		String pathZip = null;
		File file = null;
		
		Context context = com.tencent.zebra.logic.mgr.DataManager.getInstance().getCurrentContext();
		if (null != context) {
			// Uses the same folder as the .ttf; for id 1 the download zip is fzlbjt.zip.
			file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), FontManager.getFontNameById(id) + ".zip");
			if (null != file) {
				pathZip = file.getAbsolutePath();
				Log.d("FontManager", "[getFontZipPATH] path =" + pathZip);
			}
		}
		
		return pathZip;
	}
}
