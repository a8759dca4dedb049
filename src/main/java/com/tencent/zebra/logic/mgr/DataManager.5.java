package com.tencent.zebra.logic.mgr;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.StringUtil;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.OnlineRes;
import com.tencent.zebra.util.data.database.WMAdItem;
import com.tencent.zebra.util.data.database.WMOpDataItem;
import com.tencent.zebra.util.data.database.WMResoucesItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.log.QZLog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataManager {
  private static final Object markRefreshLock = new Object();
  private DBHelper dbHelper;
  private ConcurrentHashMap<String, WatermarkTypeItem> dbWatermarkTypeMap = new ConcurrentHashMap<String, WatermarkTypeItem>();
  private ConcurrentHashMap<String, WatermarkItem> dbWatermarkItemMap = new ConcurrentHashMap<String, WatermarkItem>();
  private ConcurrentHashMap<String, String> dbWatermarkRelationMap = new ConcurrentHashMap<String, String>();
  private ConcurrentHashMap<String, HashMap<String, WatermarkItem>> dbWatermarkMap = new ConcurrentHashMap<String, HashMap<String, WatermarkItem>>();
  
  private ArrayList<WMAdItem> mLocalAds = new ArrayList<WMAdItem>();
  private SparseArray<WMResoucesItem> mLocalResources = new SparseArray<WMResoucesItem>();
  private ArrayList<WMOpDataItem> mOpWMList = new ArrayList<WMOpDataItem>();
  private WeatherInfoItem mWeatherInfoItem;
  private Map<String, OnlineRes> mOnlineRes = new HashMap<String, OnlineRes>();
  private List<LocNameAndType> userHistoryLocInfoList = new ArrayList<LocNameAndType>(5);
  //最近20个水印模板的值
  private List<MemorialDayHistoryItem> memorialDayUserHisList = new ArrayList<MemorialDayHistoryItem>(20);
  
  /**
   * Stores, for each loaded type, how many of its rows pass both the resource check and the show
   * check. A failure on one type is logged and the loop moves on to the next.
   */
  private void checkWmTypeLegalCount(){
    for (WatermarkTypeItem wmtItem : dbWatermarkTypeMap.values()) {
      Cursor cursor = null;
      String tId = wmtItem.getTid();
      try {
        String sql = "select * from TABLE_WATERMARK where TID = ?";
        cursor = dbHelper.getDBHelper().rawQuery(sql, new String[] { tId });
        int count = 0;
        while (cursor != null && cursor.moveToNext()) {
          WatermarkItem item = new WatermarkItem();
          item.loadFromCursor(cursor);
          if (isWmResLegal(item) && isWmEnableShow(item)) {
            count ++;
          }
        }
        dbHelper.updateWmTypeLegalCount(tId, count);
      } catch (Exception e) {
        QZLog.e("DataManager", "Error in getSingleTypeMarkItemsByTid.", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

    }

  }
  
  /**
   * Serializes index assignment and reload across all instances, since the lock is static; two
   * items refreshed at once would otherwise read the same count and get the same index.
   */
  private void refreshMemMarksDataWithIndex(WatermarkItem item){
    if(item != null){
      QZLog.d("DataManager", "[refreshMemMarksDataWithIndex] markItem = " + item.toString());
      synchronized (markRefreshLock) {
        String tid = item.getTid();
        HashMap<String, WatermarkItem> wmItemMap = dbWatermarkMap.get(tid);
        QZLog.d("DataManager", "[refreshMemMarksDataWithIndex] old markItem.local_index = " + item.getLocalIndex());
        // The new index is 10000 plus the number of items in this type with a main file name, e.g.
        // 3 such items give 10003.
        item.setLocalIndex(getAvailableWatermarkNum(wmItemMap) + 10000);
        QZLog.d("DataManager", "[refreshMemMarksDataWithIndex] new markItem.local_index = " + item.getLocalIndex());
        dbHelper.updateWmTypeLegalCount(tid, true);
        dbHelper.updateWmItemLocalIndex(item.getSid(), item.getLocalIndex());
        // Types must be reloaded before watermarks, because the watermark load walks the freshly
        // loaded type map.
        loadTypesDataFromDB();
        loadWaterMarkDataFromDB();
      }
    }
  }
  
  private int getAvailableWatermarkNum(Map<String, WatermarkItem> items){
    int count = 0;
    for (WatermarkItem item : items.values()) {
      if(!TextUtils.isEmpty(item.getMainFileName())){
        count ++;
      }
    }
    return count;
  }
  
  /**
   * Order matters: watermark items are read per type, so the type table has to be loaded first.
   */
  private void loadDataFromDB(){
    QZLog.d("DataManager", "[loadDataFromDB] ---> Begin");
    loadTypesDataFromDB();
    loadWaterMarkDataFromDB();
    loadWeatherInfoFromDB();
    loadUserHistoryLocInfoFromDB();
    loadAnniUserHistoryInfoFromDB();
    loadWMAdDataFromDB();
    loadWMResourceFromDB();
    loadOpFromDB();
    loadOnlineResFromDB();
    QZLog.d("DataManager", "[loadDataFromDB] ---> End");
  }
  
  /**
   * Returns null when no ads are loaded, and an empty list when ads exist but none has on/off set
   * to 1.
   */
  public ArrayList<WMAdItem> getAvaiableAds(){
    ArrayList<WMAdItem> coll = null;
    if (mLocalAds != null && mLocalAds.size() != 0) {
      coll = new ArrayList<WMAdItem>();
      for (WMAdItem item : mLocalAds) {
        if (item.getOnOff() == 1) {
          coll.add(item);
        }
      }
    }
    return coll;
  }
  
  /**
   * Only the first item matching both position and mode is switched off and deleted. The list is
   * then rebuilt from the table, even if nothing matched.
   */
  public void deleteAd(int positionId, int mode){
    if (mLocalAds != null && mLocalAds.size() != 0) {
      for (WMAdItem item : mLocalAds) {
        if (item.getPositionId() == positionId && item.getMode() == mode) {
          item.setOnOff(0);
          dbHelper.deleteAdInfo(positionId,mode);
          break;
        }
      }
      loadWMAdDataFromDB();
    }
  }
  
  /**
   * Unlike the other loaders, this one returns early without a helper and leaves the current list
   * untouched.
   */
  private void loadWMAdDataFromDB() {
    if(dbHelper == null){
      QZLog.e("DataManager", "[loadWMAdDataFromDB] dbHelper is null, return");
      return ;
    }
    
    if (mLocalAds != null) {
      mLocalAds.clear();
    }
    Cursor cursor = null;
    try {
      cursor = dbHelper.query("TABLE_AD_ITEM", "");
      if (cursor != null && cursor.moveToFirst()) {
        int size = cursor.getCount();
        for (int i = 0; i < size; i++) {
          cursor.moveToPosition(i);
          WMAdItem item = new WMAdItem();
          item.loadFromCursor(cursor);
          mLocalAds.add(item);
        }
      } else {
        QZLog.e("DataManager", "[loadWMAdDataFromDB] WMAdItem table is empty");
      }
    } catch (Exception e) {
      QZLog.e("DataManager", "Error in loadWMAdDataFromDB.", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  private void loadOpFromDB(){
    Cursor cursor = null;
    try {
      cursor = dbHelper.query("TABLE_OPDATA", "");
      ArrayList<WMOpDataItem> result = new ArrayList<WMOpDataItem>();
      while (cursor != null && cursor.moveToNext()) {
        WMOpDataItem wmop = new WMOpDataItem();
        wmop.loadFromCursor(cursor);
        result.add(wmop);
      }
      processOpSubsetData(result);
    } catch (Exception e) {
      e.printStackTrace();
    } finally{
      if(cursor != null){
        cursor.close();
      }
    }
  }
  
  /**
   * The map is never cleared, so rows with the same sid and keyname overwrite each other, e.g. sid
   * 5 with keyname "a" is stored under "5_a". Entries gone from the table stay in memory.
   */
  private void loadOnlineResFromDB(){
    Cursor cursor = null;
    try {
      cursor = dbHelper.query("online_res", "");
      OnlineRes res;
      while (cursor != null && cursor.moveToNext()) {
        res = new OnlineRes();
        res.loadFromCursor(cursor);
        mOnlineRes.put(res.sid + "_" + res.keyname, res);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally{
      if(cursor != null){
        cursor.close();
      }
    }
  }
  
  /**
   * A null or empty input leaves the previous operation list as it was, instead of clearing it.
   */
  private void processOpSubsetData(List<WMOpDataItem> op){
    if(op != null && op.size() != 0){
      mOpWMList.clear();
      // keep only the items whose lowest mask bit is set
      for (WMOpDataItem item : op) {
        if (1 == (item.getMask() & 1)) {
          mOpWMList.add(item);
        }
      }
    }
  }
  
  /**
   * The array is never cleared, and a later row whose wmId maps to the same int key replaces the
   * earlier one.
   */
  private void loadWMResourceFromDB(){
    Cursor cursor = null;
    try {
      cursor = dbHelper.query("TABLE_WM_RES_ITEM", "");
      while (cursor != null && cursor.moveToNext()) {
        WMResoucesItem item = new WMResoucesItem();
        item.loadFromCursor(cursor);
        mLocalResources.put(StringUtil.calStringInt(item.getWmId()), item);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally{
      if(cursor != null){
        cursor.close();
      }
    }
  }

  /**
   * The type map is cleared first, so an empty table or a query error leaves it empty rather than
   * stale.
   */
  private void loadTypesDataFromDB(){
    long time = System.currentTimeMillis();
    dbWatermarkTypeMap.clear();
    Cursor cursor = null;
    try {
      cursor = dbHelper.query("TABLE_MARK_TYPE", "");
      if(cursor != null && cursor.moveToFirst()){
        int size = cursor.getCount();
        QZLog.i("DataManager", "[loadTypesDataFromDB] cursor count = " + size);
        for (int i = 0; i < size; i++) {
          cursor.moveToPosition(i);
          WatermarkTypeItem item = new WatermarkTypeItem();
          item.loadFromCursor(cursor);
          QZLog.d("DataManager", "[loadTypesDataFromDB] WatermarkTypeItem = " + item);
          dbWatermarkTypeMap.put(item.getTid(), item);
        }
        QZLog.i("DataManager", "[loadTypesDataFromDB] dbWatermarkTypeMap.size = " + dbWatermarkTypeMap.size());
      } else {
        QZLog.e("DataManager", "[loadTypesDataFromDB] WatermarkTypeItem table is empty");
      }
    } catch (Exception e) {
      Log.e("DataManager", "[loadTypesDataFromDB] error = ", e);
    } finally{
      if(cursor != null){
        cursor.close();
      }
    }
    QZLog.e("DataManager", "[loadTypesDataFromDB] time cost = " + DateUtils.calcTimeCost(time));
  }

  /**
   * With no types loaded, the item, relation and per-type maps are not cleared and keep their
   * previous contents.
   */
  private void loadWaterMarkDataFromDB(){
    long time = System.currentTimeMillis();
    int typeCount = dbWatermarkTypeMap.size();
    if (typeCount > 0) {
      dbWatermarkItemMap.clear();
      dbWatermarkRelationMap.clear();
      dbWatermarkMap.clear();
      for (WatermarkTypeItem wmtItem : dbWatermarkTypeMap.values()) {
        Cursor cursor = null;
        String tId = wmtItem.getTid();
        QZLog.i("DataManager", "[loadWaterMarkDataFromDB] ---> tid = " + tId);
        HashMap<String, WatermarkItem> map = new HashMap<String, WatermarkItem>();
        try {
          String sql = "select * from TABLE_WATERMARK where TID = ?";
          cursor = dbHelper.getDBHelper().rawQuery(sql, new String[] { tId });
          while (cursor != null && cursor.moveToNext()) {
            WatermarkItem item = new WatermarkItem();
            item.loadFromCursor(cursor);
            String sid = item.getSid();
            map.put(sid, item);
            dbWatermarkItemMap.put(sid, item);
            dbWatermarkRelationMap.put(sid, item.getTid());
            QZLog.d("DataManager", "[loadWaterMarkDataFromDB] waterMark = " + item);
          }
          // A type with no rows gets no entry in dbWatermarkMap, so lookups by its tid return
          // null.
          if (map != null && map.size() > 0) {
            QZLog.i("DataManager", "[loadWaterMarkDataFromDB] under type = " + tId + ", item count = " + map.size());
            dbWatermarkMap.put(tId, map);
          }
        } catch (Exception e) {
          QZLog.e("DataManager", "[loadWaterMarkDataFromDB] error = ", e);
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
      QZLog.i("DataManager", "[loadWaterMarkDataFromDB] all item count = " + dbWatermarkItemMap.size());
    } else {
      QZLog.e("DataManager", "[loadWaterMarkDataFromDB] WatermarkItem table is empty");
    }
    QZLog.e("DataManager", "[loadWaterMarkDataFromDB] time cost = " + DateUtils.calcTimeCost(time));
  }

  /**
   * Only the first row is read. If the table is empty, the previously loaded item is kept.
   */
  private void loadWeatherInfoFromDB(){
    Cursor cursor = null;
    try {
      cursor = dbHelper.query("TABLE_WEATHER_INFO", "");
      if (cursor != null && cursor.moveToFirst()) {
        mWeatherInfoItem = new WeatherInfoItem();
        mWeatherInfoItem.loadFromCursor(cursor);
      } else {
        QZLog.e("DataManager", "[loadWeatherInfoFromDB] WeatherInfoItem table is empty");
      }
    } catch (Exception e) {
      QZLog.e("DataManager", "[loadWeatherInfoFromDB] error = ", e);
    } finally{
      if(cursor != null){
        cursor.close();
      }
    }
  }

  /**
   * Newest first, and every row is kept; the capacity of 5 given to the list is only its initial
   * size.
   */
  private void loadUserHistoryLocInfoFromDB(){
    Cursor cursor = null;
    userHistoryLocInfoList.clear();
    try {
      cursor = dbHelper.getDBHelper().rawQuery(
          "select * from TABLE_USED_LOCATION order by UPDATE_TIME DESC", null);
      if(cursor != null && cursor.moveToFirst()){
        int size = cursor.getCount();
        for (int i = 0; i < size; i++) {
          cursor.moveToPosition(i);
          LocNameAndType tempItem = new LocNameAndType();
          tempItem.loadFromCursor(cursor);
          userHistoryLocInfoList.add(tempItem);
        }
      } else {
        QZLog.e("DataManager", "[loadUserHistoryLocInfoFromDB] LocNameAndType table is empty");
      }
    } catch (Exception e) {
      Log.e("DataManager", "Error in loadUserHistoryLocInfoFromDB.", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Newest first, capped at the 20 most recent rows, e.g. 35 rows in the table give 20 entries.
   */
  private void loadAnniUserHistoryInfoFromDB() {
    Cursor cursor = null;
    memorialDayUserHisList.clear();
    try {
      cursor = dbHelper.getDBHelper().rawQuery(
          "select * from TABLE_MEMORIALDAY_HIS order by UPDATE_TIME DESC", null);
      if (cursor != null && cursor.moveToFirst()) {
        int size = cursor.getCount();
        if (size > 20) {
          size = 20;
        }
        for (int i = 0; i < size; i++) {
          cursor.moveToPosition(i);
          MemorialDayHistoryItem tempItem = new MemorialDayHistoryItem();
          tempItem.loadFromCursor(cursor);
          memorialDayUserHisList.add(tempItem);
        }
      } else {
        QZLog.e("DataManager", "[loadAnniUserHistoryInfoFromDB] MemorialDayHistoryItem table is empty");
      }
    } catch (Exception e) {
      Log.e("DataManager", "Error in loadUserHistoryLocInfoFromDB.", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
