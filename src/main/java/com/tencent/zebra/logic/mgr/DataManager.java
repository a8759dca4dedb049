package com.tencent.zebra.logic.mgr;

import android.content.Context;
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
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.FaceInfoItem;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.LocationInfoItem;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.data.database.WeatherInfoItem;
import com.tencent.zebra.util.log.QZLog;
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

/**
 * Holds state shared across screens: preference keys, the current location and chosen place,
 * weather, face data and the callback that refreshes the location.
 */
public class DataManager {

    private static final String TAG = "DataManager";

    private static DataManager instance;

    /**
     * Read once at class load. A storage location that changes later is not picked up.
     */
    public static final String EXTERNAL_STORATE_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String TENCENT_FOLDER = "tencent";
    public static final String ZEBRA_FOLDER = "StoryCam";
    /**
     * Example: a root of /storage/emulated/0 gives /storage/emulated/0/tencent/StoryCam.
     */
    public static final String DEFAULT_STORATE_PATH = EXTERNAL_STORATE_ROOT_PATH + File.separator + TENCENT_FOLDER + File.separator + ZEBRA_FOLDER;

    public static final String CACHE_DIR = "watermarkcache";
    public static final String DEFAULT_IMAGE_CACHE_DIR = "image_cache";

    public static final String DATA_SHARE_PREFS_NAME = "data_mgr_prefs";
    public static final String DATA_SHARE_PREFS_DEBUG = "debug_mod";
    private static final String WATERMARK_WORDS = "watermark_words";
    private static final String PERSONAL_INFO = "personal_json_info";
    public static final String PREFS_TAG_COPY_ASSET_SUCCESS = "prefs_tag_copy_asset_success";
    @Deprecated
    public static final String CUR_PUSH_VERSION = "push_ver";

    /**
     * Altitude sentinel for "no GPS". It is kept apart from the default last-press altitude so the
     * two cases can be told apart.
     */
    public static final double NO_GPS_ALTITUDE = -20000.0;

    /**
     * Default for the stored last-press altitude. It differs from NO_GPS_ALTITUDE, so both
     * sentinels can be checked separately.
     */
    public static final double DEFAULT_LAST_SHUT_BUTTON_PRESS_ALTITUDE = -10000.0;

    public static final String SPLASH_FILE = "splash_res";
    public static final String SPLASH_START_TIME = "splash_start_time";
    public static final String SPLASH_END_TIME = "splash_end_time";
    public static final String SPLASH_LOCATION = "splash_location";
    /**
     * 1000 × 60 × 60 × 2 = 7,200,000 ms, compared with the time since the last location and
     * weather refresh.
     */
    private static final long TWO_HOURS = 1000L * 60 * 60 * 2;

    public static final int ERROR_CODE_CONNECT_FAIL = 1;
    public static final int ERROR_CODE_TIME_OUT = 2;
    public static final int ERROR_CODE_JSON_ERROR = 3;
    public static final int ERROR_CODE_NO_CONNECTION = 4;
    public static final int ERROR_CODE_LOCATION_FAILED = 5;

    /**
     * Every status needs its own value. Only the begin status is zero, and the rest are negative.
     */
    public static final int WM_DOWNLOAD_STATUS_BEGIN_DOWNLOAD = 0;
    public static final int WM_DOWNLOAD_STATUS_PENDING = -1;
    public static final int WM_DOWNLOAD_STATUS_NONE = -2;
    public static final int WM_DOWNLOAD_STATUS_FAILED = -3;
    public static final int WM_DOWNLOAD_STATUS_SUCCESS = -4;
    public static final int WM_DOWNLOAD_STATUS_CANCEL = -5;

    public static final int LOCAL_INDEX_BASE_FOR_DOWNLOADED_WATERMARK = 10000;

    /**
     * Device model string paired with the display name held in MODEL_RED_MI_DES.
     */
    public static final String MODEL_RED_MI_ORI = "2013022";
    public static final String MODEL_RED_MI_DES = "\u7ea2\u7c73";


    private LocationInfoItem locInfoItem;
    public String currentPhotoPath;
    public String[] sunRiseSetTime;
    public int sunrizesetRadius;
    public int sunrizesetCenterPtX;
    public int sunrizesetCenterPtY;
    public boolean sunrisesetRalativedValueParsed = false;
    public float standardSize = 528f;
    public int[] sceneIndexForFaces = null;

    public static final String KEY_CHECK_ANNIVERSARY = "check_anniversary";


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

    private DBHelper dbHelper = null;

    private static final int POI_MAX_CACHE_COUNT = 100;

    private static final int OP_DATA_MASK_WATERMARK = 1;

    public static final String PUSH_KEY_SCENE_ID = "sceneId";
    public static final String PUSH_KEY_WM_ID = "wmId";
    public static final String PUSH_KEY_MODE = "mode";
    public static final String PUSH_KEY_KEYNAME = "keyname";

    /**
     * These entries equal KEY_PROFILE_QQ, KEY_PROFILE_WEIXIN and KEY_PROFILE_PHONE in that order,
     * so the array and the single keys must change together.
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

    private static final int POI_MAX_DISPLAY_COUNT = 5;

    private SharedPreferences prefs;
    private volatile boolean updateLock;
    private static final Object sceneLock = new Object();
    private static final Object markRefreshLock = new Object();
    /**
     * Radius used by both location callbacks to decide whether a history entry or the chosen
     * location is near the current position. It matches the 1.5 km described there.
     */
    private static final float MIN_DISTANCE = 1500.0f;

    private boolean isWeatherPhenoChanged;
    private volatile String mNewestWatermarkSid;
    private static String mCurrentAppVersionName;
    private static int mCurrentAppVersionCode;
    private static String mDeviceImei;

    private QQFaceInfo mFaceInfo;
    private FaceInfoItem mFaceInfoItem;
    private WatermarkWords watermarkWords;
    private WeatherInfoItem mWeatherInfoItem;
    private MemorialDayHistoryItem latestMemorialDay;
    private QQFaceNode[] photoFaceNodes;
    private LocNameAndType lastLocInfo;
    /**
     * POI_MAX_DISPLAY_COUNT is only the initial capacity. It does not limit how many entries the
     * list can hold.
     */
    private List<LocNameAndType> userHistoryLocInfoList = new ArrayList<LocNameAndType>(POI_MAX_DISPLAY_COUNT);
    private String curVer;
    private String curVerTmp;
    private AtomicBoolean userIptSearch = new AtomicBoolean(false);
    public boolean isMakeuped = false;
    public String picPath = null;

    private SosoMapLocation mSosoMapLocation;

    private MMDataModel mmLocDataModel;
    private MMDataModel mmWeatherDataModel;

    private Handler mGalleryHandler;
    private Handler mCameraHandler;
    private Handler locationHandler;
    private Handler feedbackHandler;

    private double altitude;
    private boolean forceRefreshLoc;

    // 按本地索引、服务器索引或优先级对水印分类及水印进行排序
    Comparator<WatermarkTypeItem> localTypeComparator = new Comparator<WatermarkTypeItem>() {

        @Override
        public int compare(WatermarkTypeItem object1, WatermarkTypeItem object2) {
            // 按本地索引升序
            if (object1.getLocalIndex() != object2.getLocalIndex()) {
                // The indices must be small enough that their difference fits in an int. Example:
                // 2 vs 7 gives -5, so 2 sorts first. Equal indices return 0, so a stable sort
                // keeps their input order.
                return object1.getLocalIndex() - object2.getLocalIndex();
            } else {
                return 0;
            }
        }

    };
    Comparator<WatermarkTypeItem> svrTypeComparator = new Comparator<WatermarkTypeItem>() {

        @Override
        public int compare(WatermarkTypeItem object1, WatermarkTypeItem object2) {
            // 按服务器索引降序
            if (object1.getSvrIndex() != object2.getSvrIndex()) {
                // Descending: 5 vs 2 gives 2 - 5 = -3, so 5 sorts first. The difference must fit
                // in an int.
                return object2.getSvrIndex() - object1.getSvrIndex();
            } else {
                return 0;
            }
        }

    };
    Comparator<WatermarkItem> localMarkComparator = new Comparator<WatermarkItem>() {

        @Override
        public int compare(WatermarkItem object1, WatermarkItem object2) {
            // 按本地索引升序
            if (object1.getLocalIndex() != object2.getLocalIndex()) {
                // Same ascending rule as the type comparator, applied to single watermarks.
                return object1.getLocalIndex() - object2.getLocalIndex();
            } else {
                return 0;
            }
        }

    };
    Comparator<WatermarkItem> svrMarkComparator = new Comparator<WatermarkItem>() {

        @Override
        public int compare(WatermarkItem object1, WatermarkItem object2) {
            // 按优先级降序
            if (object1.getPriority() != object2.getPriority()) {
                // Higher priority first: 9 vs 4 gives -5, so 9 sorts first. The difference must
                // fit in an int.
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

        @Override
        /**
         * 获取位置以及后续关联信息回调
         * @param locInfoItemParam 位置信息
         */
        public void onGetLocationInfo(LocationInfoItem locInfoItemParam) {
            QZLog.d(TAG, "[onGetLocationInfo] + Begin");
            // A null result only logs. No report is sent and no handler is notified.
            if (locInfoItemParam == null) {
                QZLog.d(TAG, "in mLocationReqCallback locInfoItemParam == null");
            } else {
                QZLog.d(TAG, "[onGetLocationInfo] LocationInfoItem = " + locInfoItemParam.toString());
                if (mmLocDataModel != null) {
                    // The location collecting session is closed with result 0 only on a non-null
                    // result.
                    MMReportManager.getInstance().collectingEnd(mmLocDataModel, 0);
                }
                try {
                    ReportInfo reportInfo = ReportInfo.create(10, 34);
                    reportInfo.setRet(0);
                    DataReport.getInstance().report(reportInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (locInfoItem == null) {
                    QZLog.d(TAG, "in mLocationReqCallback locInfoItem == null");
                    // 第一次定位获取到后， 默认显示第一项
                    LocNameAndType tmpLocInfo = getPrefsLastChosenLocInfoName();
                    // Persists the first POI only on the first fix of this instance, and only when
                    // preferences hold neither a name nor a type. getLocList() is dereferenced
                    // without a null check here, so it must not be null. The returned tmpLocInfo
                    // must also be non-null.
                    if (tmpLocInfo.name == null && tmpLocInfo.type == null && locInfoItemParam.getLocList().size() != 0) {
                        LocNameAndType tmpSavedLocInfo = locInfoItemParam.getLocList().get(0);
                        setLastChosenLocInfo(tmpSavedLocInfo);
                    }
                }
                if (locInfoItemParam.getLocList().size() != 0) {
                    LocNameAndType lastLocation = locInfoItemParam.getLocList().get(0);
                    // Hong Kong, Taiwan and Macao are recognised by provinceName and reported as
                    // the country in place of countryName.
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
                int size = userHistoryLocInfoList.size();
                // While userIptSearch is set, the history check is skipped and inRange stays
                // false, so the block below still replaces lastLocInfo with the first POI.
                if (userIptSearch.get() == false) {
                    for (int i = 0; i < size; i++) {
                        LocNameAndType tmpLocAndNmae = userHistoryLocInfoList.get(i);
                        if (tmpLocAndNmae != null) {
                            double lastLongitude;
                            double lastLatitude;
                            // The reference point is the previous fix, or the coordinates stored
                            // in preferences when no fix exists yet. Index 0 is longitude and
                            // index 1 is latitude.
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

                // locInfoItem is replaced only after the history comparison, so the loop above
                // measures from the previous fix, not the new one. Swapping these steps would
                // compare the new position with itself.
                locInfoItemParam.setStartTime(System.currentTimeMillis());
                locInfoItem = locInfoItemParam;
                // If the chosen location is 1500 or more from the new fix, it falls back to the
                // first POI of the new fix, even when the history check matched.
                if (lastLocInfo != null && Util.calculateDistance(lastLocInfo.longitude, lastLocInfo.latitude, locInfoItem.getLongitude(), locInfoItem.getLatitude()) >= MIN_DISTANCE) {
                    if (locInfoItem.getLocList() != null && locInfoItem.getLocList().size() > 0) {
                        lastLocInfo = locInfoItem.getLocList().get(0);
                    }
                }

                // 如果是fixedLocation模式且当前没有选择地址 则修正
                if (SosoMapLocation.getInstance().isFixedLoaction()) {
                    if (lastLocInfo == null) {
                        if (locInfoItem.getLocList() != null && locInfoItem.getLocList().size() > 0) {
                            lastLocInfo = locInfoItem.getLocList().get(0);
                        }
                    }
                }

                // Both handlers are notified only after locInfoItem and lastLocInfo are set, so
                // receivers of 10005 read the updated state. The observer is told last.
                if (mCameraHandler != null) {
                    mCameraHandler.sendEmptyMessage(10005);
                }
                if (locationHandler != null) {
                    locationHandler.sendEmptyMessage(10005);
                }
                WatermarkDataObserver.getInstance().onLocationUpdate();
            }
        }

        @Override
        /**
         * 获取位置以及后续关联信息失败回调
         * @param errorCode 错误码
         */
        public void onGetLocationInfoFail(int errorCode, int ozErrCode) {
            QZLog.d(TAG, "[onGetLocationInfoFail] errorCode:" + errorCode + " ozErrCode:" + ozErrCode);
            // record location report.
            try {
                // The report uses the same ids as the success path, with ozErrCode as the result
                // in place of 0.
                ReportInfo reportInfo = ReportInfo.create(10, 34);
                reportInfo.setRet(ozErrCode);
                DataReport.getInstance().report(reportInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // 上次刷新不超过两小时时， 判断历史中使用的位置坐标是否位于1.5km附近， 如果是则更新位置信息
            boolean inRange = false;
            // The two-hour window is measured from the stored refresh time, not from the last
            // successful fix.
            long lastInvalidtimes = DataManager.getInstance().getLastTimeRefreshLocAndWeather();
            // A stored refresh time of -1 also runs the history search; only a refresh older than
            // two hours skips it. Example: 9,000,000 ms since the last refresh is more than
            // 7,200,000, so no search runs and lastLocInfo is cleared below.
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
                            // Unlike the success path, a failed fix adopts the first history entry
                            // within 1500 of the last known position as the chosen location.
                            lastLocInfo = tmpLocAndNmae;
                            break;
                        }
                    }
                }
            }

            // With no nearby history entry, the chosen location is dropped, so the UI gets no
            // stale place name after a failed fix.
            if (inRange == false) {
                lastLocInfo = null;
            }

            // Failure is signalled with 10013 and the caller's errorCode in arg1. Success uses
            // 10005 with no argument.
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


}
