package com.tencent.zebra.logic.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;
import com.tencent.zebra.ui.hometown.MapDistance;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.SunRiseSet;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.log.QZLog;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

	private static final String TAG = "DataManager";
	private static final double ALTITUDE_ERROR = -10000;

	private Context mContext;
	private DBHelper dbHelper;
	private SharedPreferences prefs;

	//lastLocInfo 缓存上次选择的地点信息
	private LocNameAndType lastLocInfo;

	private double altitude;

	public String[] sunRiseSetTime;

	/**
	 * 本地水印类别列表排序
	 */
	Comparator<WatermarkTypeItem> localTypeComparator = new Comparator<WatermarkTypeItem>() {
		@Override
		public int compare(WatermarkTypeItem a, WatermarkTypeItem b) {
			// Local types sort ascending by local index.
			if (a.getLocalIndex() != b.getLocalIndex()) {
				return a.getLocalIndex() - b.getLocalIndex();
			}
			return 0;
		}
	};

	/**
	 * 服务器水印类别列表排序
	 */
	Comparator<WatermarkTypeItem> svrTypeComparator = new Comparator<WatermarkTypeItem>() {
		@Override
		public int compare(WatermarkTypeItem a, WatermarkTypeItem b) {
			// Server types sort descending by server index.
			if (a.getSvrIndex() != b.getSvrIndex()) {
				return b.getSvrIndex() - a.getSvrIndex();
			}
			return 0;
		}
	};

	/**
	 * 本地水印列表排序
	 */
	Comparator<WatermarkItem> localMarkComparator = new Comparator<WatermarkItem>() {
		@Override
		public int compare(WatermarkItem a, WatermarkItem b) {
			if (a.getLocalIndex() != b.getLocalIndex()) {
				return a.getLocalIndex() - b.getLocalIndex();
			}
			return 0;
		}
	};

	/**
	 * 服务器水印列表排序
	 */
	Comparator<WatermarkItem> svrMarkComparator = new Comparator<WatermarkItem>() {
		@Override
		public int compare(WatermarkItem a, WatermarkItem b) {
			// Server items sort descending by priority.
			if (a.getPriority() != b.getPriority()) {
				return b.getPriority() - a.getPriority();
			}
			return 0;
		}
	};

	/**
	 * The outer maps are concurrent, but the inner item maps are plain HashMaps.
	 */
	private ConcurrentHashMap<String, WatermarkTypeItem> dbWatermarkTypeMap = new ConcurrentHashMap<String, WatermarkTypeItem>();
	/**
	 * dbWatermarkMap 中缓存的数据，第一层key是type的id，第二层的key是水印的id
	 */
	private ConcurrentHashMap<String, HashMap<String, WatermarkItem>> dbWatermarkMap = new ConcurrentHashMap<String, HashMap<String, WatermarkItem>>();

	/**
	 * 根据sid获取本地水印Item，找不到就返回空
	 */
	public synchronized WatermarkItem getLocalWmItemBySid(String sid) {

		// Only types with items, and items that pass the download and enable filters, are
		// searched. The first match in sorted order is returned, comparing sids without regard to
		// case.
		ArrayList<WatermarkTypeItem> typelist = getLocalWmTypes();
		ArrayList<WatermarkItem> itemlist;

		if (typelist != null) {
			for (int i = 0; i < typelist.size(); i++) {
				WatermarkTypeItem item = typelist.get(i);
				String tid = item.getTid();

				itemlist = getLocalWmItemsByTid(tid);
				if (itemlist != null) {
					for (int n = 0; n < itemlist.size(); n++) {
						WatermarkItem markitem = itemlist.get(n);
						if (markitem.getSid().equalsIgnoreCase(sid)) {
							return markitem;
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * 获取本地水印类别列表，水印表不为空的类别
	 */
	public synchronized ArrayList<WatermarkTypeItem> getLocalWmTypes() {
		QZLog.d(TAG, "[getLocalWmTypes] + Begin");

		ArrayList<WatermarkTypeItem> localWmList = new ArrayList<WatermarkTypeItem>();
		if (dbWatermarkTypeMap != null) {
			for (WatermarkTypeItem item : dbWatermarkTypeMap.values()) {
				// Types with no current items are left out of the local list.
				if (item.getCurMarkNum() > 0) {
					localWmList.add(item);
				}
			}
			// Collections.sort is stable, so equal keys keep the unspecified map iteration order.
			Collections.sort(localWmList, localTypeComparator);
		}
		QZLog.d(TAG, "[getLocalWmTypes] list.size = " + localWmList.size());
		QZLog.d(TAG, "[getLocalWmTypes] + End");

		return localWmList;
	}

	/**
	 * 服务器类别列表
	 */
	public synchronized ArrayList<WatermarkTypeItem> getRemoteWmTypes() {
		QZLog.d(TAG, "[getRemoteWmTypes] + Begin");

		ArrayList<WatermarkTypeItem> remoteWmList = new ArrayList<WatermarkTypeItem>();
		if (dbWatermarkTypeMap != null) {
			// Unlike the local list, this includes types with zero items.
			for (WatermarkTypeItem item : dbWatermarkTypeMap.values()) {
				remoteWmList.add(item);

			}
			Collections.sort(remoteWmList, svrTypeComparator);
		}
		QZLog.d(TAG, "[getRemoteWmTypes] list.size = " + remoteWmList.size());
		QZLog.d(TAG, "[getRemoteWmTypes] + End");

		return remoteWmList;
	}

	/**
	 * 获取本地某个类别的水印列表
	 */
	public ArrayList<WatermarkItem> getLocalWmItemsByTid(String tid) {
		QZLog.d(TAG, "[getLocalWmItemsByTid] tid = " + tid);
		ArrayList<WatermarkItem> listOnSD = new ArrayList<WatermarkItem>();
		if (dbWatermarkMap != null) {
			// A tid that is not in the map returns null, while a known tid with nothing passing
			// the filters returns an empty list. Callers must handle both.
			if (dbWatermarkMap.get(tid) == null) {
				QZLog.e(TAG, "[getLocalWmItemsByTid] cannot found at map");
				return null;
			}
			Collection<WatermarkItem> items = dbWatermarkMap.get(tid).values();
			if (items == null) {
				QZLog.e(TAG, "[getLocalWmItemsByTid] no data to return");
				return null;
			}
			Iterator<WatermarkItem> iter = items.iterator();

			while (iter.hasNext()) {
				WatermarkItem item = iter.next();
				QZLog.d(TAG, "[getLocalWmItemsByTid] item = " + item);
				// Only items that pass both isWmResLegal and isWmEnableShow are listed.
				if (isWmResLegal(item) && isWmEnableShow(item)) {
					listOnSD.add(item);
					QZLog.d(TAG, "[getLocalWmItemsByTid] add to list item sid = " + item.getSid());
				}
			}
			Collections.sort(listOnSD, localMarkComparator);
		}
		QZLog.d(TAG, "[getLocalWmItemsByTid] list.size = " + listOnSD.size());

		return listOnSD;
	}


	/**
	 * 获取水印包应下只显示已经下载的
	 */
	public ArrayList<WatermarkItem> getRemoteDownloadWmItemsByTid(String tid) {

		QZLog.d(TAG, "[getRemoteDownloadWmItemsByTid] tid = " + tid);
		ArrayList<WatermarkItem> remoteList = new ArrayList<WatermarkItem>();

		if (dbWatermarkMap != null) {
			if (dbWatermarkMap.get(tid) == null) {
				QZLog.e(TAG, "[getRemoteDownloadWmItemsByTid] cannot found at map");
				return null;
			}
			Collection<WatermarkItem> items = dbWatermarkMap.get(tid).values();
			if (items == null) {
				QZLog.e(TAG, "[getRemoteDownloadWmItemsByTid] no data to return");
				return null;
			}
			Iterator<WatermarkItem> iter = items.iterator();
			while (iter.hasNext()) {
				WatermarkItem item = iter.next();
				QZLog.d(TAG, "[getRemoteDownloadWmItemsByTid] item = " + item);
				// This uses the same filter as the local list but sorts by server priority.
				if (isWmResLegal(item) && isWmEnableShow(item)) {
					remoteList.add(item);
					QZLog.d(TAG, "[getRemoteDownloadWmItemsByTid] add to list item sid = " + item.getSid());
				}
			}
			Collections.sort(remoteList, svrMarkComparator);
		}

		QZLog.d(TAG, "[getRemoteDownloadWmItemsByTid] list.size = " + remoteList.size());
		return remoteList;
	}



	private volatile String mNewestWatermarkSid;
	/**
	 * 获取水印包应显示服务器未下载的水印
	 */
	public ArrayList<WatermarkItem> getRemoteOnlineWmItemsByTid(String tid, String mark) {

		QZLog.i(TAG, "[getRemoteOnlineWmItemsByTid] tid = " + tid);
		// The result is null when the map or tid is missing, and otherwise a list that may be
		// empty.
		ArrayList<WatermarkItem> remoteList = null;
		if (dbWatermarkMap != null) {
			remoteList = new ArrayList<WatermarkItem>();

			if (dbWatermarkMap.get(tid) == null) {
				QZLog.e(TAG, "[getRemoteOnlineWmItemsByTid] tid cannot found at map.");
				remoteList = null;
			} else {
				Collection<WatermarkItem> items = dbWatermarkMap.get(tid).values();
				if (items == null) {
					QZLog.e(TAG, "[getRemoteOnlineWmItemsByTid] this tid has no sub items");
					remoteList = null;
				} else {
					Iterator<WatermarkItem> iter = items.iterator();
					while (iter.hasNext()) {
						WatermarkItem item = iter.next();
						QZLog.d(TAG, "[getRemoteOnlineWmItemsByTid] item = " + item);
						// 未下载的 不是本地的URI 并且前端 hide 显示或者被点击了 强制显示
						if (!isWmResLegal(item)) {
							if (isWmEnableShow(item)) {
								remoteList.add(item);
								QZLog.d(TAG, "[getRemoteOnlineWmItemsByTid] add to list item sid = " + item.getSid());
							} else if (item.getSid().equalsIgnoreCase(mark)) {
								QZLog.i(TAG, "[getRemoteOnlineWmItemsByTid] enable hide item sid = " + item.getSid());
								remoteList.add(item);
								item.setEnableFlag(1);
								dbHelper.updateWmItemEnableFlag(item);
							}
						} else {
							// 已下载的水印只记录日志，不加入列表
							QZLog.d(TAG, "[getRemoteOnlineWmItemsByTid] downloaded item sid = " + item.getSid());
						}
						
						// Only the first new item seen fills this, and later calls keep it until
						// it is cleared. The check runs for every item, downloaded or not. HashMap
						// iteration order is unspecified, so with several new items it is not
						// defined which sid wins.
						if (TextUtils.isEmpty(mNewestWatermarkSid) && item.isNewItem()) {
							QZLog.d(TAG, "[getRemoteOnlineWmItemsByTid] Got new watermark sid:" + item.getSid());
							mNewestWatermarkSid = item.getSid();
						}
					}
					Collections.sort(remoteList, svrMarkComparator);

					QZLog.d(TAG, "[getRemoteOnlineWmItemsByTid] list.size = " + remoteList.size());
				}

			}
		} else {
			QZLog.e(TAG, "[getRemoteOnlineWmItemsByTid] return null.");
		}

		return remoteList;
	}

	/**
	 * 获取当前所在地点信息
	 */
	public LocNameAndType getCurrentLocInfo() {
		// The value is loaded lazily from prefs on first use. prefs must be non-null here, because
		// the loader reads it without a check.
		if (lastLocInfo == null) {
			lastLocInfo = getPrefsLastChosenLocInfoName();
		}
		return lastLocInfo;
	}

	/**
	 * 获取上次选择的地点信息
	 */
	public LocNameAndType getLastChosenLocInfo() {
		QZLog.d(TAG, "getLastChosenLocInfo. return null.");
		if (lastLocInfo == null) {
			lastLocInfo = getPrefsLastChosenLocInfoName();
		}
		QZLog.d(TAG, "getLastChosenLocInfo. lastLocInfo = " + lastLocInfo.toString());
		return lastLocInfo;

	}

	/**
	 * The argument must be non-null because toString is called on it. The value is kept in memory
	 * and persisted.
	 */
	public void setLastChosenLocInfo(LocNameAndType lastLocInfo) {
		QZLog.d(TAG, "setLastChosenLocInfo. lastLocInfo = " + lastLocInfo.toString());
		this.lastLocInfo = lastLocInfo;
		setPrefsLastChosenLocInfo(lastLocInfo);

	}

	/*
	 * 提供获取最新的altitude值的方法
	 */
	public Double getCurrentAltitude() {
		// This refreshes the cached field that getLastUpdatedAltitude returns unchanged. Before
		// the first call that field is 0.0.
		altitude = SosoMapLocation.getInstance().getAltitude();
		Log.d("Altitude", "DataManager / getCurrentAltitude() = " + altitude);
		return this.altitude;
	}

	public Double getCurrentAltitudeByGPS() {

		LocationManager lm;

		lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		String strAddress = "";
		String strLatitude = "0.0";
		String strLongitude = "0.0";
		String strAltitude = "0.0";
		String strGPSStatus = "Disabled";

		Location mLocation;

		// Only the last known network-provider fix is read, and no update is requested. Without
		// one the method returns 0.0.
		mLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (mLocation != null) {

			double lat = mLocation.getLatitude();
			double lng = mLocation.getLongitude();
			double alt = mLocation.getAltitude();

			strLatitude = String.valueOf(lat);
			strLongitude = String.valueOf(lng);
			strAltitude = String.valueOf(alt);

		} else {
			strAddress = "Still can't located.";
		}

		Log.d("Altitude", "GPS" + strGPSStatus + "\r\n" + "Latitude:" + strLatitude + "\r\n" + "Longitude:"
				+ strLongitude + "\r\n" + "Location:" + strAddress);

		return Double.valueOf(strAltitude);

	}

	/*
	 * 提供获取上次有效altitude值的方法
	 */
	public Double getLastUpdatedAltitude() {
		Log.d("Altitude", "DataManager / getLastUpdatedAltitude() = " + this.altitude);
		return this.altitude;
	}

	/**
	 * This is true only when the GPS provider is enabled, whatever the other providers are doing.
	 */
	public boolean getCurrentGPSStatus() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 获取日出日落时间，没有定位且缓存中没有日出日落时，返回6点到18点。
	 */
	public String[] getSunRiseSet() {
		// The same array is returned on every call and overwritten each time, so callers holding
		// it see later values.
		if (sunRiseSetTime == null) {
			sunRiseSetTime = new String[2];
		}

		QZLog.d(TAG, "getSunRiseSet.");

		double longitude = SosoMapLocation.getInstance().getLongitude();
		double latitude = SosoMapLocation.getInstance().getLatitude();

		// A position of exactly (0, 0) is treated as no fix. The cached times are used only if
		// both are non-empty; otherwise the defaults 06:00 and 18:00 apply.
		if (longitude == 0.0 && latitude == 0.0) {
			String sunriseStr = GlobalConfig.getLastSunriseTime();
			String sunsetStr = GlobalConfig.getLastSunsetTime();
			if (TextUtils.isEmpty(sunriseStr) || TextUtils.isEmpty(sunsetStr)) {
				sunRiseSetTime[0] = "06:00";
				sunRiseSetTime[1] = "18:00";

			}else {
				sunRiseSetTime[0] = sunriseStr;
				sunRiseSetTime[1] = sunsetStr;

			}


		}else {

			SunRiseSet srs = new SunRiseSet();
			String[] tmp = srs.calculateNowSunRiset(longitude, latitude);


			sunRiseSetTime[0] = tmp[0];
			sunRiseSetTime[1] = tmp[1];

			// Computed times are cached so later calls without a fix can reuse them.
			GlobalConfig.setLastSunriseTime(sunRiseSetTime[0]);
			GlobalConfig.setLastSunsetTime(sunRiseSetTime[1]);

		}
		return sunRiseSetTime;
	}

	private LocNameAndType getPrefsLastChosenLocInfoName() {
		QZLog.d(TAG, "getPrefsLastChosenLocInfoName.");

		// This assigns the field directly, so loading also fills the in-memory cache.
		lastLocInfo = new LocNameAndType();
		lastLocInfo.name = prefs.getString("last_chosen_location_name", null);
		lastLocInfo.type = prefs.getString("last_chosen_location_type", null);
		lastLocInfo.provinceName = prefs.getString("last_chosen_location_province", null);
		lastLocInfo.countryName = prefs.getString("last_chosen_location_country_name", null);

		// Missing keys read as "0" and parse to 0.0. The value -1 appears only when parsing fails.
		// If latitude parses but longitude fails, latitude keeps its parsed value and longitude
		// stays -1.
		double latitude = -1;
		double longitude = -1;
		String latitudeStr = prefs.getString("last_chosen_location_latitude", "0");
		String longtitudeStr = prefs.getString("last_chosen_location_longitude", "0");
		try {
			latitude = Double.parseDouble(latitudeStr);
			longitude = Double.parseDouble(longtitudeStr);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		lastLocInfo.longitude = longitude;
		lastLocInfo.latitude = latitude;
		QZLog.d(TAG, "getPrefsLastChosenLocInfoName. lastLocInfo = " + lastLocInfo.toString());
		return lastLocInfo;
	}

	private void setPrefsLastChosenLocInfo(LocNameAndType lastLocInfo) {
		QZLog.d(TAG, "setPrefsLastChosenLocInfo. lastLocInfo = " + lastLocInfo.toString());

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			// Null or empty text fields are stored as "". After one save they read back as ""
			// rather than null.
			editor.putString("last_chosen_location_name",
					TextUtils.isEmpty(lastLocInfo.name) ? "" : lastLocInfo.name)
					.putString("last_chosen_location_type",
							TextUtils.isEmpty(lastLocInfo.type) ? "" : lastLocInfo.type)
					.putString("last_chosen_location_province",
							TextUtils.isEmpty(lastLocInfo.provinceName) ? "" : lastLocInfo.provinceName)
					.putString("last_chosen_location_country_name",
							TextUtils.isEmpty(lastLocInfo.countryName) ? "" : lastLocInfo.countryName)
							.putString("last_chosen_location_latitude", String.valueOf(lastLocInfo.latitude))
							.putString("last_chosen_location_longitude",
									String.valueOf(lastLocInfo.longitude));
			// apply writes asynchronously, while commit blocks until the write finishes.
			if (Util.hasGingerbread()) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
	}


	private void setPrefsLastLocInfo(double LONGITUDE, double LATITUDE) {

		QZLog.d(TAG, "setPrefsLastLocInfo longtitude , latitude : "+ LONGITUDE +" , " +LATITUDE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("last_location_latitude", String.valueOf(LATITUDE)).putString("last_location_longitude",
					String.valueOf(LONGITUDE));
			if (Util.hasGingerbread()) {
				editor.apply();
			} else {
				editor.commit();
			}
		}

	}

	private double[] getPrefsLastLocInfo() {

		double[] LONGITUDE_LATITUDE = new double[2];
		if (prefs != null) {

			// Index 0 holds longitude and index 1 latitude. Never-stored values read as -1.0, and
			// with null prefs both stay 0.0. Non-numeric stored text makes parseDouble throw.
			LONGITUDE_LATITUDE[0] = Double.parseDouble(prefs.getString("last_location_longitude", "-1"));
			LONGITUDE_LATITUDE[1] = Double.parseDouble(prefs.getString("last_location_latitude", "-1"));
		}

		QZLog.d(TAG, "getPrefsLastLocInfo. LONGITUDE, LATITUDE = " + LONGITUDE_LATITUDE[0] + " , " + LONGITUDE_LATITUDE[1]);
		return LONGITUDE_LATITUDE;


	}

	/**
	 * 把选择的家乡信息保存到sharedpreference
	 */
	public void setPrefsHometown(String cityName, String locLatitude, String locLongitude) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit()
					.putString("last_stored_hometown", cityName)
					.putString("last_stored_hometown_latitude", locLatitude)
					.putString("last_stored_hometown_longitude", locLongitude);
			if (Util.hasGingerbread()) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
	}

	/**
	 * 获取已保存家乡城市名
	 */
	public String getHometownCity() {
		if (prefs != null) {
			// The placeholder text is returned both when no hometown is stored and when prefs is
			// null.
			String cityNames = "选择家乡";
			cityNames = prefs.getString("last_stored_hometown", "选择家乡");

			return cityNames;
		} else {
			QZLog.e(TAG, "[getHometownCity] error, the prefs is null");
			return "选择家乡";
		}

	}

	/**
	 * 获取已保存家乡离当前的距离，单位为km
	 */
	public String getHometownDistance(double sunLatitude, double sunLongitude) {
		String distance = "";
		String cityLatitude = "";
		String cityLongitude = "";
		double cityLat = 0, cityLong = 0;
		if (prefs != null) {

			cityLatitude = prefs.getString("last_stored_hometown_latitude", "NA");
			cityLongitude = prefs.getString("last_stored_hometown_longitude", "NA");

			// "NA" means the coordinate was never stored, and either one missing yields "-".
			// Stored values must be numeric, because Double.valueOf throws on anything else.
			if (cityLatitude.equals("NA") || cityLongitude.equals("NA")) {
				return "-";
			}

			cityLat = Double.valueOf(cityLatitude);
			cityLong = Double.valueOf(cityLongitude);

		}

		// The cast binds before the division, so metres are truncated to int and then
		// integer-divided. For example, 12345.6 m becomes 12345, then 12 km. If prefs is null, the
		// distance is measured from (0, 0).
		distance = String.valueOf((int) MapDistance.getDistance(cityLat, cityLong, sunLatitude, sunLongitude) / 1000);


		return distance;
	}

	/*
	 * 把选择的城市信息保存到sharedpreference
	 */
	public void setPrefsLoverCity(String cityName, String locLatitude, String locLongitude) {
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit()
					.putString("last_stored_lovercity", cityName)
					.putString("last_stored_lovercity_latitude", locLatitude)
					.putString("last_stored_lovercity_longitude", locLongitude);
			if (Util.hasGingerbread()) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
	}

	/*
	 * 获取已保存的城市名
	 */
	public String getLoverCity() {

		if (prefs != null) {
			String cityNames = "选择城市";
			cityNames = prefs.getString("last_stored_lovercity", "选择城市");

			return cityNames;
		}

		return "选择城市";

	}

	/*
	 * 获取已保存城市离当前的距离，单位为km
	 */
	public String getLoverCityDistance(double sunLatitude, double sunLongitude) {
		String distance = "";
		String cityLatitude = "";
		String cityLongitude = "";
		double cityLat = 0, cityLong = 0;
		if (prefs != null) {

			cityLatitude = prefs.getString("last_stored_lovercity_latitude", "NA");
			cityLongitude = prefs.getString("last_stored_lovercity_longitude", "NA");

			if (cityLatitude.equals("NA") || cityLongitude.equals("NA")) {
				return "-";
			}

			cityLat = Double.valueOf(cityLatitude);
			cityLong = Double.valueOf(cityLongitude);

		}

		distance = String.valueOf((int) MapDistance.getDistance(cityLat, cityLong, sunLatitude, sunLongitude) / 1000);

		return distance;
	}

	public String getPersonalInfo() {
		if (prefs != null) {
			// saveSpecifiedPersonalInfo relies on "{}" as the empty default.
			return prefs.getString("personal_json_info", "{}");

		}

		return "{}";

	}

	public void setPersonalInfo(String json) {
		if (prefs != null) {
			if (Util.hasGingerbread()) {
				prefs.edit().putString("personal_json_info", json).apply();
			} else {
				prefs.edit().putString("personal_json_info", json).commit();
			}
		}
	}

	public void saveSpecifiedPersonalInfo(String key, String value) {
		String personalJson;
		try {
			personalJson = getPersonalInfo();
			JSONObject perObj = null;

			// "{}" becomes a fresh object. Any other text is parsed, and a parse failure reaches
			// the outer catch, so nothing is saved. A failed put still saves the unchanged object.
			if (personalJson != null) {
				if (personalJson.equals("{}")) {
					perObj = new JSONObject();
				} else {
					perObj = new JSONObject(personalJson);
				}
			}

			if (perObj != null) {

				try {
					perObj.put(key, value);
				} catch (JSONException e) {
					QZLog.d(TAG, "nihao saveSpecifiedPersonalInfo: Put JSON FAIL!");
					e.printStackTrace();
				}

				personalJson = perObj.toString();
			}

			getInstance().setPersonalInfo(personalJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//获取上次按下快门时保存的altitude值

	public double getLastShutterButtonPressAltitude() {
		// ALTITUDE_ERROR is returned when no altitude was saved, so callers can tell that case
		// apart. prefs must be non-null.
		double altitude = Double.parseDouble( prefs.getString("last_shut_button_press_altitude", String.valueOf(ALTITUDE_ERROR)) );
		return altitude;
		}
		
		public void setLastShutterButtonPressAltitude(double altitude) {
			SharedPreferences.Editor editor = prefs.edit();
			// commit writes synchronously.
			editor.putString("last_shut_button_press_altitude", String.valueOf(altitude)).commit();

		}
	public long getLastUpdateWatermarkDataTime(){
		// A result of -1 means no update time has been recorded.
		return getPrefsLong("last_update_watermark_data_time", -1);
	}
	
	public void setLastUpdateWatermarkDataTime(long time){
		setPrefsLong("last_update_watermark_data_time", time);
	}

	/**
	 * Unlike the getters, this does not check prefs for null.
	 */
	private void setPrefsString(String key, String value) {

		SharedPreferences.Editor editor = prefs.edit().putString(key, value);
		editor.commit();

	}

	private String getPrefsString(String key, String defaultValue) {

		if (prefs != null) {

			return prefs.getString(key, defaultValue);

		}

		return defaultValue;

	}

	private void setPrefsLong(String key, long value) {
		SharedPreferences.Editor editor = prefs.edit().putLong(key, value);
		editor.commit();
	}

	private long getPrefsLong(String key, long defaultValue) {
		if (prefs != null) {

			return prefs.getLong(key, defaultValue);

		}

		return defaultValue;
	}

	private int getPrefsInt(String key, int defaultValue) {

		return prefs.getInt(key, defaultValue);
	}


}
