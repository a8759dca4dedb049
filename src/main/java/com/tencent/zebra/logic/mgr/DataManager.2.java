package com.tencent.zebra.logic.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import com.tencent.zebra.logic.mgr.callbacks.WeatherReqCallback;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.CalendarManager;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.OnlineRes;
import com.tencent.zebra.util.data.database.WMAdItem;
import com.tencent.zebra.util.data.database.WMOpDataItem;
import com.tencent.zebra.util.data.database.WMResoucesItem;
import com.tencent.zebra.util.data.database.WaterMarkRecomItem;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.data.local.LocalPreData;
import com.tencent.zebra.util.log.QZLog;
import com.tencent.zebra.util.qqface.QQFaceNode;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebra.util.report.mmreport.MMDataModel;
import com.tencent.zebra.util.report.mmreport.MMReportManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataManager
{
  // TAG
  private static final String TAG                                  = "DataManager";
  private static final String KEY_RUNNING_FLAG                     = "pref_running_flag";

  private static DataManager               instance             = null;
  private static String                    mDeviceImei;

  // Android components
  private Context mContext;
  private Handler mCameraHandler;

  // resources
  private WeatherInfoItem mWeatherInfoItem;
  private boolean isWeatherPhenoChanged;
  private MMDataModel mmWeatherDataModel;

  WeatherReqCallback mWeatherReqCallback = new WeatherReqCallback() {
    @Override
    public void onGetWeatherInfo(WeatherInfoItem weatherInfoItemIn)
    {
      QZLog.d(TAG, "[onGetWeatherInfo] + Begin");
      // A null item is only logged: the stored weather, the change flag and the report stay
      // untouched, and no handler message is sent.
      if (weatherInfoItemIn == null)
        QZLog.d(TAG, "[onGetWeatherInfo] weatherInfoItem is null");
      else
      {
        QZLog.d(TAG, "[onGetWeatherInfo] weatherInfoItem = " + weatherInfoItemIn.toString());
        // The collecting is closed with 0 only on this success path. The failure callback below
        // never closes it.
        if (mmWeatherDataModel != null)
          MMReportManager.getInstance().collectingEnd(mmWeatherDataModel, 0);

        // Reporting is wrapped so an exception in it cannot stop the weather from being stored and
        // broadcast.
        try
        {
          ReportInfo info = ReportInfo.create(10, 33);
          info.setRet(0);
          DataReport.getInstance().report(info);
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
        QZLog.d(TAG, "weatherInfoItemIn = " + weatherInfoItemIn.toString());
        // Record when the weather info was received
        weatherInfoItemIn.setTimeStamp(System.currentTimeMillis());
        // The comparison must run before mWeatherInfoItem is replaced below. The flag is set only
        // when an earlier item exists and its weather phenomena differ, so the first result after
        // start always leaves it false.
        if (mWeatherInfoItem != null && !weatherInfoItemIn.getWeatherPhenomena().equals(mWeatherInfoItem.getWeatherPhenomena()))
        {
          isWeatherPhenoChanged = true;
        }
        else
        {
          isWeatherPhenoChanged = false;
        }
        // The new item is stored before the handler message and the observer call, so anything
        // they trigger reads the fresh weather. The database write comes last.
        mWeatherInfoItem = weatherInfoItemIn;

        // Notification Update Watermark
        if (mCameraHandler != null)
          mCameraHandler.obtainMessage(10006).sendToTarget();
        // Notify Render
        WatermarkDataObserver.getInstance().onWeatherUpdate();
        dbHelper.updateWeatherInfo(weatherInfoItemIn);
      }
    }

    @Override
    public void onGetWeatherInfoFail(int errorCode, int ozErrCode)
    {

      QZLog.d(TAG, "[onGetWeatherInfoFail] errorCode = " + errorCode + ",ozErrCode = " + ozErrCode);

      /// M: Data statistics, [start]
      try
      {
        // The report carries ozErrCode as its result, while the handler message below carries
        // errorCode, so the two codes go to different places.
        ReportInfo info = ReportInfo.create(10, 33);
        info.setRet(ozErrCode);
        DataReport.getInstance().report(info);
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      /// M: Data statistics, [end]


      // If failed, update the UI
      if (mCameraHandler != null)
      {
        // errorCode travels in arg1. The handler reading this message must take it from there.
        Message msg = mCameraHandler.obtainMessage(10012);
        msg.arg1 = errorCode;
        msg.sendToTarget();
      }
    }
  };

  // watermark's default info
  // <watermark id, <w, h, offsetx, offsety>>
  private HashMap<String, int[]>            watermarkDist                           = new HashMap<String, int[]>();
  /**
   * Values are {w, h}. They start as {0, 0} when first asked for through getWatermarkRootWHBySid.
   */
  private HashMap<String, int[]>            watermarkRootWH                         = new HashMap<String, int[]>();

  private ArrayList<WatermarkItem> toAddItemList    = new ArrayList<WatermarkItem>();
  private ArrayList<WatermarkItem> toDelItemList    = new ArrayList<WatermarkItem>();
  private ArrayList<WatermarkItem> toUpdateItemList = new ArrayList<WatermarkItem>();
  private ArrayList<WatermarkTypeItem> toAddTypeList    = new ArrayList<WatermarkTypeItem>();
  private ArrayList<WatermarkTypeItem> toUpdateTypeList = new ArrayList<WatermarkTypeItem>();
  private volatile Boolean mIsNewVersionAvailable = false; // Watermark remote data storage database success Notify UI components to update Sign
  private DBHelper                      dbHelper;
  //Local watermark type list
  private HashMap<String, WatermarkTypeItem> mPresetWmTypeMap = new HashMap<String, WatermarkTypeItem>();
  // Partial item of local data
  private HashMap<String, WatermarkItem> mPresetWmItemMap = new HashMap<String, WatermarkItem>();
  // List of all items in local preset Watermark Watermark
  private HashMap<String, HashMap<String, WatermarkItem>> mPresetWmMap = new HashMap<String, HashMap<String, WatermarkItem>>();
  // All watermarks on the server side
  private HashMap<String, WatermarkTypeItem> mSeverWmPresetTypeMap = new HashMap<String, WatermarkTypeItem>();
  private HashMap<String, WatermarkItem> mSeverWmPresetItemMap = new HashMap<String, WatermarkItem>();
  // Web watermark
  private HashMap<String, WatermarkTypeItem> mSeverWmOnlineTypeMap = new HashMap<String, WatermarkTypeItem>();
  private HashMap<String, WatermarkItem> mSeverWmOnlineItemMap = new HashMap<String, WatermarkItem>();
  // Hides the watermark type and watermark on the server
  private HashMap<String, WatermarkTypeItem> mSeverWmHideTypeMap = new HashMap<String, WatermarkTypeItem>();
  private HashMap<String, WatermarkItem> mSeverWmHideItemMap = new HashMap<String, WatermarkItem>();
  // Mapping from Storage Type ID to Watermark Type
  private ConcurrentHashMap<String, WatermarkTypeItem> dbWatermarkTypeMap                      = new ConcurrentHashMap<String, WatermarkTypeItem>();
  // Watermark item ID to watermark item mapping
  private ConcurrentHashMap<String, WatermarkItem>     dbWatermarkItemMap                      = new ConcurrentHashMap<String, WatermarkItem>();
  // Watermark item TID mapping corresponding watermark TID
  private ConcurrentHashMap<String, String>            dbWatermarkRelationMap                  = new ConcurrentHashMap<String, String>();
  // WatermarkType (watermarkTypeId, HashMap(sid, WatermarkItem))
  // Mapping from type ID to watermark Id(a set) to watermark item
  private ConcurrentHashMap<String, HashMap<String, WatermarkItem>>  dbWatermarkMap      	= new ConcurrentHashMap<String, HashMap<String, WatermarkItem>>();
  private ArrayList<WaterMarkSceneItem>  sceneList              = new ArrayList<WaterMarkSceneItem>();
  private ArrayList<WaterMarkRecomItem>  recommList             = new ArrayList<WaterMarkRecomItem>();
  private ArrayList<WMAdItem>            mLocalAds              = new ArrayList<WMAdItem>();
  private SparseArray<WMResoucesItem>    mLocalResources        = new SparseArray<WMResoucesItem>();
  private ArrayList<WMOpDataItem>        mOpWMList              = new ArrayList<WMOpDataItem>();
  private Map<String, OnlineRes>         mOnlineRes = new HashMap<String, OnlineRes>();


  // Target location
  private LocationInfoItem locInfoItem;
  /**
   * 5 is only the initial capacity of the list, not a limit on entries.
   */
  private List<LocNameAndType> userHistoryLocInfoList  = new ArrayList<LocNameAndType>(5); // user historical location information
  /**
   * 20 is only the initial capacity, not a limit on entries.
   */
  private List<MemorialDayHistoryItem> memorialDayUserHisList = new ArrayList<MemorialDayHistoryItem>(20);
  private MemorialDayHistoryItem latestMemorialDay;

  /**
   * Holds -1 until a refresh time is recorded.
   */
  private long                                       lastTimeRefreshLocAndWeather             = -1; // Last location time, millisecond
  private ConditionVariable                          mDataInitLocker                          = new ConditionVariable();                   // Data initialization lock
  private Boolean                                    mIsDataInit                              = false;                                     // Whether the data has been initialized
  private HashMap<String,ArrayList<String>> sidKeyNameMap = new HashMap<String,ArrayList<String>>();
  private HashSet<String> mUserHistoryLocInfoSet = new HashSet<String>();
  private HashMap<String,String> sidKeyTypeMap = new HashMap<String, String>();

  private boolean mIsWmResDataSaveFailed = false;         // WMResDatainsertFailure flag
  private static String mCurrentAppVersionName;					//Program version name
  private static int mCurrentAppVersionCode;						//Program version number
  private AtomicBoolean userIptSearch = new AtomicBoolean(false);


  private Map<String, Integer> mWmDownloadStatus = new ConcurrentHashMap<String, Integer>();	///< Watermark download progress
  private Map<String, Integer> mWmTotal = new ConcurrentHashMap<String, Integer>();			///< Watermark download total
  private QQFaceNode[] preservedPhotoFaceNodes = null;
  private String baseKeyname = null;
  private ConditionVariable                          mSaveShareLocker                         = new ConditionVariable();        // Application state lock

  private DataManager()
  {
  }

  public static DataManager getInstance()
  {
    if (instance == null)
    {
      synchronized(DataManager.class)
      {
        if (instance == null)
        {
          synchronized(DataManager.class)
          {
        	  instance = new DataManager();
          }
        }
      }
    }
    return instance;
  }

  /**
   * Builds the nearest memorial day from today's date in the China locale. Calendar.MONTH is
   * zero-based, so March gives 2 and is passed as 3. When no day is found, name and date are empty
   * strings, so the returned item is never null.
   */
  public static MemorialDayHistoryItem generateRecentAnniversary()
  {
    QZLog.d(TAG, "generateRecentAnniversary");
    Calendar now = Calendar.getInstance(Locale.CHINA);
    Date myDate = new Date();
    now.setTime(myDate);
    int year = now.get(Calendar.YEAR);
    int month = now.get(Calendar.MONTH) + 1;
    int date = now.get(Calendar.DATE);
    QZLog.d(TAG, "year:month:day : " + year + ":" + month + ":" + date);
    MemorialDayHistoryItem latestMemorialDay = new MemorialDayHistoryItem();
    String[] nameAndDate = CalendarManager.getNearestMemorialDay(year, month, date);
    if (nameAndDate == null)
    {
      latestMemorialDay.name = "";
      latestMemorialDay.date = "";
    }
    else
    {
      latestMemorialDay.name = nameAndDate[0];
      latestMemorialDay.date = nameAndDate[1];
    }
    return latestMemorialDay;
  }

  /**
   * clip 0 reads the general anniversary keys and clip 1 the baby ones. Any other value reads
   * nothing and goes to the fallback. A missing name or a missing date counts as no stored choice.
   * For clip 1 the fallback is a fixed item with a preset name and date, and def is ignored.
   * Otherwise def is returned as given, possibly null. updateTime is set only when both strings
   * were found.
   */
  public static MemorialDayHistoryItem getLastChosenAniversary(final SharedPreferences prefs,
                                                               final MemorialDayHistoryItem def,
                                                               final int clip)
  {
    MemorialDayHistoryItem latestMemorialDay;
    String name = null, date = null;
    long time = 0;

    switch(clip)
    {
      case 0:
      {
        name = prefs.getString("last_chosen_anni_name", null);
        date = prefs.getString("last_chosen_anni_date", null);
        time = prefs.getLong("last_chosen_anni_time", 0L);
      }
      break;
      case 1:
      {
        name = prefs.getString("last_chosen_baby_anni_name", null);
        date = prefs.getString("last_chosen_baby_anni_date", null);
        time = prefs.getLong("last_chosen_baby_anni_time", 0L);
        
      }
      break;
      default:
      {
      }
      break;
    }

    if (name == null || date == null)
    {
      if(clip == 1)
      {
        latestMemorialDay = new MemorialDayHistoryItem();
        latestMemorialDay.name = "宝贝生日";
        latestMemorialDay.date = "2013-5-1";
      }
      else
      {
        QZLog.d(TAG, "getLastChosenAniversary latestMemorialDay = " + (def != null ? def.toString() : null));
        latestMemorialDay = def;
      }
    }
    else
    {
      latestMemorialDay = new MemorialDayHistoryItem();
      latestMemorialDay.name = name;
      latestMemorialDay.date = date;
      latestMemorialDay.updateTime = time;
      QZLog.d(TAG, "getLastChosenAniversary latestMemorialDay = " + latestMemorialDay.toString());
    }

    return latestMemorialDay;
  }

  /**
   * commit() writes synchronously and blocks the caller until the preference file is written.
   */
  public static void setRunningFlag(final Context context, final boolean flag)
  {
    final SharedPreferences prefs = context.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
    prefs.edit().putBoolean(KEY_RUNNING_FLAG, flag).commit();
  }

  /**
   * Returns false when the flag was never written.
   */
  public static boolean getRunningFlag(final Context context)
  {
    final SharedPreferences prefs = context.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
    return prefs.getBoolean(KEY_RUNNING_FLAG, false);
  }

  // -------------------------------------- android
  // extras--------------------------------------//

  public void initWithContext(final Context ctx, final Handler handler)
  {
	  mContext = ctx;
	  mCameraHandler = handler;
      initSharePrefs(); // initialization SharePrefs
      mCurrentAppVersionCode = QPUtil.getAppVersionCode(mContext);
      mCurrentAppVersionName = QPUtil.getAppVersionName(mContext);
      mDeviceImei = QPUtil.getImei(mContext);
  }

  public Context getCurrentContext()
  {
    return this.mContext;
  }

  // ---------------------- initialization, release
  // ---------------------------//

  /**
   * initialization
   * Including local preset data initialization, database creation, data version, data update
   */
  public void init()
  {
    QZLog.i(TAG, "[init] + Begin");

    long initTime = System.currentTimeMillis();

    // Local preset data
    LocalPreData preData = LocalPreData.getInstance();
    mPresetWmTypeMap = preData.getLocalMarkTypeData();
    QZLog.i(TAG, "[init] local preset markTypeMap.size = " + mPresetWmTypeMap.size());
    // Local preset data
    mPresetWmItemMap = preData.getLocalMarkItemData();
    QZLog.i(TAG, "[init] local preset markItemMap.size = " + mPresetWmItemMap.size());
    QZLog.i(TAG, "[init] + 1 get preset data, cost:" + (System.currentTimeMillis() - initTime));
    
    // Init database
    dbHelper = DBHelper.getInstance();
    dbHelper.init(mContext); // Initializing the database
    QZLog.i(TAG, "[init] + 2 init DBHelper, cost:" + (System.currentTimeMillis() - initTime));
    
    // Data tableWatermarkTypeItem
    initTime = System.currentTimeMillis();

    // WatermarkTypeItem Watermark type table
    if (!dbHelper.exist("TABLE_MARK_TYPE"))
    {
      QZLog.d(TAG, "[init] create table WatermarkTypeItem");
      dbHelper.execSQL("CREATE TABLE TABLE_MARK_TYPE"
                       + " ( TID TEXT PRIMARY KEY, TNAME TEXT, COUNT INTEGER, "
                       + "ICON_URL TEXT, ICON_SELECTED_URL TEXT, ICON_PATH TEXT, LOCAL_INDEX INTEGER, "
                       + "SVR_INDEX INTEGER, CUR_MARK_NUM INTEGER)");
    }

    // Watermark type table WatermarkItem
    if (!dbHelper.exist("TABLE_WATERMARK"))
    {
      QZLog.d(TAG, "[init] create table WatermarkItem");
      dbHelper.execSQL("CREATE TABLE TABLE_WATERMARK"
                       + " ( SID TEXT PRIMARY KEY, NAME TEXT, SIZE INTEGER, "
                       + "THUMBURL TEXT, URL TEXT, APPV INTEGER, MASK INTEGER, "
                       + "TID TEXT, RESPATH TEXT, PICTHUMBPATH TEXT, EXTENSION BLOB, "
                       + "CREATETIME TEXT, NEW_ITEM INTEGER, JSNURL TEXT, "
                       + "LOCAL_INDEX INTEGER, PRIORITY INTEGER, MAIN_FILE TEXT, "
                       + "OLD_VER INTEGER, CUR_VER INTEGER, IS_LOCAL_DATA INTEGER, ENABLE INTEGER)");
    }

    //table LOCATION_INFO
    if (!dbHelper.exist("TABLE_LOCATION_INFO"))
    {
      QZLog.d(TAG, "[init] create table LocationInfoItem");
      dbHelper.execSQL("CREATE TABLE TABLE_LOCATION_INFO"
                       + " ( LONGITUDE DOUBLE, LATITUDE DOUBLE, " + "LOC_LIST BLOB, START_TIME LONG)");
    }

    //table WEATHER_INFO
    if (!dbHelper.exist("TABLE_WEATHER_INFO"))
    {
      QZLog.d(TAG, "[init] create table WeatherInfoItem");
      dbHelper.execSQL("CREATE TABLE TABLE_WEATHER_INFO"
                       + " ( CITY_NAME TEXT, POST_CODE TEXT, SUN_RISE_TIME TEXT, SUN_SET_TIME TEXT, "
                       + "WIND_DIRECTION TEXT, WIND_POWER TEXT, AIR_HUMIDITY TEXT, AIR_POLLUTION TEXT, "
                       + "HIGH_TEMPERATURE TEXT, LOW_TEMPERATURE TEXT, REAL_TIME_TEMPERATURE TEXT, "
                       + "WEATHER_PHENOMENA TEXT, PM2_5 TEXT, TIME_STAMP LONG, CATEGORY TEXT, UV TEXT)");
    }

    //table user_location
    if (!dbHelper.exist("TABLE_USED_LOCATION"))
    {
      QZLog.d(TAG, "[init] create table LocNameAndType");
      dbHelper.execSQL("CREATE TABLE TABLE_USED_LOCATION" + " ( NAME TEXT, "
                       + "TYPE TEXT, LONGITUDE DOUBLE, LATITUDE DOUBLE,"
                       + "UPDATE_TIME LONG, POI_ID TEXT, COUNTRY_NAME TEXT )");
    }

    // Table MemorialDay
    if (!dbHelper.exist("TABLE_MEMORIALDAY_HIS"))
    {
      QZLog.d(TAG, "[init] create table MemorialDayHistoryItem");
      dbHelper.execSQL("CREATE TABLE TABLE_MEMORIALDAY_HIS" + " ( NAME TEXT , "
                       + "DATE TEXT , UPDATE_TIME LONG)");
    }

    //Table AD Item
    if (!dbHelper.exist("TABLE_AD_ITEM"))
    {
      QZLog.d(TAG, "[init] create table WMAdItem");
      dbHelper.execSQL("CREATE TABLE TABLE_AD_ITEM"
    		  + " ( APP_ID INTEGER, POSITION_ID INTEGER, MODE INTEGER, "
              + "IS_UPDATED INTEGER, ON_OFF INTEGER, COVER_URL TEXT, CONTENT TEXT, "
              + "TITLE TEXT, WMID TEXT, WM_URL TEXT, PACKAGE_URL TEXT, PACKAGE_VERSION INTEGER )");
    }
    
    //Table WM_RES
    if (!dbHelper.exist("TABLE_WM_RES_ITEM"))
    {
      QZLog.d(TAG, "[init] create table WMResoucesItem");
      dbHelper.execSQL("CREATE TABLE TABLE_WM_RES_ITEM"
                       + " ( WM_ID TEXT, IS_ENCRYPT INTEGER, VERSION INTEGER, "
                       + "XML_RES_URL TEXT)");
    }

    //Table OPDATA
    if (!dbHelper.exist("TABLE_OPDATA"))
    {
      QZLog.d(TAG, "[init] create table WMOpDataItem");
      dbHelper.execSQL("CREATE TABLE TABLE_OPDATA"
          + " ( WM_ID TEXT, SCENE_ID TEXT, MASK INTEGER, "
          + "BG_TIME INTEGER, END_TIME INTEGER)");
    }

    if (!dbHelper.exist("online_res"))
    {
    	QZLog.d(TAG, "[init] create table OnlineRes");
    	dbHelper.execSQL("CREATE TABLE online_res"
        		+" ( sid TEXT, keyname TEXT, content TEXT, file TEXT "
        		+" ) ");
    }
    QZLog.i(TAG, "[init] + 3 create table, cost:" + (System.currentTimeMillis() - initTime));
    
    // Load the database data
    initTime = System.currentTimeMillis();

    loadDataFromDB();

    QZLog.i("DataManager", "[init] + 4 load data from db, cost:" + (System.currentTimeMillis() - initTime));
    
    initTime = System.currentTimeMillis();
    // Check version to see if need upgrade
    VersionManager.getInstance().checkVersions();

    QZLog.i(TAG, "[init] + 5 check Versions then upgrade, cost:" + (System.currentTimeMillis() - initTime));
    
    initTime = System.currentTimeMillis();
    // Check the SD card data once the assets have been copied
    if (getCopyAssetStatus())
    {
      checkSDCardDataLegal();
    }

    QZLog.i(TAG, "[init] + 6 check SDCard data legal, cost:" + (System.currentTimeMillis() - initTime));
    
    initTime = System.currentTimeMillis();

    if (!getCopyAssetStatus())
    {
      // Initial Copy resources
      invokeDoCopyAsset();
    }

    QZLog.i(TAG, "[init] + 7 invoke Copy Asset Action, cost:" + (System.currentTimeMillis() - initTime));
    initTime = System.currentTimeMillis();

    // Check if the watermark legal watermark exists
    checkWmTypeLegalCount();

    QZLog.i(TAG, "[init] + 8 check type legal count, cost:" + (System.currentTimeMillis() - initTime));
    initTime = System.currentTimeMillis();

    // The types and watermarks are read again after the version, SD card, asset and legality
    // steps, so the maps are loaded after those steps instead of keeping the first load.
    loadTypesDataFromDB();
    loadWaterMarkDataFromDB();
    QZLog.i(TAG, "[init] + 9 reload data from db, cost:" + (System.currentTimeMillis() - initTime));

    initTime = System.currentTimeMillis();
    initAndStartLocService();

    QZLog.i(TAG, "[init] + 10 initAndStartLocService, cost:" + (System.currentTimeMillis() - initTime));
    initTime = System.currentTimeMillis();


    latestMemorialDay = generateRecentAnniversary();

    QZLog.i(TAG, "[init] + 11 generateRecentAnniversary, cost:" + (System.currentTimeMillis() - initTime));

    initTime = System.currentTimeMillis();
    getSunRiseSet();

    QZLog.i(TAG, "[init] + 11 init sunrise sunset data, cost:" + (System.currentTimeMillis() - initTime));

    initTime = System.currentTimeMillis();
    // The flag is set before the locker opens, so a thread woken by open() already sees true.
    synchronized(mIsDataInit)
    {
    	mIsDataInit = true;
    }

    mDataInitLocker.open();

    QZLog.i(TAG, "[init] + 13 open init locker, cost:" + (System.currentTimeMillis() - initTime));
    // Message 10039 is sent only after the locker is open.
    if (mCameraHandler != null)
    	mCameraHandler.obtainMessage(10039).sendToTarget();
      QZLog.i(TAG, "[init] + End");
  }

  /**
   * The last location is saved to preferences before the database is closed. Clearing instance
   * makes the next getInstance build a new object, which needs initWithContext and init again. The
   * static version and device values stay as they were.
   */
  public void destroy()
  {
    QZLog.d(TAG, "destroy now.");
    Log.i(TAG, "DataManager destroy.");

    if (locInfoItem != null)
    {
      setPrefsLastLocInfo(locInfoItem.getLongitude(), locInfoItem.getLatitude());
    }

    if (dbHelper != null)
    {
      dbHelper.closeDatabase();
      dbHelper.destroy();
      dbHelper = null;
    }

    clearAllCaches();

    mContext = null;
    instance = null;
  }

  /**
   * Get the watermark offset values, creating zeroed ones if none are stored
   */
  public int[] getWatermarkDistBySid(String id)
  {
    // Never returns null: an unknown id gets {0, 0, 0, 0} stored first. The array returned is the
    // one held in the map, so changes the caller makes to it change the stored offsets.
    if (watermarkDist.get(id) == null)
    {
      int[] dist = {0, 0, 0, 0};

      saveWatermarkDist(id, dist);
      QZLog.d(TAG, "getWatermarkDistBySid(" + dist[0] + ", " + dist[1] + ", " + dist[2] + ", " + dist[3] + ")");
    }
    return watermarkDist.get(id);
  }


  public void resetWatermarkDistBySid(String id)
  {
    // Zeroes the stored array in place, so any caller holding it sees the reset. An id with no
    // entry stays absent and is not created here.
    int[] dist = watermarkDist.get(id);
    if (dist != null)
    {
    	Arrays.fill(dist, 0);
    	saveWatermarkDist(id, dist);

    	QZLog.d(TAG, "resetWatermarkDistBySid(" + dist[0] + ", " + dist[1] + ", " + dist[2] + ", " + dist[3] + ")");
    }
  }


  public void putWatermarkDist(final String watermarkId, final int[] dist)
  {
    watermarkDist.put(watermarkId, dist);
  }


  /**
   * Stores the array reference itself, the same as putWatermarkDist, and additionally logs.
   */
  public void saveWatermarkDist(String id, int[] dist)
  {
    QZLog.d("FreeMove", "save_pref_dist");
    watermarkDist.put(id, dist);
  }

  /**
   * Acquiring watermark original map dimensions
   */
  public int[] getWatermarkRootWHBySid(String id)
  {
    // Never returns null: an unknown id gets {0, 0} stored first. The caller receives the stored
    // array, not a copy.
    if (watermarkRootWH.get(id) == null)
    {
      int[] dist = {0, 0};
      putWatermarkRootWH(id, dist);
    }
    return watermarkRootWH.get(id);
  }


  public void putWatermarkRootWH(String watermarkId, int[] wh)
  {
    watermarkRootWH.put(watermarkId, wh);
  }

}
