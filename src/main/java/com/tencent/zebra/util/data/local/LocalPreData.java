/*
 * Builds, once per process, the built-in watermark catalogue from parallel constant arrays matched
 * by index: ARRAY_TIDS gives the category ids, ARRAY_TYPE_NAMES their display names and ARRAY_SIDS
 * the watermark ids in each category. The private constructor runs initData, which creates one
 * WatermarkTypeItem per category and one WatermarkItem per watermark id. It files them into three
 * maps: types by tid, items by sid, and items grouped by tid and then by sid. Callers reach the
 * data through getInstance and the getters, which hand out shallow copies of these maps. Static
 * helpers translate between category ids and their array positions.
 */
package com.tencent.zebra.util.data.local;

import android.util.Log;

import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.logging.Logger;

import java.util.HashMap;

/**
 * 预置的水印数据
 */
public class LocalPreData {
	private static final String TAG = "LocalPreData";
	private static LocalPreData instance;

	/*demo缓存类别ID*/
	public static final String DEMO_TID = "demo";
	/*在线请求demo*/
	public static final String onlineReqDemo = "onlineReqDemo";	
	/*美化类别ID*/
	public static final String FACE_TID = "beauty";
	/*推荐类别ID*/
	public static final String FEATURED_TID = "00000000-0000-0000-0000-000000000003";
	/*地点类别ID*/
	public static final String LOCATION_TID = "392FF107-A27F-4ab1-800C-489F01279EDD";
	/*天气类别ID*/
	public static final String WEATHER_TID = "A63D19FC-BB7D-47ba-8A1A-0D82681F9D82";
	/*食物类别ID*/
	public static final String FOOD_TID = "4705759B-58C3-41db-9CDB-0346749DB877";
	/*情调类别ID*/
	public static final String LIFESTYLE_TID = "D6718836-778C-4a7d-8864-AA1E9923F210";
	/*时间水印*/
	public static final String TIME_TID = "time";	
	
	/**
	 * The order here sets each category's local index. Row i of ARRAY_SIDS and entry i of
	 * ARRAY_TYPE_NAMES must describe the tid at position i, and ARRAY_SIDS needs at least as many
	 * rows as there are tids.
	 */
	public static final String[] ARRAY_TIDS = {
		FEATURED_TID,	// 推荐
		FACE_TID,	// 美化
		LOCATION_TID,// 地点
		WEATHER_TID,	// 天气
		FOOD_TID,		// 食物
		LIFESTYLE_TID // 情调
	};
	
	private static final String[] ARRAY_TYPE_NAMES = {
		"Featured",
		"Portrait",
		"Place",
		"Weather",
		"Food",
		"Lifestyle"
	};
	
	/**
	 * Each sid serves as the item name, resource path and map key, and as the base of its main XML
	 * file name. Sids therefore need to be unique across all rows, because a repeated sid would
	 * overwrite the earlier item in the flat item map.
	 */
	public static final String[][] ARRAY_SIDS = {
			{
				"easyTime", //精简时间水印
				"textMark", //简单
				"decibelIcon", //热梗
				"moodLove", //心情
                "screenMask"//萌斑
			},
			{
				"faceLevel", //漫画脸
				"faceHappy", //搞笑闪图
				"faceDynamic", //动感漫画
				"faceTwin", //时光机
                "faceLevelHeart"//漫画心
			},
			{
				"landmarks",// 城市水印
                "journey", // 旅程水印
                "avatarPlace", // 头像水印
                "departure", // 时空水印
                "iHeartPlace",// 我心爱去
                "arrived",   // 我，到啦
                "onTheRoad" // 我在路上
			},
			{
                "circle",		// 心事水印
                "weatherSmall",	// 天气电影水印
                "weatherBottom",// 今日运动水印
                "weatherBig", // 生活指数水印
                "ultraviolet", //实时紫外线
                "thermometer"

			},
			{
                "breakfastDinner",	// 起吧起吧水印
                "cheer", // 干一个水印
                "foodComment", // 美食点评水印
                "deliciousFood", // 水墨美食水印
                "delicious",	// 美味水印
                "spicyFood" // 吃货水印
            },
			{
				"avatarTalk",// 头像水印
                "happyValentine",// 节日水印
                "momoji",// 表情水印
                "pet",// 宠物水印
                "partyTime",// 情感水印
                "awesomeMovie",// 电影水印
                "shoppingDay"// 生活水印
			}
	};
	
	public static final String memorialDay = "memorialDay";	
	public static final String babymemorialDay = "babymemorialDay";	
	public static final String facePoem = "facePoem";	
	public static final String speedDirection = "speedDirection";	
	public static final String onTheWay = "onTheWay";	
	public static final String jieqi = "jieqi";	
	public static final String faceTag = "faceTag";	
	public static final String faceHappy = "faceHappy";	
	public static final String faceDynamic = "faceDynamic";	
	public static final String faceTwin = "faceTwin";	
	public static final String faceLevel = "faceLevel";	
	public static final String moodNote = "moodNote";	
	public static final String avatarInfo = "avatarInfo";	
	/**
	 * Stored in the URL fields of built-in entries in place of a download address.
	 */
	private static final String LOCAL = "LOCAL";
	/*分类图标名称*/
	private static final String TYPE_ICON_NAMES = "icon.png";
	/*水印缩略图名称*/
	private static final String MARK_THUMB_NAMES = "thumb.png";	
	
	public static final String I18N_HAPPYHOLIDAYS = "happyHolidays";
	private static final String I18N_AVATAR_PLACE = "avatarPlace";
	public static final String I18N_MOOD_LOVE = "moodLove";
	public static final String I18N_MENGBAN = "screenMask";
	private static final String I18N_FOOD_COMMENT = "foodComment";
	public static final String I18N_DECIBE = "decibelIcon";
	private static final String I18N_SPICY_FOOD = "spicyFood";
	private static final String I18N_ULTRAVIOLET = "ultraviolet";
	private static final String I18N_THERMOMETER = "thermometer";
	private static final String I18N_ARRIVED = "arrived";
	private static final String I18N_ON_THE_ROAD = "onTheRoad";
	private static final String I18N_DELICIOUS = "delicious";
	private static final String I18N_CHEERS = "cheer";
	/*地标*/
	private static final String I18N_LANDMARKS = "landmarks";
	private static final String I18N_DEPARTURE = "departure";
	private static final String I18N_I_HEART_PLACE = "iHeartPlace";
	private static final String I18N_WEATHER_BIG = "weatherBig";
	private static final String I18N_BRUNCH = "breakfastDinner";
	public static final String I18N_CHRISTMAS = "christmas";
	private static final String I18N_DELICIOUS_FOOD = "deliciousFood";
	private static final String I18N_WEATHER_SMALL = "weatherSmall";
	private static final String I18N_PET = "pet";
	private static final String I18N_AWESOME_MOVIE = "awesomeMovie";
	private static final String I18N_MOMOJI = "momoji";
	private static final String I18N_EASY_TIME = "easyTime";
	private static final String I18N_TEXT_MARK = "textMark";
	private static final String I18N_SHOPPING_DAY = "shoppingDay";
	private static final String I18N_HAPPY_VALENTINE = "happyValentine";
	private static final String I18N_WEATHER_BOTTOM = "weatherBottom";
	private static final String I18N_PARTY_TIME = "partyTime";
	private static final String I18N_JOURNEY = "journey";
	private static final String I18N_CIRCLE = "circle";
	public static final String I18N_HAPPYNEWYEAR = "happyNewYear";

	private static final String samsungLogo = "samsungLogo";
	
	/**
	 * 分类的基本信息
	 */
	private HashMap<String, WatermarkTypeItem> localMarkTypeMap = new HashMap<String, WatermarkTypeItem>();
	/**
	 * 水印信息独立一份
	 */
	private HashMap<String, WatermarkItem> localMarkItemMap = new HashMap<String, WatermarkItem>();
	/**
	 * 分类和水印数据
	 */
	private HashMap<String, HashMap<String, WatermarkItem>> localMarkMap = new HashMap<String, HashMap<String, WatermarkItem>>();
	
	/**
	 * Lazy singleton with a double check. The second null test inside the lock stops two threads
	 * that both saw null from each building an instance.
	 */
	public static LocalPreData getInstance() {
		if (instance == null) {
			synchronized (LocalPreData.class) {
				if (instance == null) {
					instance = new LocalPreData();
				}
			}
		}
		return instance;
	}
	
	private LocalPreData() {
		initData();
	}
	
	/**
	 * 加载预置数据
	 */
	private void initData() {
		long st = System.currentTimeMillis();
		// Example for i = 3: the weather type is registered, then the six items from ARRAY_SIDS[3]
		// go into a fresh map, which is stored under WEATHER_TID.
		for (int i=0; i<ARRAY_TIDS.length; i++) {
			generateTypesData(i);
			HashMap<String, WatermarkItem> map = new HashMap<String, WatermarkItem>();
			for (int j=0; j<ARRAY_SIDS[i].length; j++) {
				generateMarksData(i, j, map);
			}
			localMarkMap.put(ARRAY_TIDS[i], map);
		}
		Logger.d(TAG, "initData time cost = " + (System.currentTimeMillis() - st));
	}
	
	public static int getIndexByTypeId(String tid) {
		// Falls back to 0, the index of FEATURED_TID, when the tid is unknown or null, so a miss
		// cannot be told apart from the featured category.
		int ret = 0;
		for (int i=0; i<ARRAY_TIDS.length; i++) {
			if(ARRAY_TIDS[i].equals(tid)) {
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	public static String getTidByTypeIndex(int index) {
		// Has no bounds check, so an index outside 0 to 5 throws ArrayIndexOutOfBoundsException.
		return ARRAY_TIDS[index];
	}
	
	/**
	 * 生成Type信息
	 */
	private void generateTypesData(int index) {
		WatermarkTypeItem typeItem = new WatermarkTypeItem();
		typeItem.setIconUrl(LOCAL);
		// These guards stop an index past the end of either array from throwing, and every index
		// that initData passes meets them. Example: index 1 gives the name Portrait and the icon
		// path beauty/icon.png.
		if (index < ARRAY_TYPE_NAMES.length) {
			typeItem.setTName(ARRAY_TYPE_NAMES[index]);
		}
		if (index < ARRAY_TIDS.length) {
			typeItem.setIconPath(ARRAY_TIDS[index] + "/" + TYPE_ICON_NAMES);
			typeItem.setTid(ARRAY_TIDS[index]);
			typeItem.setLocalIndex(index);
			localMarkTypeMap.put(ARRAY_TIDS[index], typeItem);
		}
	}
	
	/**
	 * 生成Mark信息
	 */
	private void generateMarksData(int index1, int index2, HashMap<String, WatermarkItem> map) {
		Log.d(TAG, "[generateMarksData] index1 , index2 = " + index1 + " , " + index2);
		WatermarkItem markItem = new WatermarkItem();
		// Fields with no built-in value get -1, and the URL fields get LOCAL.
		markItem.setCreateTime(-1);
		markItem.setMask(-1);
		markItem.setName(ARRAY_SIDS[index1][index2]);
		markItem.setNewItem(false);
		markItem.setSid(ARRAY_SIDS[index1][index2]);
		markItem.setSize(-1);
		markItem.setThumbUrl(LOCAL);
		markItem.setResPath(markItem.getSid());
		markItem.setUrl(LOCAL);
		markItem.setTid(ARRAY_TIDS[index1]);
		// Example: index1 = 3 and index2 = 4 give sid ultraviolet, tid WEATHER_TID, main file
		// ultraviolet.xml and local index 4.
		markItem.setMainFileName(ARRAY_SIDS[index1][index2] + ".xml");
		markItem.setLocalIndex(index2);
		markItem.setOldVer(1);
		markItem.setAppv(-1);
		markItem.setCurVer(-1);
		markItem.setMode(1);
		markItem.setEnableFlag(1);
		if (ARRAY_SIDS[index1][index2].equals(samsungLogo)) {
		}
		
		Logger.d(TAG, "[generateMarksData] markItem = " + markItem);
		// The same item object goes into both the per-category map and the flat map, so a change
		// to it shows through both.
		map.put(ARRAY_SIDS[index1][index2], markItem);
		if (localMarkItemMap != null) {
			localMarkItemMap.put(ARRAY_SIDS[index1][index2], markItem);
		}
	}
	
	/**
	 * 预置的分类信息
	 */
	public HashMap<String, WatermarkTypeItem>  getLocalMarkTypeData() {
		// HashMap.clone is shallow. Callers may add or remove keys freely, but the item objects
		// they get are the cached ones.
		return (HashMap<String, WatermarkTypeItem>)localMarkTypeMap.clone();
	}
	
	public HashMap<String, WatermarkItem> getLocalMarkItemData() {
		return (HashMap<String, WatermarkItem>) localMarkItemMap.clone();
	}
	
	/**
	 * 预置的素材信息
	 */
	public HashMap<String, HashMap<String, WatermarkItem>> getLocalMarkData() {
		// Only the outer map is copied. The inner per-category maps are shared, so editing them
		// changes the cached catalogue.
		return (HashMap<String, HashMap<String, WatermarkItem>>) localMarkMap.clone();
	}
	
	public static boolean isLocalExistType(String tid) {
		// Uses an exact, case-sensitive match against the built-in tids, so null returns false.
		for (String _tid : ARRAY_TIDS) {
			if (_tid.equals(tid)) 
				return true;
		}
		return false;
	}
}
