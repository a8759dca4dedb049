package com.tencent.zebra.logic.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.ConditionVariable;
import android.os.Handler;
import android.text.TextUtils;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.LocNameAndType;
import com.tencent.zebra.util.data.database.MemorialDayHistoryItem;
import com.tencent.zebra.util.data.database.OnlineRes;
import com.tencent.zebra.util.data.database.WaterMarkRecomItem;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.log.QZLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Central cache over the watermark database, the preset watermark data, asset copying and per-sid
 * key names. Maps prefixed "db" mirror database rows; the preset and server maps are working sets
 * that clearAllCaches empties with the rest.
 */
public class DataManager {

    /**
     * checkSDCardDataLegal resets any stored resource path that does not start with this prefix.
     */
    public static final String DEFAULT_STORATE_PATH = EXTERNAL_STORATE_ROOT_PATH + File.separator
            + "tencent" + File.separator + "StoryCam";

    private SosoMapLocation mSosoMapLocation;
    private Boolean mIsDataInit = Boolean.valueOf(false);

    private Context mContext;
    private DBHelper dbHelper;
    private SharedPreferences prefs;
    private ConditionVariable mDataInitLocker = new ConditionVariable();
    // handler
    private Handler mCameraHandler;
    private Handler mGalleryHandler;
    private Handler feedbackHandler;
    private Handler locationHandler;

    // watermark data
    private ArrayList<WatermarkItem> toAddItemList = new ArrayList<WatermarkItem>();
    private ArrayList<WatermarkItem> toDelItemList = new ArrayList<WatermarkItem>();
    private ArrayList<WatermarkItem> toUpdateItemList = new ArrayList<WatermarkItem>();
    private ArrayList<WatermarkTypeItem> toAddTypeList = new ArrayList<WatermarkTypeItem>();
    private ArrayList<WatermarkTypeItem> toUpdateTypeList = new ArrayList<WatermarkTypeItem>();

    private HashMap<String, WatermarkTypeItem> mPresetWmTypeMap = new HashMap<String, WatermarkTypeItem>();
    private HashMap<String, WatermarkItem> mPresetWmItemMap = new HashMap<String, WatermarkItem>();
    private HashMap<String, HashMap<String, WatermarkItem>> mPresetWmMap = new HashMap<String, HashMap<String, WatermarkItem>>();

    private HashMap<String, WatermarkTypeItem> mSeverWmPresetTypeMap = new HashMap<String, WatermarkTypeItem>();
    private HashMap<String, WatermarkItem> mSeverWmPresetItemMap = new HashMap<String, WatermarkItem>();
    private HashMap<String, WatermarkTypeItem> mSeverWmOnlineTypeMap = new HashMap<String, WatermarkTypeItem>();
    private HashMap<String, WatermarkItem> mSeverWmOnlineItemMap = new HashMap<String, WatermarkItem>();
    private HashMap<String, WatermarkTypeItem> mSeverWmHideTypeMap = new HashMap<String, WatermarkTypeItem>();
    private HashMap<String, WatermarkItem> mSeverWmHideItemMap = new HashMap<String, WatermarkItem>();

    private ConcurrentHashMap<String, WatermarkTypeItem> dbWatermarkTypeMap = new ConcurrentHashMap<String, WatermarkTypeItem>();
    private ConcurrentHashMap<String, WatermarkItem> dbWatermarkItemMap = new ConcurrentHashMap<String, WatermarkItem>();
    /**
     * Memo of sid to tid, filled lazily by getTidBySid from dbWatermarkMap.
     */
    private ConcurrentHashMap<String, String> dbWatermarkRelationMap = new ConcurrentHashMap<String, String>();
    /**
     * Keyed by tid, then by sid, to the cached item.
     */
    private ConcurrentHashMap<String, HashMap<String, WatermarkItem>> dbWatermarkMap = new ConcurrentHashMap<String, HashMap<String, WatermarkItem>>();

    // watermark and online info
    private ArrayList<WaterMarkSceneItem> sceneList = new ArrayList<WaterMarkSceneItem>();
    private ArrayList<WaterMarkRecomItem> recommList = new ArrayList<WaterMarkRecomItem>();
    private Map<String, OnlineRes> mOnlineRes = new HashMap<String, OnlineRes>();

    // history location info
    private List<LocNameAndType> userHistoryLocInfoList = new ArrayList<LocNameAndType>(5);
    private HashSet<String> mUserHistoryLocInfoSet = new HashSet<String>();
    private HashMap<String, String> sidKeyTypeMap = new HashMap<String, String>();
    private List<MemorialDayHistoryItem> memorialDayUserHisList = new ArrayList<MemorialDayHistoryItem>(20);


    /**
     * Each value entry carries a four-character prefix, "img$" or "txt$", added by saveKeyNamePair
     * and stripped by getKeynameBySid.
     */
    private HashMap<String, ArrayList<String>> sidKeyNameMap = new HashMap<String, ArrayList<String>>();

    private static final String TAG = "DataManager";

    private static final String PREFS_TAG_COPY_ASSET_SUCCESS = "prefs_tag_copy_asset_success";


    public boolean isDataInit() {
        synchronized (mIsDataInit) {
            return mIsDataInit.booleanValue();
        }
    }

    /**
     * Reads only the first history entry. Returns a single space, never null, when there is no
     * history or that entry has no country name.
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
     * Lazily created on first use, so mContext must already be set.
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
        // Empty sid or key name is ignored, so such pairs are never stored.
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

            // Any type other than 0 or 1 is stored without a prefix, and getKeynameBySid can never
            // return it.
            String tag = "";
            if (type == 0) {
                tag = "img$";
            } else if (type == 1) {
                tag = "txt$";
            }

            // Duplicates are appended, not merged; lookups return the first match in insertion
            // order.
            keyNameList.add(tag + keyName);
        }
    }

    /**
     * Returns the first stored name whose text contains the tag for the type, minus its first four
     * characters. For example, "txt$title" gives "title" for type 1. Returns null when the sid is
     * unknown or has no entry of that type.
     */
    public String getKeynameBySid(final String sid, final int type) {
        String keyname = null;
        List<String> keys = sidKeyNameMap.get(sid);
        if (keys != null && keys.size() > 0) {
            for (String str : keys) {
                if ((type == 0 && str.contains("img$"))
                        || (type == 1 && str.contains("txt$"))) {
                    keyname = str.substring(4);
                    break;
                }
            }
        }
        return keyname;
    }

    public String getCurrentType(String sid, String keyName) {
        if (TextUtils.isEmpty(sid) || TextUtils.isEmpty(keyName)) {
            return null;
        }
        // Key format is sid + "$" + keyName, for example "s1$title"; it must match
        // saveCurrentType.
        return sidKeyTypeMap.get(sid + "$" + keyName);
    }

    public void saveCurrentType(String sid, String keyName, String type) {
        sidKeyTypeMap.put(sid + "$" + keyName, type);
    }

    private void invokeDoCopyAsset() {
    }

    /**
     * Copy asset resources to sdcard. It's synchronous and you need to call method in another thread.
     */
    public boolean copyAssetToSdcard(ArrayList<String> folderNameList) {
        // Blocks on file and database I/O. A failed file clears the flag, but the loop continues
        // with the next file. A null listing clears the flag and stops all remaining folders.
        boolean copyOKFlag = true;

        String[] files = null;
        AssetManager assetManager = null;
        if (mContext != null) {
            assetManager = mContext.getAssets();
        }

        InputStream in = null;
        OutputStream out = null;

        String resPath = null;
        // The folder name doubles as the sid used for the database and cache update below.
        for (String folderName : folderNameList) {
            String folderPath = DEFAULT_STORATE_PATH + File.separator + folderName;

            File dir = new File(folderPath);
            if (!dir.exists()) {
                dir.mkdirs();
                QZLog.d(TAG, "[copyAssetToSdcard] mkdirs = " + dir);
            }

            if (assetManager != null) {
                try {
                    files = assetManager.list(folderName);
                } catch (IOException e) {
                    QZLog.e(TAG, "[copyAssetToSdcard] Failed to get asset file list.", e);
                }
            }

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

                        QZLog.d(TAG, "[copyAssetToSdcard] copy res success, path = " + resPath);

                        // update db resPath
                        int rowCount = 0;
                        // Only a file ending in "xml" is treated as the main file, so only it
                        // rewrites the item's resource path.
                        if (filename.endsWith("xml")) {
                            rowCount = dbHelper.updateWmItemResPath(folderName, folderPath,
                                    filename);
                        }
                        QZLog.d(TAG, "[copyAssetToSdcard] update row count = " + rowCount);
                        // The cached item is the same instance getWmItemBySid hands out, so it is
                        // patched in place to match the updated row without a reload.
                        if (rowCount > 0) {
                            // update the cached item
                            WatermarkItem item = getWmItemBySid(folderName);
                            if (item != null) {
                                item.setResPath(folderPath);
                                item.setMainFileName(filename);
                            }
                            QZLog.d(TAG, "[copyAssetToSdcard] update item to = " + item);
                        }

                    } catch (IOException e) {
                        copyOKFlag = false;
                        QZLog.e(TAG, "[copyAssetToSdcard] Failed to copy asset file: " + filename, e);
                    }
                }
                // end for
            } else {
                QZLog.e(TAG, "[copyAssetToSdcard] assetManager list files is null");
                copyOKFlag = false;
                break;
            }
        }

        return copyOKFlag;
    }

    /**
     * Copies in 1024-byte chunks until end of stream. It closes neither stream; the caller must.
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
     * commit() writes synchronously, so the flag is on disk before the reload below.
     */
    public void setCopyAssetStatus(boolean flag) {
        SharedPreferences prefs = getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
            editor.putBoolean(PREFS_TAG_COPY_ASSET_SUCCESS, flag);
            editor.commit();
        }

        // The check must run before the reload so that reset resource paths reach the rebuilt
        // caches. Types and items are reloaded, and the camera is notified, even when the flag is
        // false.
        if (flag) {

            QZLog.i(TAG, "[setCopyAssetStatus] copy success, invoke check sdcard legal.");

            checkSDCardDataLegal();
        }

        loadTypesDataFromDB();
        loadWaterMarkDataFromDB();

        sendMsgToCamera(20001);

    }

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
        // Without the card, every file would test as missing and every stored path would be reset.
        if (!StorageUtil.isSdCardAvailable()) {
            QZLog.e(TAG, "[checkSDCardDataLegal] SDCard Is Unavailable, return");
            return;
        }

        Cursor c = null;
        try {
            if (dbHelper == null) {
                QZLog.e(TAG, "[checkSdCardDataLegal] dbHelper is null");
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

                QZLog.i(TAG, "[checkSdCardDataLegal] sid = " + sid + ", resPath = " + resPath
                        + ", mainFile = " + mainFile);

                // Rows with no resource path or main file are left untouched. A path under the
                // default storage root is kept only if its main file exists. Any other path is
                // always reset.
                if (!TextUtils.isEmpty(resPath) && !TextUtils.isEmpty(mainFile)) {
                    if (resPath.startsWith(DEFAULT_STORATE_PATH)) {
                        File file = new File(resPath + File.separator + mainFile);
                        if (file != null && file.exists()) {
                            QZLog.d(TAG, "[checkSdCardDataLegal] file is exists");
                        } else {
                            QZLog.e(TAG, "[checkSdCardDataLegal] file is not exists, reset sid:"
                                    + sid + ", resPath = " + resPath);
                            // reset resPath
                            dbHelper.resetWmItemResPath(sid);
                        }

                    } else {
                        // may be occur upgrade, preset resPath maybe not valid.
                        QZLog.d(TAG, "[checkSdCardDataLegal] for upgrade, reset preset sid:" + sid
                                + ", resPath = " + resPath);
                        // reset resPath
                        dbHelper.resetWmItemResPath(sid);
                    }

                } else {
                    QZLog.d(TAG, "[checkSdCardDataLegal] resPath is empty, no need check sid = "
                            + sid);
                }

            }

        } catch (Exception e) {
            QZLog.e(TAG, "[checkSdCardDataLegal] got exception.", e);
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
        QZLog.d(TAG, "[initLocalPreData] + Begin");
        // type addlist merge into dbdata
        Set<String> toAddTypeSet = new HashSet<String>();
        Set<String> toUpdateTypeSet = new HashSet<String>();

        Iterator<String> it = mPresetWmTypeMap.keySet().iterator();
        while (it.hasNext()) {
            String tid = it.next();
            if (!dbWatermarkTypeMap.containsKey(tid)) {
                // The cache now holds the preset instance itself, so later edits through either
                // map affect both.
                dbWatermarkTypeMap.put(tid, mPresetWmTypeMap.get(tid));
                QZLog.d(TAG, "[initLocalPreData] add type tid = " + tid);
                toAddTypeSet.add(tid);
            } else {
                // just update localIdx
                QZLog.d(TAG, "[initLocalPreData] update type tid = " + tid);
                WatermarkTypeItem typeItem = mPresetWmTypeMap.get(tid);
                WatermarkTypeItem targetItem = dbWatermarkTypeMap.get(tid);
                targetItem.setLocalIndex(typeItem.getLocalIndex());
                toUpdateTypeSet.add(tid);
            }
        }
        QZLog.i(TAG, "[initLocalPreData] add type size = " + toAddTypeSet.size());
        QZLog.i(TAG, "[initLocalPreData] update type size = " + toUpdateTypeSet.size());

        Set<String> toAddItemSet = new HashSet<String>();
        Set<String> toUpdateItemSet = new HashSet<String>();

        // item
        it = mPresetWmItemMap.keySet().iterator();
        while (it.hasNext()) {
            String sid = it.next();
            if (!dbWatermarkItemMap.containsKey(sid)) {
                dbWatermarkItemMap.put(sid, mPresetWmItemMap.get(sid));
                QZLog.d(TAG, "[initLocalPreData] add item sid = " + sid);
                toAddItemSet.add(sid);
            } else {
                // just update localIdx
                QZLog.d(TAG, "[initLocalPreData] update item sid = " + sid);
                WatermarkItem item = mPresetWmItemMap.get(sid);
                WatermarkItem target = dbWatermarkItemMap.get(sid);
                target.setLocalIndex(item.getLocalIndex());
                toUpdateItemSet.add(sid);

            }
        }

        QZLog.i(TAG, "[initLocalPreData] add item size = " + toAddItemSet.size());
        QZLog.i(TAG, "[initLocalPreData] update item size = " + toUpdateItemSet.size());

        // All inserts and index updates form one transaction. Any exception skips
        // setTransactionSuccessful, so endTransaction rolls back every write. The cache changes
        // made above are kept either way.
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

        QZLog.d(TAG, "[initLocalPreData] + End");
    }

    private void initSharePrefs() {
        prefs = mContext.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);
    }

    /**
     * 启动地标服务定位当前地理位置
     * 同时定位成功后，可以进行天气信息查询
     */
    public void initAndStartLocService() {
        QZLog.d(TAG, "[initAndStartLocService] + Begin");

        mSosoMapLocation = SosoMapLocation.getInstance();
        if (mSosoMapLocation != null) {
            mSosoMapLocation.init(mContext, mLocationReqCallback, mWeatherReqCallback);
        }
        // notify the camera ui
        if (mCameraHandler != null) {
            // Sent even when no location instance was obtained.
            mCameraHandler.sendEmptyMessage(10033);
        }
        QZLog.d(TAG, "[initAndStartLocService] + End");
    }

    private void clearAllCaches() {
        QZLog.d(TAG, "[clearAllCaches] + Begin");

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
        QZLog.d(TAG, "[clearAllCaches] + End");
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
        QZLog.d(TAG, "[setGalleryHandler] mGalleryHandler = " + mGalleryHandler);
    }

    public void setFeedbackHandler(Handler feedbackHandler) {
        this.feedbackHandler = feedbackHandler;
    }

    public void setLocationHandler(Handler locationHandler) {
        this.locationHandler = locationHandler;
    }

    /**
     * Returns the live cached instance, not a copy; null for an empty or unknown sid.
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

    public String getTidBySid(String sid) {
        String tid = null;
        if (TextUtils.isEmpty(sid)) {
            return tid;
        }

        QZLog.d(TAG, "[getTidBySid] sid = " + sid);
        // The memo is tried first. Only on a miss does the code scan every type's item map.
        if (dbWatermarkRelationMap != null && dbWatermarkRelationMap.containsKey(sid)) {
            tid = dbWatermarkRelationMap.get(sid);
            QZLog.d(TAG, "[getTidBySid] tid find from dbWatermarkRelationMap = " + tid);
        }

        if (TextUtils.isEmpty(tid)) {
            // foreach to find
            Collection<HashMap<String, WatermarkItem>> collect = dbWatermarkMap.values();
            for (HashMap<String, WatermarkItem> map : collect) {
                // Stops at the first map holding the sid, even if its item is null, in which case
                // null is returned. Hash-map iteration order decides which tid wins if a sid sits
                // under several types.
                if (map.containsKey(sid)) {
                    WatermarkItem item = map.get(sid);
                    if (item != null) {
                        tid = item.getTid();
                        if (dbWatermarkRelationMap != null) {
                            dbWatermarkRelationMap.put(sid, tid);
                        }
                    }
                    QZLog.d(TAG, "[getTidBySid] tid find by foreach = " + tid);
                    break;
                }
            }
        }
        return tid;
    }

    /**
     * Returns the live key set of the cached inner map, not a copy. Returns null for an empty or
     * unknown tid.
     */
    public Set<String> getSidsByTid(String tid) {
        Set<String> sids = null;
        if (TextUtils.isEmpty(tid)) {
            return sids;
        }
        QZLog.d(TAG, "[getSidsByTid] tid = " + tid);
        HashMap<String, WatermarkItem> collect = dbWatermarkMap.get(tid);
        if (collect != null) {
            sids = collect.keySet();
        }

        return sids;
    }

    /**
     * Case-insensitive match. Returns 0 both for a match at the first position and when no type
     * matches, so callers cannot tell the two apart.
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
     * Case-insensitive match on tid; returns null when none matches.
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
}
