package com.tencent.zebra.logic.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import com.tencent.ibg.camera.R;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.logic.memory.CacheManager;
import com.tencent.zebra.util.FileUtil;
import com.tencent.zebra.util.JsonUtils;
import com.tencent.zebra.util.LocInfo;
import com.tencent.zebra.util.LunarCalendar;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.WatermarkInfo;
import com.tencent.zebra.util.WatermarkWords;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.OnlineRes;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.log.QZLog;
import com.tencent.zebra.util.qqface.QQFaceInfo;
import com.tencent.zebra.util.qqface.QQFaceNode;
import com.tencent.zebra.util.report.mmreport.MMDataModel;
import com.tencent.zebra.util.report.mmreport.MMReportManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataManager {
    public static final String DEFAULT_STORATE_PATH = DataManager.EXTERNAL_STORATE_ROOT_PATH + File.separator + "tencent"
            + File.separator + "StoryCam";
    private SharedPreferences prefs;

    private QQFaceNode[] photoFaceNodes;
    private QQFaceNode[] preservedPhotoFaceNodes = null;
    private QQFaceInfo mFaceInfo;

    public String picPath = null;

    private ArrayList<WaterMarkSceneItem> sceneList = new ArrayList<>();

    private Map<String, OnlineRes> mOnlineRes = new HashMap<>();

    /**
     * Maps a watermark sid to its download status code. Cleared after checkAllWmAndClear reports
     * the counts.
     */
    private Map<String, Integer> mWmDownloadStatus = new ConcurrentHashMap<>();

    private WatermarkWords watermarkWords;
    private Handler mCameraHandler;
    private Handler mGalleryHandler;

    private List<LocNameAndType> userHistoryLocInfoList = new ArrayList<>(5);
    private LocNameAndType lastLocInfo;// last time refresh Location Information

    private List<MemorialDayHistoryItem> memorialDayUserHisList = new ArrayList<>(20);
    private MemorialDayHistoryItem latestMemorialDay;

    public MemorialDayHistoryItem getSystemAnniversary() {
        QZLog.d("DataManager", "getSystemAnniversary. latestMemorialDay = " + latestMemorialDay.toString());
        return latestMemorialDay;
    }

    public List<MemorialDayHistoryItem> getLatesUsedAnniversary() {
        QZLog.d("DataManager", "getLatesUsedAnniversary.");
        return memorialDayUserHisList;
    }

    /**
     * Runs on a new thread, so callers do not wait for the write. The old row with the same name
     * is deleted before the insert, so one row per name remains. setTransactionSuccessful is
     * reached only if both calls return without throwing.
     */
    private void updateAnniUserHistoryDBTransaction(final MemorialDayHistoryItem item) {
        QZLog.d("DataManager", "updateAnniUserHistoryDBTransaction.");
        new Thread(new Runnable() {

            @Override
            public void run() {
                dbHelper.getDBHelper().beginTransaction();
                try {
                    // sqlEscapeString quotes the name. String.valueOf turns a null name into the
                    // text "null".
                    String whereClause = "NAME=" + DatabaseUtils.sqlEscapeString(String.valueOf(item.name));
                    // remove the existing entry of the same name before inserting
                    DBHelper.getInstance().delete("TABLE_MEMORIALDAY_HIS", whereClause);
                    DBHelper.getInstance().insert("TABLE_MEMORIALDAY_HIS",
                            item.getContentValues());
                    dbHelper.getDBHelper().setTransactionSuccessful();
                } catch (Exception e) {
                    Log.e("DataManager", "Error in updateUserHistoryDBTransaction.", e);
                    QZLog.e("DataManager", "Error in updateUserHistoryDBTransaction.", e);
                } finally {
                    dbHelper.getDBHelper().endTransaction();
                }
            }
        }).start();
    }

    /**
     * If the last fix came from a user search, this call only clears that flag and keeps the
     * searched location. Otherwise a saved history location within 1500 of the current position is
     * reused without a network request.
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

                    // Only the first history entry within range is used. Arguments go longitude
                    // first, then latitude.
                    if (Util.calculateDistance(longtitude, latitude,
                            locInfo.longitude, locInfo.latitude) <= 1500.0F) {
                        lastLocInfo = locInfo;
                        sendRefreshWmMsg();
                        return;
                    }
                }
            }

            refreshLocation(null);
        }
    }

    private boolean forceRefreshLoc;

    public void setForceRefreshLoc(boolean forceRefreshLoc) {
        this.forceRefreshLoc = forceRefreshLoc;
    }

    private Context mContext;
    private MMDataModel mmLocDataModel;

    /**
     * With no network, the failure callback runs and forceRefreshLoc is left unchanged. A
     * non-empty keyword marks a user search, which makes the next autoRefreshLoc skip once.
     */
    public void refreshLocation(String sugName) {
        QZLog.d("DataManager", "refreshLocation. keyword = " + sugName);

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
                QZLog.e("DataManager", "refresh Location fail!", e);
                e.printStackTrace();
            }
        }
    }

    private AtomicBoolean userIptSearch = new AtomicBoolean(false);

    /**
     * Re-reads preferences on each call when available. Otherwise it returns the last value set in
     * memory, -1 if none.
     */
    public long getLastTimeRefreshLocAndWeather() {
        if (prefs != null) {
            lastTimeRefreshLocAndWeather = prefs
                    .getLong("lastRefreshTime", -1L);
        }
        return lastTimeRefreshLocAndWeather;
    }

    private long lastTimeRefreshLocAndWeather = -1L;

    /**
     * The field is assigned before preferences are touched, so the in-memory time is updated even
     * when prefs is null and the save throws.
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

    private DBHelper dbHelper;

    /**
     * The resource directory is deleted on a background thread, and only when isWmResLegal finds
     * the main file. The database and in-memory lists are updated whether or not it was found.
     */
    public boolean deleteWatermarkData(final WatermarkItem item) {

        final String path = item.getResPath();
        final String tid = item.getTid();
        if (isWmResLegal(item)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean flag = FileUtil.deleteDirectory(path);
                    QZLog.i("DataManager", "[deleteWatermarkData] delete path = "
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

            // Both reloads run inside the open transaction, before it is marked successful.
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
            QZLog.e("DataManager", "Error in deleteWatermarkData.", e);
            return false;
        } finally {
            dbHelper.getDBHelper().endTransaction();
        }
    }

    public List<String> getSpecifiedLunarTermRecomData(String oldSid,
            String sid, String key) {
        try {
            List<String> orginList = getWatermarkRecomData(oldSid, sid, key);

            Map<String, List<String>> logicLunarTermRecomDataMap = DataManager
                    .getInstance().getSpecifiedLunarTermRecomData(orginList);
            String current24SolarTerm = (String) WaterMarkDictionary
                    .getInstance().getOriginLogicData("lunarCalendar");

            // Drops the first two characters of the dictionary value. A null value or one shorter
            // than two characters throws, and the catch returns null.
            current24SolarTerm = current24SolarTerm.substring(2,
                    current24SolarTerm.length());

            boolean isInLunarTerm = false;
            for (String string : LunarCalendar.lunarTerm) {
                if (string.equals(current24SolarTerm)) {
                    isInLunarTerm = true;
                    break;
                }
            }

            // Any value not found in LunarCalendar.lunarTerm falls back to this fixed key. The
            // result is null when the map has no list for the key.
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
     * While nothing is cached, the JSON is read from preferences again on every call; the parsed
     * result is not stored. A parse failure returns an empty WatermarkWords.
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

    public void setWatermarkWords(WatermarkWords words) {
        try {
            // The cache is set before persisting, so later reads return these words even if saving
            // throws.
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
     * Never returns null. An empty sid or no match gives an empty list. Only the word list of the
     * first words entry of the first matching sid is used.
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
     * Written only when preferences are initialised. apply() on Gingerbread and later saves
     * asynchronously.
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
     * picPath must be set first. ISO and aperture are only written when the EXIF tag is present,
     * so older dictionary values stay otherwise. A missing model is replaced by the app name.
     */
    public void setSpecifiedExifInfo(boolean fromLocal) {
        if (null == picPath) {
            QZLog.d("DataManager", "picPath should be initial first");
            return;
        }
        QZLog.d("DataManager", "setSpecifiedExifInfo, picPath=" + picPath);
        try {
            ExifInterface exif = new ExifInterface(picPath);
            String isospeedValue = null;
            String aperture = null;
            String shutterSpeed = null;
            String phone = null;

            if (exif != null) {
                QZLog.d("DataManager", "exif!=null,exif=" + exif.toString());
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
                            // Values below one second are shown as a rounded reciprocal, e.g.
                            // 0.008 gives 1000 / 8 + 0.5 = 125.5, truncated to 125, so "1/125\"".
                            // Values of one or more, or values that fail to parse, keep the raw
                            // text with a trailing quote, e.g. "2\"".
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
            QZLog.d("DataManager", "setSpecifiedExifInfo FAILURE!");
            e.printStackTrace();
        }
    }

    /**
     * The instance counts as ready once dbHelper has been assigned.
     */
    public boolean isSingletonLegal() {
        if (null != dbHelper) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Any queued refresh is removed first, so at most one refresh message waits in the queue.
     */
    public void sendRefreshWmMsg() {
        if (null != mCameraHandler) {
            mCameraHandler.removeMessages(10023);
            mCameraHandler.sendEmptyMessage(10023);
        }
    }

    /**
     * This toggles rather than sends: if a message with this code is already queued, it is
     * cancelled and nothing new is sent.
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
     * A pending preview is dropped, so only the newest bitmap is delivered.
     */
    public void updatePreviewImage(Bitmap result) {
        if (mCameraHandler != null) {
            mCameraHandler.removeMessages(10052);
            Message msg = mCameraHandler.obtainMessage(10052);
            msg.obj = result;
            QZLog.d("DataManager",
                    "updatePreviewImage() ZebraHndlMsgs.MSG_UPDATE_PREVIEW_IMAGE sent");
            msg.sendToTarget();
        }
    }

    /**
     * Status -4 counts as success, -3 as failed, and -5 and -1 as not downloaded; other values are
     * not counted. The map is cleared before the counts go out as {success, failed,
     * notDownloaded}.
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
                QZLog.d("DataManager", "checkAllWmAndClear sid = " + sid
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

        QZLog.d("DataManager", "checkAllWmAndClear, successCount = " + successCount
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
     * Usable only when the item's app version is not above the current watermark core version. A
     * null item is never usable.
     */
    public boolean isWmVersionCanUsed(WatermarkItem item) {

        boolean needUse = false;
        if (null == item) {
            QZLog.e("DataManager", "[isWmVersionCanUsed] item is null, return false");
            return needUse;
        }

        if (item.getAppv() <= VersionManager.getInstance().getWmCoreVersion()) {
            needUse = true;
        }
        QZLog.d("DataManager", "[isWmVersionCanUsed] can be used = " + needUse);
        return needUse;
    }

    public boolean isWmEnableShow(WatermarkItem item) {
        boolean enableFlag = false;
        if (null == item) {
            QZLog.e("DataManager", "[isWmEnableShow] item is null, return false");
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
     * Mode 1 resources outside DEFAULT_STORATE_PATH count as present without a file check. All
     * other cases need resPath/mainFileName to exist. An empty path or file name gives false.
     */
    public boolean isWmResLegal(WatermarkItem item) {
        boolean existFlag = false;
        if (null == item) {
            QZLog.e("DataManager", "[isWmResLegal] item is null, return false");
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

        QZLog.d("DataManager", "[isWmResLegal] existFlag = " + existFlag + ", sid = "
                + item.getSid());
        return existFlag;
    }

    private void clearWmDownloadStatus() {
        synchronized (mWmDownloadStatus) {
            mWmDownloadStatus.clear();
        }
    }

    protected OnlineRes getOnlineRes(String sid, String keyname) {
        return mOnlineRes.get(sid + "_" + keyname);
    }

    /**
     * Each call stores the entry under sid + "_" + keyname. It then deletes the online_res rows
     * with an empty condition and inserts every map entry again, so each call writes the whole
     * map. Lookups in getOnlineRes do not take this lock.
     */
    protected void addOnlineRes(String sid, String keyname, OnlineRes res) {
        synchronized (mOnlineRes) {
            QZLog.d("DataManager", "addOnlineRes, sid = " + sid + ", keyname = "
                    + keyname + ", res = " + res);
            mOnlineRes.put(sid + "_" + keyname, res);
            dbHelper.delete("online_res", "");
            for (String key : mOnlineRes.keySet()) {
                OnlineRes r = mOnlineRes.get(key);
                QZLog.d("DataManager", "addOnlineRes, key = " + key + ", value = " + r);
                dbHelper.insert("online_res", r.getContentValues());
            }
        }
    }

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
     * Appends a letter to the key: "face" with index 2 gives "faceC". The key is also kept as
     * baseKeyname for getFaceIndexFromKeyname. Indexes above 25 give characters past 'Z'.
     */
    public String getDynamicKeynameFromKeyAndIndex(String key, int aimIndex) {
        baseKeyname = key;
        return (baseKeyname + (char) ('A' + aimIndex));
    }

    /**
     * Inverse of getDynamicKeynameFromKeyAndIndex, using the base key stored by its last call.
     * With base "face", "faceC" gives 'C' - 'A' = 2. Returns 0 when the name is no longer than the
     * base. That method must run first, because baseKeyname starts as null.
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
     * Assigns the preserved array itself, so later changes to photoFaceNodes also change the
     * preserved nodes.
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

    /** Base keyname from which the per-face dynamic keynames are built */
    private String baseKeyname = null;

    public ConditionVariable getSaveShareLocker() {
        return mSaveShareLocker;
    }

    private ConditionVariable mSaveShareLocker = new ConditionVariable();

    /**
     * Async task that downloads the normal and pressed icons of a watermark type.
     */
    class IconLoader extends AsyncTask<WatermarkTypeItem, Void, Void> {

        @Override
        protected Void doInBackground(WatermarkTypeItem... params) {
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
