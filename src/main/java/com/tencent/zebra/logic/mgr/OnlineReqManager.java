/*
 * Tracks and fetches online resources keyed by a (sid, keyname) pair. It keeps a per-pair status
 * of not checked, checking or checked in an int map behind a lazily created singleton.
 * getOnlineContent reads a result already stored through DataManager, while the two request
 * overloads fetch new content: one downloads a file from a path on the resource server, the other
 * sends an encoded GetPicUrlByKeys packet built from dictionary values and then stores the
 * returned text or downloads the returned image. A success stores an OnlineRes, marks the pair
 * checked and asks DataManager to refresh the watermark; network and save failures put the pair
 * back to not checked so a later call can try again.
 */
package com.tencent.zebra.logic.mgr;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import WMDBClientInterface.stGetPicUrlByKeysReq;
import WMDBClientInterface.stGetPicUrlByKeysRsp;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.qq.jce.wup.UniPacket;
import com.tencent.watermark.WaterMarkDictionary;
import com.tencent.zebra.util.AddressUtil;
import com.tencent.zebra.util.StringUtil;
import com.tencent.zebra.util.data.database.OnlineRes;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.network.HttpFileListener;
import com.tencent.zebra.util.network.HttpFileUtil;
import com.tencent.zebra.util.network.HttpListener;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.network.JceUtils;

import java.io.File;
import java.util.HashMap;

public class OnlineReqManager {

    /**
     * Status values stored per pair in mElementStatus; NOT_CHECK is also what a pair never seen
     * before reads as, because getOnlineReqStatus uses it as the default.
     */
    public static final int RES_STATUS_NOT_CHECK = 0;
    public static final int RES_STATUS_CHECKING = 1;
    public static final int RES_STATUS_CHECKED = 2;
    private static final String TAG = "OnlineReqManager";

    private static OnlineReqManager instance;
    /**
     * Maps the int from StringUtil.calStringInt of sid + "_" + keyname to one of the RES_STATUS
     * values. All reads and writes go through synchronized methods, so the map is only touched
     * under this object's lock; it becomes null after destroy().
     */
    private SparseIntArray mElementStatus = new SparseIntArray();
    
    private OnlineReqManager() {
    }
    
    /**
     * Creates the single instance on first call, checking null again inside the class lock so two
     * threads racing here build only one object; after destroy() the next call builds a fresh one
     * with an empty map.
     */
    public static OnlineReqManager getInstance() {
        if (instance == null) {
            synchronized (OnlineReqManager.class) {
                if (instance == null) {
                    synchronized (OnlineReqManager.class) {
                        instance = new OnlineReqManager();
                    }
                }
            }
        }
        
        return instance;
    }

    /**
     * Empties and drops the status map and the shared instance; threads already running still hold
     * this object, and their later status writes are skipped by the null check in
     * updateOnlineReqStatus.
     */
    public synchronized void destroy() {
        mElementStatus.clear();
        mElementStatus = null;
        instance = null;
    }

    /**
     * 获取元素的可用内容
     * @param keytype 1 return text; 2 return file
     * @return the content of the online res
     */
    public String getOnlineContent(String sid, String keyname, int keytype) {
        // The stored result is used only when its sid and keyname both match the arguments and its
        // content is non-empty; otherwise, and for any keytype other than 1 or 2, the method
        // returns null.
        OnlineRes res = DataManager.getInstance().getOnlineRes(sid, keyname);
        if (res != null && res.sid.equals(sid) && res.keyname.equals(keyname) 
                && !TextUtils.isEmpty(res.content)) {

            Logger.d(TAG, "getOnlineContent(), sid = " + sid + ", keyname = "
                    + keyname + ", content = " + res.content + ", file = "
                    + res.file);
            switch (keytype) {
                case 1:
                    return res.content;
                case 2:
                    // For files the stored path is returned only while it still exists on disk, so
                    // a file deleted after download yields null even though content is set.
                    return new File(res.file).exists() ? res.file : null;
                default:
                    return null;
            }

        }
        return null;
    }

    /**
     * 获取在线请求状态
     * @return the status of the res
     */
    public synchronized int getOnlineReqStatus(String sid, String keyname) {
        // For example, a pair never requested reads 0, and one whose fetch is running reads 1.
        return mElementStatus.get(StringUtil.calStringInt(sid + "_" + keyname),
                RES_STATUS_NOT_CHECK);
    }

    /**
     * update the status of the res
     */
    private synchronized void updateOnlineReqStatus(String sid, String keyname,
            int status) {
        // mElementStatus is null only after destroy(); this check lets late callbacks from worker
        // threads finish without writing.
        if (mElementStatus != null) {
            mElementStatus.put(StringUtil.calStringInt(sid + "_" + keyname), status);
        }
    }

    /**
     * Check and set happen inside one synchronized call, so when several threads ask for the same
     * pair at once only the first sees true and moves it to CHECKING, and the rest get false. A
     * pair already CHECKED also gets false, so it is not fetched again until something resets it
     * to NOT_CHECK.
     */
    private synchronized boolean startRequest(String sid, String keyname) {
        if (getOnlineReqStatus(sid, keyname) != RES_STATUS_NOT_CHECK) {
            return false;
        }
        updateOnlineReqStatus(sid, keyname, RES_STATUS_CHECKING);
        return true;
    }

    /**
     * 根据sid、keyname下载url对应的文件
     */
    public void request(final String sid, final String keyname, String filename,
            final String url) {

        // The caller's url is a path relative to AddressUtil.RES_SERVER_URL, joined with a slash;
        // this full string is also what gets stored as content on success.
        final String finalUrl = AddressUtil.RES_SERVER_URL + "/" + url;
        final int status = getOnlineReqStatus(sid, keyname);

        // Only a pair that reads NOT_CHECK starts work; a CHECKING or CHECKED pair makes the call
        // return without doing anything.
        if (status == RES_STATUS_NOT_CHECK) {
            Logger.d(TAG, "request(), regular online url request file, sid = " + sid
                    + ", keyname = " + keyname + ", filename = " + filename
                    + ", url = " + finalUrl);
            // 设置状态为正在下载
            updateOnlineReqStatus(sid, keyname, RES_STATUS_CHECKING);
            // 获取旧的资源信息
            OnlineRes curRes = DataManager.getInstance().getOnlineRes(
                    sid, keyname);
            // 如果已经下载过，直接返回
            if(curRes != null && !TextUtils.isEmpty(curRes.file)) {
                // A file already present at the stored path ends the request as
                // CHECKED, with no download.
                File file = new File(curRes.file);
                // No refresh message is sent on this path, since nothing stored has changed.
                if (file.exists()) {
                    updateOnlineReqStatus(sid, keyname, RES_STATUS_CHECKED);
                    return;
                } 
            }
            // 下载文件
            HttpFileListener fileListener = new HttpFileListener() {
                
                @Override
                public void onSaveSuccess(File file) {
                    if(file != null) {
                        Logger.d(TAG, "request() -> onSaveSuccess(), regular online url request, file = " 
                                + file.getAbsolutePath());
                        
                        // The stored OnlineRes keeps the full server URL as content and the saved
                        // path as file, which is what getOnlineContent hands back for keytype 1
                        // and 2.
                        OnlineRes newRes = new OnlineRes();
                        newRes.sid = sid;
                        newRes.keyname = keyname;
                        newRes.content = finalUrl;
                        newRes.file = file.getAbsolutePath();
                        
                        DataManager.getInstance().addOnlineRes(
                                sid, keyname, newRes);
                        // The result is stored and the status set before the refresh message goes
                        // out, so a refresh that reads back through this class finds the pair
                        // CHECKED with its new OnlineRes.
                        updateOnlineReqStatus(sid, keyname, RES_STATUS_CHECKED);
                        DataManager.getInstance().sendRefreshWmMsg();

                    }
                }
                
                // Both failure callbacks put the pair back to NOT_CHECK, which lets the next
                // request call for it start a new download.
                @Override
                public void onSaveFailed(Exception e) {
                    e.printStackTrace();
                    updateOnlineReqStatus(sid, keyname,
                            RES_STATUS_NOT_CHECK);
                }
                
                @Override
                public void onProgressUpdate(int progress) {
                    
                }
                
                @Override
                public void onGetResponseFailed(Exception e, int statusCode) {
                    e.printStackTrace();
                    updateOnlineReqStatus(sid, keyname,
                            RES_STATUS_NOT_CHECK);
                }
                
                @Override
                public void onCloseReaderFailed(Exception e) {
                    
                }
            };

            // Saves into a folder named after sid under DataManager.DEFAULT_STORATE_PATH, with the
            // caller's filename; for example sid "w1" and filename "bg.png" give
            // DEFAULT_STORATE_PATH/w1/bg.png.
            HttpFileUtil httpUtil = new HttpFileUtil(finalUrl,
                    DataManager.DEFAULT_STORATE_PATH + File.separator + sid,
                    filename, fileListener, false);
            // The download runs on its own thread, so this method returns while the pair is still
            // CHECKING; results arrive only through the listener.
            new Thread(httpUtil).start();
        }
    }

    /**
     * 构造在线请求，通过keys、sid和keyname向后台请求资源
     * 返回的在线资源有两种：keyText=1：直接返回字符串；keyImg=2：返回图片下载链接
     */
    public void request(final String sid, final String keyname, final Object[] params,
            final int keyType) {

        // status is read before startRequest and used only by the log in the else branch, where it
        // shows the state read just before the call was turned down.
        final int status = getOnlineReqStatus(sid, keyname);
        // 如果当前没有请求，发起请求。否则只打印状态
        if (startRequest(sid, keyname)) {
            Logger.d(
                    TAG,
                    "request(), sid = " + sid + ", keyname = " + keyname
                            + ", params = " + params + ", res not check");

            // The whole exchange runs on this new thread, so the caller gets control back at once
            // with the pair already CHECKING.
            Thread requestThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // startRequest has already set CHECKING under the lock; this write repeats it
                    // on the worker thread.
                    updateOnlineReqStatus(sid, keyname, RES_STATUS_CHECKING);
                    Logger.d(TAG, "request(), sid = " + sid + ", keyname = "
                            + keyname + ", params = " + params);

                    // The request header carries the app version code and device IMEI from
                    // DataManager, under the same service and function names set on the packet
                    // below.
                    stReqHeader cmnHeader = JceUtils
                            .buildHeader("WatermarkDB", "GetPicUrlByKeys",
                                    DataManager.getInstance().getCurAppVerCode(),
                                    DataManager.getInstance().getDeviceImei());

                    stGetPicUrlByKeysReq rspObj = new stGetPicUrlByKeysReq();
                    rspObj.keys = new HashMap<String, String>();

                    // Each param is a key name and must be a String, or the cast throws. The names
                    // "keyname" and "sid" send this call's own keyname or sid, and any other name
                    // is looked up with WaterMarkDictionary.getSingleLogicData. Names whose value
                    // comes out empty or null are left out of the map, so for params {"sid",
                    // "city"} with no city value the keys map holds only sid.
                    String onlineKey = "";
                    if (params != null && params.length > 0) {
                        for (Object param : params) {
                            String key = (String) param;
                            if ("keyname".equals(key)) {
                                onlineKey = keyname;
                            } else if ("sid".equals(key)) {
                                onlineKey = sid;
                            } else {
                                onlineKey = WaterMarkDictionary.getInstance()
                                        .getSingleLogicData(key);
                            }

                            Logger.d(TAG, "request(), param = " + key
                                    + ", value = " + onlineKey);
                            if (!TextUtils.isEmpty(onlineKey)) {
                                rspObj.keys.put(key, onlineKey);
                            }
                        }
                    }

                    // Header and request body go into one UniPacket under the names stReqHeader
                    // and stGetPicUrlByKeysReq, UTF-8 encoded, and the encoded bytes are handed to
                    // HttpUtil as the request body.
                    UniPacket packet = new UniPacket();
                    packet.setServantName("WatermarkDB");
                    packet.setFuncName("GetPicUrlByKeys");
                    packet.setEncodeName("UTF-8");
                    packet.put("stReqHeader", cmnHeader);
                    packet.put("stGetPicUrlByKeysReq", rspObj);
                    byte[] bufferEnc = packet.encode();

                    // The target URL comes from JceUtils.buildJceUrl with the same service and
                    // function names as the packet.
                    HttpUtil httpUtil = new HttpUtil(JceUtils.buildJceUrl(
                            "WatermarkDB", "GetPicUrlByKeys"),
                            new HttpListener() {

                                @Override
                                public void onGetResponseSucceed(String response,
                                        int statusCode) {
                                }

                                // Only this byte variant handles the reply; the string variant
                                // above does nothing.
                                @Override
                                public void onGetResponseSucceed(
                                        byte[] responseData, int statusCode) {
                                    if (responseData != null
                                            && responseData.length != 0) {

                                        Logger.d(
                                                TAG,
                                                "request() -> onGetResponseSucceed(), statusCode = "
                                                        + statusCode
                                                        + ", response = "
                                                        + responseData);
                                        // The reply is decoded back into a UniPacket whose entries
                                        // are read by name: stRspHeader for the result code, then
                                        // stGetPicUrlByKeysRsp for the payload.
                                        UniPacket resPack = JceUtils
                                                .decodeResponse(responseData);

                                        // 检查返回值
                                        stRspHeader rspHeader = (stRspHeader) resPack
                                                .get("stRspHeader");

                                        // iRet 0 marks success. A missing header, or any other
                                        // iRet, is logged and returns the pair to NOT_CHECK.
                                        if (rspHeader != null
                                                && rspHeader.iRet == 0) {
                                            stGetPicUrlByKeysRsp rspObj = (stGetPicUrlByKeysRsp) resPack
                                                    .get("stGetPicUrlByKeysRsp");

                                            // A missing payload, and below an empty picUrl, reset
                                            // the pair to NOT_CHECK so it can be asked for again.
                                            if (rspObj == null) {
                                                Logger.d(
                                                        TAG,
                                                        "request() -> onGetResponseSucceed(), rsp is empty");
                                                updateOnlineReqStatus(sid, keyname,
                                                        RES_STATUS_NOT_CHECK);
                                                return;
                                            }

                                            // picUrl holds either the final text (keyType 1) or an
                                            // image URL to download (keyType 2), as the switch
                                            // below treats it.
                                            String content = rspObj.picUrl;
                                            Logger.d(TAG,
                                                    "request() -> onGetResponseSucceed(), content = "
                                                            + content
                                                            + ", keytype = "
                                                            + keyType);
                                            if (TextUtils.isEmpty(content)) {
                                                updateOnlineReqStatus(sid, keyname,
                                                        RES_STATUS_NOT_CHECK);
                                                return;
                                            }

                                            OnlineRes curRes = DataManager
                                                    .getInstance()
                                                    .getOnlineRes(sid, keyname);
                                            // 判断更新消息是否过期，如果发送的消息和缓存中的消息相同，判断文件是否存在，并且忽略发送更新消息
                                            boolean isUpdated = false;
                                            // The reply counts as already applied when the stored
                                            // content equals the new one and, for images, the
                                            // stored file still exists; for example the same URL
                                            // whose file was deleted counts as not applied and is
                                            // downloaded again.
                                            if (curRes != null
                                                    && content.equals(curRes.content)) {
                                                if (keyType == 2) {
                                                    File file = new File(
                                                            curRes.file);
                                                    if (file.exists()) {
                                                        isUpdated = true;
                                                    }
                                                } else {
                                                    isUpdated = true;
                                                }
                                            }

                                            Logger.d(
                                                    TAG,
                                                    "request() -> onGetResponseSucceed(), isUpdated = "
                                                            + isUpdated);

                                            // Only a reply that differs from what is stored, or
                                            // whose image file is gone, writes a new OnlineRes.
                                            if (!isUpdated) {
                                                switch (keyType) {
                                                    // Text results need no download: the string is
                                                    // stored as content with an empty file path, then
                                                    // the pair is marked CHECKED and a refresh sent.
                                                    case 1:
                                                        // 直接将返回后的字符串存储
                                                        OnlineRes newRes = new OnlineRes();
                                                        newRes.sid = sid;
                                                        newRes.keyname = keyname;
                                                        newRes.content = content;
                                                        newRes.file = "";

                                                        DataManager.getInstance()
                                                                .addOnlineRes(sid,
                                                                        keyname, newRes);
                                                        updateOnlineReqStatus(sid,
                                                                keyname, RES_STATUS_CHECKED);
                                                        DataManager.getInstance()
                                                                .sendRefreshWmMsg();
                                                        break;
                                                    case 2:
                                                        if (content
                                                                .startsWith("http://")) {
                                                            // 下载图片
                                                            HttpFileListener fileListener = new HttpFileListener() {

                                                                @Override
                                                                public void onSaveSuccess(File file) {
                                                                    // A null or absent file is ignored here, so nothing
                                                                    // is stored for it.
                                                                    if (file == null
                                                                            || !file.exists()) {
                                                                        return;
                                                                    }
                                                                    Logger.d(
                                                                            TAG,
                                                                            "request() -> onSaveSuccess(), online request, file = "
                                                                                    + file.getAbsolutePath());

                                                                    // Unlike the text case, content holds the image URL
                                                                    // and file the saved path, so getOnlineContent with
                                                                    // keytype 2 returns the path.
                                                                    OnlineRes newRes = new OnlineRes();
                                                                    newRes.sid = sid;
                                                                    newRes.keyname = keyname;
                                                                    newRes.content = content;
                                                                    newRes.file = file.getAbsolutePath();

                                                                    DataManager.getInstance()
                                                                            .addOnlineRes(sid, keyname,
                                                                                    newRes);
                                                                    updateOnlineReqStatus(sid,
                                                                            keyname, RES_STATUS_CHECKED);
                                                                    DataManager.getInstance()
                                                                            .sendRefreshWmMsg();
                                                                }

                                                                @Override
                                                                public void onSaveFailed(Exception e) {
                                                                    // Save and response failures both reset the pair to
                                                                    // NOT_CHECK for a later retry.
                                                                    e.printStackTrace();
                                                                    updateOnlineReqStatus(sid,
                                                                            keyname, RES_STATUS_NOT_CHECK);
                                                                }

                                                                @Override
                                                                public void onProgressUpdate(int progress) {

                                                                }

                                                                @Override
                                                                public void onGetResponseFailed(
                                                                        Exception e, int statusCode) {
                                                                    e.printStackTrace();
                                                                    updateOnlineReqStatus(sid,
                                                                            keyname, RES_STATUS_NOT_CHECK);
                                                                }

                                                                @Override
                                                                public void onCloseReaderFailed(
                                                                        Exception e) {

                                                                }
                                                            };

                                                            int lastSeparateIndex = content
                                                                    .lastIndexOf("/");
                                                            String filename = content
                                                                    .substring(lastSeparateIndex + 1);
                                                            // The image goes into the same per-sid folder that
                                                            // the url-based overload uses, so both kinds of
                                                            // download share DEFAULT_STORATE_PATH/sid.
                                                            String folder = DataManager.DEFAULT_STORATE_PATH
                                                                    + File.separator + sid;

                                                            Logger.d(
                                                                    TAG,
                                                                    "request(), download url = "
                                                                            + content
                                                                            + " to folder = "
                                                                            + folder
                                                                            + " with name = "
                                                                            + filename);
                                                            HttpFileUtil httpUtil = new HttpFileUtil(
                                                                    content, folder,
                                                                    filename, fileListener, false);
                                                            // run() is called directly, so this download runs on
                                                            // the current request thread instead of a new one.
                                                            httpUtil.run();
                                                        }
                                                        break;
                                                    default:
                                                }
                                            } else {
                                                Logger.d(
                                                        TAG,
                                                        "request(), onlineRes updated, content = "
                                                                + DataManager
                                                                        .getInstance()
                                                                        .getOnlineRes(sid,
                                                                                keyname)
                                                                + ", notify to refresh");
                                                // When the stored result already matches, nothing is
                                                // rewritten, but the pair is still marked CHECKED
                                                // and a refresh sent.
                                                updateOnlineReqStatus(sid,
                                                        keyname, RES_STATUS_CHECKED);
                                                DataManager.getInstance()
                                                        .sendRefreshWmMsg();
                                            }

                                        } else {
                                            Logger.d(
                                                    TAG,
                                                    "request() -> onGetResponseSucceed(), common header is empty");
                                            updateOnlineReqStatus(sid, keyname,
                                                    RES_STATUS_NOT_CHECK);
                                        }
                                    }
                                }

                                // A failed HTTP exchange resets the pair to NOT_CHECK, like the
                                // other failure paths in this method.
                                @Override
                                public void onGetResponseFailed(Exception e,
                                        int statusCode) {
                                    e.printStackTrace();
                                    updateOnlineReqStatus(sid, keyname,
                                            RES_STATUS_NOT_CHECK);
                                }

                                @Override
                                public void onCloseReaderFailed(Exception e) {

                                }

                            }, bufferEnc);
                    // run() is called directly, so the request, the reply handling and any image
                    // download all happen in sequence on this one worker thread.
                    httpUtil.run();

                }
            });

            requestThread.start();

        } else {
            // A pair already CHECKING or CHECKED is only logged; no request is sent.
            Logger.d(TAG, "request(), sid = " + sid + ", keyname = " + keyname
                    + ", params = " + params + ", res download status = "
                    + status);
        }

    }

}
