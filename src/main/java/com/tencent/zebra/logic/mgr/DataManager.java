package com.tencent.zebra.logic.mgr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.tencent.zebra.logic.mgr.callbacks.LocationReqCallback;
import com.tencent.zebra.logic.observer.WatermarkDataObserver;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.WatermarkWords;
import com.tencent.zebra.util.data.database.AlbumRecord;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.DatabaseItem;
import com.tencent.zebra.util.data.database.FaceInfoItem;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.qqface.QQFaceInfo;
import com.tencent.zebra.util.qqface.QQFaceNode;
import com.tencent.zebra.util.report.DataReport;
import com.tencent.zebra.util.report.ReportInfo;
import com.tencent.zebra.util.report.mmreport.MMDataModel;
import com.tencent.zebra.util.report.mmreport.MMReportManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import android.os.ConditionVariable;
import android.util.SparseArray;
import com.tencent.zebra.logic.mgr.callbacks.WeatherReqCallback;
import com.tencent.zebra.util.CalendarManager;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.data.database.OnlineRes;
import com.tencent.zebra.util.data.database.WMAdItem;
import com.tencent.zebra.util.data.database.WMOpDataItem;
import com.tencent.zebra.util.data.database.WMResoucesItem;
import com.tencent.zebra.util.data.database.WaterMarkRecomItem;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.data.local.LocalPreData;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.tencent.zebra.util.StorageUtil;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import com.tencent.zebra.ui.hometown.MapDistance;
import com.tencent.zebra.util.GlobalConfig;
import com.tencent.zebra.util.SunRiseSet;
import java.util.Collections;
import org.json.JSONException;
import org.json.JSONObject;
import com.tencent.zebra.util.DateUtils;
import com.tencent.zebra.util.StringUtil;
import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;
import WMDBClientInterface.stVersions;
import WMDBClientInterface.stWMDBCombinReq;
import WMDBClientInterface.stWMDBCombinRsp;
import com.qq.jce.wup.UniPacket;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.util.lz4.Lz4Utils;
import com.tencent.zebra.util.network.HttpListener;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.network.JceUtils;
import WMDBClientInterface.stCategory;
import WMDBClientInterface.stWMResource;
import WMDBClientInterface.stWatermark;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.util.network.HttpFileListener;
import com.tencent.zebra.util.network.HttpFileUtil;
import WMDBClientInterface.stAD;
import WMDBClientInterface.stFlashScreen;
import WMDBClientInterface.stOpDataItem;
import com.tencent.zebra.logic.appupdate.AppUpdateData;
import com.tencent.zebra.logic.appupdate.AppUpdateListener;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.WeatherInfo;
import org.apache.http.NameValuePair;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import com.tencent.ibg.camera.R;
import com.tencent.zebra.util.FileUtil;
import com.tencent.zebra.util.JsonUtils;
import com.tencent.zebra.util.LocInfo;
import com.tencent.zebra.util.LunarCalendar;
import com.tencent.zebra.util.WatermarkInfo;

/**
 * Many preference keys below are declared as constants, yet most methods read and write the same
 * keys as literal strings, so renaming a key means changing both the constant and every literal
 * that matches it.
 */
public class DataManager {

    // TAG
    private static final String TAG = "DataManager";

    /**
     * Singleton slot; destroy sets it back to null, so the next getInstance builds a fresh manager
     * with empty maps that needs initWithContext and init again.
     */
    private static DataManager instance;

    /**
     * Read once, when the class loads; every storage path below is derived from this value.
     */
    public static final String EXTERNAL_STORATE_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String TENCENT_FOLDER = "tencent";
    public static final String ZEBRA_FOLDER = "StoryCam";
    /**
     * Root folder for preset and downloaded watermark folders (one subfolder per sid) and for the
     * download cache; isWmResLegal, checkSDCardDataLegal and isPathInside all test resource paths
     * against this prefix.
     */
    public static final String DEFAULT_STORATE_PATH = EXTERNAL_STORATE_ROOT_PATH + File.separator + TENCENT_FOLDER + File.separator + ZEBRA_FOLDER;

    /**
     * processWmResData builds its download cache folder from a literal with the same value as this
     * constant.
     */
    public static final String CACHE_DIR = "watermarkcache";
    public static final String DEFAULT_IMAGE_CACHE_DIR = "image_cache";

    /**
     * initSharePrefs, setRunningFlag and getRunningFlag all open the preferences file by this same
     * name, so the static helpers and the instance share one file.
     */
    public static final String DATA_SHARE_PREFS_NAME = "data_mgr_prefs";
    public static final String DATA_SHARE_PREFS_DEBUG = "debug_mod";
    private static final String WATERMARK_WORDS = "watermark_words";
    private static final String PERSONAL_INFO = "personal_json_info";
    /**
     * Written by setCopyAssetStatus; init reads it to choose between checking the files on the SD
     * card and starting the asset copy service, and runs exactly one of the two.
     */
    public static final String PREFS_TAG_COPY_ASSET_SUCCESS = "prefs_tag_copy_asset_success";
    @Deprecated
    public static final String CUR_PUSH_VERSION = "push_ver";

    /**
     * Sentinel altitudes; ALTITUDE_ERROR further down has the same value as the shutter default
     * and is what getLastShutterButtonPressAltitude returns when no altitude was saved.
     */
    public static final double NO_GPS_ALTITUDE = -20000.0;

    public static final double DEFAULT_LAST_SHUT_BUTTON_PRESS_ALTITUDE = -10000.0;

    /**
     * Keys written by processFlashData: the downloaded file name (or an empty string) under the
     * location key, plus start and end times in milliseconds.
     */
    public static final String SPLASH_FILE = "splash_res";
    public static final String SPLASH_START_TIME = "splash_start_time";
    public static final String SPLASH_END_TIME = "splash_end_time";
    public static final String SPLASH_LOCATION = "splash_location";
    /**
     * 1000 * 60 * 60 * 2 = 7,200,000 ms; getCurWeatherInfo and autoRefreshLoc use the literal
     * 7200000L, which has the same value.
     */
    private static final long TWO_HOURS = 1000L * 60 * 60 * 2;

    /**
     * Error codes passed to the location and weather failure callbacks; the no-network paths in
     * this class pass the literal 1.
     */
    public static final int ERROR_CODE_CONNECT_FAIL = 1;
    public static final int ERROR_CODE_TIME_OUT = 2;
    public static final int ERROR_CODE_JSON_ERROR = 3;
    public static final int ERROR_CODE_NO_CONNECTION = 4;
    public static final int ERROR_CODE_LOCATION_FAILED = 5;

    /**
     * Values stored in mWmDownloadStatus; checkAllWmAndClear counts SUCCESS, FAILED, and CANCEL
     * plus PENDING, while BEGIN_DOWNLOAD and NONE fall into no count.
     */
    public static final int WM_DOWNLOAD_STATUS_BEGIN_DOWNLOAD = 0;
    public static final int WM_DOWNLOAD_STATUS_PENDING = -1;
    public static final int WM_DOWNLOAD_STATUS_NONE = -2;
    public static final int WM_DOWNLOAD_STATUS_FAILED = -3;
    public static final int WM_DOWNLOAD_STATUS_SUCCESS = -4;
    public static final int WM_DOWNLOAD_STATUS_CANCEL = -5;

    /**
     * Same value as the 10000 added in refreshMemMarksDataWithIndex: a type with 3 items that have
     * a main file gives the next one local index 10003, which sorts after any local index below
     * 10000.
     */
    public static final int LOCAL_INDEX_BASE_FOR_DOWNLOADED_WATERMARK = 10000;

    /**
     * setSpecifiedExifInfo compares the EXIF model against a literal with the same value as the
     * first constant and then shows a fixed display name instead.
     */
    public static final String MODEL_RED_MI_ORI = "2013022";
    public static final String MODEL_RED_MI_DES = "\u7ea2\u7c73";


    // Target location
    private LocationInfoItem locInfoItem;
    /**
     * Public mutable fields shared with other classes and not guarded by any lock here; of them,
     * only picPath is read in this class (by setSpecifiedExifInfo).
     */
    public String currentPhotoPath;
    public String[] sunRiseSetTime;
    public int sunrizesetRadius;
    public int sunrizesetCenterPtX;
    public int sunrizesetCenterPtY;
    public boolean sunrisesetRalativedValueParsed = false;
    public float standardSize = 528f;
    public int[] sceneIndexForFaces = null;

    public static final String KEY_CHECK_ANNIVERSARY = "check_anniversary";


    // Android components
    private Context mContext;
    public static final int analysisScale = 4;

    public static final String LAST_CHOSEN_BABY_ANNI_NAME = "last_chosen_baby_anni_name";
    public static final String LAST_CHOSEN_BABY_ANNI_TIME = "last_chosen_baby_anni_time";
    public static final String LAST_CHOSEN_BABY_ANNI_DATE = "last_chosen_baby_anni_date";

    public static final String LAST_CHOSEN_ANNI_NAME = "last_chosen_anni_name";
    public static final String LAST_CHOSEN_ANNI_DATE = "last_chosen_anni_date";
    public static final String LAST_CHOSEN_ANNI_TIME = "last_chosen_anni_time";

    public static final String LAST_CHOSEN_LOCATION_NAME = "last_chosen_location_name";
    public static final String LAST_CHOSEN_LOCATION_PROVINCE = "last_chosen_location_province";
    private static final String LAST_CHOSEN_LOCATION_COUNTRY_NAME = "last_chosen_location_country_name";
    private static final String LAST_CHOSEN_LOCATION_TYPE = "last_chosen_location_type";
    private static final String LAST_CHOSEN_LOCATION_LATITUDE = "last_chosen_location_latitude";
    private static final String LAST_CHOSEN_LOCATION_LONGITUDE = "last_chosen_location_longitude";

    private static final String JUMP_TO_PREVIEW_PHOTO_VIEW_TIME = "jump_to_preview_photo_view_time";

    @Deprecated
    private static final String CUR_AD_VER = "ad_ver";
    @Deprecated
    public static final String CUR_SCENE_VER = "scene_ver";
    @Deprecated
    public static final String CUR_RECOM_VER = "recom_ver";
    @Deprecated
    private static final String CUR_OPDATA_VER = "op_data_ver";
    @Deprecated
    public static final String CUR_FLASH_VER = "flash_ver";
    @Deprecated
    public static final String CUR_SHARE_TXT_VER = "share_ver";

    @Deprecated
    public static final String CUR_VER_ID = "cur_ver_id";

    @Deprecated
    public static final String CUR_WM_VER = "cur_wm_ver";

    @Deprecated
    public static final String CUR_WM_RES_VER = "cur_wm_res_ver";


    public static final int ANNI_TYPE_COMMON = 0;

    public static final int ANNI_TYPE_BABY_MEMORIAL = 1;

    public static final String ANNI_BABY_MEMORIAL_DEFAULT_NAME = "宝贝生日";
    public static final String ANNI_BABY_MEMORIAL_DEFAULT_DATE = "2013-5-1";
    /**
     * Same cap as the literal 20 in loadAnniUserHistoryInfoFromDB and setLatestChosenAnniversary,
     * which keep at most 20 history entries.
     */
    private static final int LOCAL_MEMORIAL_DAY_SIZE = 20;

    private static final String LAST_SHUT_BUTTON_PRESS_TIME_HOUR = "last_shut_button_press_time_hour";
    private static final String LAST_SHUT_BUTTON_PRESS_TIME_MIN = "last_shut_button_press_time_min";
    private static final String LAST_SHUT_BUTTON_PRESS_ALTITUDE = "last_shut_button_press_altitude";

    private static final String LAST_UPDATE_WATERMARK_DATA_TIME = "last_update_watermark_data_time";

    private static final String LAST_UPDATE_WATERMARK_HOMETOWN_NAME = "last_stored_hometown";
    private static final String LAST_UPDATE_WATERMARK_HOMETOWN_LATITUDE = "last_stored_hometown_latitude";
    private static final String LAST_UPDATE_WATERMARK_HOMETOWN_LONGITUDE = "last_stored_hometown_longitude";
    private static final String LAST_UPDATE_WATERMARK_LOVERCITY_NAME = "last_stored_lovercity";
    private static final String LAST_UPDATE_WATERMARK_LOVERCITY_LATITUDE = "last_stored_lovercity_latitude";
    private static final String LAST_UPDATE_WATERMARK_LOVERCITY_LONGITUDE = "last_stored_lovercity_longitude";

    private static final String PREF_RUNNING_FLAG = "pref_running_flag";

    private static final String LAST_LOCATION_LONGITUDE = "last_location_longitude";
    private static final String LAST_LOCATION_LATITUDE = "last_location_latitude";

    // Watermark remote data storage database success Notify UI components to update Sign
    private DBHelper dbHelper = null;

    /**
     * Same value as the literal 100 in addUserHistoryItem(LocNameAndType): once the history list
     * holds 100 entries, the entry at index 99 is dropped before a new one goes to the front.
     */
    private static final int POI_MAX_CACHE_COUNT = 100;

    /**
     * processOpSubsetData keeps an op item only when bit 1 of its mask is set; it tests the
     * literal 1, which matches this constant.
     */
    private static final int OP_DATA_MASK_WATERMARK = 1;

    public static final String PUSH_KEY_SCENE_ID = "sceneId";
    public static final String PUSH_KEY_WM_ID = "wmId";
    public static final String PUSH_KEY_MODE = "mode";
    public static final String PUSH_KEY_KEYNAME = "keyname";

    /**
     * Profile field keys; saveSpecifiedPersonalInfo stores any such key into the JSON kept under
     * the personal info preference.
     */
    public static final String[] KEY_PROFILE_ACCOUNTS = {"account_qq", "account_wechat", "account_phone"};
    public static final String[] KEY_PROFILE_HOSTPAGES = {"page_qzone", "page_tWeibo", "page_sWeibo", "page_taobao", "page_other"};

    public static final String KEY_PROFILE_NICKNAME = "nickName";
    public static final String KEY_PROFILE_AVATAR = "avatar";
    public static final String KEY_PROFILE_SIGNATURE = "signature";
    public static final String KEY_PROFILE_QQ = "account_qq";
    public static final String KEY_PROFILE_WEIXIN = "account_wechat";
    public static final String KEY_PROFILE_PHONE = "account_phone";
    public static final String KEY_PROFILE_HOSTPAGE_INDEX = "page_index";
    public static final String KEY_PROFILE_ACCOUNT_INDEX = "account_index";
    public static final String KEY_PROFILE_COMPANY = "company";
    public static final String KEY_PROFILE_SCHOOL = "school";

    public static final int KEYNAME_TYPE_IMAGE = 0;
    public static final int KEYNAME_TYPE_TEXT = 1;

    public static final String EMPTY_IMAGE = "empty_image.png";

    /**
     * Initial capacity of the history list and the same value as the 5 at which
     * addUserHistoryItem(LocationInfoItem) stops adding nearby history places.
     */
    private static final int POI_MAX_DISPLAY_COUNT = 5;

    private SharedPreferences prefs;
    /**
     * Set by doCheckAndUpdate and cleared by its HTTP listener (on failure and in the success
     * path's finally), so a second call during a running sync only sends message 10022 to the
     * gallery handler.
     */
    private volatile boolean updateLock;
    /**
     * Static lock for sceneList edits in addMemWaterMarkScene and updateSceneText, taken in
     * addition to the instance monitor those methods hold.
     */
    private static final Object sceneLock = new Object();
    /**
     * Serialises refreshMemMarksDataWithIndex, which reloads the whole catalogue after changing
     * one item's index.
     */
    private static final Object markRefreshLock = new Object();
    /**
     * Compared with Util.calculateDistance results in both location callbacks; autoRefreshLoc and
     * addUserHistoryItem use the literal 1500.0F, which has the same value.
     */
    private static final float MIN_DISTANCE = 1500.0f;

    /**
     * Set by onGetWeatherInfo: true only when a previous weather item exists and its phenomenon
     * text differs from the new one.
     */
    private boolean isWeatherPhenoChanged;
    /**
     * The first new item that getRemoteOnlineWmItemsByTid sees is kept here until
     * setNewestWatermarkSid replaces it; once set, later scans leave it alone.
     */
    private volatile String mNewestWatermarkSid;
    // WMResDatainsertFailure flag
    private static String mCurrentAppVersionName;
    //Program version name
    private static int mCurrentAppVersionCode;
    /**
     * Like the version fields just above, static and filled by initWithContext; doCheckAndUpdate
     * sends the version code and this device id in every request header, so it needs
     * initWithContext to have run first.
     */
    private static String mDeviceImei;

    /**
     * Face data for the current photo: setFaceInfo and setCurrentFaceInfo replace or merge it,
     * clearFaceInfo drops it.
     */
    private QQFaceInfo mFaceInfo;
    private FaceInfoItem mFaceInfoItem;
    private WatermarkWords watermarkWords;
    // resources
    private WeatherInfoItem mWeatherInfoItem;
    /**
     * Filled by generateRecentAnniversary during init; it is the fallback that
     * getLastChosenAniversary(int) returns for the common type when nothing was chosen.
     */
    private MemorialDayHistoryItem latestMemorialDay;
    private QQFaceNode[] photoFaceNodes;
    //lastLocInfo 缓存上次选择的地点信息
    private LocNameAndType lastLocInfo;
    /**
     * History of used places, newest first: loaded ordered by UPDATE_TIME DESC and extended by
     * inserting at index 0. Both location callbacks and autoRefreshLoc search it for a place near
     * the current fix.
     */
    private List<LocNameAndType> userHistoryLocInfoList = new ArrayList<LocNameAndType>(POI_MAX_DISPLAY_COUNT);
    private String curVer;
    private String curVerTmp;
    //Program version number
    private AtomicBoolean userIptSearch = new AtomicBoolean(false);
    public boolean isMakeuped = false;
    public String picPath = null;

    /**
     * Set by initAndStartLocService; until then startLocating does nothing.
     */
    private SosoMapLocation mSosoMapLocation;

    /**
     * Report sessions begun in refreshLocation and refreshWeatherInfo and ended in the matching
     * success callbacks; a failure leaves them open.
     */
    private MMDataModel mmLocDataModel;
    private MMDataModel mmWeatherDataModel;

    /**
     * Handlers for the gallery (watermark shop), camera, location and feedback screens; each may
     * be null, and every sender here checks for null first.
     */
    private Handler mGalleryHandler;
    // handler
    private Handler mCameraHandler;
    private Handler locationHandler;
    private Handler feedbackHandler;

    /**
     * Last altitude read by getCurrentAltitude; getLastUpdatedAltitude returns it without asking
     * the location source again.
     */
    private double altitude;
    /**
     * Cleared at the start of every refreshLocation request; otherwise only set through
     * setForceRefreshLoc.
     */
    private boolean forceRefreshLoc;

    // 按本地索引、服务器索引或优先级对水印分类及水印进行排序
    Comparator<WatermarkTypeItem> localTypeComparator = new Comparator<WatermarkTypeItem>() {

        // Sorts by local index ascending by subtraction: indexes 2 and 5 give -3, so 2 comes
        // first; equal indexes give 0 and keep no defined order.
        @Override
        public int compare(WatermarkTypeItem object1, WatermarkTypeItem object2) {
            // 按本地索引升序
            if (object1.getLocalIndex() != object2.getLocalIndex()) {
                return object1.getLocalIndex() - object2.getLocalIndex();
            } else {
                return 0;
            }
        }

    };
    /**
     * Descending by server index: comparing 7 with 3 returns 3 - 7 = -4, so 7 is placed first.
     */
    Comparator<WatermarkTypeItem> svrTypeComparator = new Comparator<WatermarkTypeItem>() {

        @Override
        public int compare(WatermarkTypeItem object1, WatermarkTypeItem object2) {
            // 按服务器索引降序
            if (object1.getSvrIndex() != object2.getSvrIndex()) {
                return object2.getSvrIndex() - object1.getSvrIndex();
            } else {
                return 0;
            }
        }

    };
    /**
     * Orders local watermark lists, as used by getLocalWmItemsByTid.
     */
    Comparator<WatermarkItem> localMarkComparator = new Comparator<WatermarkItem>() {

        @Override
        public int compare(WatermarkItem object1, WatermarkItem object2) {
            // 按本地索引升序
            if (object1.getLocalIndex() != object2.getLocalIndex()) {
                return object1.getLocalIndex() - object2.getLocalIndex();
            } else {
                return 0;
            }
        }

    };
    /**
     * Descending by priority, used for both remote item lists.
     */
    Comparator<WatermarkItem> svrMarkComparator = new Comparator<WatermarkItem>() {

        @Override
        public int compare(WatermarkItem object1, WatermarkItem object2) {
            // 按优先级降序
            if (object1.getPriority() != object2.getPriority()) {
                return object2.getPriority() - object1.getPriority();
            } else {
                return 0;
            }
        }

    };


    /**
     * 位置请求的回调
     */
    LocationReqCallback mLocationReqCallback = new LocationReqCallback() {

        // Success path of a location request: reports the result, picks which place becomes the
        // chosen place (lastLocInfo), stores the new fix and tells the camera, the location screen
        // and the observer.
        @Override
        /**
         * 获取位置以及后续关联信息回调
         * @param locInfoItemParam 位置信息
         */
        public void onGetLocationInfo(LocationInfoItem locInfoItemParam) {
            Logger.d(TAG, "[onGetLocationInfo] + Begin");
            // A null result only logs; no state changes and no handler is told.
            if (locInfoItemParam == null) {
                Logger.d(TAG, "in mLocationReqCallback locInfoItemParam == null");
            } else {
                Logger.d(TAG, "[onGetLocationInfo] LocationInfoItem = " + locInfoItemParam.toString());
                // Ends the report session that refreshLocation began; the report below uses a
                // return value of 0 for success, and the failure callback reports the same ids
                // with ozErrCode.
                if (mmLocDataModel != null) {
                    MMReportManager.getInstance().collectingEnd(mmLocDataModel, 0);
                }
                try {
                    ReportInfo reportInfo = ReportInfo.create(10, 34);
                    reportInfo.setRet(0);
                    DataReport.getInstance().report(reportInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // First fix since startup. getPrefsLastChosenLocInfoName also replaces lastLocInfo
                // with the place read from preferences, so after this block lastLocInfo is
                // non-null.
                if (locInfoItem == null) {
                    Logger.d(TAG, "in mLocationReqCallback locInfoItem == null");
                    // 第一次定位获取到后， 默认显示第一项
                    LocNameAndType tmpLocInfo = getPrefsLastChosenLocInfoName();
                    // Name and type are both null only if no place was ever saved, because
                    // setPrefsLastChosenLocInfo stores empty strings rather than nulls; so the
                    // first place of the result is saved as the chosen place only on the very
                    // first run.
                    if (tmpLocInfo.name == null && tmpLocInfo.type == null && locInfoItemParam.getLocList().size() != 0) {
                        LocNameAndType tmpSavedLocInfo = locInfoItemParam.getLocList().get(0);
                        setLastChosenLocInfo(tmpSavedLocInfo);
                    }
                }
                // Records a country for reporting from the first place: three province names are
                // reported in place of the country name, and any other place reports its
                // countryName.
                if (locInfoItemParam.getLocList().size() != 0) {
                    LocNameAndType lastLocation = locInfoItemParam.getLocList().get(0);
                    if (lastLocation.provinceName != null && lastLocation.provinceName.equals("Hong Kong")) {
                        DataReport.getInstance().saveCountry("Hong Kong");
                    } else if (lastLocation.provinceName != null && lastLocation.provinceName.equals("Taiwan")) {
                        DataReport.getInstance().saveCountry("Taiwan");
                    } else if (lastLocation.provinceName != null && lastLocation.provinceName.equals("Macao")) {
                        DataReport.getInstance().saveCountry("Macao");
                    } else {
                        DataReport.getInstance().saveCountry(lastLocation.countryName);
                    }
                }

                // 得到定位信息后， 判断历史中使用的位置坐标是否位于1.5km附近， 如果不是则更新定位信息
                boolean inRange = false;
                // Unless the last request was a keyword search, history places are compared with
                // the previous fix (or, before any fix, the coordinates saved in preferences); the
                // first one within MIN_DISTANCE sets inRange and the current chosen place is kept.
                int size = userHistoryLocInfoList.size();
                // After a keyword search inRange stays false, so the first result of the search
                // always becomes the chosen place in the block below.
                if (userIptSearch.get() == false) {
                    for (int i = 0; i < size; i++) {
                        LocNameAndType tmpLocAndNmae = userHistoryLocInfoList.get(i);
                        if (tmpLocAndNmae != null) {
                            double lastLongitude;
                            double lastLatitude;
                            if (locInfoItem != null) {
                                lastLongitude = locInfoItem.getLongitude();
                                lastLatitude = locInfoItem.getLatitude();
                            } else {
                                double[] tmpLongAndLatitude = getPrefsLastLocInfo();
                                lastLongitude = tmpLongAndLatitude[0];
                                lastLatitude = tmpLongAndLatitude[1];
                            }
                            float distance = Util.calculateDistance(lastLongitude, lastLatitude, tmpLocAndNmae.longitude, tmpLocAndNmae.latitude);
                            if (distance <= MIN_DISTANCE) {
                                inRange = true;
                                break;
                            }
                        }
                    }

                    // Out of range, the first place of the new result replaces the chosen place;
                    // the next block repeats this for the search case, which skipped this one.
                    if (inRange == false && locInfoItemParam.getLocList().size() > 0) {
                        lastLocInfo = locInfoItemParam.getLocList().get(0);
                    }
                }

                if (inRange == false) {
                    Log.d(TAG, "[onGetLocationInfo] not in range");
                    if (locInfoItemParam.getLocList() != null && locInfoItemParam.getLocList().size() > 0) {
                        lastLocInfo = locInfoItemParam.getLocList().get(0);
                    }
                }
                Log.d(TAG, "[onGetLocationInfo] lastLocInfo : " + lastLocInfo);

                // The start time is stamped before the fix replaces locInfoItem, so later distance
                // checks in this method already use the new coordinates.
                locInfoItemParam.setStartTime(System.currentTimeMillis());
                locInfoItem = locInfoItemParam;
                // If the chosen place is MIN_DISTANCE or more from the new fix, the first new
                // place replaces it; for example a history place 2 km from the new fix is dropped
                // here even though it matched the old fix.
                if (lastLocInfo != null && Util.calculateDistance(lastLocInfo.longitude, lastLocInfo.latitude, locInfoItem.getLongitude(), locInfoItem.getLatitude()) >= MIN_DISTANCE) {
                    if (locInfoItem.getLocList() != null && locInfoItem.getLocList().size() > 0) {
                        lastLocInfo = locInfoItem.getLocList().get(0);
                    }
                }

                // 如果是fixedLocation模式且当前没有选择地址 则修正
                if (SosoMapLocation.getInstance().isFixedLoaction()) {
                    // In fixed-location mode a chosen place must exist, so a null one (for
                    // instance after setPlaceName("")) takes the first place of the fix.
                    if (lastLocInfo == null) {
                        if (locInfoItem.getLocList() != null && locInfoItem.getLocList().size() > 0) {
                            lastLocInfo = locInfoItem.getLocList().get(0);
                        }
                    }
                }

                // The same message goes to the camera and the location handlers, and then the
                // observer is told so the render side refreshes.
                if (mCameraHandler != null) {
                    mCameraHandler.sendEmptyMessage(10005);
                }
                if (locationHandler != null) {
                    locationHandler.sendEmptyMessage(10005);
                }
                WatermarkDataObserver.getInstance().onLocationUpdate();
            }
        }

        // Failure path of a location request: reports the error code and, when the last refresh is
        // recent enough, falls back to a history place near the last known fix.
        @Override
        /**
         * 获取位置以及后续关联信息失败回调
         * @param errorCode 错误码
         */
        public void onGetLocationInfoFail(int errorCode, int ozErrCode) {
            Logger.d(TAG, "[onGetLocationInfoFail] errorCode:" + errorCode + " ozErrCode:" + ozErrCode);
            // record location report.
            try {
                // Uses the same report ids as the success path, with ozErrCode as the return
                // value.
                ReportInfo reportInfo = ReportInfo.create(10, 34);
                reportInfo.setRet(ozErrCode);
                DataReport.getInstance().report(reportInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // 上次刷新不超过两小时时， 判断历史中使用的位置坐标是否位于1.5km附近， 如果是则更新位置信息
            boolean inRange = false;
            // A refresh more than two hours ago skips the search and clears the chosen place; no
            // refresh yet (-1) or a recent one searches history. Example: last refresh 3 hours ago
            // means no search, so lastLocInfo becomes null.
            long lastInvalidtimes = DataManager.getInstance().getLastTimeRefreshLocAndWeather();
            if (lastInvalidtimes != -1 && (System.currentTimeMillis() - lastInvalidtimes) > (TWO_HOURS)) {
            } else {
                int size = userHistoryLocInfoList.size();
                for (int i = 0; i < size; i++) {
                    LocNameAndType tmpLocAndNmae = userHistoryLocInfoList.get(i);
                    if (tmpLocAndNmae != null) {
                        double lastLongitude;
                        double lastLatitude;
                        if (locInfoItem != null) {
                            lastLongitude = locInfoItem.getLongitude();
                            lastLatitude = locInfoItem.getLatitude();
                        } else {
                            double[] tmpLongAndLatitude = getPrefsLastLocInfo();
                            lastLongitude = tmpLongAndLatitude[0];
                            lastLatitude = tmpLongAndLatitude[1];
                        }
                        float distance = Util.calculateDistance(lastLongitude, lastLatitude, tmpLocAndNmae.longitude, tmpLocAndNmae.latitude);
                        if (distance <= MIN_DISTANCE) {
                            inRange = true;
                            lastLocInfo = tmpLocAndNmae;
                            break;
                        }
                    }
                }
            }

            // With no nearby history place the chosen place is cleared, so getCurrentLocInfo will
            // reload it from preferences.
            if (inRange == false) {
                lastLocInfo = null;
            }

            // errorCode travels in arg1 to both the camera and the location handlers.
            if (mCameraHandler != null) {
                Message msg = mCameraHandler.obtainMessage(10013);
                msg.arg1 = errorCode;
                msg.sendToTarget();
            }
            if (locationHandler != null) {
                Message msg = locationHandler.obtainMessage(10013);
                msg.arg1 = errorCode;
                msg.sendToTarget();
            }
        }

    };

  /**
   * Same value as PREF_RUNNING_FLAG; the static running-flag helpers use this key.
   */
  private static final String KEY_RUNNING_FLAG                     = "pref_running_flag";

  /**
   * Weather results: success stores the item, flags a change of phenomenon, notifies the camera
   * and the observer and persists the item; failure only reports and tells the camera.
   */
  WeatherReqCallback mWeatherReqCallback = new WeatherReqCallback() {
    @Override
    public void onGetWeatherInfo(WeatherInfoItem weatherInfoItemIn)
    {
      Logger.d(TAG, "[onGetWeatherInfo] + Begin");
      // A null result only logs; the cached item stays.
      if (weatherInfoItemIn == null)
        Logger.d(TAG, "[onGetWeatherInfo] weatherInfoItem is null");
      else
      {
        Logger.d(TAG, "[onGetWeatherInfo] weatherInfoItem = " + weatherInfoItemIn.toString());
        if (mmWeatherDataModel != null)
          MMReportManager.getInstance().collectingEnd(mmWeatherDataModel, 0);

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
        Logger.d(TAG, "weatherInfoItemIn = " + weatherInfoItemIn.toString());
        // Record when the weather info was received
        weatherInfoItemIn.setTimeStamp(System.currentTimeMillis());
        // The very first result, when no earlier item was loaded or received, always counts as
        // unchanged.
        if (mWeatherInfoItem != null && !weatherInfoItemIn.getWeatherPhenomena().equals(mWeatherInfoItem.getWeatherPhenomena()))
        {
          isWeatherPhenoChanged = true;
        }
        else
        {
          isWeatherPhenoChanged = false;
        }
        // Replaced before the handlers are told, so getCurWeatherInfo already returns the new item
        // when they run; the database write comes after the notifications.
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

      // Reports the error and tells only the camera handler; the location handler is not sent
      // weather failures.
      Logger.d(TAG, "[onGetWeatherInfoFail] errorCode = " + errorCode + ",ozErrCode = " + ozErrCode);

      /// M: Data statistics, [start]
      try
      {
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
        // errorCode is passed in arg1, as the location failure does.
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
   * Per-watermark original width and height pairs; getWatermarkRootWHBySid creates {0, 0} on first
   * access. Like watermarkDist just above, which holds w, h, offsetx and offsety, this map lives
   * only in memory and is lost with the object.
   */
  private HashMap<String, int[]>            watermarkRootWH                         = new HashMap<String, int[]>();

  // watermark data
  private ArrayList<WatermarkItem> toAddItemList    = new ArrayList<WatermarkItem>();
  /**
   * Work lists filled by compareWithExistWmItem and compareWithExistWmTypes, flushed by the two
   * transaction methods and always cleared in their finally blocks.
   */
  private ArrayList<WatermarkItem> toDelItemList    = new ArrayList<WatermarkItem>();
  private ArrayList<WatermarkItem> toUpdateItemList = new ArrayList<WatermarkItem>();
  private ArrayList<WatermarkTypeItem> toAddTypeList    = new ArrayList<WatermarkTypeItem>();
  private ArrayList<WatermarkTypeItem> toUpdateTypeList = new ArrayList<WatermarkTypeItem>();
  /**
   * Set true when the server reports a changed online watermark list; read through
   * isNewVersionAvailable.
   */
  private volatile Boolean mIsNewVersionAvailable = false;
  //Local watermark type list
  private HashMap<String, WatermarkTypeItem> mPresetWmTypeMap = new HashMap<String, WatermarkTypeItem>();
  // Partial item of local data
  private HashMap<String, WatermarkItem> mPresetWmItemMap = new HashMap<String, WatermarkItem>();
  // List of all items in local preset Watermark Watermark
  private HashMap<String, HashMap<String, WatermarkItem>> mPresetWmMap = new HashMap<String, HashMap<String, WatermarkItem>>();
  // All watermarks on the server side
  private HashMap<String, WatermarkTypeItem> mSeverWmPresetTypeMap = new HashMap<String, WatermarkTypeItem>();
  /**
   * The server maps are filled by generateServerWmData for modes 0, 1 and 2 and emptied by
   * clearServerCacheList before each sync.
   */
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
  // watermark and online info
  private ArrayList<WaterMarkSceneItem>  sceneList              = new ArrayList<WaterMarkSceneItem>();
  /**
   * Share and recommendation entries: sid "*" is the default entry and sceneid "000" matches any
   * scene in getWatermarkRecomData.
   */
  private ArrayList<WaterMarkRecomItem>  recommList             = new ArrayList<WaterMarkRecomItem>();
  /**
   * Ad rows as loaded from or written to TABLE_AD_ITEM; getAvaiableAds filters them by their
   * on/off value.
   */
  private ArrayList<WMAdItem>            mLocalAds              = new ArrayList<WMAdItem>();
  /**
   * Keyed by StringUtil.calStringInt of the watermark id, both when loading and when
   * processWmResData compares versions.
   */
  private SparseArray<WMResoucesItem>    mLocalResources        = new SparseArray<WMResoucesItem>();
  /**
   * Only op items whose mask has bit 1 set, as filtered by processOpSubsetData.
   */
  private ArrayList<WMOpDataItem>        mOpWMList              = new ArrayList<WMOpDataItem>();
  /**
   * Keyed by sid + "_" + keyname; addOnlineRes rewrites the whole online_res table from this map
   * on every add.
   */
  private Map<String, OnlineRes>         mOnlineRes = new HashMap<String, OnlineRes>(); // user historical location information
  /**
   * At most 20 entries, newest first, matching the history cap.
   */
  private List<MemorialDayHistoryItem> memorialDayUserHisList = new ArrayList<MemorialDayHistoryItem>(20);

  /**
   * -1 means no refresh yet; getLastTimeRefreshLocAndWeather overwrites it from the
   * lastRefreshTime preference on each call.
   */
  private long                                       lastTimeRefreshLocAndWeather             = -1; // Last location time, millisecond
  /**
   * Opened at the very end of init, after every cache is loaded; threads that block on it through
   * getDataInitLocker continue only then.
   */
  private ConditionVariable                          mDataInitLocker                          = new ConditionVariable();                   // Data initialization lock
  /**
   * Becomes true at the end of init; read through isDataInit.
   */
  private Boolean                                    mIsDataInit                              = false;                                     // Whether the data has been initialized
  /**
   * Per-sid key names, each prefixed "img$" or "txt$" by saveKeyNamePair.
   */
  private HashMap<String,ArrayList<String>> sidKeyNameMap = new HashMap<String,ArrayList<String>>();
  /**
   * Scratch set of name + "_" + type for the history places that addUserHistoryItem moved to the
   * front; it is cleared at the start of each call.
   */
  private HashSet<String> mUserHistoryLocInfoSet = new HashSet<String>();
  /**
   * Keyed by sid + "$" + keyName; written by saveCurrentType and read by getCurrentType.
   */
  private HashMap<String,String> sidKeyTypeMap = new HashMap<String, String>();

  /**
   * Reset before a resource download round and set by any download or unzip failure; only a round
   * with no failure commits the new resource list and version.
   */
  private boolean mIsWmResDataSaveFailed = false;


  /**
   * sid to one of the WM_DOWNLOAD_STATUS_* values; counted and emptied by checkAllWmAndClear.
   */
  private Map<String, Integer> mWmDownloadStatus = new ConcurrentHashMap<String, Integer>();	///< Watermark download progress
  private Map<String, Integer> mWmTotal = new ConcurrentHashMap<String, Integer>();			///< Watermark download total
  /**
   * Snapshot taken by savePreservedPhotoFaceNodes and brought back by restorePhotoFaceNodes.
   */
  private QQFaceNode[] preservedPhotoFaceNodes = null;
  /** Base keyname from which the per-face dynamic keynames are built */
  private String baseKeyname = null;
  /**
   * Only handed out through getSaveShareLocker; this class never opens or closes it.
   */
  private ConditionVariable                          mSaveShareLocker                         = new ConditionVariable();        // Application state lock

  /**
   * Private so the only instance comes from getInstance.
   */
  private DataManager()
  {
  }

  /**
   * Creates the instance lazily on first call; callers must still run initWithContext and init
   * before the data methods work.
   */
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
   * Finds the memorial day nearest to today. Calendar months are zero-based, hence the +1: 1 March
   * gives year, 3 and 1. When CalendarManager finds none, name and date are empty strings rather
   * than null.
   */
  public static MemorialDayHistoryItem generateRecentAnniversary()
  {
    Logger.d(TAG, "generateRecentAnniversary");
    Calendar now = Calendar.getInstance(Locale.CHINA);
    Date myDate = new Date();
    now.setTime(myDate);
    int year = now.get(Calendar.YEAR);
    int month = now.get(Calendar.MONTH) + 1;
    int date = now.get(Calendar.DATE);
    Logger.d(TAG, "year:month:day : " + year + ":" + month + ":" + date);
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
   * clip 0 reads the common anniversary keys and clip 1 the baby anniversary keys; any other value
   * reads nothing, so it returns def.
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

    // A missing name or date gives the fixed default baby anniversary for clip 1 and the caller's
    // def otherwise; a stored entry is returned with its saved time (0 when none was saved).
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
        Logger.d(TAG, "getLastChosenAniversary latestMemorialDay = " + (def != null ? def.toString() : null));
        latestMemorialDay = def;
      }
    }
    else
    {
      latestMemorialDay = new MemorialDayHistoryItem();
      latestMemorialDay.name = name;
      latestMemorialDay.date = date;
      latestMemorialDay.updateTime = time;
      Logger.d(TAG, "getLastChosenAniversary latestMemorialDay = " + latestMemorialDay.toString());
    }

    return latestMemorialDay;
  }

  /**
   * Opens the preferences from the given context, so it works before initWithContext; commit
   * writes synchronously.
   */
  public static void setRunningFlag(final Context context, final boolean flag)
  {
    final SharedPreferences prefs = context.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
    prefs.edit().putBoolean(KEY_RUNNING_FLAG, flag).commit();
  }

  public static boolean getRunningFlag(final Context context)
  {
    final SharedPreferences prefs = context.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
    return prefs.getBoolean(KEY_RUNNING_FLAG, false);
  }

  // -------------------------------------- android
  // extras--------------------------------------//

  public void initWithContext(final Context ctx, final Handler handler)
  {
	  // Must run before init and before any preference helper: initSharePrefs dereferences
	  // mContext, and several getters and setters below use prefs without a null check. The
	  // handler becomes the target of every camera message this class sends.
	  mContext = ctx;
	  mCameraHandler = handler;
      initSharePrefs(); // initialization SharePrefs
      mCurrentAppVersionCode = QPUtil.getAppVersionCode(mContext);
      mCurrentAppVersionName = QPUtil.getAppVersionName(mContext);
      mDeviceImei = QPUtil.getImei(mContext);
  }

  /**
   * Null after destroy.
   */
  public Context getCurrentContext()
  {
    return this.mContext;
  }

  /**
   * Creates the storage folder when it is missing, before init and the copies and downloads
   * write into it. Does nothing without the SD card.
   */
  public void checkAndUpdatePath()
  {
    File dir = new File(DEFAULT_STORATE_PATH);
    if (StorageUtil.isSdCardAvailable() && !dir.exists())
    {
      dir.mkdirs();
    }
  }

  // ---------------------- initialization, release
  // ---------------------------//

  /**
   * initialization
   * Including local preset data initialization, database creation, data version, data update
   */
  public void init()
  {
    // Each step is timed and logged; the order matters, since tables must exist before loading and
    // the asset and legality steps change tables that are reloaded afterwards.
    Logger.i(TAG, "[init] + Begin");

    long initTime = System.currentTimeMillis();

    // Local preset data
    LocalPreData preData = LocalPreData.getInstance();
    // The preset maps replace the fields; invokeDoCopyAsset later sends mPresetWmItemMap's keys to
    // the copy service, so they must be loaded first.
    mPresetWmTypeMap = preData.getLocalMarkTypeData();
    Logger.i(TAG, "[init] local preset markTypeMap.size = " + mPresetWmTypeMap.size());
    // Local preset data
    mPresetWmItemMap = preData.getLocalMarkItemData();
    Logger.i(TAG, "[init] local preset markItemMap.size = " + mPresetWmItemMap.size());
    Logger.i(TAG, "[init] + 1 get preset data, cost:" + (System.currentTimeMillis() - initTime));
    
    // Init database
    dbHelper = DBHelper.getInstance();
    // The database must be ready before any table check below.
    dbHelper.init(mContext); // Initializing the database
    Logger.i(TAG, "[init] + 2 init DBHelper, cost:" + (System.currentTimeMillis() - initTime));
    
    // Data tableWatermarkTypeItem
    initTime = System.currentTimeMillis();

    // WatermarkTypeItem Watermark type table
    if (!dbHelper.exist("TABLE_MARK_TYPE"))
    {
      // Tables are created only when missing, so existing tables keep their columns; a column
      // added to these statements reaches only installs where the table does not exist yet.
      Logger.d(TAG, "[init] create table WatermarkTypeItem");
      dbHelper.execSQL("CREATE TABLE TABLE_MARK_TYPE"
                       + " ( TID TEXT PRIMARY KEY, TNAME TEXT, COUNT INTEGER, "
                       + "ICON_URL TEXT, ICON_SELECTED_URL TEXT, ICON_PATH TEXT, LOCAL_INDEX INTEGER, "
                       + "SVR_INDEX INTEGER, CUR_MARK_NUM INTEGER)");
    }

    // Watermark type table WatermarkItem
    if (!dbHelper.exist("TABLE_WATERMARK"))
    {
      Logger.d(TAG, "[init] create table WatermarkItem");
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
      Logger.d(TAG, "[init] create table LocationInfoItem");
      dbHelper.execSQL("CREATE TABLE TABLE_LOCATION_INFO"
                       + " ( LONGITUDE DOUBLE, LATITUDE DOUBLE, " + "LOC_LIST BLOB, START_TIME LONG)");
    }

    //table WEATHER_INFO
    if (!dbHelper.exist("TABLE_WEATHER_INFO"))
    {
      Logger.d(TAG, "[init] create table WeatherInfoItem");
      dbHelper.execSQL("CREATE TABLE TABLE_WEATHER_INFO"
                       + " ( CITY_NAME TEXT, POST_CODE TEXT, SUN_RISE_TIME TEXT, SUN_SET_TIME TEXT, "
                       + "WIND_DIRECTION TEXT, WIND_POWER TEXT, AIR_HUMIDITY TEXT, AIR_POLLUTION TEXT, "
                       + "HIGH_TEMPERATURE TEXT, LOW_TEMPERATURE TEXT, REAL_TIME_TEMPERATURE TEXT, "
                       + "WEATHER_PHENOMENA TEXT, PM2_5 TEXT, TIME_STAMP LONG, CATEGORY TEXT, UV TEXT)");
    }

    //table user_location
    if (!dbHelper.exist("TABLE_USED_LOCATION"))
    {
      Logger.d(TAG, "[init] create table LocNameAndType");
      dbHelper.execSQL("CREATE TABLE TABLE_USED_LOCATION" + " ( NAME TEXT, "
                       + "TYPE TEXT, LONGITUDE DOUBLE, LATITUDE DOUBLE,"
                       + "UPDATE_TIME LONG, POI_ID TEXT, COUNTRY_NAME TEXT )");
    }

    // Table MemorialDay
    if (!dbHelper.exist("TABLE_MEMORIALDAY_HIS"))
    {
      Logger.d(TAG, "[init] create table MemorialDayHistoryItem");
      dbHelper.execSQL("CREATE TABLE TABLE_MEMORIALDAY_HIS" + " ( NAME TEXT , "
                       + "DATE TEXT , UPDATE_TIME LONG)");
    }

    //Table AD Item
    if (!dbHelper.exist("TABLE_AD_ITEM"))
    {
      Logger.d(TAG, "[init] create table WMAdItem");
      dbHelper.execSQL("CREATE TABLE TABLE_AD_ITEM"
    		  + " ( APP_ID INTEGER, POSITION_ID INTEGER, MODE INTEGER, "
              + "IS_UPDATED INTEGER, ON_OFF INTEGER, COVER_URL TEXT, CONTENT TEXT, "
              + "TITLE TEXT, WMID TEXT, WM_URL TEXT, PACKAGE_URL TEXT, PACKAGE_VERSION INTEGER )");
    }
    
    //Table WM_RES
    if (!dbHelper.exist("TABLE_WM_RES_ITEM"))
    {
      Logger.d(TAG, "[init] create table WMResoucesItem");
      dbHelper.execSQL("CREATE TABLE TABLE_WM_RES_ITEM"
                       + " ( WM_ID TEXT, IS_ENCRYPT INTEGER, VERSION INTEGER, "
                       + "XML_RES_URL TEXT)");
    }

    //Table OPDATA
    if (!dbHelper.exist("TABLE_OPDATA"))
    {
      Logger.d(TAG, "[init] create table WMOpDataItem");
      dbHelper.execSQL("CREATE TABLE TABLE_OPDATA"
          + " ( WM_ID TEXT, SCENE_ID TEXT, MASK INTEGER, "
          + "BG_TIME INTEGER, END_TIME INTEGER)");
    }

    // Lower-case table name, the same one loadOnlineResFromDB and addOnlineRes use.
    if (!dbHelper.exist("online_res"))
    {
    	Logger.d(TAG, "[init] create table OnlineRes");
    	dbHelper.execSQL("CREATE TABLE online_res"
        		+" ( sid TEXT, keyname TEXT, content TEXT, file TEXT "
        		+" ) ");
    }
    Logger.i(TAG, "[init] + 3 create table, cost:" + (System.currentTimeMillis() - initTime));
    
    // Load the database data
    initTime = System.currentTimeMillis();

    // Fills every in-memory cache from the tables before the version check and the legality checks
    // that follow.
    loadDataFromDB();

    Logger.i("DataManager", "[init] + 4 load data from db, cost:" + (System.currentTimeMillis() - initTime));
    
    initTime = System.currentTimeMillis();
    // Check version to see if need upgrade
    VersionManager.getInstance().checkVersions();

    Logger.i(TAG, "[init] + 5 check Versions then upgrade, cost:" + (System.currentTimeMillis() - initTime));
    
    initTime = System.currentTimeMillis();
    // Check the SD card data once the assets have been copied
    if (getCopyAssetStatus())
    {
      // Runs only once a copy has been recorded as successful; it resets resource paths of rows
      // whose files are missing, in the table only.
      checkSDCardDataLegal();
    }

    Logger.i(TAG, "[init] + 6 check SDCard data legal, cost:" + (System.currentTimeMillis() - initTime));
    
    initTime = System.currentTimeMillis();

    // Same preference as above, so when the first check is skipped this one starts the copy
    // service; the service runs on its own and setCopyAssetStatus reloads when it is called.
    if (!getCopyAssetStatus())
    {
      // Initial Copy resources
      invokeDoCopyAsset();
    }

    Logger.i(TAG, "[init] + 7 invoke Copy Asset Action, cost:" + (System.currentTimeMillis() - initTime));
    initTime = System.currentTimeMillis();

    // Check if the watermark legal watermark exists
    checkWmTypeLegalCount();

    // checkWmTypeLegalCount has just rewritten each type's count in the table, and the reload
    // below brings those counts into memory; getLocalWmTypes shows only types with a count above
    // zero.
    Logger.i(TAG, "[init] + 8 check type legal count, cost:" + (System.currentTimeMillis() - initTime));
    initTime = System.currentTimeMillis();

    // Types are loaded before items because the item load walks the type map.
    loadTypesDataFromDB();
    loadWaterMarkDataFromDB();
    Logger.i(TAG, "[init] + 9 reload data from db, cost:" + (System.currentTimeMillis() - initTime));

    initTime = System.currentTimeMillis();
    // Registers both callbacks with the location service; fixes and weather then arrive
    // asynchronously.
    initAndStartLocService();

    Logger.i(TAG, "[init] + 10 initAndStartLocService, cost:" + (System.currentTimeMillis() - initTime));
    initTime = System.currentTimeMillis();


    // Sets the system anniversary that getSystemAnniversary and getLastChosenAniversary(int) rely
    // on.
    latestMemorialDay = generateRecentAnniversary();

    Logger.i(TAG, "[init] + 11 generateRecentAnniversary, cost:" + (System.currentTimeMillis() - initTime));

    initTime = System.currentTimeMillis();
    // Fills sunRiseSetTime from the current coordinates, the saved times or the 06:00 to 18:00
    // default.
    getSunRiseSet();

    Logger.i(TAG, "[init] + 11 init sunrise sunset data, cost:" + (System.currentTimeMillis() - initTime));

    initTime = System.currentTimeMillis();
    // The flag is set before the locker opens, so a thread woken by the locker already sees
    // isDataInit as true.
    synchronized(mIsDataInit)
    {
    	mIsDataInit = true;
    }

    mDataInitLocker.open();

    Logger.i(TAG, "[init] + 13 open init locker, cost:" + (System.currentTimeMillis() - initTime));
    // Tells the camera that the data is ready.
    if (mCameraHandler != null)
    	mCameraHandler.obtainMessage(10039).sendToTarget();
      Logger.i(TAG, "[init] + End");
  }

  /**
   * Saves the last fix, closes the database, clears the caches, cancels the pending location
   * refresh and drops the context and the singleton.
   */
  public void destroy()
  {
    Logger.d(TAG, "destroy now.");
    Log.i(TAG, "DataManager destroy.");

    // The coordinates saved here are what getPrefsLastLocInfo returns in the next session before
    // any fix.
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

    // The weather item, last fix, ads, resources and op lists are not part of clearAllCaches; they
    // go away only with the object itself.
    clearAllCaches();

    if (mCameraHandler != null)
    {
      // Removes the queued auto refresh so it cannot run against the torn-down manager.
      mCameraHandler.removeCallbacks(mRefreshLocTask);
    }
    mContext = null;
    instance = null;
  }

  /**
   * Get the watermark offset values, creating zeroed ones if none are stored
   */
  public int[] getWatermarkDistBySid(String id)
  {
    // Returns the stored array itself, so a caller that edits it changes the cached offsets; the
    // first call for an id stores {0, 0, 0, 0}.
    if (watermarkDist.get(id) == null)
    {
      int[] dist = {0, 0, 0, 0};

      saveWatermarkDist(id, dist);
      Logger.d(TAG, "getWatermarkDistBySid(" + dist[0] + ", " + dist[1] + ", " + dist[2] + ", " + dist[3] + ")");
    }
    return watermarkDist.get(id);
  }


  /**
   * Zeroes the stored array in place; an id with no entry is left without one.
   */
  public void resetWatermarkDistBySid(String id)
  {
    int[] dist = watermarkDist.get(id);
    if (dist != null)
    {
    	Arrays.fill(dist, 0);
    	saveWatermarkDist(id, dist);

    	Logger.d(TAG, "resetWatermarkDistBySid(" + dist[0] + ", " + dist[1] + ", " + dist[2] + ", " + dist[3] + ")");
    }
  }


  /**
   * Stores the caller's array without copying it.
   */
  public void putWatermarkDist(final String watermarkId, final int[] dist)
  {
    watermarkDist.put(watermarkId, dist);
  }


  /**
   * Kept in memory only, exactly like putWatermarkDist.
   */
  public void saveWatermarkDist(String id, int[] dist)
  {
    Logger.d("FreeMove", "save_pref_dist");
    watermarkDist.put(id, dist);
  }

  /**
   * Acquiring watermark original map dimensions
   */
  public int[] getWatermarkRootWHBySid(String id)
  {
    // Same rule as the offsets: the first access creates and stores {0, 0}, and the stored array
    // is returned directly.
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


    /**
     * True only after init has finished loading.
     */
    public boolean isDataInit() {
        synchronized (mIsDataInit) {
            return mIsDataInit.booleanValue();
        }
    }

    /**
     * Country of the newest history place; with no history, or a null country, a single space is
     * returned, so the result is never null.
     */
    public String getCountryName() {
        String retCountryName = null;
        if (userHistoryLocInfoList != null && userHistoryLocInfoList.size() > 0) {
            retCountryName = userHistoryLocInfoList.get(0).countryName;
        }

        if (retCountryName == null) {
            retCountryName = " ";
        }
        return retCountryName;
    }

    public ConditionVariable getDataInitLocker() {
        return mDataInitLocker;
    }

    /**
     * Opens the preferences lazily, which needs mContext to be set.
     */
    public SharedPreferences getSharedPreferences() {
        if (prefs == null) {
            initSharePrefs();
        }
        return prefs;
    }

    /**
     * save sid and keyname pair: some sid contains multi keynames
     * 
     * @param sid
     * @param keyName
     * @param type 0 for an image key, 1 for a text key
     */
    public void saveKeyNamePair(final String sid, final String keyName, final int type) {
        // Duplicates are not filtered, so saving the same pair twice stores it twice. Example:
        // ("a1", "title", 1) stores "txt$title"; a type other than 0 or 1 stores the name with no
        // tag, which getKeynameBySid never returns.
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(keyName)) {
            return;
        }

        ArrayList<String> keyNameList = null;
        if (sidKeyNameMap != null && sidKeyNameMap.containsKey(sid)) {
            keyNameList = sidKeyNameMap.get(sid);
        } else {
            keyNameList = new ArrayList<String>();
            sidKeyNameMap.put(sid, keyNameList);
        }

        if (keyNameList != null) {

            String tag = "";
            if (type == 0) {
                tag = "img$";
            } else if (type == 1) {
                tag = "txt$";
            }

            keyNameList.add(tag + keyName);
        }
    }

    /**
     * Returns the first stored name carrying the tag for the requested type, or null when there is
     * none.
     */
    public String getKeynameBySid(final String sid, final int type) {
        String keyname = null;
        List<String> keys = sidKeyNameMap.get(sid);
        if (keys != null && keys.size() > 0) {
            for (String str : keys) {
                if ((type == 0 && str.contains("img$"))
                        || (type == 1 && str.contains("txt$"))) {
                    // Drops the four-character tag: "txt$title" gives "title".
                    keyname = str.substring(4);
                    break;
                }
            }
        }
        return keyname;
    }

    /**
     * Empty sid or key name gives null; otherwise the value saved by saveCurrentType under sid +
     * "$" + keyName.
     */
    public String getCurrentType(String sid, String keyName) {
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(keyName)) {
            return null;
        }
        return sidKeyTypeMap.get(sid + "$" + keyName);
    }

    /**
     * No empty check here, so a null sid is stored under the text "null$" plus the key name.
     */
    public void saveCurrentType(String sid, String keyName, String type) {
        sidKeyTypeMap.put(sid + "$" + keyName, type);
    }

    /**
     * Hands every preset sid to CopyAssetService; copyAssetToSdcard does the copying, one asset
     * folder per sid.
     */
    private void invokeDoCopyAsset() {
        // The preset watermarks are copied from their asset folders, one folder per sid.
        Intent intent = new Intent(mContext, CopyAssetService.class);
        intent.putStringArrayListExtra("tag_sid_list", new ArrayList<String>(mPresetWmItemMap.keySet()));
        mContext.startService(intent);
    }

    /**
     * Copy asset resources to sdcard. It's synchronous and you need to call method in another thread.
     */
    public boolean copyAssetToSdcard(ArrayList<String> folderNameList) {
        // For each asset folder (a sid), creates the matching folder under the storage path and
        // copies every file; an .xml file also becomes the item's main file in the table and in
        // the cached item. The result is false if any file fails or a folder listing is null.
        boolean copyOKFlag = true;

        String[] files = null;
        AssetManager assetManager = null;
        if (mContext != null) {
            assetManager = mContext.getAssets();
        }

        InputStream in = null;
        OutputStream out = null;

        String resPath = null;
        // Folder names are used both as asset folder names and as sids for the database update
        // below.
        for (String folderName : folderNameList) {
            String folderPath = DEFAULT_STORATE_PATH + File.separator + folderName;

            File dir = new File(folderPath);
            if (!dir.exists()) {
                dir.mkdirs();
                Logger.d(TAG, "[copyAssetToSdcard] mkdirs = " + dir);
            }

            if (assetManager != null) {
                try {
                    files = assetManager.list(folderName);
                } catch (IOException e) {
                    Logger.e(TAG, "[copyAssetToSdcard] Failed to get asset file list.", e);
                }
            }

            // A null listing stops the whole loop, so the folders after it are not copied.
            if (files != null) {
                for (String filename : files) {
                    try {
                        resPath = folderPath + File.separator + filename;

                        in = assetManager.open(folderName + File.separator + filename);
                        File outFile = new File(resPath);
                        out = new FileOutputStream(outFile);

                        copyFile(in, out);
                        in.close();
                        out.flush();
                        out.close();

                        Logger.d(TAG, "[copyAssetToSdcard] copy res success, path = " + resPath);

                        // update db resPath
                        int rowCount = 0;
                        // Only the xml file updates the row; the other files are copied without
                        // any database change.
                        if (filename.endsWith("xml")) {
                            rowCount = dbHelper.updateWmItemResPath(folderName, folderPath,
                                    filename);
                        }
                        Logger.d(TAG, "[copyAssetToSdcard] update row count = " + rowCount);
                        if (rowCount > 0) {
                            // update the cached item
                            WatermarkItem item = getWmItemBySid(folderName);
                            // The cached item is patched in place so callers see the new path
                            // without a reload.
                            if (item != null) {
                                item.setResPath(folderPath);
                                item.setMainFileName(filename);
                            }
                            Logger.d(TAG, "[copyAssetToSdcard] update item to = " + item);
                        }

                    } catch (IOException e) {
                        // One failed file marks the whole copy as failed, yet the remaining files
                        // are still copied.
                        copyOKFlag = false;
                        Logger.e(TAG, "[copyAssetToSdcard] Failed to copy asset file: " + filename, e);
                    }
                }
                // end for
            } else {
                Logger.e(TAG, "[copyAssetToSdcard] assetManager list files is null");
                copyOKFlag = false;
                break;
            }
        }

        return copyOKFlag;
    }

    /**
     * Copies in 1 KB chunks until read returns -1; the caller closes both streams.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private boolean getCopyAssetStatus() {
        return getSharedPreferences().getBoolean(PREFS_TAG_COPY_ASSET_SUCCESS, false);
    }

    /**
     * Records the copy result, rechecks the files on success and always reloads the catalogue
     * before telling the camera.
     */
    public void setCopyAssetStatus(boolean flag) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putBoolean(PREFS_TAG_COPY_ASSET_SUCCESS, flag);
            editor.commit();
        }

        if (flag) {

            Logger.i(TAG, "[setCopyAssetStatus] copy success, invoke check sdcard legal.");

            checkSDCardDataLegal();
        }

        loadTypesDataFromDB();
        loadWaterMarkDataFromDB();

        // sendMsgToCamera toggles: if message 20001 is already queued it is removed and nothing is
        // sent.
        sendMsgToCamera(20001);

    }

    /**
     * An unknown sid gives a null item, which isWmResLegal reports as false.
     */
    public boolean getItemLegalStatusBySid(String sid) {
        boolean ret = false;
        if (dbWatermarkItemMap != null) {
            WatermarkItem item = dbWatermarkItemMap.get(sid);
            ret = isWmResLegal(item);
        }

        return ret;
    }

    /**
     * Resets the resource path of watermark items whose main file is missing on the sdcard
     * or whose resource path lies outside the default storage path.
     */
    private void checkSDCardDataLegal() {
        // Reads every TABLE_WATERMARK row and resets the resource path of rows whose main file is
        // missing or whose path lies outside the storage folder; the in-memory maps keep the old
        // paths until the next reload.
        if (!StorageUtil.isSdCardAvailable()) {
            Logger.e(TAG, "[checkSDCardDataLegal] SDCard Is Unavailable, return");
            return;
        }

        Cursor c = null;
        try {
            if (dbHelper == null) {
                Logger.e(TAG, "[checkSdCardDataLegal] dbHelper is null");
                return;
            }

            c = dbHelper.query("TABLE_WATERMARK", "");
            String mainFile;
            String resPath;
            String sid;
            while (c != null && c.moveToNext()) {
                resPath = c
                        .getString(c.getColumnIndex("RESPATH"));
                mainFile = c
                        .getString(c.getColumnIndex("MAIN_FILE"));
                sid = c.getString(c.getColumnIndex("SID"));

                Logger.i(TAG, "[checkSdCardDataLegal] sid = " + sid + ", resPath = " + resPath
                        + ", mainFile = " + mainFile);

                // Rows with an empty path or main file are left untouched, since there is nothing
                // to check.
                if (!TextUtils.isEmpty(resPath) && !TextUtils.isEmpty(mainFile)) {
                    // A path outside the storage folder is reset without a file check.
                    if (resPath.startsWith(DEFAULT_STORATE_PATH)) {
                        File file = new File(resPath + File.separator + mainFile);
                        if (file != null && file.exists()) {
                            Logger.d(TAG, "[checkSdCardDataLegal] file is exists");
                        } else {
                            Logger.e(TAG, "[checkSdCardDataLegal] file is not exists, reset sid:"
                                    + sid + ", resPath = " + resPath);
                            // reset resPath
                            dbHelper.resetWmItemResPath(sid);
                        }

                    } else {
                        // may be occur upgrade, preset resPath maybe not valid.
                        Logger.d(TAG, "[checkSdCardDataLegal] for upgrade, reset preset sid:" + sid
                                + ", resPath = " + resPath);
                        // reset resPath
                        dbHelper.resetWmItemResPath(sid);
                    }

                } else {
                    Logger.d(TAG, "[checkSdCardDataLegal] resPath is empty, no need check sid = "
                            + sid);
                }

            }

        } catch (Exception e) {
            Logger.e(TAG, "[checkSdCardDataLegal] got exception.", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }

    }

    /**
     * 将预置数据添加或更新到数据库中
     */
    public void initLocalPreData() {
        // Merges the preset catalogue into the cached maps and the tables: a missing type or item
        // is added to both, an existing one takes only its local index from the preset.
        Logger.d(TAG, "[initLocalPreData] + Begin");
        // type addlist merge into dbdata
        Set<String> toAddTypeSet = new HashSet<String>();
        Set<String> toUpdateTypeSet = new HashSet<String>();

        Iterator<String> it = mPresetWmTypeMap.keySet().iterator();
        while (it.hasNext()) {
            String tid = it.next();
            // The cached map is changed before the transaction below; if the transaction fails,
            // its table writes roll back while the cached maps keep the merged values until the
            // next reload.
            if (!dbWatermarkTypeMap.containsKey(tid)) {
                dbWatermarkTypeMap.put(tid, mPresetWmTypeMap.get(tid));
                Logger.d(TAG, "[initLocalPreData] add type tid = " + tid);
                toAddTypeSet.add(tid);
            } else {
                // just update localIdx
                Logger.d(TAG, "[initLocalPreData] update type tid = " + tid);
                WatermarkTypeItem typeItem = mPresetWmTypeMap.get(tid);
                WatermarkTypeItem targetItem = dbWatermarkTypeMap.get(tid);
                targetItem.setLocalIndex(typeItem.getLocalIndex());
                toUpdateTypeSet.add(tid);
            }
        }
        Logger.i(TAG, "[initLocalPreData] add type size = " + toAddTypeSet.size());
        Logger.i(TAG, "[initLocalPreData] update type size = " + toUpdateTypeSet.size());

        Set<String> toAddItemSet = new HashSet<String>();
        Set<String> toUpdateItemSet = new HashSet<String>();

        // item
        it = mPresetWmItemMap.keySet().iterator();
        while (it.hasNext()) {
            String sid = it.next();
            if (!dbWatermarkItemMap.containsKey(sid)) {
                dbWatermarkItemMap.put(sid, mPresetWmItemMap.get(sid));
                Logger.d(TAG, "[initLocalPreData] add item sid = " + sid);
                toAddItemSet.add(sid);
            } else {
                // just update localIdx
                Logger.d(TAG, "[initLocalPreData] update item sid = " + sid);
                WatermarkItem item = mPresetWmItemMap.get(sid);
                WatermarkItem target = dbWatermarkItemMap.get(sid);
                target.setLocalIndex(item.getLocalIndex());
                toUpdateItemSet.add(sid);

            }
        }

        Logger.i(TAG, "[initLocalPreData] add item size = " + toAddItemSet.size());
        Logger.i(TAG, "[initLocalPreData] update item size = " + toUpdateItemSet.size());

        // All inserts and index updates share one transaction and are committed only if none of
        // them throws.
        SQLiteDatabase database = dbHelper.getDBHelper();
        database.beginTransaction();
        try {

            for (String tid : toAddTypeSet) {
                dbHelper.insertWmType(mPresetWmTypeMap.get(tid));
            }
            for (String tid : toUpdateTypeSet) {
                dbHelper.updateWmTypeLocalIndex(tid, mPresetWmTypeMap.get(tid).getLocalIndex());
            }
            for (String sid : toAddItemSet) {
                dbHelper.insertWmItem(mPresetWmItemMap.get(sid));
            }
            for (String sid : toUpdateItemSet) {
                dbHelper.updateWmItemLocalIndex(sid, mPresetWmItemMap.get(sid).getLocalIndex());
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            database.endTransaction();
        }

        Logger.d(TAG, "[initLocalPreData] + End");
    }

    /**
     * Needs mContext; initWithContext and getSharedPreferences call it.
     */
    private void initSharePrefs() {
        prefs = mContext.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
    }

    /**
     * 启动地标服务定位当前地理位置
     * 同时定位成功后，可以进行天气信息查询
     */
    public void initAndStartLocService() {
        // Calling it again passes the same callbacks to init on the location singleton once more.
        Logger.d(TAG, "[initAndStartLocService] + Begin");

        mSosoMapLocation = SosoMapLocation.getInstance();
        if (mSosoMapLocation != null) {
            mSosoMapLocation.init(mContext, mLocationReqCallback, mWeatherReqCallback);
        }
        // notify the camera ui
        if (mCameraHandler != null) {
            mCameraHandler.sendEmptyMessage(10033);
        }
        Logger.d(TAG, "[initAndStartLocService] + End");
    }

    /**
     * Empties the catalogue, server, scene, history, key-name and online-resource maps; handlers
     * and preferences are kept.
     */
    private void clearAllCaches() {
        Logger.d(TAG, "[clearAllCaches] + Begin");

        sceneList.clear();
        clearTodoTypesCacheList();
        clearTodoItemsCacheList();
        clearServerCacheList();
        mPresetWmItemMap.clear();
        mPresetWmTypeMap.clear();
        mPresetWmMap.clear();
        dbWatermarkTypeMap.clear();
        dbWatermarkItemMap.clear();
        dbWatermarkMap.clear();
        dbWatermarkRelationMap.clear();
        recommList.clear();
        userHistoryLocInfoList.clear();
        memorialDayUserHisList.clear();

        sidKeyNameMap.clear();
        mUserHistoryLocInfoSet.clear();
        sidKeyTypeMap.clear();

        mOnlineRes.clear();
        Logger.d(TAG, "[clearAllCaches] + End");
    }

    private void clearTodoTypesCacheList() {
        toAddTypeList.clear();
        toUpdateTypeList.clear();
    }

    private void clearTodoItemsCacheList() {
        toAddItemList.clear();
        toDelItemList.clear();
        toUpdateItemList.clear();
    }

    private void clearServerCacheList() {
        mSeverWmOnlineTypeMap.clear();
        mSeverWmPresetTypeMap.clear();
        mSeverWmHideTypeMap.clear();
        mSeverWmOnlineItemMap.clear();
        mSeverWmPresetItemMap.clear();
        mSeverWmHideItemMap.clear();
    }

    public void setGalleryHandler(Handler uiHandler) {
        mGalleryHandler = uiHandler;
        Logger.d(TAG, "[setGalleryHandler] mGalleryHandler = " + mGalleryHandler);
    }

    public void setFeedbackHandler(Handler feedbackHandler) {
        this.feedbackHandler = feedbackHandler;
    }

    public void setLocationHandler(Handler locationHandler) {
        this.locationHandler = locationHandler;
    }

    /**
     * Synchronised on the instance; an empty sid gives null.
     */
    public synchronized WatermarkItem getWmItemBySid(String sid) {
        if (dbWatermarkItemMap != null && !TextUtils.isEmpty(sid)) {
            return dbWatermarkItemMap.get(sid);
        } else {
            return null;
        }
    }

    public synchronized WatermarkTypeItem getWmTypeByTid(String tid) {
        if (dbWatermarkTypeMap != null && !TextUtils.isEmpty(tid)) {
            return dbWatermarkTypeMap.get(tid);
        } else {
            return null;
        }
    }

    /**
     * Looks in the sid-to-tid map first and, on a miss, scans each type's item map, caching what
     * it finds. It returns null for an empty or unknown sid.
     */
    public String getTidBySid(String sid) {
        String tid = null;
        if (TextUtils.isEmpty(sid)) {
            return tid;
        }

        Logger.d(TAG, "[getTidBySid] sid = " + sid);
        if (dbWatermarkRelationMap != null && dbWatermarkRelationMap.containsKey(sid)) {
            tid = dbWatermarkRelationMap.get(sid);
            Logger.d(TAG, "[getTidBySid] tid find from dbWatermarkRelationMap = " + tid);
        }

        if (TextUtils.isEmpty(tid)) {
            // foreach to find
            Collection<HashMap<String, WatermarkItem>> collect = dbWatermarkMap.values();
            for (HashMap<String, WatermarkItem> map : collect) {
                if (map.containsKey(sid)) {
                    WatermarkItem item = map.get(sid);
                    if (item != null) {
                        tid = item.getTid();
                        if (dbWatermarkRelationMap != null) {
                            dbWatermarkRelationMap.put(sid, tid);
                        }
                    }
                    Logger.d(TAG, "[getTidBySid] tid find by foreach = " + tid);
                    break;
                }
            }
        }
        return tid;
    }

    /**
     * Returns the live key set of the type's item map, so it changes when that map changes and is
     * replaced on the next reload; null for an empty or unknown tid.
     */
    public Set<String> getSidsByTid(String tid) {
        Set<String> sids = null;
        if (TextUtils.isEmpty(tid)) {
            return sids;
        }
        Logger.d(TAG, "[getSidsByTid] tid = " + tid);
        HashMap<String, WatermarkItem> collect = dbWatermarkMap.get(tid);
        if (collect != null) {
            sids = collect.keySet();
        }

        return sids;
    }

    /**
     * Position of the type in the sorted local list, matched ignoring case; an unknown tid also
     * gives 0, the index of the first type.
     */
    public synchronized int getLocalWmTypeIndexByTid(String tid) {

        int index = 0;
        ArrayList<WatermarkTypeItem> types = getLocalWmTypes();
        if (types != null) {
            WatermarkTypeItem item = null;
            for (int i = 0; i < types.size(); i++) {
                item = types.get(i);
                if (item.getTid().equalsIgnoreCase(tid)) {
                    index = i;
                    break;
                }
            }

        }
        return index;
    }

    /**
     * Same case-insensitive search as above, returning the type or null.
     */
    public synchronized WatermarkTypeItem getLocalWmTypeByTid(String tid) {
        WatermarkTypeItem item;
        ArrayList<WatermarkTypeItem> types = getLocalWmTypes();
        if (types != null) {
            for (int i = 0; i < types.size(); i++) {
                item = types.get(i);
                if (item.getTid().equalsIgnoreCase(tid)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * The local watermark types as albums, in the order of getLocalWmTypes.
     */
    public ArrayList<AlbumRecord> getAlbumList() {
        // One record per type, with its tid, name and icon URL.
        ArrayList<AlbumRecord> albums = new ArrayList<AlbumRecord>();
        ArrayList<WatermarkTypeItem> types = getLocalWmTypes();
        if (types != null) {
            for (WatermarkTypeItem type : types) {
                albums.add(new AlbumRecord(type.getTid(), type.getTName(), type.getIconUrl()));
            }
        }
        return albums;
    }
	/**
	 * Default altitude for getLastShutterButtonPressAltitude when none was saved.
	 */
	private static final double ALTITUDE_ERROR = -10000;

	/**
	 * 根据sid获取本地水印Item，找不到就返回空
	 */
	public synchronized WatermarkItem getLocalWmItemBySid(String sid) {

		// Finds an item only if it is downloaded and enabled, because it walks the filtered lists
		// of getLocalWmItemsByTid; sids match ignoring case.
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
		// Only types whose current mark count is above zero, sorted by local index; a new list on
		// every call.
		Logger.d(TAG, "[getLocalWmTypes] + Begin");

		ArrayList<WatermarkTypeItem> localWmList = new ArrayList<WatermarkTypeItem>();
		if (dbWatermarkTypeMap != null) {
			for (WatermarkTypeItem item : dbWatermarkTypeMap.values()) {
				if (item.getCurMarkNum() > 0) {
					localWmList.add(item);
				}
			}
			Collections.sort(localWmList, localTypeComparator);
		}
		Logger.d(TAG, "[getLocalWmTypes] list.size = " + localWmList.size());
		Logger.d(TAG, "[getLocalWmTypes] + End");

		return localWmList;
	}

	/**
	 * 服务器类别列表
	 */
	public synchronized ArrayList<WatermarkTypeItem> getRemoteWmTypes() {
		// Every cached type regardless of count, highest server index first.
		Logger.d(TAG, "[getRemoteWmTypes] + Begin");

		ArrayList<WatermarkTypeItem> remoteWmList = new ArrayList<WatermarkTypeItem>();
		if (dbWatermarkTypeMap != null) {
			for (WatermarkTypeItem item : dbWatermarkTypeMap.values()) {
				remoteWmList.add(item);

			}
			Collections.sort(remoteWmList, svrTypeComparator);
		}
		Logger.d(TAG, "[getRemoteWmTypes] list.size = " + remoteWmList.size());
		Logger.d(TAG, "[getRemoteWmTypes] + End");

		return remoteWmList;
	}

	/**
	 * 获取本地某个类别的水印列表
	 */
	public ArrayList<WatermarkItem> getLocalWmItemsByTid(String tid) {
		// Null when the tid has no item map; otherwise the items whose main file exists and whose
		// enable flag is 1, sorted by local index.
		Logger.d(TAG, "[getLocalWmItemsByTid] tid = " + tid);
		ArrayList<WatermarkItem> listOnSD = new ArrayList<WatermarkItem>();
		if (dbWatermarkMap != null) {
			if (dbWatermarkMap.get(tid) == null) {
				Logger.e(TAG, "[getLocalWmItemsByTid] cannot found at map");
				return null;
			}
			Collection<WatermarkItem> items = dbWatermarkMap.get(tid).values();
			if (items == null) {
				Logger.e(TAG, "[getLocalWmItemsByTid] no data to return");
				return null;
			}
			Iterator<WatermarkItem> iter = items.iterator();

			while (iter.hasNext()) {
				WatermarkItem item = iter.next();
				Logger.d(TAG, "[getLocalWmItemsByTid] item = " + item);
				if (isWmResLegal(item) && isWmEnableShow(item)) {
					listOnSD.add(item);
					Logger.d(TAG, "[getLocalWmItemsByTid] add to list item sid = " + item.getSid());
				}
			}
			Collections.sort(listOnSD, localMarkComparator);
		}
		Logger.d(TAG, "[getLocalWmItemsByTid] list.size = " + listOnSD.size());

		return listOnSD;
	}


	/**
	 * 获取水印包应下只显示已经下载的
	 */
	public ArrayList<WatermarkItem> getRemoteDownloadWmItemsByTid(String tid) {

		// Same filter as the local list, but ordered by server priority, highest first.
		Logger.d(TAG, "[getRemoteDownloadWmItemsByTid] tid = " + tid);
		ArrayList<WatermarkItem> remoteList = new ArrayList<WatermarkItem>();

		if (dbWatermarkMap != null) {
			if (dbWatermarkMap.get(tid) == null) {
				Logger.e(TAG, "[getRemoteDownloadWmItemsByTid] cannot found at map");
				return null;
			}
			Collection<WatermarkItem> items = dbWatermarkMap.get(tid).values();
			if (items == null) {
				Logger.e(TAG, "[getRemoteDownloadWmItemsByTid] no data to return");
				return null;
			}
			Iterator<WatermarkItem> iter = items.iterator();
			while (iter.hasNext()) {
				WatermarkItem item = iter.next();
				Logger.d(TAG, "[getRemoteDownloadWmItemsByTid] item = " + item);
				if (isWmResLegal(item) && isWmEnableShow(item)) {
					remoteList.add(item);
					Logger.d(TAG, "[getRemoteDownloadWmItemsByTid] add to list item sid = " + item.getSid());
				}
			}
			Collections.sort(remoteList, svrMarkComparator);
		}

		Logger.d(TAG, "[getRemoteDownloadWmItemsByTid] list.size = " + remoteList.size());
		return remoteList;
	}
	/**
	 * 获取水印包应显示服务器未下载的水印
	 */
	public ArrayList<WatermarkItem> getRemoteOnlineWmItemsByTid(String tid, String mark) {

		// Lists items whose resources are not present. Enabled ones are listed; a disabled one
		// whose sid equals mark is listed, enabled and saved with flag 1, so it keeps showing
		// afterwards. Null when the tid has no item map.
		Logger.i(TAG, "[getRemoteOnlineWmItemsByTid] tid = " + tid);
		ArrayList<WatermarkItem> remoteList = null;
		if (dbWatermarkMap != null) {
			remoteList = new ArrayList<WatermarkItem>();

			if (dbWatermarkMap.get(tid) == null) {
				Logger.e(TAG, "[getRemoteOnlineWmItemsByTid] tid cannot found at map.");
				remoteList = null;
			} else {
				Collection<WatermarkItem> items = dbWatermarkMap.get(tid).values();
				if (items == null) {
					Logger.e(TAG, "[getRemoteOnlineWmItemsByTid] this tid has no sub items");
					remoteList = null;
				} else {
					Iterator<WatermarkItem> iter = items.iterator();
					while (iter.hasNext()) {
						WatermarkItem item = iter.next();
						Logger.d(TAG, "[getRemoteOnlineWmItemsByTid] item = " + item);
						// 未下载的 不是本地的URI 并且前端 hide 显示或者被点击了 强制显示
						if (!isWmResLegal(item)) {
							if (isWmEnableShow(item)) {
								remoteList.add(item);
								Logger.d(TAG, "[getRemoteOnlineWmItemsByTid] add to list item sid = " + item.getSid());
							} else if (item.getSid().equalsIgnoreCase(mark)) {
								Logger.i(TAG, "[getRemoteOnlineWmItemsByTid] enable hide item sid = " + item.getSid());
								remoteList.add(item);
								item.setEnableFlag(1);
								dbHelper.updateWmItemEnableFlag(item);
							}
						} else {
							// 已下载的水印只记录日志，不加入列表
							Logger.d(TAG, "[getRemoteOnlineWmItemsByTid] downloaded item sid = " + item.getSid());
						}
						
						// Checked for every item, downloaded or not; only the first new item is
						// recorded while the field is empty.
						if (TextUtils.isEmpty(mNewestWatermarkSid) && item.isNewItem()) {
							Logger.d(TAG, "[getRemoteOnlineWmItemsByTid] Got new watermark sid:" + item.getSid());
							mNewestWatermarkSid = item.getSid();
						}
					}
					Collections.sort(remoteList, svrMarkComparator);

					Logger.d(TAG, "[getRemoteOnlineWmItemsByTid] list.size = " + remoteList.size());
				}

			}
		} else {
			Logger.e(TAG, "[getRemoteOnlineWmItemsByTid] return null.");
		}

		return remoteList;
	}

	/**
	 * 获取当前所在地点信息
	 */
	public LocNameAndType getCurrentLocInfo() {
		// Loads the chosen place from preferences when none is cached; the result is never null,
		// since that loader always builds an object.
		if (lastLocInfo == null) {
			lastLocInfo = getPrefsLastChosenLocInfoName();
		}
		return lastLocInfo;
	}

	/**
	 * 获取上次选择的地点信息
	 */
	public LocNameAndType getLastChosenLocInfo() {
		// Same lazy load as getCurrentLocInfo, then logs the place.
		Logger.d(TAG, "getLastChosenLocInfo. return null.");
		if (lastLocInfo == null) {
			lastLocInfo = getPrefsLastChosenLocInfoName();
		}
		Logger.d(TAG, "getLastChosenLocInfo. lastLocInfo = " + lastLocInfo.toString());
		return lastLocInfo;

	}

	/**
	 * Updates memory and preferences together, so the chosen place survives a restart.
	 */
	public void setLastChosenLocInfo(LocNameAndType lastLocInfo) {
		Logger.d(TAG, "setLastChosenLocInfo. lastLocInfo = " + lastLocInfo.toString());
		this.lastLocInfo = lastLocInfo;
		setPrefsLastChosenLocInfo(lastLocInfo);

	}

	/**
	 * An empty name drops the chosen place, so the next fix in fixed-location mode takes its
	 * first place.
	 */
	public void setPlaceName(String placeName) {
		// Renames the chosen place in memory only; the name saved in preferences stays as it was.
		if (TextUtils.isEmpty(placeName)) {
			lastLocInfo = null;
		} else if (lastLocInfo != null) {
			lastLocInfo.name = placeName;
		}
	}

	/*
	 * 提供获取最新的altitude值的方法
	 */
	public Double getCurrentAltitude() {
		// Stores the value so getLastUpdatedAltitude can return it later.
		altitude = SosoMapLocation.getInstance().getAltitude();
		Log.d("Altitude", "DataManager / getCurrentAltitude() = " + altitude);
		return this.altitude;
	}

	/**
	 * Reads the network provider's last known location; without one the returned altitude is 0.0.
	 * The values go through strings only for logging.
	 */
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
	 * Reports whether the GPS provider is switched on.
	 */
	public boolean getCurrentGPSStatus() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * 获取日出日落时间，没有定位且缓存中没有日出日落时，返回6点到18点。
	 */
	public String[] getSunRiseSet() {
		// Coordinates of exactly 0.0, 0.0 count as no fix: saved times are used, or 06:00 and
		// 18:00 when none were saved. A real fix computes new times and saves them for later. The
		// same array object is reused and returned each time.
		if (sunRiseSetTime == null) {
			sunRiseSetTime = new String[2];
		}

		Logger.d(TAG, "getSunRiseSet.");

		double longitude = SosoMapLocation.getInstance().getLongitude();
		double latitude = SosoMapLocation.getInstance().getLatitude();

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

			GlobalConfig.setLastSunriseTime(sunRiseSetTime[0]);
			GlobalConfig.setLastSunsetTime(sunRiseSetTime[1]);

		}
		return sunRiseSetTime;
	}

	/**
	 * Besides returning it, replaces lastLocInfo with a new object built from preferences.
	 */
	private LocNameAndType getPrefsLastChosenLocInfoName() {
		Logger.d(TAG, "getPrefsLastChosenLocInfoName.");

		lastLocInfo = new LocNameAndType();
		lastLocInfo.name = prefs.getString("last_chosen_location_name", null);
		lastLocInfo.type = prefs.getString("last_chosen_location_type", null);
		lastLocInfo.provinceName = prefs.getString("last_chosen_location_province", null);
		lastLocInfo.countryName = prefs.getString("last_chosen_location_country_name", null);

		// Coordinates default to the string "0", which parses to 0.0; the -1 values remain only if
		// parsing fails. Example: a stored latitude of "abc" leaves both values at -1.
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
		Logger.d(TAG, "getPrefsLastChosenLocInfoName. lastLocInfo = " + lastLocInfo.toString());
		return lastLocInfo;
	}

	/**
	 * Empty or null text fields are stored as "" and coordinates as strings; apply (asynchronous)
	 * on Gingerbread and later, commit before that.
	 */
	private void setPrefsLastChosenLocInfo(LocNameAndType lastLocInfo) {
		Logger.d(TAG, "setPrefsLastChosenLocInfo. lastLocInfo = " + lastLocInfo.toString());

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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
			if (Util.hasGingerbread()) {
				editor.apply();
			} else {
				editor.commit();
			}
		}
	}


	/**
	 * Saved as strings; getPrefsLastLocInfo parses them back.
	 */
	private void setPrefsLastLocInfo(double LONGITUDE, double LATITUDE) {

		Logger.d(TAG, "setPrefsLastLocInfo longtitude , latitude : "+ LONGITUDE +" , " +LATITUDE);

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

	/**
	 * Index 0 is longitude and 1 latitude; -1 when never saved, and 0 for both when prefs is null.
	 */
	private double[] getPrefsLastLocInfo() {

		double[] LONGITUDE_LATITUDE = new double[2];
		if (prefs != null) {

			LONGITUDE_LATITUDE[0] = Double.parseDouble(prefs.getString("last_location_longitude", "-1"));
			LONGITUDE_LATITUDE[1] = Double.parseDouble(prefs.getString("last_location_latitude", "-1"));
		}

		Logger.d(TAG, "getPrefsLastLocInfo. LONGITUDE, LATITUDE = " + LONGITUDE_LATITUDE[0] + " , " + LONGITUDE_LATITUDE[1]);
		return LONGITUDE_LATITUDE;


	}

	/**
	 * 把选择的家乡信息保存到sharedpreference
	 */
	public void setPrefsHometown(String cityName, String locLatitude, String locLongitude) {
		// Stores the name and coordinates as given, without checking them.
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
		// Returns a fixed placeholder text when no hometown was saved.
		if (prefs != null) {
			String cityNames = "选择家乡";
			cityNames = prefs.getString("last_stored_hometown", "选择家乡");

			return cityNames;
		} else {
			Logger.e(TAG, "[getHometownCity] error, the prefs is null");
			return "选择家乡";
		}

	}

	/**
	 * 获取已保存家乡离当前的距离，单位为km
	 */
	public String getHometownDistance(double sunLatitude, double sunLongitude) {
		// "-" when no coordinates are saved. Otherwise the distance is cast to int before dividing
		// by 1000, so the remainder is dropped: 12,345.6 becomes 12345 and then 12.
		String distance = "";
		String cityLatitude = "";
		String cityLongitude = "";
		double cityLat = 0, cityLong = 0;
		if (prefs != null) {

			cityLatitude = prefs.getString("last_stored_hometown_latitude", "NA");
			cityLongitude = prefs.getString("last_stored_hometown_longitude", "NA");

			if (cityLatitude.equals("NA") || cityLongitude.equals("NA")) {
				return "-";
			}

			cityLat = Double.valueOf(cityLatitude);
			cityLong = Double.valueOf(cityLongitude);

		}

		distance = String.valueOf((int) MapDistance.getDistance(cityLat, cityLong, sunLatitude, sunLongitude) / 1000);


		return distance;
	}

	/*
	 * 把选择的城市信息保存到sharedpreference
	 */
	public void setPrefsLoverCity(String cityName, String locLatitude, String locLongitude) {
		// Same storage rules as setPrefsHometown, under the lover-city keys.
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

		// Returns a fixed placeholder text when no city was saved.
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
		// Same rounding as getHometownDistance, under the lover-city keys.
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

	/**
	 * JSON text of the profile; "{}" when nothing is stored or prefs is null.
	 */
	public String getPersonalInfo() {
		if (prefs != null) {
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

	/**
	 * Read, change, write: parses the stored JSON, sets one key and writes it back. Stored text
	 * that is not valid JSON throws into the outer catch, so nothing is saved.
	 */
	public void saveSpecifiedPersonalInfo(String key, String value) {
		String personalJson;
		try {
			personalJson = getPersonalInfo();
			JSONObject perObj = null;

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
					Logger.d(TAG, "nihao saveSpecifiedPersonalInfo: Put JSON FAIL!");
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
		// Altitude is stored as a string, so it is parsed back here; without a saved value this
		// returns ALTITUDE_ERROR.
		double altitude = Double.parseDouble( prefs.getString("last_shut_button_press_altitude", String.valueOf(ALTITUDE_ERROR)) );
		return altitude;
		}
		
		/**
		 * Written with commit, synchronously.
		 */
		public void setLastShutterButtonPressAltitude(double altitude) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("last_shut_button_press_altitude", String.valueOf(altitude)).commit();

		}
	/**
	 * -1 when never set.
	 */
	public long getLastUpdateWatermarkDataTime(){
		return getPrefsLong("last_update_watermark_data_time", -1);
	}
	
	public void setLastUpdateWatermarkDataTime(long time){
		setPrefsLong("last_update_watermark_data_time", time);
	}

	/**
	 * The setters here assume prefs is set, while the getters fall back to the default when it is
	 * null.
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
  
  /**
   * For each cached type, counts the rows of that type whose main file exists and whose enable
   * flag is 1, and writes the count into the type table. Example: 4 rows with 3 downloaded, one of
   * them disabled, store 2. The cached types change only at the next reload.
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
        // A failed query skips the update for that type only; the loop goes on with the next type.
        dbHelper.updateWmTypeLegalCount(tId, count);
      } catch (Exception e) {
        Logger.e("DataManager", "Error in getSingleTypeMarkItemsByTid.", e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }

    }

  }
  
  /**
   * Gives a newly downloaded item a local index after the preset ones, bumps its type's count in
   * the table and reloads everything under markRefreshLock.
   */
  private void refreshMemMarksDataWithIndex(WatermarkItem item){
    if(item != null){
      Logger.d("DataManager", "[refreshMemMarksDataWithIndex] markItem = " + item.toString());
      synchronized (markRefreshLock) {
        String tid = item.getTid();
        HashMap<String, WatermarkItem> wmItemMap = dbWatermarkMap.get(tid);
        Logger.d("DataManager", "[refreshMemMarksDataWithIndex] old markItem.local_index = " + item.getLocalIndex());
        // Example: 2 items of the type already have a main file, so the new index is 10002.
        item.setLocalIndex(getAvailableWatermarkNum(wmItemMap) + 10000);
        Logger.d("DataManager", "[refreshMemMarksDataWithIndex] new markItem.local_index = " + item.getLocalIndex());
        dbHelper.updateWmTypeLegalCount(tid, true);
        dbHelper.updateWmItemLocalIndex(item.getSid(), item.getLocalIndex());
        loadTypesDataFromDB();
        loadWaterMarkDataFromDB();
      }
    }
  }
  
  /**
   * Counts the items that have a main file name, whether or not that file exists.
   */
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
   * Types must load before items, because the item load walks the type map; the other tables do
   * not depend on one another.
   */
  private void loadDataFromDB(){
    Logger.d("DataManager", "[loadDataFromDB] ---> Begin");
    loadTypesDataFromDB();
    loadWaterMarkDataFromDB();
    loadWeatherInfoFromDB();
    loadUserHistoryLocInfoFromDB();
    loadAnniUserHistoryInfoFromDB();
    loadWMAdDataFromDB();
    loadWMResourceFromDB();
    loadOpFromDB();
    loadOnlineResFromDB();
    Logger.d("DataManager", "[loadDataFromDB] ---> End");
  }
  
  /**
   * Null when no ads are loaded at all; an empty list when all are switched off.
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
   * Switches the first matching ad off, deletes its row and reloads the list, so memory ends up
   * matching the table.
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
   * Clears the list before reading, so on a failed query it stays empty.
   */
  private void loadWMAdDataFromDB() {
    if(dbHelper == null){
      Logger.e("DataManager", "[loadWMAdDataFromDB] dbHelper is null, return");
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
        Logger.e("DataManager", "[loadWMAdDataFromDB] WMAdItem table is empty");
      }
    } catch (Exception e) {
      Logger.e("DataManager", "Error in loadWMAdDataFromDB.", e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Reads every op row; processOpSubsetData then keeps the masked subset.
   */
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
   * Adds to the map without clearing it first.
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
   * Empty or null input leaves the previous list as it was. Example: mask 3 is kept, mask 2 is
   * dropped.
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
   * Adds to the sparse array without clearing it; rows that map to the same key overwrite each
   * other.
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
   * Clears the map first, so readers on other threads may see it empty or partly filled while it
   * loads.
   */
  public void loadTypesDataFromDB(){
    long time = System.currentTimeMillis();
    dbWatermarkTypeMap.clear();
    Cursor cursor = null;
    try {
      cursor = dbHelper.query("TABLE_MARK_TYPE", "");
      if(cursor != null && cursor.moveToFirst()){
        int size = cursor.getCount();
        Logger.i("DataManager", "[loadTypesDataFromDB] cursor count = " + size);
        for (int i = 0; i < size; i++) {
          cursor.moveToPosition(i);
          WatermarkTypeItem item = new WatermarkTypeItem();
          item.loadFromCursor(cursor);
          Logger.d("DataManager", "[loadTypesDataFromDB] WatermarkTypeItem = " + item);
          dbWatermarkTypeMap.put(item.getTid(), item);
        }
        Logger.i("DataManager", "[loadTypesDataFromDB] dbWatermarkTypeMap.size = " + dbWatermarkTypeMap.size());
      } else {
        Logger.e("DataManager", "[loadTypesDataFromDB] WatermarkTypeItem table is empty");
      }
    } catch (Exception e) {
      Log.e("DataManager", "[loadTypesDataFromDB] error = ", e);
    } finally{
      if(cursor != null){
        cursor.close();
      }
    }
    Logger.e("DataManager", "[loadTypesDataFromDB] time cost = " + DateUtils.calcTimeCost(time));
  }

  /**
   * With no types, the item maps keep their old contents. Items whose TID has no type row are not
   * loaded, and a type without items gets no entry in dbWatermarkMap, so getLocalWmItemsByTid
   * returns null for it.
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
        Logger.i("DataManager", "[loadWaterMarkDataFromDB] ---> tid = " + tId);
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
            Logger.d("DataManager", "[loadWaterMarkDataFromDB] waterMark = " + item);
          }
          if (map != null && map.size() > 0) {
            Logger.i("DataManager", "[loadWaterMarkDataFromDB] under type = " + tId + ", item count = " + map.size());
            dbWatermarkMap.put(tId, map);
          }
        } catch (Exception e) {
          Logger.e("DataManager", "[loadWaterMarkDataFromDB] error = ", e);
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }
      }
      Logger.i("DataManager", "[loadWaterMarkDataFromDB] all item count = " + dbWatermarkItemMap.size());
    } else {
      Logger.e("DataManager", "[loadWaterMarkDataFromDB] WatermarkItem table is empty");
    }
    Logger.e("DataManager", "[loadWaterMarkDataFromDB] time cost = " + DateUtils.calcTimeCost(time));
  }

  /**
   * Only the first row is used; with an empty table the current item stays.
   */
  private void loadWeatherInfoFromDB(){
    Cursor cursor = null;
    try {
      cursor = dbHelper.query("TABLE_WEATHER_INFO", "");
      if (cursor != null && cursor.moveToFirst()) {
        mWeatherInfoItem = new WeatherInfoItem();
        mWeatherInfoItem.loadFromCursor(cursor);
      } else {
        Logger.e("DataManager", "[loadWeatherInfoFromDB] WeatherInfoItem table is empty");
      }
    } catch (Exception e) {
      Logger.e("DataManager", "[loadWeatherInfoFromDB] error = ", e);
    } finally{
      if(cursor != null){
        cursor.close();
      }
    }
  }

  /**
   * Loads every used place, newest first; the cap of 100 applies only when a place is added.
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
        Logger.e("DataManager", "[loadUserHistoryLocInfoFromDB] LocNameAndType table is empty");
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
   * Reads at most the 20 newest anniversaries.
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
        Logger.e("DataManager", "[loadAnniUserHistoryInfoFromDB] MemorialDayHistoryItem table is empty");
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
     * Starts one sync with the server. It returns right after starting the request thread; all
     * results are handled in the listener below.
     */
    public void doCheckAndUpdate(final boolean forceRefresh) {
        Logger.d("DataManager", "[doCheckAndUpdate] + Begin, forceRefresh = " + forceRefresh);
        long st = System.currentTimeMillis();
        // A sync already running leads only to message 10022 to the gallery handler.
        if (this.updateLock) {
            sendMsgToWatermarkShop(10022, -1);
            return;
        }
        this.updateLock = true;
        // Built from the cached version code and device id, so initWithContext must have run.
        stReqHeader header = JceUtils.buildHeader("WatermarkDB", "WMDBCombinCompress", getCurAppVerCode(), mDeviceImei);
        stVersions versions = VersionManager.getInstance().loadLocalStVersions(forceRefresh);
        Logger.d("DataManager", "[doCheckAndUpdate] mDeviceImei = " + mDeviceImei);
        Logger.d("DataManager", "[doCheckAndUpdate] cur_wm_ver = " + versions.getWatermarkVersion());
        Logger.d("DataManager", "[doCheckAndUpdate] cur_wm_ver_int = " + versions.getWatermarkVersionInt());
        Logger.d("DataManager", "[doCheckAndUpdate] cur_wm_ver_adv = " + versions.getWatermarkVersionAdv());
        Logger.d("DataManager", "[doCheckAndUpdate] cur_wm_res_ver = " + versions.getWmResourceVersion());
        Logger.d("DataManager", "[doCheckAndUpdate] cur_flash_ver = " + versions.getFlashSceenVersion());
        Logger.d("DataManager", "[doCheckAndUpdate] cur_push_ver = " + versions.getAndroidPushVersion());
        Logger.d("DataManager", "[doCheckAndUpdate] cur_ad_ver = " + versions.getAdVersion());
        Logger.d("DataManager", "[doCheckAndUpdate] cur_op_ver = " + versions.getOpVersion());
        // The op version is always sent as -1, whatever is stored.
        versions.setOpVersion(-1);
        stWMDBCombinReq req = new stWMDBCombinReq();
        req.versions = versions;
        // flashId carries the screen dpi from Util.getScreenDpi.
        req.flashId = Util.getScreenDpi(this.mContext);
        UniPacket packet = new UniPacket();
        packet.setServantName("WatermarkDB");
        packet.setFuncName("WMDBCombinCompress");
        packet.setEncodeName("UTF-8");
        packet.put("stReqHeader", header);
        packet.put("stWMDBCombinReq", req);
        byte[] bodyData = packet.encode();
        HttpListener mListener = new HttpListener() {
            @Override
            public void onCloseReaderFailed(Exception e) {
            }

            @Override
            public void onGetResponseSucceed(String response, int responseCode) {
            }

            // A network failure sends the failure message and releases the lock.
            @Override
            public void onGetResponseFailed(Exception e, int statusCode) {
                DataManager.this.dealWithUpdateWatermarkError(e);
                DataManager.this.updateLock = false;
            }

            @Override
            public void onGetResponseSucceed(byte[] data, int responseCode) {
                try {
                    // An empty body, a failed decompression, a bad header or a missing body part
                    // each send the same failure code to the gallery.
                    if (data == null || data.length == 0) {
                        sendMsgToWatermarkShop(10001, 10016);
                    } else {
                        Logger.v("DataManager", "[doCheckAndUpdate] status code = " + responseCode + ", response = " + data);
                        UniPacket packet1 = new UniPacket();
                        packet1.setEncodeName("UTF-8");
                        Logger.d("DataManager", "[doCheckAndUpdate], response length = " + data.length);
                        // The body is decompressed through Lz4Utils before the UniPacket decodes
                        // it.
                        byte[] responseDecoded = Lz4Utils.decompress(data, data.length, 100000);
                        if (responseDecoded == null || responseDecoded.length == 0) {
                            sendMsgToWatermarkShop(10001, 10016);
                        } else {
                            packet1.decode(responseDecoded);
                            stRspHeader rspHeader = (stRspHeader) packet1.get("stRspHeader");
                            if (rspHeader == null || rspHeader.iRet != 0) {
                                Logger.e("DataManager", "[doCheckAndUpdate] got header empty");
                                sendMsgToWatermarkShop(10001, 10016);
                                return;
                            }
                            stWMDBCombinRsp wmdbCombinRsp = (stWMDBCombinRsp) packet1.get("stWMDBCombinRsp");
                            if (wmdbCombinRsp == null || wmdbCombinRsp.curVersions == null || wmdbCombinRsp.retures == null) {
                                Logger.e("DataManager", "[doCheckAndUpdate] got response empty");
                                sendMsgToWatermarkShop(10001, 10016);
                                return;
                            }
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.retures.retWatermark = " + wmdbCombinRsp.retures.retWatermark);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.retures.retFlashScreen = " + wmdbCombinRsp.retures.retFlashScreen);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.retures.retWMResource = " + wmdbCombinRsp.retures.retWMResource);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.retures.retAD = " + wmdbCombinRsp.retures.retAD);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.retures.retOperation = " + wmdbCombinRsp.retures.retOperation);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.retures.retAndroidPush = " + wmdbCombinRsp.retures.retAndroidPush);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.retures.retWatermarkInt = " + wmdbCombinRsp.retures.retWatermarkInt);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.retures.retWatermarkAdv = " + wmdbCombinRsp.retures.retWatermarkAdv);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.watermarkVersion = " + wmdbCombinRsp.curVersions.watermarkVersion);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.flashSceenVersion = " + wmdbCombinRsp.curVersions.flashSceenVersion);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.wmResourceVersion = " + wmdbCombinRsp.curVersions.wmResourceVersion);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.adVersion = " + wmdbCombinRsp.curVersions.adVersion);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.opVersion = " + wmdbCombinRsp.curVersions.opVersion);
                            Logger.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.androidPushVersion = " + wmdbCombinRsp.curVersions.androidPushVersion);

                            // Emptied first, so leftovers of an earlier sync never mix with this
                            // answer.
                            clearServerCacheList();
                            // Only a changed online list sets the new-version flag; an unchanged
                            // one sends code 10021 to the gallery.
                            if (wmdbCombinRsp.retures.retWatermark == 1) {
                                Logger.e("DataManager", "[doCheckAndUpdate] ---> get online OK");
                                setNewVersionFlag(true);
                                generateServerWmData(0, wmdbCombinRsp.categories, wmdbCombinRsp.watermarks, wmdbCombinRsp.curVersions.watermarkVersion);
                            } else {
                                Logger.e("DataManager", "[doCheckAndUpdate] online is the latest");
                                sendMsgToWatermarkShop(10001, 10021);
                            }
                            // Preset (mode 1) and hidden (mode 2) lists are built the same way,
                            // each from the shared category list.
                            if (wmdbCombinRsp.retures.retWatermarkInt == 1) {
                                Logger.e("DataManager", "[doCheckAndUpdate] ---> get preset OK");
                                generateServerWmData(1, wmdbCombinRsp.categories, wmdbCombinRsp.watermarksInt, wmdbCombinRsp.curVersions.watermarkVersionInt);
                            } else {
                                Logger.e("DataManager", "[doCheckAndUpdate] preset is latest");
                            }
                            if (wmdbCombinRsp.retures.retWatermarkAdv == 1) {
                                Logger.e("DataManager", "[doCheckAndUpdate] ---> get Hide OK");
                                generateServerWmData(2, wmdbCombinRsp.categories, wmdbCombinRsp.watermarksAdv, wmdbCombinRsp.curVersions.watermarkVersionAdv);
                            } else {
                                Logger.e("DataManager", "[doCheckAndUpdate] Hide is latest");
                            }

                            // Later putAll calls win, so an id present in several lists keeps the
                            // hidden entry (mode 2, disabled) over the preset one, and the preset
                            // entry over the online one.
                            ConcurrentHashMap<String, WatermarkTypeItem> allTypesMap = new ConcurrentHashMap();
                            allTypesMap.putAll(mSeverWmOnlineTypeMap);
                            allTypesMap.putAll(mSeverWmPresetTypeMap);
                            allTypesMap.putAll(mSeverWmHideTypeMap);
                            Logger.e("DataManager", "[doCheckAndUpdate] server allTypesMap.size = " + allTypesMap.size());
                            ConcurrentHashMap<String, WatermarkItem> allItemsMap = new ConcurrentHashMap();
                            allItemsMap.putAll(mSeverWmOnlineItemMap);
                            allItemsMap.putAll(mSeverWmPresetItemMap);
                            allItemsMap.putAll(mSeverWmHideItemMap);
                            Logger.e("DataManager", "[doCheckAndUpdate] server allItemsMap.size = " + allItemsMap.size());
                            // Runs even when none of the three lists changed. Then both maps are
                            // empty: no types are added, no items added or updated, and deletions
                            // are skipped because the server set is empty; the catalogue is still
                            // reloaded and handlers told.
                            processWmAllData(allTypesMap, allItemsMap);

                            // The other parts are handled only when the server marks them as
                            // changed; resource handling blocks this thread until its downloads
                            // finish.
                            if (wmdbCombinRsp.retures.retFlashScreen == 1) {
                                processFlashData(wmdbCombinRsp.flashScreen, wmdbCombinRsp.curVersions.flashSceenVersion);
                            }
                            if (wmdbCombinRsp.retures.retWMResource == 1) {
                                processWmResData(wmdbCombinRsp.wmResources, wmdbCombinRsp.curVersions.wmResourceVersion);
                            }
                            if (wmdbCombinRsp.retures.retAD == 1) {
                                try {
                                    processAdData(wmdbCombinRsp.ads);
                                    VersionManager.getInstance().saveAdVersion(wmdbCombinRsp.curVersions.adVersion);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (wmdbCombinRsp.retures.retOperation == 1) {
                                try {
                                    processOpData(wmdbCombinRsp.opData);
                                    VersionManager.getInstance().saveOpVersion(wmdbCombinRsp.curVersions.opVersion);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            // A changed push part is not handled.
                            if (wmdbCombinRsp.retures.retAndroidPush == 1) {
                            }
                        }
                    }
                } catch (Exception e3) {
                    Logger.e("DataManager", "[doCheckAndUpdate] onGetResponseSucceed got error.", e3);
                    sendMsgToWatermarkShop(10001, 10016);
                } finally {
                    // Every outcome of the success path, early returns included, releases the
                    // lock.
                    DataManager.this.updateLock = false;
                }
            }
        };

        String url = JceUtils.buildJceUrl("WatermarkDB", "WMDBCombinCompress");
        Logger.d("DataManager", "[doCheckAndUpdate] url = " + url);
        // The HTTP call runs on its own thread, and the listener callbacks run there too.
        new Thread(new HttpUtil(url, mListener, bodyData)).start();
        Logger.d("DataManager", "[doCheckAndUpdate] time cost = " + (System.currentTimeMillis() - st));
        Logger.d("DataManager", "[doCheckAndUpdate] + End");
    }


    /**
     * Without a gallery handler the message is dropped and only logged.
     */
    private void sendMsgToWatermarkShop(int what, int arg1) {
        if (this.mGalleryHandler != null) {
            Message message = this.mGalleryHandler.obtainMessage(what);
            message.arg1 = arg1;
            message.sendToTarget();
            return;
        }
        Logger.e("DataManager", "[sendMsgToWatermarkShop] the mGalleryHandler is null");
    }

    /**
     * isSilence is passed on as doCheckAndUpdate's forceRefresh.
     */
    public void updateGalleryData(boolean isSilence) {
        Logger.d("DataManager", "updateGalleryData.");

        doCheckAndUpdate(isSilence);

    }

    public boolean isNewVersionAvailable() {
        return this.mIsNewVersionAvailable.booleanValue();
    }

    public void setNewVersionFlag(boolean flag) {
        this.mIsNewVersionAvailable = Boolean.valueOf(flag);
    }

    public String getNewestWatermarkSid() {
        return this.mNewestWatermarkSid;
    }

    public void setNewestWatermarkSid(String sid) {
        this.mNewestWatermarkSid = sid;
    }

    /**
     * Releases the lock and sends the failure code to the gallery.
     */
    private void dealWithUpdateWatermarkError(Throwable e) {
        this.updateLock = false;
        sendMsgToWatermarkShop(10001, 10016);
        e.printStackTrace();
    }

    /**
     * Returns the item unchanged; nothing is downloaded or written.
     */
    public WaterMarkSceneItem downloadAndUpdateDb(WaterMarkSceneItem item) {
        return item;
    }

    /**
     * Replaces the ad table: the delete and the inserts share one transaction, so a failure rolls
     * back to the old rows and rethrows.
     */
    private void updateAdDataByTransaction(List<WMAdItem> adList) throws Exception {
        Logger.d("DataManager", "updateAdDataByTransaction, ads size = " + adList.size());
        SQLiteDatabase sqLiteDatabase = this.dbHelper.getDBHelper();
        sqLiteDatabase.beginTransaction();
        this.dbHelper.execSQL("DELETE FROM TABLE_AD_ITEM");
        try {
            for (WMAdItem ad : adList) {
                Logger.d("DataManager", "updateAdDataByTransaction(), ad = " + ad);
                this.dbHelper.insert("TABLE_AD_ITEM", ad.getContentValues());
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("DataManager", "Error caught in updateAdDataByTransaction", e);
            throw e;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Same replace-all pattern as the ad table.
     */
    private void updateOpDataByTransaction(List<WMOpDataItem> opList) throws Exception {
        Logger.d("DataManager", "updateOpDataByTransaction, ops size = " + opList);
        SQLiteDatabase sqLiteDatabase = this.dbHelper.getDBHelper();
        sqLiteDatabase.beginTransaction();
        this.dbHelper.execSQL("DELETE FROM TABLE_OPDATA");
        try {
            for (WMOpDataItem op : opList) {
                this.dbHelper.insert("TABLE_OPDATA", op.getContentValues());
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("DataManager", "Error caught in updateAdDataByTransaction", e);
            throw e;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Same replace-all pattern, but errors are only logged, so the caller cannot tell that the
     * table kept its old rows.
     */
    private void updateResourcesDataByTransaction(SparseArray<WMResoucesItem> resources) {
        Logger.d("DataManager", "updateResourcesDataByTransaction");
        SQLiteDatabase sqLiteDatabase = this.dbHelper.getDBHelper();
        sqLiteDatabase.beginTransaction();
        this.dbHelper.execSQL("DELETE FROM TABLE_WM_RES_ITEM");
        try {
            for (int i = 0; i < resources.size(); i++) {
                this.dbHelper.insert("TABLE_WM_RES_ITEM", resources.get(resources.keyAt(i)).getContentValues());
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e("DataManager", "Error caught in updateAdDataByTransaction", e);
            return;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Puts defaultInfo in place of the first entry of the dictionary's list when it differs,
     * editing that list in place. Example: ["a", "b"] with "c" becomes ["c", "b"]; a null first
     * entry is left alone.
     */
    public void updateRecomData(String sid, String name, String defaultInfo) {
        Logger.d("DataManager", "updateRecomData. sid, keyName, defaultValue = " + sid + ", " + name + ", " + defaultInfo);
        ArrayList<String> list = WaterMarkDictionary.getInstance().getRecommData(sid, name);
        if (list != null) {
            String defaultSave = list.get(0);
            if (!(defaultSave == null || defaultSave.equals(defaultInfo))) {
                list.remove(0);
                list.add(0, defaultInfo);
            }
        }
    }

    /**
     * Returns a new list, never null. Server data is used first: an exact sid match whose scene
     * equals sceneid or "000", or, with no sid match, the "*" entry when its scene is "000";
     * otherwise the dictionary's own data is used.
     */
    public ArrayList<String> getWatermarkRecomData(String sid, String sceneid, String datakey) {
        Logger.d("DataManager", "getWatermarkRecomData. sid, sceneid, keyName = " + sid + ", " + sceneid + ", " + datakey);
        ArrayList<String> recomRes = new ArrayList();
        int targetIndex = -1;
        int defaultIndex = -1;
        List<String> dataList = null;
        // The loop stops at the first exact sid; the "*" index kept is the last one seen before
        // that.
        for (int i = 0; i < this.recommList.size(); i++) {
            if (this.recommList.get(i).sid.equals("*")) {
                defaultIndex = i;
            } else if (this.recommList.get(i).sid.equals(sid)) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex != -1) {
            WaterMarkRecomItem item = this.recommList.get(targetIndex);
            if (item.sceneid.equals(sceneid) || item.sceneid.equals("000")) {
                dataList = item.recommMap.get(datakey);
            } else {
                dataList = null;
            }
        } else if (defaultIndex != -1) {
            WaterMarkRecomItem defaultItem = this.recommList.get(defaultIndex);
            if (defaultItem.sceneid.equals("000")) {
                dataList = defaultItem.recommMap.get(datakey);
            }
        }
        // An empty server list also falls back to the dictionary.
        if (dataList == null || dataList.size() == 0) {
            if (WaterMarkDictionary.getInstance().getRecommData(sid, datakey) != null) {
                recomRes.addAll(WaterMarkDictionary.getInstance().getRecommData(sid, datakey));
            }
        } else {
            recomRes.addAll(dataList);
        }
        return recomRes;
    }

    /**
     * Groups entries of the form "[key]value" by key. Example: "[Spring]flowers" files "flowers"
     * under "Spring"; "[]x" is skipped because its key part "[" has only one character. The first
     * character is dropped whether or not it is a bracket.
     */
    public Map<String, List<String>> getSpecifiedLunarTermRecomData(List<String> baseData) {
        if (baseData == null) {
            return null;
        }
        int size = baseData.size();
        Map<String, List<String>> dataMap = new HashMap();
        for (int i = 0; i < size; i++) {
            String base = baseData.get(i);
            String[] splitStrs = base.split("]");
            if (2 <= splitStrs.length) {
                int key_length = splitStrs[0].length();
                if (key_length > 1) {
                    String lunarItem = splitStrs[0].substring(1, key_length);
                    List<String> oVauleList = (List) dataMap.get(lunarItem);
                    if (oVauleList == null) {
                        oVauleList = new ArrayList();
                    }
                    oVauleList.add(splitStrs[1]);
                    dataMap.put(lunarItem, oVauleList);
                }
            }
        }
        return dataMap;
    }

    /**
     * Title text straight from the dictionary.
     */
    public String getPickerTitle(String sSceneId, String dataKey) {
        String pickTitle = WaterMarkDictionary.getInstance().getTileData(sSceneId, dataKey);
        Logger.d("DataManager", "getPickerTitle. sid, keyName, title = " + sSceneId + ", " + dataKey + ", " + pickTitle);
        return pickTitle;
    }

    /**
     * For each recommendation entry whose sid equals sceneid, appends its begin time, end time and
     * share texts; several matching entries are concatenated in list order.
     */
    public ArrayList<String> getShareTopicData(String sceneid) {
        ArrayList<String> shareTopic = new ArrayList();
        Iterator it = this.recommList.iterator();
        while (it.hasNext()) {
            WaterMarkRecomItem item = (WaterMarkRecomItem) it.next();
            if (item.sid.equals(sceneid)) {
                shareTopic.add(item.shareBgTime);
                shareTopic.add(item.shareEndTime);
                for (String str : item.shareList) {
                    shareTopic.add(str);
                }
            }
        }
        return shareTopic;
    }

    /**
     * The scenes of getWaterMarkSceneData as items with pictures, for the chooser dialogs.
     */
    public ArrayList<DatabaseItem> getAlbumRecords(String sceneId) {
        // getWaterMarkSceneData always returns a list, so this gives the same scenes typed as
        // DatabaseItem.
        ArrayList<WaterMarkSceneItem> scenes = getWaterMarkSceneData(sceneId);
        return scenes == null ? null : new ArrayList<DatabaseItem>(scenes);
    }

    /**
     * Iterates over a copy, so sceneList may change during the scan; returns the scenes whose
     * getSid equals the given id.
     */
    public synchronized ArrayList<WaterMarkSceneItem> getWaterMarkSceneData(String sceneId) {
        ArrayList<WaterMarkSceneItem> sceneListTmp;
        Logger.d("DataManager", "getWaterMarkSceneData. sid = " + sceneId);
        sceneListTmp = new ArrayList();
        ArrayList<WaterMarkSceneItem> sceneListCopy = new ArrayList(this.sceneList);
        Log.d("DataManager", "getWaterMarkSceneData sid = " + sceneId);
        Log.d("DataManager", "getWaterMarkSceneData sceneListCopy size = " + sceneListCopy.size());
        Iterator it = sceneListCopy.iterator();
        while (it.hasNext()) {
            WaterMarkSceneItem scene = (WaterMarkSceneItem) it.next();
            if (scene.getSid().equals(sceneId)) {
                sceneListTmp.add(scene);
            }
        }
        Log.d("DataManager", "getWaterMarkSceneData sceneListTmp size = " + sceneListTmp.size());
        return sceneListTmp;
    }

	/**
	 * Adds the scenes that are not already listed to the front of sceneList. Two scenes are the
	 * same when sid, scene id, picture path and scene name are all equal.
	 */
	public synchronized void addMemWaterMarkScene(ArrayList<WaterMarkSceneItem> sceneItemList){
		WaterMarkSceneItem item = null;
		WaterMarkSceneItem itemTmp = null;
		boolean isFind = false;
		int size;
		
        synchronized (sceneLock) {
            ArrayList<WaterMarkSceneItem> listCopy = new ArrayList<WaterMarkSceneItem>(
                    sceneList);
            int orgSize = sceneItemList.size();
            Log.d("Scene", "addMemWaterMarkScene(start) / sceneList = "
                    + sceneList.size() + "; sceneItemList = " + orgSize);
            // Walks the input from last to first and inserts each new one at index 0, so the input
            // keeps its order at the front: [A, B] in front of old entries gives [A, B, ...].
            for (int index = orgSize - 1; index >= 0; index--) {
                // 需要遍历所有元素, 两两相等判断
                item = sceneItemList.get(index);
                // An empty list is simply replaced by a copy of the input and the loop ends.
                if (null == sceneList || sceneList.size() == 0) {
                    sceneList = new ArrayList<WaterMarkSceneItem>(sceneItemList);
                    break;
                }

                size = listCopy.size();
                isFind = false;
                for (int i = 0; i < size; i++) {

                    itemTmp = sceneList.get(i);

                    if (itemTmp == null || item == null) {
                        Logger.d("DataManager", "addMemWaterMarkScene itemTmp:" + itemTmp
                                + " item:" + item);
                        continue;
                    }
                    if (itemTmp.getSid().equals(item.getSid())
                            && itemTmp.getSceneId().equals(item.getSceneId())
                            && itemTmp.getPicPath().equals(item.getPicPath())
                            && itemTmp.getSceneName().equals(
                                    item.getSceneName())) {
                        Logger.d("DataManager", "find the same one.");
                        isFind = true;
                        break;
                    }
                }

                if (!isFind) { // 如果在映射表中没有找到相同元素, 则需要添加到最新的列表中
                    Logger.d("DataManager", "add item.");
                    sceneList.add(0, item);
                }
                Logger.d("DataManager", "addMemWaterMarkScene sceneList.size = "
                        + sceneList.size());
            }
            Logger.d("DataManager", "addMemWaterMarkScene(end) / sceneList = "
                    + sceneList.size() + "; sceneItemList = " + orgSize);
        }
	}
	/**
	 * Sets the text on every scene with that sid and scene id; empty arguments change nothing.
	 */
	public synchronized void updateSceneText(String sid, String scene_id, String scene_text) {
		Logger.d("DataManager", "updateSceneText. sid, scene_id, scene_text = " + sid + ", " + scene_id  + ", " + scene_text);
		WaterMarkSceneItem item = null;
        if (!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(scene_id)
                && !TextUtils.isEmpty(scene_text)) {
            final int size = sceneList.size();
            synchronized (sceneLock) {
                for (int i = 0; i < size; i++) {
                    item = sceneList.get(i);
                    if (item.getSid().equals(sid)
                            && item.getSceneId().equals(scene_id)) {
                        item.setSceneText(scene_text);
                    }
                }
            }
        }
	}
	/**
	 * Diffs the server items against the cached items and writes the result in one transaction.
	 * Example: cached {a, b, c} and server {b, c, d} add d, update b and c, and delete a unless a
	 * is preset or downloaded.
	 */
	private void compareWithExistWmItem(ConcurrentHashMap<String, WatermarkItem> result) {
		WatermarkItem item = null;
		WatermarkItem svrMarkItem = null;
		WatermarkItem localMarkItem = null;
		Set<String> memoryItemSet = null;
		Set<String> serverItemSet = null;
		clearTodoItemsCacheList();
		// With no cached items, everything from the server is inserted and marked new.
		if(dbWatermarkItemMap != null && dbWatermarkItemMap.isEmpty()){
			for(String sid : result.keySet()){
				item = result.get(sid);
				item.setNewItem(true);
				toAddItemList.add(item);
			}
		}else{
			memoryItemSet = dbWatermarkItemMap.keySet();
			serverItemSet = result.keySet();
			Logger.d("DataManager", "[compareWithExistWmItem] memoryItemSet.size = " + memoryItemSet.size());
			Logger.d("DataManager", "[compareWithExistWmItem] serverItemSet.size = " + serverItemSet.size());
			Set<String> toAddSet = new HashSet<String>(serverItemSet);
			Set<String> toUpdSet = new HashSet<String>(memoryItemSet);
			Set<String> toDelSet = new HashSet<String>(memoryItemSet);
			toDelSet.removeAll(serverItemSet);
			toAddSet.removeAll(memoryItemSet);
			toUpdSet.retainAll(serverItemSet);
			Logger.d("DataManager", "[compareWithExistWmItem] toAddSet.size = " + toAddSet.size());
			Logger.d("DataManager", "[compareWithExistWmItem] toUpdSet.size = " + toUpdSet.size());
			Logger.d("DataManager", "[compareWithExistWmItem] toDelSet.size = " + toDelSet.size());
			for(Iterator<String> iter = toAddSet.iterator(); iter.hasNext();){
				String sid = iter.next();
				item = result.get(sid);
				item.setNewItem(true);
				toAddItemList.add(item);
			}
			
			// The server copy takes over the local path, main file and local index, so an update
			// keeps downloaded files usable and the user's ordering.
			for(Iterator<String> iter = toUpdSet.iterator(); iter.hasNext();){
				String sid = iter.next();
				svrMarkItem = result.get(sid);
				localMarkItem = dbWatermarkItemMap.get(sid);
				if(!TextUtils.isEmpty(localMarkItem.getResPath())){
					svrMarkItem.setResPath(localMarkItem.getResPath());
				}
				if(!TextUtils.isEmpty(localMarkItem.getMainFileName())){
					svrMarkItem.setMainFileName(localMarkItem.getMainFileName());
				}
				svrMarkItem.setLocalIndex(localMarkItem.getLocalIndex());
				toUpdateItemList.add(svrMarkItem);
			}
			for(Iterator<String> iter = toDelSet.iterator(); iter.hasNext();){
				String sid = iter.next();
				item = dbWatermarkItemMap.get(sid);
				// Preset items (mode 1) are never deleted here.
				if(null == item || item.getMode() == 1){
					continue;
				}
				
				//针对拉取结果为空值的情况，不能直接删除所有拉取下来的item
				if(!serverItemSet.isEmpty()) {
					//wm对应的资源是最新的话不删除
					if(!isWmResLegal(item)){
						// Only items that are not downloaded are deleted, and only when the server
						// list is non-empty.
						toDelItemList.add(item);
					}
				}
			}
		}
    	Logger.i("DataManager", "[compareWithExistWmItem] add size = " + toAddItemList.size() 
				+ ", delete size = " + toDelItemList.size() + ", update size = " + toUpdateItemList.size());
		updateWmItemsByTransaction();
	}

	

	/**
	 * Diffs server types against cached types; types are added or updated but never deleted.
	 */
	private void compareWithExistWmTypes(ConcurrentHashMap<String, WatermarkTypeItem> result) {
		clearTodoTypesCacheList();
		boolean isTypeMapEmpty = dbWatermarkTypeMap != null && dbWatermarkTypeMap.isEmpty();
		boolean isMarkMapEmpty = dbWatermarkMap != null && dbWatermarkMap.isEmpty();
		Set<String> memoryTypeSet = null;
		Set<String> serverTypeSet = null;
		// If either cached map is empty, every server type is inserted.
		if(isTypeMapEmpty || isMarkMapEmpty){
			for(WatermarkTypeItem typeItem : result.values()){
				toAddTypeList.add(typeItem);
			}
		}else{
			if(null == dbWatermarkTypeMap){
				return;
			}
			memoryTypeSet = dbWatermarkTypeMap.keySet();
			serverTypeSet = result.keySet();
			Logger.d("DataManager", "[compareWithExistWmTypes] memoryTypeSet.size = " + memoryTypeSet.size());
			Logger.d("DataManager", "[compareWithExistWmTypes] serverTypeSet.size = " + serverTypeSet.size());
			Set<String> toAddSet = new HashSet<String>(serverTypeSet);
			Set<String> toUpdSet = new HashSet<String>(memoryTypeSet);
			toAddSet.removeAll(memoryTypeSet);
			toUpdSet.retainAll(serverTypeSet);
			Logger.d("DataManager", "[compareWithExistWmTypes] toAddSet.size = " + toAddSet.size());
			Logger.d("DataManager", "[compareWithExistWmTypes] toUpdSet.size = " + toUpdSet.size());
			String tidTmp;
			WatermarkTypeItem svrTypeItem;
			WatermarkTypeItem localTypeItem;
			for(Iterator<String> iter = toAddSet.iterator(); iter.hasNext();){
				tidTmp = iter.next();
				toAddTypeList.add(result.get(tidTmp));
			}
			// The server type keeps the local index and current mark count, so local ordering and
			// counts survive the update.
			for(Iterator<String> iter = toUpdSet.iterator(); iter.hasNext();){
				tidTmp = iter.next();
				svrTypeItem = result.get(tidTmp);
				localTypeItem = dbWatermarkTypeMap.get(tidTmp);
				if(localTypeItem != null){
					svrTypeItem.setLocalIndex(localTypeItem.getLocalIndex());
					svrTypeItem.setCurMarkNum(localTypeItem.getCurMarkNum());
				}
				toUpdateTypeList.add(svrTypeItem);
			}
		}
		Logger.i("DataManager", "[compareWithExistWmTypes] add size = " + toAddTypeList.size() + ", update size = " + toUpdateTypeList.size());
		updateWmTypesByTransaction();
	}
	
	/**
	 * The work lists are cleared in finally, so a failed transaction drops its pending changes;
	 * the next sync builds new ones.
	 */
	private void updateWmTypesByTransaction() {
		SQLiteDatabase db = dbHelper.getDBHelper();
		db.beginTransaction();
		try{
			for(WatermarkTypeItem watermarkTypeItem :  toAddTypeList){
				dbHelper.insertWmType(watermarkTypeItem);
			}
			for(WatermarkTypeItem watermarkTypeItem :  toUpdateTypeList){
				dbHelper.updateWmType(watermarkTypeItem);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			Log.e("DataManager", "Error caught in updateWmTypesByTransaction", e);
		}finally{
			db.endTransaction();
			clearTodoTypesCacheList();
		}
	}

	/**
	 * Inserts, then updates, then deletes, all in one transaction.
	 */
	private void updateWmItemsByTransaction() {
		SQLiteDatabase db = dbHelper.getDBHelper();
		db.beginTransaction();
		try{
			for(WatermarkItem markItem :  toAddItemList){
				dbHelper.insertWmItem(markItem);
			}
			for(WatermarkItem markItem :  toUpdateItemList){
				dbHelper.updateWmItem(markItem);
			}
			for(WatermarkItem markItem :  toDelItemList){
				dbHelper.deleteWmItem(markItem);
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			Logger.e("DataManager", "Error caught in updateWmItemsByTransaction", e);
		}finally{
			db.endTransaction();
			clearTodoItemsCacheList();
		}
	}
	
	/**
	 * Clears the new flag in the cached item and in its row; unknown ids change nothing.
	 */
	public void updateWmNewItemFlag(String sid, String tid) {
		HashMap<String, WatermarkItem> markMap = dbWatermarkMap.get(tid);
		if(null != markMap){
			WatermarkItem item =  markMap.get(sid);
			if(null != item){
				item.setNewItem(false);
				dbHelper.updateWmItemNewType(item);
			}
		}
	}
	
	/**
	 * Turns one server list into type and item maps for its mode: 0 online, 1 preset, other
	 * hidden. Items start with no local path or main file, and hidden ones start disabled. The
	 * mode's version is saved afterwards.
	 */
	private void generateServerWmData(int dataMode,ArrayList<stCategory> categories,ArrayList<stWatermark> watermarks,int version){
		Logger.i("DataManager", "[generateServerWmData] + Begin, dataMode = " + dataMode);
		// The same category list is used for every mode, so each call fills that mode's type map
		// with all categories.
		for(stCategory category : categories){
			WatermarkTypeItem type = new WatermarkTypeItem();
			type.setTid(category.id);
			type.setTName(category.name);
			type.setSvrIndex(category.priority);
			type.setIconUrl(category.iconUrl);
			type.setIconSelectedUrl(category.iconSelectedUrl);
			if(dataMode == 0){
				mSeverWmOnlineTypeMap.put(type.getTid(), type);
			}else if(dataMode == 1){
				mSeverWmPresetTypeMap.put(type.getTid(), type);
			}else{
				mSeverWmHideTypeMap.put(type.getTid(), type);
			}
			Logger.d("DataManager", "[generateServerWmData] WatermarkTypeItem = " + type);
		}
		
		Logger.d("DataManager", "[generateServerWmData] mSeverWmOnlineTypeMap.size = " + mSeverWmOnlineTypeMap.size());
		Logger.d("DataManager", "[generateServerWmData] mSeverWmPresetTypeMap.size = " + mSeverWmPresetTypeMap.size());
		Logger.d("DataManager", "[generateServerWmData] mSeverWmHideTypeMap.size = " + mSeverWmHideTypeMap.size());
		
		for(stWatermark watermark : watermarks){
			WatermarkItem item = new WatermarkItem();
			item.setTid(watermark.categoryId);
			item.setSid(watermark.id);
			item.setName(watermark.name);
			item.setThumbUrl(watermark.thumbUrl);
			item.setUrl(watermark.packageUrl4Android);
			item.setJsnurl(watermark.packageUrl4iPhone);
			item.setAppv(watermark.miniSupportVersion);
			item.setMask(watermark.mask);
			item.setResPath(null);
			item.setMainFileName(null);
			item.setCurVer(watermark.version);
			item.setPriority(watermark.priority);
			if(dataMode == 0){
				item.setMode(0);
				item.setEnableFlag(1);
				mSeverWmOnlineItemMap.put(item.getSid(), item);
			}else if(dataMode == 1){
				item.setMode(1);
				item.setEnableFlag(1);
				mSeverWmPresetItemMap.put(item.getSid(), item);
			}else{
				item.setMode(2);
				item.setEnableFlag(0);
				mSeverWmHideItemMap.put(item.getSid(), item);
			}
			Logger.d("DataManager", "[generateServerWmData] WatermarkItem = " + item);
		}
		VersionManager.getInstance().saveWmVersion(dataMode, version);
		Logger.d("DataManager", "[generateServerWmData] mSeverWmOnlineItemMap.size = " + mSeverWmOnlineItemMap.size());
		Logger.d("DataManager", "[generateServerWmData] mSeverWmPresetItemMap.size = " + mSeverWmPresetItemMap.size());
		Logger.d("DataManager", "[generateServerWmData] mSeverWmHideItemMap.size = " + mSeverWmHideItemMap.size());
		Logger.i("DataManager", "[generateServerWmData] + End");
	}
	
	/**
	 * Types go before items, then a full reload, then the gallery, camera and render refresh
	 * messages.
	 */
	private void processWmAllData(ConcurrentHashMap<String, WatermarkTypeItem> allTypes,ConcurrentHashMap<String, WatermarkItem> allItems){
		Logger.i("DataManager", "[processWmAllData] + Begin");
		compareWithExistWmTypes(allTypes);
		compareWithExistWmItem(allItems);
		loadTypesDataFromDB();
		loadWaterMarkDataFromDB();
		sendMsgToWatermarkShop(10001, 10017);
        if (null != mCameraHandler) {
			mCameraHandler.sendEmptyMessage(10001);
		}
		sendRefreshWmMsg();
		Logger.i("DataManager", "[processWmAllData] + End");
	}
	
	/**
	 * Compares server resource versions with the local ones, downloads and unpacks the new or
	 * newer packages, and commits the new list and version only if every download succeeded.
	 */
	private void processWmResData(ArrayList<stWMResource> list, int version) {
		WatermarkItem item;
		Logger.d("DataManager", "processWmResData");
		if (null != list) {
			try {
				SparseArray<WMResoucesItem> lists = new SparseArray<WMResoucesItem>();
				SparseArray<WMResoucesItem> toUpdateList = new SparseArray<WMResoucesItem>();
				for (stWMResource stItem : list) {
					WMResoucesItem resItem = new WMResoucesItem();
					resItem.setWmId(stItem.wmId);
					resItem.setEncrypted(stItem.isEncrypted);
					resItem.setVersion(stItem.getVersion());
					resItem.setXmlResUrl(stItem.getXmlResUrl());
					int index = StringUtil.calStringInt(resItem.getWmId());
					lists.put(index, resItem);
					WMResoucesItem localItem = mLocalResources.get(StringUtil.calStringInt(resItem.getWmId()));
					// Example: local version 3 and server version 4 downloads it; server version 3
					// does not. A missing local entry also downloads.
					if(null == localItem || localItem.getVersion() < resItem.getVersion()){
						toUpdateList.put(index, resItem);
					}
				}
				Logger.d("DataManager", "processWmResData xml merge begin");
				// Reset before this round, so only failures of this round block the commit below.
				mIsWmResDataSaveFailed = false;
				ArrayList<Thread> downloads = new ArrayList<Thread>();
				for (int i = 0; i < toUpdateList.size(); i++) {
					WMResoucesItem wmr = toUpdateList.get(toUpdateList.keyAt(i));
					Logger.d("DataManager", "processWmResData xml merge, sid = " + wmr.getWmId());
					// Resources for sids that are not in the cached catalogue are skipped.
					String tid = getTidBySid(wmr.getWmId());
					if (TextUtils.isEmpty(tid)) {
						Logger.d("DataManager", "processWmResData xml merge tid is null");
						continue;
					}
					Logger.d("DataManager", "processWmResData xml merge sid = "+ wmr.getWmId() + ", tid = " + tid);
					if (!dbWatermarkMap.containsKey(tid)) {
						Logger.d("DataManager","processWmResData xml merge got dbWatermark havn't got this tid = " + tid);
						continue;						
					}
					item = dbWatermarkMap.get(tid).get(wmr.getWmId());
					if (null == item) {
						Logger.d("DataManager", "processWmResData got memory cache null");
						continue;
					}
					// Watermarks never downloaded are fetched here too: the app has no other
					// download of a watermark's package.
					if (!TextUtils.isEmpty(wmr.getXmlResUrl())) {
						String url = wmr.getXmlResUrl();
						// The file name is the text after the last "/", or the whole URL when it
						// has none.
						int start = url.lastIndexOf("/");
						String fileNameFromSrv = url.substring(start + 1);
						Logger.d("DataManager", "processWmResData url = " + url);
						final String sid = wmr.getWmId();
						final String targetDir = DataManager.DEFAULT_STORATE_PATH + File.separator + sid;
						final String cacheDir = DataManager.DEFAULT_STORATE_PATH + File.separator + "watermarkcache";
						// The sid and file name come from the server, so both paths are resolved
						// and must lie strictly inside their base folders. Example: a sid of
						// "../x" resolves outside and is skipped, and an empty sid resolves to the
						// base folder itself and is skipped too.
						if (!isPathInside(DataManager.DEFAULT_STORATE_PATH, targetDir)
								|| !isPathInside(cacheDir, cacheDir + File.separator + fileNameFromSrv)) {
							Logger.d("DataManager", "processWmResData invalid path, sid = " + sid + ", file = " + fileNameFromSrv);
							continue;
						}
						HttpFileListener listener = new HttpFileListener() {

							@Override
							public void onSaveSuccess(File file) {
								// Runs on the download thread and unzips the package into the
								// sid's folder.
								Logger.d("DataManager", "processWmResData onSaveSuccess, file = " + file.getAbsolutePath());
								try {
									String wmcFile = Util.unZip(file.getAbsolutePath(), targetDir);
									Logger.d("DataManager", "processWmResData, wmcFile = " + wmcFile);
									// A watermark fetched for the first time takes the unpacked
									// main file; its cached item is patched in place, as the
									// asset copy does, with no reload under the loop above.
									WatermarkItem fetched = getWmItemBySid(sid);
									// Only an item without a main file takes the unpacked file as
									// its main file; already-downloaded items keep theirs and only
									// get new files.
									if (wmcFile != null && TextUtils.isEmpty(fetched.getMainFileName())) {
										fetched.setResPath(targetDir);
										fetched.setMainFileName(new File(wmcFile).getName());
										dbHelper.updateWmItemResPath(sid, targetDir, fetched.getMainFileName());
									}
								} catch (IOException e) {
									e.printStackTrace();
									mIsWmResDataSaveFailed = true;
								}
								// The archive is removed and the cached DOM dropped, so the next
								// render reads the new files.
								file.delete();
								CacheManager.getInstance().getWatermarkCache()
										.removeWatermarkDomFromCache(sid);
							}

							// Either failure marks the round as failed, which keeps the old
							// resource list and version so the next sync tries again.
							@Override
							public void onSaveFailed(Exception e) {
								e.printStackTrace();
								mIsWmResDataSaveFailed = true;
							}

							@Override
							public void onGetResponseFailed(Exception e,
									int size) {
								e.printStackTrace();
								mIsWmResDataSaveFailed = true;
							}

							@Override
							public void onCloseReaderFailed(Exception e) {
							}

							@Override
							public void onProgressUpdate(int progress) {
							}
						};
						// One thread per package; they run in parallel.
						Thread t1 = new Thread(new HttpFileUtil(url,
								cacheDir, fileNameFromSrv,
								listener, false));
						t1.start();
						downloads.add(t1);
					}
				}
				
				// Waits for every download. The caller is the sync's HTTP thread, so updateLock
				// stays held until all downloads end.
				for (Thread download : downloads) {
					download.join();
				}
				
				// The full server list, not just the updated part, replaces the local list and
				// table.
				if(!mIsWmResDataSaveFailed){
					mLocalResources.clear();
					mLocalResources = lists;
					updateResourcesDataByTransaction(mLocalResources);
					VersionManager.getInstance().saveWmResVersion(version);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Canonical paths resolve ".." parts and links before the prefix test; the path must be
	 * strictly below the base folder, and an IOException counts as outside.
	 */
	private static boolean isPathInside(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * A null flash screen clears the splash file setting; an empty URL saves the version and keeps
	 * the previous splash and its times.
	 */
	private void processFlashData(stFlashScreen flash, int flashVer) {
		Logger.d("DataManager", "processFlashData");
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
	
			// A time that fails to parse stays 0 and is stored as 0.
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
				// The download result decides the stored splash location: the file name when it
				// succeeded, an empty string when it did not.
				result = Util.doDownIcon(url, "splash_res", mContext);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (result) {
				prefs.edit().putString("splash_location", "splash_res").commit();
			} else {
				prefs.edit().putString("splash_location", "").commit();
			}
			VersionManager.getInstance().saveFlashScreenVersion(flashVer);
		}
	}
	
	/**
	 * An empty list clears both memory and table. Otherwise the table is rewritten after each ad
	 * is added, so 3 ads give three transactions of 1, 2 and 3 rows, the last holding all of them.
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
					
					Logger.d("DataManager", "processAdData, mode = "+ad.mode+", url = "+ad.packageUrl);
					updateAdDataByTransaction(mLocalAds);
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}		
	}
	

	
	/**
	 * A null list changes nothing. The memory list keeps only the masked items while the table
	 * gets them all.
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
					// A time that fails to parse keeps the item's default, and the item is still
					// stored.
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
	
	

	/**
	 * Device, app and position details, plus the current place when there is one.
	 */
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
	 * Before any fix, an empty item at the coordinates saved in preferences (-1, -1 if none)
	 * stands in. A clone with nearby history places at the front is returned, so callers never
	 * change locInfoItem's list.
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
			// If cloning throws, this second attempt outside the try lets the exception reach the
			// caller.
			cloneItem = (LocationInfoItem) locInfoItem.clone(locInfoItem);
		}

		return cloneItem;
	}

	/**
	 * An empty type behaves like getLocationInfo(); otherwise places of that type move to the
	 * front, keeping their order. Example: [A:bar, B:cafe, C:bar] with "bar" gives [A, C, B].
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
	 * Runs the request on its own thread; the listener gets parsed data, null for a null response,
	 * or the JSON error.
	 */
	public void updateApp(List<NameValuePair> paramsList, final AppUpdateListener listener) {
		Logger.d("DataManager", "Updating APP...");
		
		HttpListener httpListener = new HttpListener() {
			@Override
			public void onGetResponseSucceed(String response, int statusCode) {
				Logger.v("DataManager", "update app:" + response);

				if (response != null) {
					AppUpdateData appUpdateData = null;
					try {
						JSONObject jsonObject = new JSONObject(response);
						appUpdateData = new AppUpdateData();
	
						appUpdateData.setRet(jsonObject.getInt("Ret"));
	
						// A non-zero Ret gives the listener an object holding only that Ret, with
						// no data fields set.
						if (appUpdateData.getRet() == 0) {
							appUpdateData.setHasData(true);
							String Data = jsonObject.getString("Data");
							if (Data != null) {
								JSONObject DataObject = new JSONObject(Data);
	
								appUpdateData.setVersionCode(DataObject
										.getString("versioncode"));
								appUpdateData.setVersionName(DataObject
										.getString("versionname"));
								// Turns each three-character sequence of two backslashes and "n"
								// into a line break.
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

			// Network failures call nothing on the listener.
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

	/**
	 * Result of the last weather comparison in onGetWeatherInfo.
	 */
	public boolean isWeatherPhenoChanged(){
		return isWeatherPhenoChanged;
	}

	// --------------------------------------------History Location----------------------------------------------------------		

	private void addUserHistoryItem(LocationInfoItem cloneItem) {
		// Puts up to 5 history places that lie within 1500 of the live fix at the front of the
		// clone, in history order, then drops later places with the same name and type. Example:
		// history [H1 near, H2 far, H3 near] and places [P1, H3'] with H3' matching H3 give [H1,
		// H3, P1].
		Logger.d("DataManager", "addUserHistoryItem  locInfoItemClone= "+cloneItem.toString());
		int size = userHistoryLocInfoList.size();
		Log.d("DataManager", "addUserHistoryItem userHistoryLocInfoList size : " + size);
		Logger.d("DataManager", "addUserHistoryItem userHistoryLocInfoList size : " + size);
		if(size==0)
			return;
		mUserHistoryLocInfoSet.clear();

		int index = 0;
		for (int i = 0; i < size; i++) {
			LocNameAndType item = userHistoryLocInfoList.get(i);
			Log.d("DataManager", "userHistoryLocInfoList item, i : " + item.name + " , " + i);
			Logger.d("DataManager", "userHistoryLocInfoList item, i : " + item.name + " , " + i);
			float dis = Util.calculateDistance(locInfoItem.getLongitude(), locInfoItem.getLatitude(), item.longitude, item.latitude);

			if (dis <= 1500.0F) {
				List<LocNameAndType> list = cloneItem.getLocList();
				list.add(index,item);
				mUserHistoryLocInfoSet.add(item.name+"_"+item.type);
				index++;

				// The loop stops once 5 places were added.
				if (index < 5) {
					Log.d("DataManager", "addUserHistoryItem index : " + i + ", item name : " + item.name);
					Logger.d("DataManager", "addUserHistoryItem index : " + i + ", item name : " + item.name);
				} else {
					break;
				}
			}
		}

		List<LocNameAndType> newPoiList = new ArrayList<LocNameAndType>();
		int cloneSize = cloneItem.getLocList().size();
		LocNameAndType loc;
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
	 * The places used before, newest first, as records of their names.
	 */
	public ArrayList<AlbumRecord> getLocationRecords() {
		// Names only, newest first; the id and picture fields stay null.
		ArrayList<AlbumRecord> records = new ArrayList<AlbumRecord>();
		for (LocNameAndType location : userHistoryLocInfoList) {
			if (location != null) {
				records.add(new AlbumRecord(null, location.name, null));
			}
		}
		return records;
	}

	/**
	 * Stamps the time and moves the place to the front: an entry with the same name is replaced by
	 * the new item, otherwise the entry at index 99 is dropped when the list is full. The table is
	 * then rewritten on a background thread.
	 */
	public void addUserHistoryItem(LocNameAndType item) {	
		Logger.d("DataManager", "addUserHistoryItem LocNameAndType = "+item.toString());
		
		long updateTime = System.currentTimeMillis();
		item.setUpdateTime(updateTime);
		
		Logger.d("DataManager", "item = "+item.toString());
		boolean existOldOne = false;	
		LocNameAndType itemTmp;
		Iterator<LocNameAndType> ios = userHistoryLocInfoList.iterator();
		while(ios.hasNext()){
			itemTmp = ios.next();
			if(itemTmp.name.equals(item.name)){
				Logger.d("DataManager", "exist old one.");
				userHistoryLocInfoList.remove(itemTmp);
				userHistoryLocInfoList.add(0,item);
				existOldOne = true;
				break;
			}
		}
		if(!existOldOne){
			int size = userHistoryLocInfoList.size();
			Logger.d("DataManager", "size = "+size);
			if(size >= 100){
				Logger.d("DataManager", "remove last one" + size); 
				userHistoryLocInfoList.remove(99);
			}
			Logger.d("DataManager", "add to list head."); 
			userHistoryLocInfoList.add(0,item);
		}
		updateUserHistoryDBTransaction();
	}
	
	/**
	 * The background thread deletes every row and inserts the shared list as it is when it runs,
	 * in one transaction.
	 */
	private void updateUserHistoryDBTransaction(){
		Logger.d("DataManager", "updateUserHistoryDBTransaction");
		new Thread(new Runnable() {
			@Override
			public void run() {
				dbHelper.getDBHelper().beginTransaction();
				try {
					String sql = "DELETE FROM TABLE_USED_LOCATION";
					Logger.d("DataManager", "updateUserHistoryDBTransaction sql = "+sql);
					dbHelper.execSQL(sql);

					for(LocNameAndType item : userHistoryLocInfoList) {
						dbHelper.insert("TABLE_USED_LOCATION", item.getContentValues());
					}

					dbHelper.getDBHelper().setTransactionSuccessful();
				} catch(Exception e) {
					Log.e("DataManager", "Error in updateUserHistoryDBTransaction.", e);
					Logger.e("DataManager", "Error in updateUserHistoryDBTransaction.", e);
				} finally {
					dbHelper.getDBHelper().endTransaction();
				}
			}
		}).start();		  
	}
	

	
	/**
	 * Only non-empty arguments overwrite, so an empty one keeps the previous value; the item is
	 * created once and never reset here.
	 */
	public void setCurrentFaceInfo(String charmsex, String charmscore,
			String leiscore, String poemindex, String poemtype,
			String couplesex, String couplescore) {
		Logger.d("DataManager", "[setFaceInfo] + Begin");
		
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

		Logger.d("DataManager", "[setFaceInfo] FaceInfoItem = "+mFaceInfoItem.toString());		
	    
		Logger.d("DataManager", "[setFaceInfo] + End");
	}

	public FaceInfoItem getCurrentFaceInfo() {
		return mFaceInfoItem;
	}

	/**
	 * Data older than two hours starts a refresh, but the current item is returned at once; the
	 * new one arrives through the weather callback. With no item at all no refresh starts.
	 */
	public WeatherInfoItem getCurWeatherInfo() {
		Logger.d("DataManager", "getCurWeatherInfo");
		
		long curTime = System.currentTimeMillis();
	
		if (mWeatherInfoItem != null) {
			if ((curTime - mWeatherInfoItem.getTimeStamp()) > 7200000L) {
				Logger.d("DataManager", "getCurWeatherInfo mWeatherInfoItem = "+mWeatherInfoItem.toString());
				Logger.d("DataManager", "getCurWeatherInfo refresh weather info more than 2 hours");
				refreshWeatherInfo();
			}
		}
			
		return mWeatherInfoItem;
	}

	/**
	 * Without network the failure callback runs at once on this thread; otherwise WeatherInfo is
	 * built with the callback and reports through it later.
	 */
	public void refreshWeatherInfo() {
		Logger.d("DataManager", "refreshWeatherInfo");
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
				Logger.e("DataManager", "Error in refreshWeatherInfo...", e);
			}
		}

	}

	/**
	 * Read from the static field set by initWithContext.
	 */
	public String getCurAppVerCode() {
		return String.valueOf(mCurrentAppVersionCode);
	}

	public String getCurAppVerName() {
		return mCurrentAppVersionName;
	}

	public String getDeviceImei() {
		return mDeviceImei;
	}

	/**
	 * Picker values default to 1 when never stored.
	 */
	public void putPickerKeyValue(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public int getPickerValueAccordKey(String key) {
		return prefs.getInt(key, 1);
	}

	/**
	 * Uses the system anniversary from init as the fallback for the common type.
	 */
	public MemorialDayHistoryItem getLastChosenAniversary(int MEMORIALDAY_TYPE_MEMORIAL_DAY) {
		return getLastChosenAniversary(prefs, latestMemorialDay, MEMORIALDAY_TYPE_MEMORIAL_DAY);
	}
	
	/**
	 * Saves the choice for its type in preferences. A non-zero updateTime also updates the
	 * history: an entry with the same name moves to the front with a fresh time, else the item
	 * goes to the front and the entry at index 19 is dropped when 20 are kept.
	 */
	public void setLatestChosenAnniversary(MemorialDayHistoryItem item, int MEMORIALDAY_TYPE_MEMORIAL_DAY) {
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
					memorialDayUserHisList.remove(itemTmp);
					// The fresh time is set after the preferences were written, so they keep the
					// caller's time.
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
				if(size >= 20){
					memorialDayUserHisList.remove(19);
					Log.d("anniversary", "### Now remove last one. memorialDayUserHisList.size() = " + memorialDayUserHisList.size());
				}
				memorialDayUserHisList.add(0,item);
				Log.d("anniversary", "### Now add to first.");

				updateAnniUserHistoryDBTransaction(item);
				// Only a name not seen before sets the check flag.
				setCheckAnniversary(true);
			}
		}
	}

    /**
     * Set by init; before init has run this is null.
     */
    public MemorialDayHistoryItem getSystemAnniversary() {
        Logger.d("DataManager", "getSystemAnniversary. latestMemorialDay = " + latestMemorialDay.toString());
        return latestMemorialDay;
    }

    /**
     * Returns the live list, so callers see later changes.
     */
    public List<MemorialDayHistoryItem> getLatesUsedAnniversary() {
        Logger.d("DataManager", "getLatesUsedAnniversary.");
        return memorialDayUserHisList;
    }

    /**
     * Runs on a background thread: removes rows with the same name, quoted through
     * sqlEscapeString, then inserts the item, in one transaction.
     */
    private void updateAnniUserHistoryDBTransaction(final MemorialDayHistoryItem item) {
        Logger.d("DataManager", "updateAnniUserHistoryDBTransaction.");
        new Thread(new Runnable() {

            @Override
            public void run() {
                dbHelper.getDBHelper().beginTransaction();
                try {
                    String whereClause = "NAME=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.name));
                    // remove the existing entry of the same name before inserting
                    DBHelper.getInstance().delete("TABLE_MEMORIALDAY_HIS", whereClause);
                    DBHelper.getInstance().insert("TABLE_MEMORIALDAY_HIS",
                            item.getContentValues());
                    dbHelper.getDBHelper().setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("DataManager", "Error in updateUserHistoryDBTransaction.", e);
                    Logger.e("DataManager", "Error in updateUserHistoryDBTransaction.", e);
                } finally {
                    dbHelper.getDBHelper().endTransaction();
                }
            }
        }).start();
    }

    /**
     * Called by the refresh task: after a keyword search it skips one round. A last refresh more
     * than two hours ago forces a network refresh; otherwise a history place within 1500 of the
     * current coordinates is adopted without any request, and only when none is near does it
     * refresh.
     */
    public void autoRefreshLoc() {

        // if the location came from a user search, skip this refresh once
        if (userIptSearch.get()) {
            userIptSearch.set(false);
        } else {
            long lastRefreshTime = DataManager.getInstance()
                    .getLastTimeRefreshLocAndWeather();
            // if last refresh time is more than 2 hours, refresh location directly;
            if (lastRefreshTime != -1
                    && System.currentTimeMillis() - lastRefreshTime > 7200000L) {

                // -1 (never refreshed) skips this rule and goes on to the history search.
                refreshLocation(null);
                return;
            }

            for (int index = 0; index < userHistoryLocInfoList.size(); index++) {
                LocNameAndType locInfo = userHistoryLocInfoList.get(index);

                if (null != locInfo) {
                    double longtitude = SosoMapLocation.getInstance()
                            .getLongitude();
                    double latitude = SosoMapLocation.getInstance()
                            .getLatitude();
                    Log.d("DataManager", "longtitude, latitude : " + longtitude + " , "
                            + latitude);

                    if (Util.calculateDistance(longtitude, latitude,
                            locInfo.longitude, locInfo.latitude) <= 1500.0F) {
                        // The camera is only asked to redraw watermarks; no location request is
                        // sent.
                        lastLocInfo = locInfo;
                        sendRefreshWmMsg();
                        return;
                    }
                }
            }

            refreshLocation(null);
        }
    }

    /**
     * Makes sure the location listener is registered, so a fresh fix arrives.
     */
    public void startLocating() {
        // Does nothing before initAndStartLocService has set the location field.
        if (mSosoMapLocation != null) {
            mSosoMapLocation.checkLocListener();
        }
    }

    public void setForceRefreshLoc(boolean forceRefreshLoc) {
        this.forceRefreshLoc = forceRefreshLoc;
    }

    /**
     * Without network the failure callback runs at once. Otherwise a keyword marks a search, which
     * onGetLocationInfo and autoRefreshLoc treat differently; the results arrive through the
     * location callback.
     */
    public void refreshLocation(String sugName) {
        Logger.d("DataManager", "refreshLocation. keyword = " + sugName);

        if (!Util.hasNetworkConnection(mContext)) {
            mLocationReqCallback.onGetLocationInfoFail(1, 1);
        } else {
            try {
                forceRefreshLoc = false;
                if (!TextUtils.isEmpty(sugName)) {
                    userIptSearch.set(true);
                    mmLocDataModel = MMReportManager.getInstance()
                            .collectingBegin("net.poisearch", 1);
                } else {
                    userIptSearch.set(false);
                    mmLocDataModel = MMReportManager.getInstance()
                            .collectingBegin("net.poiget", 1);
                }

                new LocInfo(mContext, mLocationReqCallback, sugName);
            } catch (Exception e) {
                Log.i("DataManager", "refresh Location fail!");
                Logger.e("DataManager", "refresh Location fail!", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the lastRefreshTime preference each time; -1 when unset. When prefs is null the
     * field's last value is returned.
     */
    public long getLastTimeRefreshLocAndWeather() {
        if (prefs != null) {
            lastTimeRefreshLocAndWeather = prefs
                    .getLong("lastRefreshTime", -1L);
        }
        return lastTimeRefreshLocAndWeather;
    }

    /**
     * Written with commit; errors are only logged.
     */
    public void setLastTimeRefreshLocAndWeather(long time) {
        try {
            lastTimeRefreshLocAndWeather = time;
            prefs.edit()
                    .putLong("lastRefreshTime", time).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted on the camera handler by resetTimer and removed in destroy.
     */
    private final Runnable mRefreshLocTask = new Runnable() {
        @Override
        public void run() {
            autoRefreshLoc();
        }
    };

    /**
     * Restarts the refresh timer: the location is refreshed again 30 minutes after the latest
     * location or weather result, the age at which the camera refreshes it on resume.
     */
    public void resetTimer() {
        if (mCameraHandler != null) {
            mCameraHandler.removeCallbacks(mRefreshLocTask);
            // 30 * 60 * 1000 = 1,800,000 ms; the earlier post is removed first, so at most one run
            // is queued.
            mCameraHandler.postDelayed(mRefreshLocTask, 30 * 60 * 1000L);
        }
    }

    /**
     * Deletes a watermark's files, resets its row, lowers its type's count, reloads and removes
     * its scenes and cached DOM. Returns true unless something throws.
     */
    public boolean deleteWatermarkData(final WatermarkItem item) {

        final String path = item.getResPath();
        final String tid = item.getTid();
        // Files are deleted on another thread and only when they exist; the table steps below do
        // not wait for it.
        if (isWmResLegal(item)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean flag = FileUtil.deleteDirectory(path);
                    Logger.i("DataManager", "[deleteWatermarkData] delete path = "
                            + path + ", flag = " + flag);
                }
            }).start();

        }
        try {
            if (dbHelper != null) {
                dbHelper.getDBHelper().beginTransaction();

                dbHelper.resetWmItemResPath(item.getSid());
                dbHelper.updateWmTypeLegalCount(tid, false);
            }

            // The reload runs inside the open transaction on the same database, so it already sees
            // the reset path.
            loadTypesDataFromDB();
            loadWaterMarkDataFromDB();

            dbHelper.getDBHelper().setTransactionSuccessful();

            // remove the deleted item from scene list also
            for (Iterator<WaterMarkSceneItem> iterator = sceneList.iterator(); iterator
                    .hasNext();) {
                WaterMarkSceneItem scene = iterator.next();
                if (!TextUtils.isEmpty(item.getSid())
                        && item.getSid().equals(scene.getSid())) {
                    iterator.remove();
                }
            }

            CacheManager.getInstance().getWatermarkCache()
                    .removeWatermarkDomFromCache(item.getSid());

            return true;
        } catch (Exception e) {
            Logger.e("DataManager", "Error in deleteWatermarkData.", e);
            return false;
        } finally {
            dbHelper.getDBHelper().endTransaction();
        }
    }

    /**
     * Picks the recommendations for the current solar term: the term read from the dictionary
     * loses its first two characters, and a term not in LunarCalendar.lunarTerm falls back to a
     * fixed key. Any exception gives null.
     */
    public List<String> getSpecifiedLunarTermRecomData(String oldSid,
            String sid, String key) {
        try {
            List<String> orginList = getWatermarkRecomData(oldSid, sid, key);

            Map<String, List<String>> logicLunarTermRecomDataMap = DataManager
                    .getInstance().getSpecifiedLunarTermRecomData(orginList);
            String current24SolarTerm = (String) WaterMarkDictionary
                    .getInstance().getOriginLogicData("lunarCalendar");

            current24SolarTerm = current24SolarTerm.substring(2,
                    current24SolarTerm.length());

            boolean isInLunarTerm = false;
            for (String string : LunarCalendar.lunarTerm) {
                if (string.equals(current24SolarTerm)) {
                    isInLunarTerm = true;
                    break;
                }
            }

            if (!isInLunarTerm) {
                current24SolarTerm = "\u53e4\u8bed";
            }
            List<String> recomThisLunar = logicLunarTermRecomDataMap
                    .get(current24SolarTerm);
            return recomThisLunar;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the cached words when set; otherwise parses the stored JSON on every call without
     * caching it. A parse error gives an empty object.
     */
    public WatermarkWords getWatermarkWords() {
        WatermarkWords words;
        try {
            if (null == watermarkWords) {
                if (prefs == null) {
                    initSharePrefs();
                }
                String jsonStr = prefs.getString("watermark_words",
                        "{}");
                words = JsonUtils.fromJson(jsonStr, WatermarkWords.class);
            } else {
                words = watermarkWords;
            }

        } catch (Exception e) {
            e.printStackTrace();
            words = new WatermarkWords();
        }

        return words;
    }

    /**
     * Caches the words and stores them as JSON; errors are only logged.
     */
    public void setWatermarkWords(WatermarkWords words) {
        try {
            this.watermarkWords = words;

            if (null == prefs) {
                initSharePrefs();
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("watermark_words", JsonUtils.toJson(words));
            if (Util.hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }

            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Words of the first entry with this sid that has word groups, taken only from its first
     * group. Never null; an empty sid gives an empty list.
     */
    public List<String> getWatermarkWordsBySid(String sid) {
        List<String> wordsList;

        if (TextUtils.isEmpty(sid)) {
            wordsList = new ArrayList<String>();
            return wordsList;
        }
        try {
            WatermarkWords wmWords = getWatermarkWords();
            if (null == wmWords || null == wmWords.getWatermarks()
                    || wmWords.getWatermarks().size() == 0) {
                wordsList = new ArrayList<String>();
            } else {
                wordsList = new ArrayList<String>();
                for (WatermarkInfo info : wmWords.getWatermarks()) {
                    if (null == info || TextUtils.isEmpty(info.getSid())
                            || null == info.getWords()
                            || info.getWords().size() == 0) {
                        continue;
                    }
                    if (info.getSid().equals(sid)) {
                        if (null != info.getWords()
                                && info.getWords().size() != 0) {
                            wordsList.addAll(info.getWords().get(0)
                                    .getWordlist());
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            wordsList = new ArrayList<String>();
        }
        return wordsList;
    }

    /**
     * Set when a new anniversary is added to the history.
     */
    public void setCheckAnniversary(boolean checkAnniversary) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("check_anniversary",
                    checkAnniversary);
            if (Util.hasGingerbread()) {
                editor.apply();
            } else {
                editor.commit();
            }
        }
    }

    /**
     * The position written into a saved photo's EXIF: a loaded picture's own position while it is
     * fixed, otherwise the live one. Null before the first fix.
     */
    public Location getExifLocation() {
        // Null when there is neither a fix nor a fixed location; the position is reported under
        // the GPS provider name.
        SosoMapLocation soso = SosoMapLocation.getInstance();
        if (!soso.hasLocation && !soso.isFixedLoaction()) {
            return null;
        }
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(soso.getLatitude());
        location.setLongitude(soso.getLongitude());
        return location;
    }

    /**
     * The chosen place's name for the EXIF description, null when no place is chosen.
     */
    public String getExifDescription() {
        // Reads the field directly, so unlike getCurrentLocInfo it does not load from preferences.
        LocNameAndType loc = lastLocInfo;
        return loc != null ? loc.name : null;
    }

    /**
     * Copies ISO, aperture, model and exposure time from the photo at picPath into the watermark
     * dictionary.
     */
    public void setSpecifiedExifInfo(boolean fromLocal) {
        if (null == picPath) {
            Logger.d("DataManager", "picPath should be initial first");
            return;
        }
        Logger.d("DataManager", "setSpecifiedExifInfo, picPath=" + picPath);
        try {
            ExifInterface exif = new ExifInterface(picPath);
            String isospeedValue = null;
            String aperture = null;
            String shutterSpeed = null;
            String phone = null;

            if (exif != null) {
                Logger.d("DataManager", "exif!=null,exif=" + exif.toString());
                isospeedValue = exif
                        .getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
                aperture = exif.getAttribute(ExifInterface.TAG_F_NUMBER);
                shutterSpeed = exif
                        .getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
                phone = exif.getAttribute(ExifInterface.TAG_MODEL);

                if (!TextUtils.isEmpty(isospeedValue)) {
                    WaterMarkDictionary.getInstance().updateLogicData(
                            ExifInterface.TAG_ISO_SPEED_RATINGS, isospeedValue);
                }
                if (!TextUtils.isEmpty(aperture)) {
                    WaterMarkDictionary.getInstance().updateLogicData(
                            ExifInterface.TAG_F_NUMBER, aperture);
                }
                // for phone.
                if (!TextUtils.isEmpty(phone)) {
                    // A model starting with the model constant's value is shown under a fixed
                    // display name; a missing model shows the app name.
                    if (phone.startsWith("2013022")) {
                        phone = "红米";
                    }
                    WaterMarkDictionary.getInstance().updateLogicData(
                            "phone", phone);
                } else {
                    WaterMarkDictionary.getInstance().updateLogicData(
                            "phone",
                            mContext.getResources().getString(R.string.app_name));
                }

                // Exif shutter speed
                if (!TextUtils.isEmpty(shutterSpeed)) {
                    String shutter_temp = shutterSpeed + "\"";
                    try {

                        float shutterSpeedTime = Float.valueOf(shutterSpeed);
                        if (shutterSpeedTime < 1) {
                            // Exposures under one second are shown as a rounded reciprocal: 0.008
                            // gives 1000 / 8 + 0.5 = 125.5, so "1/125\"". Longer ones keep the raw
                            // text plus the quote mark, for example "2\"".
                            int shutterTemp = (int) (1000 / (shutterSpeedTime * 1000) + 0.5);
                            shutter_temp = "1/" + shutterTemp + "\"";
                        }

                    } catch (Exception e) {
                    }
                    WaterMarkDictionary.getInstance().updateLogicData(
                            ExifInterface.TAG_SHUTTER_SPEED_VALUE, shutter_temp);
                }

            } else {
                if (fromLocal) {
                    WaterMarkDictionary.getInstance().updateLogicData(
                            "phone",
                            mContext.getResources().getString(R.string.app_name));
                }
            }

        } catch (Exception e) {
            Logger.d("DataManager", "setSpecifiedExifInfo FAILURE!");
            e.printStackTrace();
        }
    }

    /**
     * True from init until destroy, judged by whether the database helper is set.
     */
    public boolean isSingletonLegal() {
        if (null != dbHelper) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The queued copy is removed first, so at most one refresh message is waiting.
     */
    public void sendRefreshWmMsg() {
        if (null != mCameraHandler) {
            mCameraHandler.removeMessages(10023);
            mCameraHandler.sendEmptyMessage(10023);
        }
    }

    /**
     * Toggles: when the code is already queued it is removed and nothing is sent, so two quick
     * calls cancel each other.
     */
    public void sendMsgToCamera(int msgCode) {
        if (null != mCameraHandler) {
            if (mCameraHandler.hasMessages(msgCode)) {
                mCameraHandler.removeMessages(msgCode);
            } else {
                mCameraHandler.sendEmptyMessage(msgCode);
            }
        }
    }

    /**
     * Drops a pending bitmap so only the latest preview is delivered.
     */
    public void updatePreviewImage(Bitmap result) {
        if (mCameraHandler != null) {
            mCameraHandler.removeMessages(10052);
            Message msg = mCameraHandler.obtainMessage(10052);
            msg.obj = result;
            Logger.d("DataManager",
                    "updatePreviewImage() ZebraHndlMsgs.MSG_UPDATE_PREVIEW_IMAGE sent");
            msg.sendToTarget();
        }
    }

    /**
     * Counts the download outcomes, empties the status map and sends {success, failed, not
     * downloaded} to the gallery as the message object.
     */
    private void checkAllWmAndClear() {
        int successCount = 0;
        int failedCount = 0;
        int notDownLoadCount = 0;

        if (null != mWmDownloadStatus) {
            for (String sid : mWmDownloadStatus.keySet()) {
                if (TextUtils.isEmpty(sid)) {
                    continue;
                }
                int status = mWmDownloadStatus.get(sid).intValue();
                Logger.d("DataManager", "checkAllWmAndClear sid = " + sid
                        + ", status = " + status);
                switch (status) {
                    case -4:
                        successCount++;
                        break;
                    case -3:
                        failedCount++;
                        break;
                    case -5:
                    case -1:
                        notDownLoadCount++;
                        break;
                }
            }
        }

        Logger.d("DataManager", "checkAllWmAndClear, successCount = " + successCount
                + ", failedCount = " + failedCount + ", notDownloadCount = "
                + notDownLoadCount);
        clearWmDownloadStatus();

        if (null != mGalleryHandler) {
            Message msg = mGalleryHandler
                    .obtainMessage(10046);
            int[] counts = { successCount, failedCount, notDownLoadCount };
            msg.obj = counts;
            msg.sendToTarget();
        }
    }

    /**
     * True when the item's minimum app version is at most the core version; null gives false.
     */
    public boolean isWmVersionCanUsed(WatermarkItem item) {

        boolean needUse = false;
        if (null == item) {
            Logger.e("DataManager", "[isWmVersionCanUsed] item is null, return false");
            return needUse;
        }

        if (item.getAppv() <= VersionManager.getInstance().getWmCoreVersion()) {
            needUse = true;
        }
        Logger.d("DataManager", "[isWmVersionCanUsed] can be used = " + needUse);
        return needUse;
    }

    /**
     * Only an enable flag of 1 shows; null gives false.
     */
    public boolean isWmEnableShow(WatermarkItem item) {
        boolean enableFlag = false;
        if (null == item) {
            Logger.e("DataManager", "[isWmEnableShow] item is null, return false");
            return enableFlag;
        }

        if (1 == item.getEnableFlag()) {
            enableFlag = true;
        } else {
            enableFlag = false;
        }

        return enableFlag;
    }

    /**
     * Needs both a path and a main file. A preset item (mode 1) whose path is outside the storage
     * folder counts as present without a file check; every other item needs the file to exist.
     */
    public boolean isWmResLegal(WatermarkItem item) {
        boolean existFlag = false;
        if (null == item) {
            Logger.e("DataManager", "[isWmResLegal] item is null, return false");
            return existFlag;
        }

        String resPath = item.getResPath();
        String mainFileName = item.getMainFileName();
        File file = null;

        if (!TextUtils.isEmpty(resPath) && !TextUtils.isEmpty(mainFileName)) {
            if (item.getMode() == 1) {
                if (resPath.startsWith(DEFAULT_STORATE_PATH)) {
                    String path = resPath + File.separator + mainFileName;
                    file = new File(path);
                    existFlag = file.exists();
                } else {
                    existFlag = true;
                }
            } else {
                String path = resPath + File.separator + mainFileName;
                file = new File(path);
                existFlag = file.exists();
            }

        }

        Logger.d("DataManager", "[isWmResLegal] existFlag = " + existFlag + ", sid = "
                + item.getSid());
        return existFlag;
    }

    /**
     * Locks on the map while clearing it.
     */
    private void clearWmDownloadStatus() {
        synchronized (mWmDownloadStatus) {
            mWmDownloadStatus.clear();
        }
    }

    /**
     * Same key format as loadOnlineResFromDB uses.
     */
    protected OnlineRes getOnlineRes(String sid, String keyname) {
        return mOnlineRes.get(sid + "_" + keyname);
    }

    /**
     * After the put, all rows are deleted and every entry reinserted, so the table mirrors the
     * map; no transaction wraps it.
     */
    protected void addOnlineRes(String sid, String keyname, OnlineRes res) {
        synchronized (mOnlineRes) {
            Logger.d("DataManager", "addOnlineRes, sid = " + sid + ", keyname = "
                    + keyname + ", res = " + res);
            mOnlineRes.put(sid + "_" + keyname, res);
            dbHelper.delete("online_res", "");
            for (String key : mOnlineRes.keySet()) {
                OnlineRes r = mOnlineRes.get(key);
                Logger.d("DataManager", "addOnlineRes, key = " + key + ", value = " + r);
                dbHelper.insert("online_res", r.getContentValues());
            }
        }
    }

    /**
     * Replaces the array; the old one is not cleared.
     */
    public void setPhotoFaceNodes(QQFaceNode[] nodes) {
        if (photoFaceNodes != null) {
            synchronized (photoFaceNodes) {
                photoFaceNodes = null;
            }
        }

        photoFaceNodes = nodes;
    }

    public QQFaceNode[] getPhotoFaceNodes() {
        if (photoFaceNodes == null) {
            return null;
        } else {
            return photoFaceNodes;
        }
    }

    /**
     * Also records key as the base for getFaceIndexFromKeyname. Example: ("face", 2) gives
     * "faceC".
     */
    public String getDynamicKeynameFromKeyAndIndex(String key, int aimIndex) {
        baseKeyname = key;
        return (baseKeyname + (char) ('A' + aimIndex));
    }

    /**
     * Needs getDynamicKeynameFromKeyAndIndex to have set the base first. Example: base "face" and
     * "faceC" give 'C' - 'A' = 2; a name no longer than the base gives 0.
     */
    public int getFaceIndexFromKeyname(String aimKeyName) {
        int faceIndex = 0;
        int posDiff = baseKeyname.length();
        if (posDiff < aimKeyName.length()) {
            faceIndex = aimKeyName.charAt(posDiff) - 'A';
        }
        return faceIndex;
    }

    //Save the latest QQFaceNodes in case of losing
    public void savePreservedPhotoFaceNodes() {
        // Takes a copy only when no snapshot exists, with each node copied through its copy
        // constructor; later calls keep the first snapshot until clearFaceNodes.
        if (preservedPhotoFaceNodes == null && photoFaceNodes != null) {
            final int size = photoFaceNodes.length;
            preservedPhotoFaceNodes = new QQFaceNode[size];
            for (int index = 0; index < size; index++) {
                QQFaceNode proprty = new QQFaceNode(photoFaceNodes[index]);
                preservedPhotoFaceNodes[index] = proprty;
            }
        }
    }

    /**
     * Puts the snapshot array itself back, so edits made through getPhotoFaceNodes afterwards also
     * change the snapshot.
     */
    public void restorePhotoFaceNodes() {
        if (preservedPhotoFaceNodes != null) {
            photoFaceNodes = preservedPhotoFaceNodes;
        }
    }

    public void clearFaceNodes() {
        photoFaceNodes = null;
        preservedPhotoFaceNodes = null;
    }

    public QQFaceInfo getFaceInfo() {
        return mFaceInfo;
    }

    /**
     * Replaces the face info; clearFaceInfo drops it.
     */
    public void setFaceInfo(QQFaceInfo faceInfo) {
        if (mFaceInfo != null) {
            synchronized (mFaceInfo) {
                mFaceInfo = null;
            }
        }
        mFaceInfo = faceInfo;
    }

    public void clearFaceInfo() {
        mFaceInfo = null;
    }

    public ConditionVariable getSaveShareLocker() {
        return mSaveShareLocker;
    }

    /**
     * Async task that downloads the normal and pressed icons of a watermark type.
     */
    class IconLoader extends AsyncTask<WatermarkTypeItem, Void, Void> {

        @Override
        protected Void doInBackground(WatermarkTypeItem... params) {
            // Both icon URLs must start with "http" or nothing is downloaded; the files are named
            // tid + "_normal" and tid + "_pressed", and a failure on the first skips the second.
            String tid = params[0].getTid();
            String normalUrl = params[0].getIconUrl();

            if (TextUtils.isEmpty(normalUrl)
                    || !normalUrl.startsWith("http")) {
                return null;
            }

            String pressUrl = params[0].getIconSeletedUrl();
            if (TextUtils.isEmpty(pressUrl)
                    || !pressUrl.startsWith("http")) {
                return null;
            }

            try {
                Util.doDownIcon(normalUrl, tid + "_normal", mContext);
                Util.doDownIcon(pressUrl, tid + "_pressed", mContext);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    };
}
