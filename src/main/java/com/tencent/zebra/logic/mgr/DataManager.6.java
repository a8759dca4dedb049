package com.tencent.zebra.logic.mgr;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;
import WMDBClientInterface.stVersions;
import WMDBClientInterface.stWMDBCombinReq;
import WMDBClientInterface.stWMDBCombinRsp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;

import com.qq.jce.wup.UniPacket;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.data.database.DBHelper;
import com.tencent.zebra.util.data.database.WMAdItem;
import com.tencent.zebra.util.data.database.WMOpDataItem;
import com.tencent.zebra.util.data.database.WMResoucesItem;
import com.tencent.zebra.util.data.database.WaterMarkRecomItem;
import com.tencent.zebra.util.data.database.WaterMarkSceneItem;
import com.tencent.zebra.util.data.database.WatermarkItem;
import com.tencent.zebra.util.data.database.WatermarkTypeItem;
import com.tencent.zebra.util.log.QZLog;
import com.tencent.zebra.util.lz4.Lz4Utils;
import com.tencent.zebra.util.network.HttpListener;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.network.JceUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DataManager {
    private static String mDeviceImei;

    private HashMap<String, WatermarkTypeItem> mSeverWmHideTypeMap = new HashMap();
    private HashMap<String, WatermarkItem> mSeverWmHideItemMap = new HashMap();

    private HashMap<String, WatermarkTypeItem> mSeverWmOnlineTypeMap = new HashMap();
    private HashMap<String, WatermarkItem> mSeverWmOnlineItemMap = new HashMap();

    private HashMap<String, WatermarkTypeItem> mSeverWmPresetTypeMap = new HashMap();
    private HashMap<String, WatermarkItem> mSeverWmPresetItemMap = new HashMap();

    private volatile String mNewestWatermarkSid;


    private volatile Boolean mIsNewVersionAvailable = Boolean.valueOf(false);
    private DBHelper dbHelper;
    private volatile boolean updateLock;
    private Context mContext;
    private ArrayList<WaterMarkSceneItem> sceneList = new ArrayList();

    private ArrayList<WaterMarkRecomItem> recommList = new ArrayList();
    private Handler mGalleryHandler;


    public void doCheckAndUpdate(final boolean forceRefresh) {
        QZLog.d("DataManager", "[doCheckAndUpdate] + Begin, forceRefresh = " + forceRefresh);
        long st = System.currentTimeMillis();
        // This is a busy guard, not a lock. While a request is in flight, a second call sends
        // message 10022 with arg -1 and returns without sending anything. Every exit of the
        // response listener clears the flag again, including the failure path.
        if (this.updateLock) {
            sendMsgToWatermarkShop(10022, -1);
            return;
        }
        this.updateLock = true;
        stReqHeader header = JceUtils.buildHeader("WatermarkDB", "WMDBCombinCompress", getCurAppVerCode(), mDeviceImei);
        stVersions versions = VersionManager.getInstance().loadLocalStVersions(forceRefresh);
        QZLog.d("DataManager", "[doCheckAndUpdate] mDeviceImei = " + mDeviceImei);
        QZLog.d("DataManager", "[doCheckAndUpdate] cur_wm_ver = " + versions.getWatermarkVersion());
        QZLog.d("DataManager", "[doCheckAndUpdate] cur_wm_ver_int = " + versions.getWatermarkVersionInt());
        QZLog.d("DataManager", "[doCheckAndUpdate] cur_wm_ver_adv = " + versions.getWatermarkVersionAdv());
        QZLog.d("DataManager", "[doCheckAndUpdate] cur_wm_res_ver = " + versions.getWmResourceVersion());
        QZLog.d("DataManager", "[doCheckAndUpdate] cur_flash_ver = " + versions.getFlashSceenVersion());
        QZLog.d("DataManager", "[doCheckAndUpdate] cur_push_ver = " + versions.getAndroidPushVersion());
        QZLog.d("DataManager", "[doCheckAndUpdate] cur_ad_ver = " + versions.getAdVersion());
        QZLog.d("DataManager", "[doCheckAndUpdate] cur_op_ver = " + versions.getOpVersion());
        // The op version sent is always -1, whatever value was loaded locally. The loaded value
        // only appears in the log line above.
        versions.setOpVersion(-1);
        stWMDBCombinReq req = new stWMDBCombinReq();
        req.versions = versions;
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

            @Override
            public void onGetResponseFailed(Exception e, int statusCode) {
                DataManager.this.dealWithUpdateWatermarkError(e);
                DataManager.this.updateLock = false;
            }

            @Override
            public void onGetResponseSucceed(byte[] data, int responseCode) {
                try {
                    if (data == null || data.length == 0) {
                        sendMsgToWatermarkShop(10001, 10016);
                    } else {
                        QZLog.v("DataManager", "[doCheckAndUpdate] status code = " + responseCode + ", response = " + data);
                        UniPacket packet1 = new UniPacket();
                        packet1.setEncodeName("UTF-8");
                        QZLog.d("DataManager", "[doCheckAndUpdate], response length = " + data.length);
                        // A null or empty result from decompression is reported the same way as an
                        // empty HTTP body, with message 10001 and arg 10016.
                        byte[] responseDecoded = Lz4Utils.decompress(data, data.length, 100000);
                        if (responseDecoded == null || responseDecoded.length == 0) {
                            sendMsgToWatermarkShop(10001, 10016);
                        } else {
                            packet1.decode(responseDecoded);
                            stRspHeader rspHeader = (stRspHeader) packet1.get("stRspHeader");
                            if (rspHeader == null || rspHeader.iRet != 0) {
                                QZLog.e("DataManager", "[doCheckAndUpdate] got header empty");
                                sendMsgToWatermarkShop(10001, 10016);
                                // This early return and the one below still pass through the
                                // finally block, so the update flag is cleared.
                                return;
                            }
                            stWMDBCombinRsp wmdbCombinRsp = (stWMDBCombinRsp) packet1.get("stWMDBCombinRsp");
                            if (wmdbCombinRsp == null || wmdbCombinRsp.curVersions == null || wmdbCombinRsp.retures == null) {
                                QZLog.e("DataManager", "[doCheckAndUpdate] got response empty");
                                sendMsgToWatermarkShop(10001, 10016);
                                return;
                            }
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.retures.retWatermark = " + wmdbCombinRsp.retures.retWatermark);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.retures.retFlashScreen = " + wmdbCombinRsp.retures.retFlashScreen);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.retures.retWMResource = " + wmdbCombinRsp.retures.retWMResource);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.retures.retAD = " + wmdbCombinRsp.retures.retAD);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.retures.retOperation = " + wmdbCombinRsp.retures.retOperation);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.retures.retAndroidPush = " + wmdbCombinRsp.retures.retAndroidPush);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.retures.retWatermarkInt = " + wmdbCombinRsp.retures.retWatermarkInt);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.retures.retWatermarkAdv = " + wmdbCombinRsp.retures.retWatermarkAdv);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.watermarkVersion = " + wmdbCombinRsp.curVersions.watermarkVersion);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.flashSceenVersion = " + wmdbCombinRsp.curVersions.flashSceenVersion);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.wmResourceVersion = " + wmdbCombinRsp.curVersions.wmResourceVersion);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.adVersion = " + wmdbCombinRsp.curVersions.adVersion);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.opVersion = " + wmdbCombinRsp.curVersions.opVersion);
                            QZLog.d("DataManager", "[doCheckAndUpdate] rsp.curVersions.androidPushVersion = " + wmdbCombinRsp.curVersions.androidPushVersion);

                            clearServerCacheList();
                            if (wmdbCombinRsp.retures.retWatermark == 1) {
                                QZLog.e("DataManager", "[doCheckAndUpdate] ---> get online OK");
                                setNewVersionFlag(true);
                                generateServerWmData(0, wmdbCombinRsp.categories, wmdbCombinRsp.watermarks, wmdbCombinRsp.curVersions.watermarkVersion);
                            } else {
                                QZLog.e("DataManager", "[doCheckAndUpdate] online is the latest");
                                sendMsgToWatermarkShop(10001, 10021);
                            }
                            if (wmdbCombinRsp.retures.retWatermarkInt == 1) {
                                QZLog.e("DataManager", "[doCheckAndUpdate] ---> get preset OK");
                                generateServerWmData(1, wmdbCombinRsp.categories, wmdbCombinRsp.watermarksInt, wmdbCombinRsp.curVersions.watermarkVersionInt);
                            } else {
                                QZLog.e("DataManager", "[doCheckAndUpdate] preset is latest");
                            }
                            if (wmdbCombinRsp.retures.retWatermarkAdv == 1) {
                                QZLog.e("DataManager", "[doCheckAndUpdate] ---> get Hide OK");
                                generateServerWmData(2, wmdbCombinRsp.categories, wmdbCombinRsp.watermarksAdv, wmdbCombinRsp.curVersions.watermarkVersionAdv);
                            } else {
                                QZLog.e("DataManager", "[doCheckAndUpdate] Hide is latest");
                            }

                            // The three putAll calls run in order online, preset, hide. On a
                            // duplicate key the later map wins, so a hide entry replaces a preset
                            // one, which replaces an online one. Changing the order changes which
                            // item survives.
                            ConcurrentHashMap<String, WatermarkTypeItem> allTypesMap = new ConcurrentHashMap();
                            allTypesMap.putAll(mSeverWmOnlineTypeMap);
                            allTypesMap.putAll(mSeverWmPresetTypeMap);
                            allTypesMap.putAll(mSeverWmHideTypeMap);
                            QZLog.e("DataManager", "[doCheckAndUpdate] server allTypesMap.size = " + allTypesMap.size());
                            ConcurrentHashMap<String, WatermarkItem> allItemsMap = new ConcurrentHashMap();
                            allItemsMap.putAll(mSeverWmOnlineItemMap);
                            allItemsMap.putAll(mSeverWmPresetItemMap);
                            allItemsMap.putAll(mSeverWmHideItemMap);
                            QZLog.e("DataManager", "[doCheckAndUpdate] server allItemsMap.size = " + allItemsMap.size());
                            processWmAllData(allTypesMap, allItemsMap);

                            if (wmdbCombinRsp.retures.retFlashScreen == 1) {
                                processFlashData(wmdbCombinRsp.flashScreen, wmdbCombinRsp.curVersions.flashSceenVersion);
                            }
                            if (wmdbCombinRsp.retures.retWMResource == 1) {
                                processWmResData(wmdbCombinRsp.wmResources, wmdbCombinRsp.curVersions.wmResourceVersion);
                            }
                            if (wmdbCombinRsp.retures.retAD == 1) {
                                // The ad version is saved only after processAdData returns. If
                                // processing throws, the stored version keeps its old value and
                                // the exception goes no further than this catch.
                                try {
                                    processAdData(wmdbCombinRsp.ads);
                                    VersionManager.getInstance().saveAdVersion(wmdbCombinRsp.curVersions.adVersion);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (wmdbCombinRsp.retures.retOperation == 1) {
                                // Same ordering as the ad branch: the op version is saved only
                                // after processOpData finishes without throwing.
                                try {
                                    processOpData(wmdbCombinRsp.opData);
                                    VersionManager.getInstance().saveOpVersion(wmdbCombinRsp.curVersions.opVersion);
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            if (wmdbCombinRsp.retures.retAndroidPush == 1) {
                            }
                        }
                    }
                } catch (Exception e3) {
                    QZLog.e("DataManager", "[doCheckAndUpdate] onGetResponseSucceed got error.", e3);
                    sendMsgToWatermarkShop(10001, 10016);
                } finally {
                    // The flag is cleared on every outcome of a successful HTTP response,
                    // including empty data, a bad header and exceptions. Without this, every later
                    // doCheckAndUpdate call would be rejected.
                    DataManager.this.updateLock = false;
                }
            }
        };

        String url = JceUtils.buildJceUrl("WatermarkDB", "WMDBCombinCompress");
        QZLog.d("DataManager", "[doCheckAndUpdate] url = " + url);
        // The request runs on its own thread, so this method returns before any response arrives.
        // The time cost logged below covers only building the request.
        new Thread(new HttpUtil(url, mListener, bodyData)).start();
        QZLog.d("DataManager", "[doCheckAndUpdate] time cost = " + (System.currentTimeMillis() - st));
        QZLog.d("DataManager", "[doCheckAndUpdate] + End");
    }


    /**
     * When no gallery handler is set, the message is dropped and only an error is logged.
     */
    private void sendMsgToWatermarkShop(int what, int arg1) {
        if (this.mGalleryHandler != null) {
            Message message = this.mGalleryHandler.obtainMessage(what);
            message.arg1 = arg1;
            message.sendToTarget();
            return;
        }
        QZLog.e("DataManager", "[sendMsgToWatermarkShop] the mGalleryHandler is null");
    }

    public void updateGalleryData(boolean isSilence) {
        QZLog.d("DataManager", "updateGalleryData.");

        // isSilence is passed straight through as forceRefresh.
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

    private void dealWithUpdateWatermarkError(Throwable e) {
        // The update flag is cleared here, and the failure callback clears it again. The error is
        // always reported as 10001/10016.
        this.updateLock = false;
        sendMsgToWatermarkShop(10001, 10016);
        e.printStackTrace();
    }

    public WaterMarkSceneItem downloadAndUpdateDb(WaterMarkSceneItem item) {
        return item;
    }

    private void updateAdDataByTransaction(List<WMAdItem> adList) throws Exception {
        QZLog.d("DataManager", "updateAdDataByTransaction, ads size = " + adList.size());
        SQLiteDatabase sqLiteDatabase = this.dbHelper.getDBHelper();
        // The delete and all inserts share one transaction. If any insert throws,
        // setTransactionSuccessful is skipped, so endTransaction rolls back the delete too and the
        // old ad rows remain. The exception is rethrown, so the caller skips saving the ad
        // version.
        sqLiteDatabase.beginTransaction();
        this.dbHelper.execSQL("DELETE FROM TABLE_AD_ITEM");
        try {
            for (WMAdItem ad : adList) {
                QZLog.d("DataManager", "updateAdDataByTransaction(), ad = " + ad);
                this.dbHelper.insert("TABLE_AD_ITEM", ad.getContentValues());
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            QZLog.e("DataManager", "Error caught in updateAdDataByTransaction", e);
            throw e;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    private void updateOpDataByTransaction(List<WMOpDataItem> opList) throws Exception {
        QZLog.d("DataManager", "updateOpDataByTransaction, ops size = " + opList);
        SQLiteDatabase sqLiteDatabase = this.dbHelper.getDBHelper();
        // Same all-or-nothing replace as the ad table. A failed insert keeps the old op rows and
        // is rethrown to the caller.
        sqLiteDatabase.beginTransaction();
        this.dbHelper.execSQL("DELETE FROM TABLE_OPDATA");
        try {
            for (WMOpDataItem op : opList) {
                this.dbHelper.insert("TABLE_OPDATA", op.getContentValues());
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            QZLog.e("DataManager", "Error caught in updateAdDataByTransaction", e);
            throw e;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    private void updateResourcesDataByTransaction(SparseArray<WMResoucesItem> resources) {
        QZLog.d("DataManager", "updateResourcesDataByTransaction");
        SQLiteDatabase sqLiteDatabase = this.dbHelper.getDBHelper();
        // All-or-nothing replace of the resource table. Unlike the ad and op updates, a failure is
        // logged and not rethrown, so the caller cannot tell that the old rows were kept.
        sqLiteDatabase.beginTransaction();
        this.dbHelper.execSQL("DELETE FROM TABLE_WM_RES_ITEM");
        try {
            for (int i = 0; i < resources.size(); i++) {
                // Rows are inserted in SparseArray key order, one per entry.
                this.dbHelper.insert("TABLE_WM_RES_ITEM", resources.get(resources.keyAt(i)).getContentValues());
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            QZLog.e("DataManager", "Error caught in updateAdDataByTransaction", e);
            return;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    public void updateRecomData(String sid, String name, String defaultInfo) {
        QZLog.d("DataManager", "updateRecomData. sid, keyName, defaultValue = " + sid + ", " + name + ", " + defaultInfo);
        ArrayList<String> list = WaterMarkDictionary.getInstance().getRecommData(sid, name);
        // Only the first entry is replaced, and only when it is non-null and differs from
        // defaultInfo. The rest of the list is left in its order.
        if (list != null) {
            String defaultSave = (String) list.get(0);
            if (!(defaultSave == null || defaultSave.equals(defaultInfo))) {
                list.remove(0);
                list.add(0, defaultInfo);
            }
        }
    }

    public ArrayList<String> getWatermarkRecomData(String sid, String sceneid, String datakey) {
        QZLog.d("DataManager", "getWatermarkRecomData. sid, sceneid, keyName = " + sid + ", " + sceneid + ", " + datakey);
        ArrayList<String> recomRes = new ArrayList();
        int targetIndex = -1;
        int defaultIndex = -1;
        List<String> dataList = null;
        // The first item whose sid equals the requested sid stops the scan. A "*" item is
        // remembered as a fallback, and if several come before the match, the last one wins.
        for (int i = 0; i < this.recommList.size(); i++) {
            if (((WaterMarkRecomItem) this.recommList.get(i)).sid.equals("*")) {
                defaultIndex = i;
            } else if (((WaterMarkRecomItem) this.recommList.get(i)).sid.equals(sid)) {
                targetIndex = i;
                break;
            }
        }
        if (targetIndex != -1) {
            WaterMarkRecomItem item = (WaterMarkRecomItem) this.recommList.get(targetIndex);
            // A matched item is used only when its sceneid equals the requested one or is the
            // wildcard "000". Otherwise the lookup falls through to the dictionary, even when a
            // "*" item exists.
            if (item.sceneid.equals(sceneid) || item.sceneid.equals("000")) {
                dataList = item.recommMap.get(datakey);
            } else {
                dataList = null;
            }
        } else if (defaultIndex != -1) {
            WaterMarkRecomItem defaultItem = (WaterMarkRecomItem) this.recommList.get(defaultIndex);
            // The "*" fallback applies only when its sceneid is "000".
            if (defaultItem.sceneid.equals("000")) {
                dataList = defaultItem.recommMap.get(datakey);
            }
        }
        // An empty list from the server data counts as missing, so the dictionary data is used
        // instead. The result is always a new list and never null.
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
     * Each entry looks like "[key]value". For example, "[abc]def" splits on "]" into "[abc" and
     * "def", giving key "abc" and value "def". Values for the same key are appended in input
     * order. Entries without "]", or whose key part is one character or shorter, are skipped. In
     * "[a]b]c" only "b" is kept. A null input returns null, and an empty input returns an empty
     * map.
     */
    public Map<String, List<String>> getSpecifiedLunarTermRecomData(List<String> baseData) {
        if (baseData == null) {
            return null;
        }
        int size = baseData.size();
        Map<String, List<String>> dataMap = new HashMap();
        for (int i = 0; i < size; i++) {
            String base = (String) baseData.get(i);
            String[] splitStrs = base.split("]");
            // String.split drops trailing empty parts, so "[abc]" yields one part and is skipped.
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

    public String getPickerTitle(String sSceneId, String dataKey) {
        String pickTitle = WaterMarkDictionary.getInstance().getTileData(sSceneId, dataKey);
        QZLog.d("DataManager", "getPickerTitle. sid, keyName, title = " + sSceneId + ", " + dataKey + ", " + pickTitle);
        return pickTitle;
    }

    public ArrayList<String> getShareTopicData(String sceneid) {
        ArrayList<String> shareTopic = new ArrayList();
        // The parameter is compared with each item's sid. For every match, the begin time, the end
        // time and then the share list are appended, so several matches are concatenated in list
        // order.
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
     * The method is synchronized and iterates over a copy of sceneList. It returns a new list
     * holding only the scenes whose sid matches, and an empty list when none match.
     */
    public synchronized ArrayList<WaterMarkSceneItem> getWaterMarkSceneData(String sceneId) {
        ArrayList<WaterMarkSceneItem> sceneListTmp;
        QZLog.d("DataManager", "getWaterMarkSceneData. sid = " + sceneId);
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
}
