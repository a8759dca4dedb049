package com.tencent.zebra.logic.mgr;

import WMDBClientInterface.stAD;
import WMDBClientInterface.stFlashScreen;
import WMDBClientInterface.stOpDataItem;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import com.tencent.zebra.logic.appupdate.AppUpdateData;
import com.tencent.zebra.logic.appupdate.AppUpdateListener;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.WeatherInfo;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.FaceInfoItem;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.WMAdItem;
import com.tencent.zebra.util.data.database.WMOpDataItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.log.QZLog;
import com.tencent.zebra.util.network.HttpListener;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.report.mmreport.MMDataModel;
import com.tencent.zebra.util.report.mmreport.MMReportManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {

	private Context mContext;
	private SharedPreferences prefs;


	
	// Parameter for selected location
	private LocationInfoItem locInfoItem;
	private ArrayList<WMAdItem> mLocalAds = new ArrayList<WMAdItem>();

	private List<LocNameAndType> userHistoryLocInfoList = new ArrayList<LocNameAndType>(5);

	private List<MemorialDayHistoryItem> memorialDayUserHisList = new ArrayList<MemorialDayHistoryItem>(20);

	// Parameter for current weather
	private WeatherInfoItem mWeatherInfoItem;
	private MMDataModel mmWeatherDataModel;
	private static String mDeviceImei;
	private static int mCurrentAppVersionCode;
	private static String mCurrentAppVersionName;
	
	private FaceInfoItem mFaceInfoItem;
	
	private boolean isWeatherPhenoChanged;

	private DBHelper dbHelper;
	private MemorialDayHistoryItem latestMemorialDay;

	

    private HashSet<String> mUserHistoryLocInfoSet = new HashSet<String>();
	
	/**
	 * The flash screen version is saved on every path, including a failed or skipped download, so
	 * the same version is stored whatever the outcome.
	 */
	private void processFlashData(stFlashScreen flash, int flashVer) {
		QZLog.d("DataManager", "processFlashData");
		// A null flash clears splash_location. An empty url returns early and leaves the stored
		// location and times as they were.
		if (flash == null) {
			VersionManager.getInstance().saveFlashScreenVersion(flashVer);
			prefs.edit().putString("splash_location", "").commit();
		} else {
			String url = flash.furl;
	
			if (TextUtils.isEmpty(url)) {
				VersionManager.getInstance().saveFlashScreenVersion(flashVer);
				return;
			}
	
			String begTimeStr = flash.bgtime;
			String endTimeStr = flash.edtime;
	
			long flashStartTime = 0;
			long flashEndTime = 0;
	
			// If the begin time fails to parse, the end time is never parsed, so both stay 0. If
			// only the end time fails, the start is kept and the end stays 0.
			try {
				Date begTime = DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT.parse(begTimeStr);
				flashStartTime = begTime.getTime();

				Date endTime = DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT.parse(endTimeStr);
				flashEndTime = endTime.getTime();

			} catch (Exception e) {
				e.printStackTrace();
			}

			prefs.edit().putLong("splash_start_time", flashStartTime)
					.putLong("splash_end_time", flashEndTime).commit();

			boolean result = false;
			try {
				result = Util.doDownIcon(url, "splash_res", mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// splash_location names the resource only when the download reported success;
			// otherwise it is cleared, even though new start and end times were already written.
			if (result) {
				prefs.edit().putString("splash_location", "splash_res").commit();
			} else {
				prefs.edit().putString("splash_location", "").commit();
			}
			VersionManager.getInstance().saveFlashScreenVersion(flashVer);
		}
	}
	
	/**
	 * A null or empty list clears the cached ads and persists the empty list. Otherwise the cache
	 * is rebuilt from scratch, and any failure is logged and rethrown to the caller.
	 */
	private void processAdData(List<stAD> ads) throws Exception{
		if (ads == null || ads.size() == 0) {
			mLocalAds.clear();
			updateAdDataByTransaction(mLocalAds);
		} else {
			try {
				mLocalAds.clear();
				
				Iterator<stAD> ios = ads.iterator();
				WMAdItem wmAdItem;
				while(ios.hasNext()){
					stAD ad = ios.next();
					wmAdItem = new WMAdItem();
					wmAdItem.setAppid( ad.appid);
					wmAdItem.setPositionId( ad.positionId);
					wmAdItem.setMode( ad.mode);
					wmAdItem.setUpdated( ad.isUpdated);
					wmAdItem.setOnOff( ad.onOff);
					wmAdItem.setCoverUrl( ad.coverUrl);
					wmAdItem.setTitle( ad.title);
					wmAdItem.setContent( ad.content);
					wmAdItem.setWmId( ad.wmId);
					
					wmAdItem.setWmUrl( ad.wmPackageUrl);
					wmAdItem.setPkgUrl( ad.packageUrl);
					wmAdItem.setPkgVer( ad.packageVersion);
					
					mLocalAds.add(wmAdItem);
					
					QZLog.d("DataManager", "processAdData, mode = "+ad.mode+", url = "+ad.packageUrl);
					updateAdDataByTransaction(mLocalAds);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}		
	}
	

	
	/**
	 * A null list leaves stored op data untouched. An empty list still runs subset processing and
	 * the update, with an empty list.
	 */
	private void processOpData(ArrayList<stOpDataItem> ops) throws Exception{
		if (ops == null) {
			return;
		}else{
			try {
				ArrayList<WMOpDataItem> opDatalist = new ArrayList<WMOpDataItem>();
				Iterator<stOpDataItem> iosOpItem = ops.iterator();
				WMOpDataItem opItem;
				while(iosOpItem.hasNext()){
					stOpDataItem opItem2 = iosOpItem.next();
					opItem = new WMOpDataItem();
					opItem.setWmId(opItem2.wmId);
					opItem.setSceneId(opItem2.sceneId);
					opItem.setMask(opItem2.mask);
					// A time that fails to parse leaves that field unset, but the item is still
					// added. If the begin time throws, the end time is not set either.
					try {
						Date beginTime = DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT.parse(opItem2.bgtime);
						Date endTime = DateUtils.DATE_YY_MM_DD_HHMMSS_FORMAT.parse(opItem2.edtime);
						if (beginTime != null) {
							opItem.setBgTime(beginTime.getTime());
						}
						if (endTime != null) {
							opItem.setEndTime(endTime.getTime());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					opDatalist.add(opItem);
				}
				processOpSubsetData(opDatalist);
				updateOpDataByTransaction(opDatalist);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
	
	}
	
	

	private HashMap<String,String> getExtraInfo(){
		HashMap<String,String> map = new HashMap<String,String>();
		map.put("PhoneVersion", QPUtil.getPhoneVersion());
		map.put("OSVersion", QPUtil.getOSVersion());
		map.put("AppVersion", String.valueOf(QPUtil.getAppVersionCode(mContext)));
		map.put("Position", SosoMapLocation.getInstance().getLongitude()+","+SosoMapLocation.getInstance().getLatitude()+","+SosoMapLocation.getInstance().getAltitude());
		LocNameAndType currentLocation = getCurrentLocInfo();
		if(currentLocation!=null){
			map.put("POI", currentLocation.countryName+","+currentLocation.provinceName+","+currentLocation.name);
		}
		return map;
	}

	

	/**
	 * Lazily builds the cached item from the last saved location, with index 0 as longitude and
	 * index 1 as latitude. Callers get the clone with nearby history merged in. The cached item
	 * only serves as the distance origin.
	 */
	public LocationInfoItem getLocationInfo() throws CloneNotSupportedException{
		if(locInfoItem == null){
			locInfoItem = new LocationInfoItem();
			locInfoItem.setLocList(new ArrayList<LocNameAndType>());
			double[] locations = getPrefsLastLocInfo();
			//from location manager 
			locInfoItem.setLongitude(locations[0]);
			locInfoItem.setLatitude(locations[1]);
		}

	    LocationInfoItem cloneItem;
	    try {
			cloneItem = (LocationInfoItem) locInfoItem.clone(locInfoItem);
			Log.d("dawn_test", "before add locInfoItem: " + locInfoItem.getLocList().size());
			Log.d("dawn_test", "before add : " + cloneItem.getLocList().size());
			addUserHistoryItem(cloneItem);
			Log.d("dawn_test", "after add : " + cloneItem.getLocList().size());
		} catch (CloneNotSupportedException e) {
			Log.e("DataManager", "CloneNotSupportedException...", e);
			cloneItem = (LocationInfoItem) locInfoItem.clone(locInfoItem);
		}

		return cloneItem;
	}

	/**
	 * With a non-empty type, this is a stable partition. Entries whose type equals it move to the
	 * front and both groups keep their order. For example, [a:x, b:y, c:x] with type x becomes [a,
	 * c, b].
	 */
	public LocationInfoItem getLocationInfo(String type) throws CloneNotSupportedException{
		LocationInfoItem cloneItem;
		if(TextUtils.isEmpty(type)){
			cloneItem = getLocationInfo();
		}else{
			if(locInfoItem == null){
				locInfoItem = new LocationInfoItem();
				locInfoItem.setLocList(new ArrayList<LocNameAndType>());
				double[] locations = getPrefsLastLocInfo();
				//from location manager
				locInfoItem.setLongitude(locations[0]);
				locInfoItem.setLatitude(locations[1]);
			}
			cloneItem = (LocationInfoItem) locInfoItem.clone(locInfoItem);
			addUserHistoryItem(cloneItem);
			ArrayList<LocNameAndType> oldLocationList = (ArrayList<LocNameAndType>) cloneItem.getLocList();
			ArrayList<LocNameAndType> locationWithSpecifiedType = new ArrayList<LocNameAndType>();
			ArrayList<LocNameAndType> newLocationList = new ArrayList<LocNameAndType>();
			for(LocNameAndType location:oldLocationList){
				if(location.type.equals(type)){
					locationWithSpecifiedType.add(location);
				}else{
					newLocationList.add(location);
				}
			}
			newLocationList.addAll(0, locationWithSpecifiedType);
			cloneItem.setLocList(newLocationList);
		}

		return cloneItem;
	}

	/**
	 * The request runs on a new thread, so the listener is called on that thread. Ret 0 fills the
	 * data. Any other Ret still calls onAppUpdated, with hasData left at its default. A null
	 * response calls onAppUpdated(null). A JSON error calls onAppUpdateFailed. The failure
	 * callbacks below are empty, so the listener hears nothing on a network failure.
	 */
	public void updateApp(List<NameValuePair> paramsList, final AppUpdateListener listener) {
		QZLog.d("DataManager", "Updating APP...");
		
		HttpListener httpListener = new HttpListener() {
			@Override
			public void onGetResponseSucceed(String response, int statusCode) {
				QZLog.v("DataManager", "update app:" + response);

				if (response != null) {
					AppUpdateData appUpdateData = null;
					try {
						JSONObject jsonObject = new JSONObject(response);
						appUpdateData = new AppUpdateData();
	
						appUpdateData.setRet(jsonObject.getInt("Ret"));
	
						if (appUpdateData.getRet() == 0) {
							appUpdateData.setHasData(true);
							String Data = jsonObject.getString("Data");
							if (Data != null) {
								JSONObject DataObject = new JSONObject(Data);
	
								appUpdateData.setVersionCode(DataObject
										.getString("versioncode"));
								appUpdateData.setVersionName(DataObject
										.getString("versionname"));
								appUpdateData.setWhatIsNew(DataObject.getString(
										"whatisnew").replace("\\\\n", "\n"));
								appUpdateData.setUrl(DataObject.getString("url"));
								appUpdateData.setBtn1(DataObject.getString("btn1"));
								appUpdateData.setBtn2(DataObject.getString("btn2"));
								appUpdateData.setTitle(DataObject.getString("title"));

	
							} else {
								appUpdateData.setHasData(false);
							}
						}
	
						if (listener != null) {
							listener.onAppUpdated(appUpdateData);
						}
	
					} catch (JSONException e) {
						e.printStackTrace();
	
						if (listener != null) {
							listener.onAppUpdateFailed(e);
						}
					}
				} else {
					if (listener != null) {
						listener.onAppUpdated(null);
					}
				}
			}

			@Override
			public void onGetResponseSucceed(byte[] response, int statusCode) {
				// Not process binary data.
			}

			@Override
			public void onGetResponseFailed(Exception e, int statusCode) {
			}

			@Override
			public void onCloseReaderFailed(Exception e) {
			}
		};

		Thread t = new Thread(new HttpUtil(AddressUtil.UPDATE_ADDRESS, paramsList, httpListener));
		t.start();
	}

	public boolean isWeatherPhenoChanged(){
		return isWeatherPhenoChanged;
	}

	// --------------------------------------------History Location----------------------------------------------------------		

	private void addUserHistoryItem(LocationInfoItem cloneItem) {
		QZLog.d("DataManager", "addUserHistoryItem  locInfoItemClone= "+cloneItem.toString());
		int size = userHistoryLocInfoList.size();
		Log.d("DataManager", "addUserHistoryItem userHistoryLocInfoList size : " + size);
		QZLog.d("DataManager", "addUserHistoryItem userHistoryLocInfoList size : " + size);
		// With no history, the clone's list is returned unchanged and the name_type set is not
		// cleared.
		if(size==0)
			return;
		mUserHistoryLocInfoSet.clear();

		int index = 0;
		for (int i = 0; i < size; i++) {
			LocNameAndType item = userHistoryLocInfoList.get(i);
			Log.d("DataManager", "userHistoryLocInfoList item, i : " + item.name + " , " + i);
			QZLog.d("DataManager", "userHistoryLocInfoList item, i : " + item.name + " , " + i);
			// Distance is measured from the cached selected location to each history entry, taken
			// in history order.
			float dis = Util.calculateDistance(locInfoItem.getLongitude(), locInfoItem.getLatitude(), item.longitude, item.latitude);

			// Matching entries are inserted at the front in history order. The name_type keys of
			// those entries are remembered for the dedupe pass below.
			if (dis <= 1500.0F) {
				List<LocNameAndType> list = cloneItem.getLocList();
				list.add(index,item);
				mUserHistoryLocInfoSet.add(item.name+"_"+item.type);
				index++;

				// At most 5 history entries are prepended; the loop stops once the fifth is added.
				if (index < 5) {
					Log.d("DataManager", "addUserHistoryItem index : " + i + ", item name : " + item.name);
					QZLog.d("DataManager", "addUserHistoryItem index : " + i + ", item name : " + item.name);
				} else {
					break;
				}
			}
		}

		List<LocNameAndType> newPoiList = new ArrayList<LocNameAndType>();
		int cloneSize = cloneItem.getLocList().size();
		LocNameAndType loc;
		// The first index entries are the prepended history items and are always kept. Later
		// entries whose name_type matches one of them are dropped. For example, with history A and
		// B nearby, [A, B, C, A] becomes [A, B, C].
		for (int i = 0; i < cloneSize; i++) {
			loc = cloneItem.getLocList().get(i);
			if(i<index){
				newPoiList.add(loc);
			}else{
				if(!mUserHistoryLocInfoSet.contains(loc.name+"_"+loc.type)){
					newPoiList.add(loc);
				}
			}
		}

        cloneItem.setLocList(newPoiList);
	}
		
	/**
	 * The list is kept newest first. An entry with the same name, compared by name only and not
	 * name_type, moves to the head with the new timestamp.
	 */
	public void addUserHistoryItem(LocNameAndType item) {	
		QZLog.d("DataManager", "addUserHistoryItem LocNameAndType = "+item.toString());
		
		long updateTime = System.currentTimeMillis();
		item.setUpdateTime(updateTime);
		
		QZLog.d("DataManager", "item = "+item.toString());
		boolean existOldOne = false;	
		LocNameAndType itemTmp;
		Iterator<LocNameAndType> ios = userHistoryLocInfoList.iterator();
		while(ios.hasNext()){
			itemTmp = ios.next();
			if(itemTmp.name.equals(item.name)){
				QZLog.d("DataManager", "exist old one.");
				// Removing while iterating works here only because the loop breaks right after.
				userHistoryLocInfoList.remove(itemTmp);
				userHistoryLocInfoList.add(0,item);
				existOldOne = true;
				break;
			}
		}
		if(!existOldOne){
			int size = userHistoryLocInfoList.size();
			QZLog.d("DataManager", "size = "+size);
			// The cap is 100. At 100 entries, index 99, the oldest, is dropped before the new head
			// is added.
			if(size >= 100){
				QZLog.d("DataManager", "remove last one" + size); 
				userHistoryLocInfoList.remove(99);
			}
			QZLog.d("DataManager", "add to list head."); 
			userHistoryLocInfoList.add(0,item);
		}
		// The database rewrite runs on its own thread and reads the live list when it runs.
		updateUserHistoryDBTransaction();
	}
	
	private void updateUserHistoryDBTransaction(){
		QZLog.d("DataManager", "updateUserHistoryDBTransaction");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Delete-all and reinsert share one transaction. If anything throws,
				// setTransactionSuccessful is skipped and endTransaction rolls back, so the table
				// keeps its previous rows.
				dbHelper.getDBHelper().beginTransaction();
				try {
					String sql = "DELETE FROM TABLE_USED_LOCATION";
					QZLog.d("DataManager", "updateUserHistoryDBTransaction sql = "+sql);
					dbHelper.execSQL(sql);

					for(LocNameAndType item : userHistoryLocInfoList) {
						dbHelper.insert("TABLE_USED_LOCATION", item.getContentValues());
					}

					dbHelper.getDBHelper().setTransactionSuccessful();
				} catch(Exception e) {
					Log.e("DataManager", "Error in updateUserHistoryDBTransaction.", e);
					QZLog.e("DataManager", "Error in updateUserHistoryDBTransaction.", e);
				} finally {
					dbHelper.getDBHelper().endTransaction();
				}
			}
		}).start();		  
	}
	

	
	public void setCurrentFaceInfo(String charmsex, String charmscore,
			String leiscore, String poemindex, String poemtype,
			String couplesex, String couplescore) {
		QZLog.d("DataManager", "[setFaceInfo] + Begin");
		
		// An empty or null argument keeps that field's previous value, so fields from earlier
		// calls carry over.
		if(mFaceInfoItem == null){
			mFaceInfoItem = new FaceInfoItem();
		}
		if(!TextUtils.isEmpty(charmsex)){
		    mFaceInfoItem.setCharmSex(charmsex);
		}
		if(!TextUtils.isEmpty(charmscore)){
		    mFaceInfoItem.setCharmScore(charmscore);
		}
		if(!TextUtils.isEmpty(leiscore)){
		    mFaceInfoItem.setHappyScore(leiscore);
		}
		if(!TextUtils.isEmpty(poemindex)){
		    mFaceInfoItem.setPoemIndex(poemindex);
		}
		if(!TextUtils.isEmpty(poemtype)){
		    mFaceInfoItem.setPoemType(poemtype);
		}
		if(!TextUtils.isEmpty(couplesex)){
		    mFaceInfoItem.setCoupleSex(couplesex);
		}
		if(!TextUtils.isEmpty(couplescore)){
		    mFaceInfoItem.setCoupleScore(couplescore);
		}

		QZLog.d("DataManager", "[setFaceInfo] FaceInfoItem = "+mFaceInfoItem.toString());		
	    
		QZLog.d("DataManager", "[setFaceInfo] + End");
	}

	public FaceInfoItem getCurrentFaceInfo() {
		return mFaceInfoItem;
	}

	public WeatherInfoItem getCurWeatherInfo() {
		QZLog.d("DataManager", "getCurWeatherInfo");
		
		long curTime = System.currentTimeMillis();
	
		if (mWeatherInfoItem != null) {
			// 7200000 ms is 2 hours. A null item never triggers a refresh here.
			if ((curTime - mWeatherInfoItem.getTimeStamp()) > 7200000L) {
				QZLog.d("DataManager", "getCurWeatherInfo mWeatherInfoItem = "+mWeatherInfoItem.toString());
				QZLog.d("DataManager", "getCurWeatherInfo refresh weather info more than 2 hours");
				refreshWeatherInfo();
			}
		}
			
		return mWeatherInfoItem;
	}

	public void refreshWeatherInfo() {
		QZLog.d("DataManager", "refreshWeatherInfo");
		boolean isNetworkOK = Util.hasNetworkConnection(mContext);
		if (!isNetworkOK) {
			// No network: report the weather request as failed
			mWeatherReqCallback.onGetWeatherInfoFail(1,
					1);
		} else {

			try {
				// 获取实时天气信息
				 mmWeatherDataModel = MMReportManager.getInstance().collectingBegin(
						 "net.poiget", 1);
				new WeatherInfo(mContext,
						mWeatherReqCallback);
			} catch (Exception e) {
				Log.e("DataManager", "Error in refreshWeatherInfo...", e);
				QZLog.e("DataManager", "Error in refreshWeatherInfo...", e);
			}
		}

	}

	public String getCurAppVerCode() {
		return String.valueOf(mCurrentAppVersionCode);
	}

	public String getCurAppVerName() {
		return mCurrentAppVersionName;
	}

	public String getDeviceImei() {
		return mDeviceImei;
	}

	public void putPickerKeyValue(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public int getPickerValueAccordKey(String key) {
		// Returns 1 when the key has never been stored.
		return prefs.getInt(key, 1);
	}

	public MemorialDayHistoryItem getLastChosenAniversary(int MEMORIALDAY_TYPE_MEMORIAL_DAY) {
		return getLastChosenAniversary(prefs, latestMemorialDay, MEMORIALDAY_TYPE_MEMORIAL_DAY);
	}
	
	public void setLatestChosenAnniversary(MemorialDayHistoryItem item, int MEMORIALDAY_TYPE_MEMORIAL_DAY) {
		// Type 1 writes the baby keys and any other value writes the general keys. Preferences are
		// written even when updateTime is 0, but the history list is only touched when updateTime
		// is non-zero.
		prefs.edit()
		.putString(((MEMORIALDAY_TYPE_MEMORIAL_DAY == 1) ? 
				"last_chosen_baby_anni_name" : "last_chosen_anni_name"), item.name)
		.putString(((MEMORIALDAY_TYPE_MEMORIAL_DAY == 1) ? 
				"last_chosen_baby_anni_date" : "last_chosen_anni_date"), item.date)
		.putLong(((MEMORIALDAY_TYPE_MEMORIAL_DAY == 1) ? 
				"last_chosen_baby_anni_time" : "last_chosen_anni_time"), item.updateTime)
		.commit();
		if(item.updateTime != 0) {
			Log.d("anniversary", "### Before add. memorialDayUserHisList.size = " + memorialDayUserHisList.size());
			boolean existOldOne = false;
			for (MemorialDayHistoryItem itemTmp : memorialDayUserHisList) {
				if (itemTmp.name.equals(item.name)) {
					Log.d("anniversary", "item.name = " + item.name);
					// Removing inside the for-each works only because the loop breaks right after.
					// A matched entry gets its updateTime reset to now, while a new entry keeps
					// the caller's value.
					memorialDayUserHisList.remove(itemTmp);
					item.updateTime = System.currentTimeMillis();
					Log.d("anniversary", "### Now add in for loop.");
					memorialDayUserHisList.add(0, item);
					existOldOne = true;
					Log.d("anniversary", "### After add in for loop. memorialDayUserHisList.size = " + memorialDayUserHisList.size());
					
					updateAnniUserHistoryDBTransaction(item);
					break;
				}
			}
			if(!existOldOne){
				int size = memorialDayUserHisList.size(); 
				Log.d("anniversary", "### Found none in for loop. memorialDayUserHisList.size = " + memorialDayUserHisList.size());
				// The cap is 20. At 20 entries, index 19 is dropped before the new head is added.
				if(size >= 20){
					memorialDayUserHisList.remove(19);
					Log.d("anniversary", "### Now remove last one. memorialDayUserHisList.size() = " + memorialDayUserHisList.size());
				}
				memorialDayUserHisList.add(0,item);
				Log.d("anniversary", "### Now add to first.");

				updateAnniUserHistoryDBTransaction(item);
				// Only a newly added anniversary sets the check flag; moving an existing one does
				// not.
				setCheckAnniversary(true);
			}
		}
	}

}
