/*
 * Collects usage records, keeps them in shared preferences as JSON, and uploads them as an encoded
 * UniPacket request in batches of at most thirty. Callers pass a ReportInfo to report(), which
 * hands it to the background rpThread. There, reportSync stamps the record with device, network,
 * location and country fields, appends it to mStoredData and persists the list. sendReport moves
 * one batch from mStoredData into mUploadData and posts the HTTP request on the same thread; the
 * listener turns the reply into a success or failure message for mHandler. Success drops the batch
 * and sends the next one, while failure puts the batch back and retries once.
 */
package com.tencent.zebra.util.report;

import CommonClientInterface.stReqHeader;
import CommonClientInterface.stRspHeader;

import DCClientInterface.stDataCollectionReq;
import DCClientInterface.stDataPackage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.reflect.TypeToken;
import com.qq.jce.wup.UniPacket;
import com.tencent.zebra.util.JsonUtils;
import com.tencent.zebra.util.QPUtil;
import com.tencent.zebra.util.SosoMapLocation;
import com.tencent.zebra.util.StorageUtil;
import com.tencent.zebra.util.Util;
import com.tencent.zebra.util.logging.Logger;
import com.tencent.zebra.util.network.JceUtils;
import com.tencent.zebra.util.network.HttpUtil;
import com.tencent.zebra.util.network.HttpListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Process-wide singleton. The static instance is created when the class loads, so mHandler's
 * no-argument Handler binds to the Looper of the loading thread, which must have one.
 */
public class DataReport {
    /**
     * Preference key under which saveCountry stores the country code and from which reportSync and
     * getLBSCountry read it back.
     */
    public static final String DATA_REPORT_LOCATION_COUNTRY = "data_report_country";
    private static final String KEY_DATA_REPORT = "data_report";
    private static final String PREF_UUID = "wm_uuid";
    private static final String TAG = DataReport.class.getSimpleName();

    private static final int CODE_UPLOAD_SUCCESS = 1;
    private static final int CODE_UPLOAD_FAIL = 1 + 1;
    /**
     * Shares the value 1 with CODE_UPLOAD_SUCCESS, but the two go to different handlers, so they
     * never meet in the same switch.
     */
    private static final int MSG_REPORT = 1;
    /**
     * Monitor guarding changes to mStoredData and mUploadData and their JSON serialization. Java
     * monitors are reentrant, so saveData taking it again inside a caller that already holds it
     * does not block.
     */
    private static final Object mDataLock = new Object();
    /**
     * Upper bound on entries per upload; with 45 stored, sendReport sends the first 30 and leaves
     * 15.
     */
    private static final int MAX_REPORT_ENTRY_NUM = 30;
    private static DataReport instance = new DataReport();
    /**
     * Maps English country names to two-letter codes for saveCountry; the static block at the end
     * of the class fills it.
     */
    public static HashMap<String, String> mCountryMap = new HashMap<String, String>();
    private Context mContext;
    private SharedPreferences mPrefs;
    /**
     * Records not yet handed to an upload. init replaces it wholesale through readData, and
     * sendReport replaces it with a subList view when cutting a large batch.
     */
    private List<ReportInfo> mStoredData = Collections
            .synchronizedList(new ArrayList<ReportInfo>());
    /**
     * The batch in flight. Null or empty means no upload is outstanding, which canStartReport
     * treats as free to send.
     */
    private List<ReportInfo> mUploadData = null;

    /**
     * Uptime when the current batch was cut, compared by canStartReport against its two-minute
     * limit; it starts at construction time.
     */
    private long mLastReportTime = SystemClock.uptimeMillis();

    /**
     * Device attributes copied into each record; "-1" remains until initBaseData or a setter
     * replaces it.
     */
    private String mCamera = "-1";
    private String mFlashlight = "-1";
    private String mResolution = "-1";
    private String mMarket = "-1";
    private String mVersionName = "-1";
    private String mDevId = "-1";
    private String mLaunchMode = "1";

    /**
     * Shared worker thread, created and started by the first init. report checks it for null,
     * whereas save and sendReport use it directly.
     */
    private static ReportLooperThread mReportThread = null;

    /**
     * Number of immediate resends allowed after a failed upload before the handler stops and waits
     * for the next external sendReport.
     */
    private static final int RETRY_NUM_WHEN_FAIL = 1;

    /**
     * Receives upload outcomes from the listener and from sendReport on the singleton's Looper, so
     * the batch bookkeeping after a reply runs off the network thread.
     */
    private Handler mHandler = new Handler() {
        // Counts consecutive resends after failure. A first failure finds 0, resends and
        // increments to 1; a second failure finds 1, resets to 0 and stops.
        private int retryCount = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CODE_UPLOAD_SUCCESS) {
                Logger.debug(TAG, "handle CODE_UPLOAD_SUCCESS");
                // Under the lock of canStartReport and sendReport; the batch is already null when
                // the two-minute check put it back before this answer came.
                synchronized (DataReport.this) {
                    if (mUploadData != null) {
                        mUploadData.clear();
                    }
                    mUploadData = null;
                }
                // Records queued while the batch was in flight are sent straight away. An empty
                // queue ends the cycle and clears the retry count.
                if ((mStoredData == null)
                        || (mStoredData.size() == 0)
                        ) {
                    retryCount = 0;
                } else {
                    if (canStartReport()) {
                        sendReport();
                    }
                }
            } else if (msg.what == CODE_UPLOAD_FAIL) {
                Logger.debug(TAG, "handle CODE_UPLOAD_FAIL");
                // Returns the failed batch to the end of mStoredData and persists it, so its
                // entries survive in preferences.
                restoreUploadData();
                // restoreUploadData has just set mUploadData to null, so canStartReport normally
                // allows the resend here.
                if (retryCount < RETRY_NUM_WHEN_FAIL) {
                    if (canStartReport()) {
                        sendReport();
                    }
                    retryCount++;
                } else {
                    retryCount = 0;
                }
            }
        }
    };

    /**
     * Returns the single eagerly created instance; callers still need init before reporting.
     */
    public static DataReport getInstance() {
        return instance;
    }

    /**
     * Must be called with a Context before report, save or sendReport. It loads the device fields
     * and the persisted queue, and starts the worker thread only on the first call.
     */
    public void init(Context context) {
        mContext = context;
        // Private preference file holding the queued records, the country code and the device
        // UUID.
        mPrefs = mContext.getSharedPreferences("data_mgr_prefs", Context.MODE_PRIVATE);

        initBaseData();
        // Replaces the queue with the persisted one, so records added to mStoredData before init
        // are discarded.
        mStoredData = readData();

        if (mReportThread == null) {
            mReportThread = new ReportLooperThread();
            mReportThread.start();
        }
    }

    /**
     * Persists the queue asynchronously on rpThread; if the thread's handler is not prepared yet,
     * the task is dropped.
     */
    public void save() {
        mReportThread.post(new Runnable() {
            public void run() {
                synchronized (mDataLock) {
                    saveData();
                }
            }
        });
    }

    /**
     * Gate to call before sendReport. It is synchronized on the instance, as sendReport is, so it
     * sees the batch state that sendReport leaves behind.
     */
    public synchronized boolean canStartReport() {
        boolean isOk = false;
        if ((mUploadData == null) || (mUploadData.isEmpty())) {
            isOk = true;
        } else {
            // an upload pending for more than two minutes is put back and may be sent again
            long diff = SystemClock.uptimeMillis() - mLastReportTime;
            // Example: a batch cut at uptime 10,000 ms and checked at 140,000 ms gives a diff of
            // 130,000, which exceeds 120,000, so the batch goes back to the queue and sending is
            // allowed. Checked at 100,000 ms, it would still wait.
            if (diff > 120 * 1000) {
                restoreUploadData();
                isOk = true;
            }
        }
        return isOk;
    }

    /**
     * Cuts one batch from mStoredData and posts its upload to rpThread; the answer arrives later
     * through the listener and mHandler. It only logs when the queue is empty, and it overwrites
     * mUploadData, so callers check canStartReport first.
     */
    public synchronized void sendReport() {
        try {
            Logger.verbose(TAG, "---------- sendReport");
            if (!mStoredData.isEmpty()) {
                int size = mStoredData.size();
                Logger.debug(TAG, "origin dataSize = " + size);
                mUploadData = new ArrayList<ReportInfo>();
                synchronized (mDataLock) {
                    // Example: 45 queued gives a batch of entries 0 to 29 and leaves entries 30 to
                    // 44 as the new queue. With 12 queued, all 12 are copied and the queue is
                    // cleared.
                    if (size > MAX_REPORT_ENTRY_NUM) {
                        mUploadData = new ArrayList<ReportInfo>(mStoredData.subList(0,
                                MAX_REPORT_ENTRY_NUM));
                        // mStoredData becomes a view over the tail of the old list rather than a
                        // fresh list.
                        mStoredData = mStoredData.subList(MAX_REPORT_ENTRY_NUM, size);
                    } else {
                        mUploadData = new ArrayList<ReportInfo>(mStoredData);
                        mStoredData.clear();
                    }
                    Logger.debug(TAG, "upload dataSize = " + mUploadData.size());
                    // Only the remaining queue is persisted, so the batch lives in memory alone
                    // until success discards it or restoreUploadData writes it back.
                    saveData();
                    // Starts the two-minute clock that canStartReport uses to reclaim a stalled
                    // batch.
                    mLastReportTime = SystemClock.uptimeMillis();
                }
                byte[] reportData;
                try {
                    reportData = buildReportData(mUploadData);
                    // buildReportData returns null when encoding throws. That case is handled as a
                    // failed upload, so the batch returns to the queue.
                    if (reportData == null) {
                        sendMsg(CODE_UPLOAD_FAIL);
                    } else {
                        Logger.debug(TAG, "sendReport(), reportData origin length = " + reportData.length);
                        Logger.debug(TAG, "sendReport(), reportData compressed length = " + reportData.length);
                        // The request runs as a Runnable on rpThread, one at a time with the
                        // reportSync and save tasks on the same Looper. The URL names the
                        // uploadData function of the dataCollection servant.
                        mReportThread.post(new HttpUtil(JceUtils.buildJceUrl("dataCollection",
                                "uploadData"), listener, reportData));
                    }
                } catch (Exception e) {
                    sendMsg(CODE_UPLOAD_FAIL);
                    e.printStackTrace();
                }
            } else {
                Logger.error(TAG, "---------- mStoredData is empty");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the outcome code to mHandler from whichever thread the listener or sendReport runs on.
     */
    private void sendMsg(int what) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what);
            msg.sendToTarget();
        }
    }

    /**
     * Turns the HTTP reply into CODE_UPLOAD_SUCCESS or CODE_UPLOAD_FAIL for mHandler; the string
     * and close-reader callbacks are empty.
     */
    HttpListener listener = new HttpListener() {
        @Override
        public void onGetResponseSucceed(String arg0, int arg1) {
        }

        @Override
        public void onGetResponseSucceed(byte[] arg0, int arg1) {
            Logger.debug(TAG, "onGetResponseSucceed");
            // A reply of four bytes or fewer only logs. No message is sent, so the batch stays in
            // mUploadData until canStartReport's two-minute check reclaims it.
            if ((arg0 != null) && (arg0.length > 4)) {
                try {
                    UniPacket rspPkt = new UniPacket();
                    rspPkt.setEncodeName("UTF-8");
                    rspPkt.decode(arg0);
                    stRspHeader cstRspHeader = (stRspHeader) rspPkt.get("stRspHeader");
                    if (cstRspHeader == null) {
                        Logger.error(TAG, "onGetResponseSucceed, header is null");
                        return;
                    }
                    Logger.debug(TAG,
                            "onGetResponseSucceed(), iRet = " + cstRspHeader.iRet + ", msg = "
                                    + cstRspHeader.getSErrmsg());
                    // Only iRet 0 counts as success. Any other value logs and leaves the batch
                    // pending, as with a short reply.
                    if (cstRspHeader.iRet == 0) {
                        sendMsg(CODE_UPLOAD_SUCCESS);
                    } else {
                        Logger.error(TAG, "onGetResponseSucceed, header.iRet != RSP_SUCCESS_WITHOUT_DATA");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error(TAG, "onGetResponseSucceed, Catch exception");
                    // A reply that cannot be decoded is treated as a failure, which returns the
                    // batch and may retry.
                    sendMsg(CODE_UPLOAD_FAIL);
                }
            } else {
                Logger.error(TAG, "onGetResponseSucceed, response data is null");
            }
        }

        @Override
        public void onGetResponseFailed(Exception arg0, int arg1) {
            Logger.error(TAG, "onGetResponseFailed");
            // Transport errors return the batch to the queue through the failure path.
            sendMsg(CODE_UPLOAD_FAIL);
        }

        @Override
        public void onCloseReaderFailed(Exception arg0) {
        }
    };

    /**
     * Queues a record for reportSync on rpThread. The record is dropped when init has not created
     * the thread or its Looper is not yet prepared.
     */
    public void report(ReportInfo msg) {
        if (mReportThread != null) {
            mReportThread.report(msg);
        }
    }

    /**
     * Runs on rpThread through MSG_REPORT. It fills the environment fields on the caller's
     * ReportInfo, then appends and persists it; any exception prints its trace and the record is
     * not queued.
     */
    public void reportSync(ReportInfo info) {
        try {
            info.setResolution(mResolution);
            info.setMarket(mMarket);
            info.setOtheraccounts(getOtheraccountsInfo());
            // Wall-clock time in milliseconds, stored as a decimal string.
            info.setOptime(String.valueOf(System.currentTimeMillis()));
            info.setNet(getNetworkState());
            // Location failures are caught here, so the record is still queued without
            // coordinates.
            try {
                SosoMapLocation map = SosoMapLocation.getInstance();
                if (map != null) {
                    // Degrees are scaled to micro-degrees and truncated; for example, a longitude
                    // of 113.25 becomes 113250000.
                    info.setGpslon((long) (map.getLongitude() * 1e6));
                    info.setGpslat((long) (map.getLatitude() * 1e6));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            String country = mPrefs.getString(DATA_REPORT_LOCATION_COUNTRY, "");
            // An empty stored country, as before saveCountry has ever run, is reported as
            // "UnKnow".
            info.setCountry(TextUtils.isEmpty(country) == true ? "UnKnow" : country);
            // The language field is the constant "en" and is not read from the device.
            info.setLanguage("en");
            info.setCamera(mCamera);
            info.setFlashlight(mFlashlight);
            // The add and the save happen under mDataLock, so sendReport cannot cut a batch
            // between them.
            synchronized (mDataLock) {
                Logger.debug(TAG, "[reportSync] add to mStoredData, Info = " + info.toString());
                mStoredData.add(info);
                Logger.info(TAG, "[reportSync] mStoredData.size = " + mStoredData.size());
                saveData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the code for a known English country name, so "Germany" becomes "DE". Any other
     * string, including one that is already a code, is stored unchanged; commit writes
     * synchronously.
     */
    public void saveCountry(String country) {
        String temp = mCountryMap.get(country);
        if(temp == null) {
            temp = country;
        }
        mPrefs.edit().putString(DATA_REPORT_LOCATION_COUNTRY, temp).commit();
    }

    /**
     * Returns the value saveCountry stored, or an empty string if there is none.
     */
    public String getLBSCountry() {
        return mPrefs.getString(DATA_REPORT_LOCATION_COUNTRY, "");
    }

    public void setCamera(String flag) {
        mCamera = flag;
    }

    public void setFlashlight(String flag) {
        mFlashlight = flag;
    }

    /**
     * Only stored here and returned by getLauchMode; nothing in this class copies it into records.
     */
    public void setLaunchMode(String id) {
        mLaunchMode = id;
    }

    public String getLauchMode() {
        return mLaunchMode;
    }

    /**
     * Appends the in-flight batch back onto the queue, persists it and marks no batch outstanding;
     * a null or empty batch leaves everything as it is. The entries go to the end, so they sit
     * behind any records added meanwhile.
     */
    private void restoreUploadData() {
        synchronized (mDataLock) {
            if ((mUploadData != null) && (mUploadData.size() > 0)) {
                mStoredData.addAll(mUploadData);
                saveData();
                mUploadData = null;
            }
        }
    }

    /**
     * Fills the fields copied into every record and the device id used in the request header. An
     * exception leaves the fields not yet assigned at their earlier values.
     */
    private void initBaseData() {
        try {
            mMarket = "app_source_id";
            mVersionName = QPUtil.getAppVersionName(mContext);
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Width and height are joined by "*", for example 1080*1920.
            mResolution = dm.widthPixels + "*" + dm.heightPixels;
            // getUUID may touch external storage and preferences. Dropping the dashes turns a
            // 36-character random UUID into 32 characters.
            String deviceId = getUUID().replace("-", "");
            Logger.debug(TAG, "[initBaseData] uuid = " + deviceId);
            String imei = Util.getImei(mContext);
            Logger.debug(TAG, "[initBaseData] imei = " + imei);
            if (TextUtils.isEmpty(imei)) {
                imei = "0";
            }
            // The IMEI part always carries this prefix, giving "imei0" when no IMEI is available.
            imei = "imei" + imei;
            // The device id is the dashless UUID followed by the prefixed IMEI.
            mDevId = deviceId + imei;
            Logger.debug(TAG, "[initBaseData] mDevId = " + mDevId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDevId() {
        return mDevId;
    }

    /**
     * Maps the connection state to a code string: "3" without a connection, "2" on Wi-Fi, and "0"
     * or "1" when checkMobileNetwork returns 1 or 2. Any other mobile result, or an exception
     * before assignment, leaves "4".
     */
    private String getNetworkState() {
        String net = "4";
        try {
            if (!Util.hasNetworkConnection(mContext)) {
                net = "3";
            } else if (Util.isWifiNetwork(mContext)) {
                net = "2";
            } else {
                int isCMWAP = Util.checkMobileNetwork(mContext);
                switch (isCMWAP) {
                    case 1:
                        net = "0";
                        break;
                    case 2:
                        net = "1";
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return net;
    }

    /**
     * Returns "1" when the boolean default-preference key read below is true, and "0" otherwise,
     * including on an exception.
     */
    private String getOtheraccountsInfo() {
        String otheraccounts = "0";
        try {
            StringBuilder builder = new StringBuilder();
            boolean weibo = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(
                    "weibo_authorized", false);
            if (weibo) {
                builder.append("1");
            } else {
                builder.append("0");
            }
            otheraccounts = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return otheraccounts;
    }

    /**
     * Serializes the whole queue to JSON under KEY_DATA_REPORT. apply writes asynchronously on
     * Honeycomb and later, while commit blocks on older versions. An empty JSON string writes
     * nothing and leaves the earlier value in place.
     */
    private void saveData() {
        if (mStoredData != null) {
            try {
                String json;
                synchronized (mDataLock) {
                    // Serialization holds mDataLock, so the list cannot change while JsonUtils
                    // walks it.
                    json = JsonUtils.toJson(mStoredData);
                }
                if (!TextUtils.isEmpty(json)) {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString(KEY_DATA_REPORT, json);
                    if (Util.hasHoneycomb()) {
                        editor.apply();
                    } else {
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the queue saved by saveData and always returns a synchronized list. With no stored
     * key, the default "{}" is parsed; a null result or an exception yields an empty list.
     */
    private List<ReportInfo> readData() {
        List<ReportInfo> list = Collections.synchronizedList(new ArrayList<ReportInfo>());
        try {
            String json = mPrefs.getString(KEY_DATA_REPORT, "{}");
            List<ReportInfo> configEntry = JsonUtils.fromJson(json, new ReportInfoListTypeToken());
            list = (configEntry == null ? list : Collections.synchronizedList(configEntry));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Subclass that captures the generic type List<ReportInfo>, so JsonUtils receives the element
     * type when rebuilding the queue.
     */
    public class ReportInfoListTypeToken extends TypeToken<List<ReportInfo>> {

    }

    /**
     * Returns a device UUID kept in two places, a file at the external storage root and the
     * private preferences, and reconciles them. A non-empty file value wins; otherwise the
     * preference value is used, and a new random UUID is created only when both are empty. If the
     * inner fallback throws, the value reached so far is returned, starting from an empty string.
     */
    private String getUUID() {
        String uuid = "";
        try {
            try {
                // With external storage available, the file is read first and the value is then
                // copied to whichever store lacks it.
                if (StorageUtil.isSdCardAvailable()) {
                    uuid = readStringFromSD(PREF_UUID);
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = mPrefs.getString(PREF_UUID, null);
                        if (TextUtils.isEmpty(uuid)) {
                            uuid = UUID.randomUUID().toString();
                            writeToSD(PREF_UUID, uuid);
                            SharedPreferences.Editor editor = mPrefs.edit();
                            editor.putString(PREF_UUID, uuid);
                            editor.commit();
                        } else {
                            // Preferences had a value but the file was empty or missing, so the
                            // file is seeded from preferences; writeToSD leaves an existing empty
                            // file untouched.
                            writeToSD(PREF_UUID, uuid);
                        }
                    } else {
                        String prefUUID = mPrefs.getString(PREF_UUID, null);
                        // The file value is absent from or different in preferences, so
                        // preferences are brought in line with the file.
                        if ((TextUtils.isEmpty(prefUUID)) || (!prefUUID.equals(uuid))) {
                            SharedPreferences.Editor editor = mPrefs.edit();
                            editor.putString(PREF_UUID, uuid);
                            editor.commit();
                        }
                    }
                } else {
                    uuid = mPrefs.getString(PREF_UUID, null);
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = UUID.randomUUID().toString();
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString(PREF_UUID, uuid);
                        editor.commit();
                    }
                }
            } catch (Exception e) {
                // Any storage error falls back to preferences alone, generating and saving a new
                // UUID if they are empty.
                uuid = mPrefs.getString(PREF_UUID, null);
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString(PREF_UUID, uuid);
                    editor.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Reads the whole file at the external storage root as text, one byte per char, which keeps
     * ASCII content such as a UUID intact. It returns null when the file is missing, and otherwise
     * whatever was read before any I/O error.
     */
    private String readStringFromSD(String path) {
        String res = null;
        StringBuilder sbUUIDBuilder = new StringBuilder();
        File uuidFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + path);
        if (uuidFile.exists()) {
            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(uuidFile);
                int c;
                while ((c = inputStream.read()) != -1) {
                    sbUUIDBuilder.append((char) c);
                }
                // The finally block closes the stream again; closing an already closed stream has
                // no effect.
                inputStream.close();
            } catch (Exception expt) {
                expt.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            res = sbUUIDBuilder.toString();
        }
        return res;
    }

    /**
     * Creates the file with the given content only when it does not exist yet. It returns true
     * only after the bytes are written, and false when the file exists, the directory cannot be
     * made or an exception occurs.
     */
    private boolean writeToSD(String path, String uuid) {
        boolean res = false;
        FileOutputStream outputStream = null;
        try {
            File uuidFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + path);
            if (uuidFile.exists()) {
                res = false;
            } else {
                // For the wm_uuid path the parent is the external storage root, which is created
                // if missing.
                File uuidDir = new File(uuidFile.getParent());
                boolean isCreateSuccess = true;
                if (!uuidDir.exists()) {
                    isCreateSuccess = uuidDir.mkdirs();
                }
                if (isCreateSuccess) {
                    if (uuidFile.createNewFile()) {
                        byte[] buf = uuid.getBytes("UTF-8");
                        outputStream = new FileOutputStream(uuidFile, false);
                        outputStream.write(buf);
                        res = true;
                    }
                } else {
                    Logger.error(TAG, "Cann't write data to SD since the dir is create failed.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return res;
    }

    /**
     * Debug dump of the request, which does nothing unless Util.LOG_DEBUG_MODE is set. It logs the
     * header's common fields comma-separated, then each data package as key=value; pairs: numeric
     * map first, then "^^^^^", then the string map. Exceptions are printed and ignored.
     */
    private static void writeTestLog(UniPacket packet) {
        try {
            if (!Util.LOG_DEBUG_MODE) {
            } else {
                StringBuffer stringBuffer = new StringBuffer();
                stReqHeader mstReqHeader = (stReqHeader) packet.get("stReqHeader");
                if (mstReqHeader == null) {
                    Logger.verbose(TAG, "----- stReqHeader is null");
                } else {
                    stringBuffer.append(mstReqHeader.reqComm.iAppId).append(",");
                    stringBuffer.append(mstReqHeader.reqComm.iPlat).append(",");
                    stringBuffer.append(mstReqHeader.reqComm.sAppVersion).append(",");
                    stringBuffer.append(mstReqHeader.reqComm.sDeviceName).append(",");
                    stringBuffer.append(mstReqHeader.reqComm.sOSVersion).append(",");
                    stringBuffer.append(mstReqHeader.reqComm.sDeviceID).append(",");
                    stringBuffer.append(mstReqHeader.reqComm.sUid);
                    Logger.verbose(TAG, stringBuffer.toString());
                }
                stDataCollectionReq req = (stDataCollectionReq) packet.get("stDataCollectionReq");
                if (req == null) {
                    Logger.verbose(TAG, "----- stDataCollectionReq is null");
                } else {
                    // A missing request and an empty package list produce the same log text.
                    if ((req.dataPackages == null) || (req.dataPackages.size() == 0)) {
                        Logger.verbose(TAG, "----- stDataCollectionReq is null");
                    } else {
                        Logger.verbose(TAG, "----- stDataCollectionReq count = " + req.dataPackages.size());
                        for (stDataPackage dp : req.dataPackages) {
                            stringBuffer = new StringBuffer();
                            for (String key : dp.numData.keySet()) {
                                stringBuffer.append(key).append("=").append(dp.numData.get(key))
                                        .append(";");
                            }
                            stringBuffer.append("^^^^^");
                            for (String key : dp.strData.keySet()) {
                                stringBuffer.append(key).append("=").append(dp.strData.get(key))
                                        .append(";");
                            }
                            Logger.verbose(TAG, stringBuffer.toString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encodes the batch as a UniPacket naming servant dataCollection and function
     * uploadDataCompress, with a request header built from the version name and device id. It
     * returns null if any step throws.
     */
    private byte[] buildReportData(List<ReportInfo> infos) {
        byte[] result = null;
        try {
            UniPacket packet = new UniPacket();
            packet.setServantName("dataCollection");
            packet.setFuncName("uploadDataCompress");
            packet.put("stReqHeader", JceUtils.buildHeader("dataCollection", "uploadDataCompress",
                    mVersionName, mDevId));
            packet.put("stDataCollectionReq", buildReq(infos));
            // Logging runs before encode, so the dump shows exactly what was put into the packet.
            writeTestLog(packet);
            result = packet.encode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Converts each ReportInfo into one stDataPackage, in list order, with ReportInfo.fillMap
     * splitting its values into the numeric map and the string map. A null or empty list returns a
     * request whose dataPackages is not assigned here.
     */
    static private stDataCollectionReq buildReq(List<ReportInfo> infos) {
        stDataCollectionReq req = new stDataCollectionReq();
        if ((infos == null) || (infos.size() == 0)) {
            return req;
        }
        req.dataPackages = new ArrayList<stDataPackage>();
        for (ReportInfo info : infos) {
            stDataPackage dp = new stDataPackage();
            HashMap<String, String> map = new HashMap<String, String>();
            HashMap<String, String> sMap = new HashMap<String, String>();
            info.fillMap(map, sMap);
            dp.numData = map;
            dp.strData = sMap;
            req.dataPackages.add(dp);
        }
        return req;
    }

    /**
     * Background thread with a Looper that runs reportSync, saveData and HTTP requests one at a
     * time. Its priority is THREAD_PRIORITY_DEFAULT plus THREAD_PRIORITY_BACKGROUND, which equals
     * the background level because the default is zero.
     */
    class ReportLooperThread extends HandlerThread {
        Handler handler;

        public ReportLooperThread() {
            super("rpThread", Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_BACKGROUND);
        }

        /**
         * Runs on the new thread once its Looper exists; until then handler is null, and post and
         * report discard their work.
         */
        protected void onLooperPrepared() {
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_REPORT:
                            // The record travels as msg.obj and is processed synchronously on this
                            // thread.
                            ReportInfo info = (ReportInfo) msg.obj;
                            reportSync(info);
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        public void post(Runnable task) {
            if (handler != null) {
                handler.post(task);
            }
        }

        public void report(ReportInfo info) {
            if (handler != null) {
                Message msg = handler.obtainMessage(MSG_REPORT);
                msg.obj = info;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Same structure as ReportLooperThread, but its handler field is named mHandler, which shadows
     * the outer class's mHandler inside this class.
     */
    class ReportThread extends HandlerThread {
        Handler mHandler;

        public ReportThread() {
            super("rpThread", Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_BACKGROUND);
        }

        protected void onLooperPrepared() {
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_REPORT:
                            ReportInfo info = (ReportInfo) msg.obj;
                            reportSync(info);
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        public void post(Runnable task) {
            if (mHandler != null) {
                mHandler.post(task);
            }
        }

        public void report(ReportInfo info) {
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage(MSG_REPORT);
                msg.obj = info;
                msg.sendToTarget();
            }
        }
    }

    static {
        // Fills mCountryMap once at class load, with English names as keys and two-letter codes as
        // values, for saveCountry to look up. Callers must match a key's spelling exactly, because
        // HashMap lookup is case-sensitive and does not trim.
        mCountryMap.put("Andorra", "AD");
        mCountryMap.put("United Arab Emirates", "AE");
        mCountryMap.put("Afghanistan", "AF");
        mCountryMap.put("Antigua and Barbuda", "AG");
        mCountryMap.put("Anguilla", "AI");
        mCountryMap.put("Albania", "AL");
        mCountryMap.put("Armenia", "AM");
        mCountryMap.put("Angola", "AO");
        mCountryMap.put("Argentina", "AR");
        mCountryMap.put("Austria", "AT");
        mCountryMap.put("Australia", "AU");
        mCountryMap.put("Azerbaijan", "AZ");
        mCountryMap.put("Barbados", "BB");
        mCountryMap.put("Bangladesh", "BD");
        mCountryMap.put("Belgium", "BE");
        mCountryMap.put("Burkina", "BF-faso");
        mCountryMap.put("Bulgaria", "BG");
        mCountryMap.put("Bahrain", "BH");
        mCountryMap.put("Burundi", "BI");
        mCountryMap.put("Benin", "BJ");
        mCountryMap.put("Palestine", "BL");
        mCountryMap.put("Bermuda Is.", "BM");
        mCountryMap.put("Brunei", "BN");
        mCountryMap.put("Bolivia", "BO");
        mCountryMap.put("Brazil", "BR");
        mCountryMap.put("Bahamas", "BS");
        mCountryMap.put("Botswana", "BW");
        mCountryMap.put("Belarus", "BY");
        mCountryMap.put("Belize", "BZ");
        mCountryMap.put("Canada", "CA");
        mCountryMap.put("Central African Republic", "CF");
        mCountryMap.put("Congo", "CG");
        mCountryMap.put("Switzerland", "CH");
        mCountryMap.put("Cook Is.", "CK");
        mCountryMap.put("Chile", "CL");
        mCountryMap.put("Cameroon", "CM");
        mCountryMap.put("China", "CN");
        mCountryMap.put("Colombia", "CO");
        mCountryMap.put("Costa Rica", "CR");
        mCountryMap.put("Czech", "CS");
        mCountryMap.put("Cuba", "CU");
        mCountryMap.put("Cyprus", "CY");
        mCountryMap.put("Czech Republic", "CZ");
        mCountryMap.put("Germany", "DE");
        mCountryMap.put("Djibouti", "DJ");
        mCountryMap.put("Denmark", "DK");
        mCountryMap.put("Dominica Rep.", "DO");
        mCountryMap.put("Algeria", "DZ");
        mCountryMap.put("Ecuador", "EC");
        mCountryMap.put("Estonia", "EE");
        mCountryMap.put("Egypt", "EG");
        mCountryMap.put("Spain", "ES");
        mCountryMap.put("Ethiopia", "ET");
        mCountryMap.put("Finland", "FI");
        mCountryMap.put("Fiji", "FJ");
        mCountryMap.put("France", "FR");
        mCountryMap.put("Gabon", "GA");
        mCountryMap.put("Great Britain", "GB");
        mCountryMap.put("Grenada", "GD");
        mCountryMap.put("Georgia", "GE");
        mCountryMap.put("French Guiana", "GF");
        mCountryMap.put("Ghana", "GH");
        mCountryMap.put("Gibraltar", "GI");
        mCountryMap.put("Gambia", "GM");
        mCountryMap.put("Guinea", "GN");
        mCountryMap.put("Greece", "GR");
        mCountryMap.put("Guatemala", "GT");
        mCountryMap.put("Guam", "GU");
        mCountryMap.put("Guyana", "GY");
        mCountryMap.put("Hong Kong", "HK");
        mCountryMap.put("Honduras", "HN");
        mCountryMap.put("Haiti", "HT");
        mCountryMap.put("Hungary", "HU");
        mCountryMap.put("Indonesia", "ID");
        mCountryMap.put("Ireland", "IE");
        mCountryMap.put("Israel", "IL");
        mCountryMap.put("India", "IN");
        mCountryMap.put("Iraq", "IQ");
        mCountryMap.put("Iran", "IR");
        mCountryMap.put("Iceland", "IS");
        mCountryMap.put("Italy", "IT");
        mCountryMap.put("Jamaica", "JM");
        mCountryMap.put("Jordan", "JO");
        mCountryMap.put("Japan", "JP");
        mCountryMap.put("Kenya", "KE");
        mCountryMap.put("Kyrgyzstan", "KG");
        mCountryMap.put("Cambodia", "KH");
        mCountryMap.put("North Korea", "KP");
        mCountryMap.put("Korea", "KR");
        mCountryMap.put("Republic of Ivory Coast", "KT");
        mCountryMap.put("Kuwait", "KW");
        mCountryMap.put("Kazakhstan", "KZ");
        mCountryMap.put("Laos", "LA");
        mCountryMap.put("Lebanon", "LB");
        mCountryMap.put("St.Lucia", "LC");
        mCountryMap.put("Liechtenstein", "LI");
        mCountryMap.put("Sri Lanka", "LK");
        mCountryMap.put("Liberia", "LR");
        mCountryMap.put("Lesotho", "LS");
        mCountryMap.put("Lithuania", "LT");
        mCountryMap.put("Luxembourg", "LU");
        mCountryMap.put("Latvia", "LV");
        mCountryMap.put("Libya", "LY");
        mCountryMap.put("Morocco", "MA");
        mCountryMap.put("Monaco", "MC");
        mCountryMap.put("Moldova, Republic of", "MD");
        mCountryMap.put("Madagascar", "MG");
        mCountryMap.put("Mali", "ML");
        mCountryMap.put("Burma", "MM");
        mCountryMap.put("Mongolia", "MN");
        mCountryMap.put("Macao", "MO");
        mCountryMap.put("Montserrat Is", "MS");
        mCountryMap.put("Malta", "MT");
        mCountryMap.put("Mauritius", "MU");
        mCountryMap.put("Maldives", "MV");
        mCountryMap.put("Malawi", "MW");
        mCountryMap.put("Mexico", "MX");
        mCountryMap.put("Malaysia", "MY");
        mCountryMap.put("Mozambique", "MZ");
        mCountryMap.put("Namibia", "NA");
        mCountryMap.put("Niger", "NE");
        mCountryMap.put("Nigeria", "NG");
        mCountryMap.put("Nicaragua", "NI");
        mCountryMap.put("Netherlands", "NL");
        mCountryMap.put("Norway", "NO");
        mCountryMap.put("Nepal", "NP");
        mCountryMap.put("Nauru", "NR");
        mCountryMap.put("New Zealand", "NZ");
        mCountryMap.put("Oman", "OM");
        mCountryMap.put("Panama", "PA");
        mCountryMap.put("Peru", "PE");
        mCountryMap.put("French Polynesia", "PF");
        mCountryMap.put("Papua New Cuinea", "PG");
        mCountryMap.put("Philippines", "PH");
        mCountryMap.put("Pakistan", "PK");
        mCountryMap.put("Poland", "PL");
        mCountryMap.put("Puerto Rico", "PR");
        mCountryMap.put("Portugal", "PT");
        mCountryMap.put("Paraguay", "PY");
        mCountryMap.put("Qatar", "QA");
        mCountryMap.put("Romania", "RO");
        mCountryMap.put("Russia", "RU");
        mCountryMap.put("Saudi Arabia", "SA");
        mCountryMap.put("Solomon Is", "SB");
        mCountryMap.put("Seychelles", "SC");
        mCountryMap.put("Sudan", "SD");
        mCountryMap.put("Sweden", "SE");
        mCountryMap.put("Singapore", "SG");
        mCountryMap.put("Slovenia", "SI");
        mCountryMap.put("Slovakia", "SK");
        mCountryMap.put("Sierra Leone", "SL");
        mCountryMap.put("San Marino", "SM");
        mCountryMap.put("Senegal", "SN");
        mCountryMap.put("Somali", "SO");
        mCountryMap.put("Suriname", "SR");
        mCountryMap.put("Sao Tome and Principe", "ST");
        mCountryMap.put("EI Salvador", "SV");
        mCountryMap.put("Syria", "SY");
        mCountryMap.put("Swaziland", "SZ");
        mCountryMap.put("Chad", "TD");
        mCountryMap.put("Togo", "TG");
        mCountryMap.put("Thailand", "TH");
        mCountryMap.put("Tajikstan", "TJ");
        mCountryMap.put("Turkmenistan", "TM");
        mCountryMap.put("Tunisia", "TN");
        mCountryMap.put("Tonga", "TO");
        mCountryMap.put("Turkey", "TR");
        mCountryMap.put("Trinidad and Tobago", "TT");
        mCountryMap.put("Taiwan", "TW");
        mCountryMap.put("Tanzania", "TZ");
        mCountryMap.put("Ukraine", "UA");
        mCountryMap.put("Uganda", "UG");
        mCountryMap.put("United States", "US");
        mCountryMap.put("Uruguay", "UY");
        mCountryMap.put("Uzbekistan", "UZ");
        mCountryMap.put("Saint Vincent", "VC");
        mCountryMap.put("Venezuela", "VE");
        mCountryMap.put("Vietnam", "VN");
        mCountryMap.put("Yemen", "YE");
        mCountryMap.put("Yugoslavia", "YU");
        mCountryMap.put("South Africa", "ZA");
        mCountryMap.put("Zambia", "ZM");
        mCountryMap.put("Zaire", "ZR");
        mCountryMap.put("Zimbabwe", "ZW");
    }
}
